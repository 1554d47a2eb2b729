package com.galbenor.bridgecon.feature.buoyage

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.buoyage.Light
import com.galbenor.bridgecon.core.buoyage.Rhythm
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Timing strip for one light: the repeating flash pattern across [Rhythm.window], each flash in
 * its lamp's glow colour, and — when [time] is given — a cursor at that time within the window.
 */
@Composable
fun RhythmStrip(
    light: Light,
    time: Double? = null,
    modifier: Modifier = Modifier,
    // A time axis along the bottom, with "0" and the window length as labels.
    showsScale: Boolean = true,
) {
    val measurer = rememberTextMeasurer()
    val labelStyle = SageFont.sageNum(9, SageWeight.medium).copy(
        color = Color.White.copy(alpha = 0.5f),
    )
    val window = Rhythm.window(light)
    val zero = measurer.measure("0", labelStyle)
    val full = measurer.measure(Rhythm.seconds(window, coreTr), labelStyle)

    Canvas(modifier) {
        // Keeps 13dp below the bar for ticks and labels.
        val barBottom = if (showsScale) size.height - 13.dp.toPx() else size.height
        val pxPerSecond = size.width / window.toFloat()
        drawRoundRect(
            Color(0xFF0E1A2B), topLeft = Offset.Zero,
            size = androidx.compose.ui.geometry.Size(size.width, barBottom),
            cornerRadius = CornerRadius(3.dp.toPx()),
        )

        // Position of the cursor within the window, if a time is given.
        val cursor = time?.let { it % window }
        // Whole cycles that fit the window, rounded to nearest: a 12 s window with a 4 s period
        // draws 3 cycles.
        val totalCycles = (window / light.period).roundToInt()
        val strokePadding = 3.dp.toPx()

        for (cycle in 0 until totalCycles) {
            for (flash in light.flashes) {
                val start = cycle * light.period + flash.start
                val x = (start * pxPerSecond).toFloat()
                // Never narrower than 1.5dp, so very short flashes still show.
                val width = maxOf(1.5.dp.toPx(), (flash.length * pxPerSecond).toFloat())
                // Half-open interval, so a cursor exactly at a flash's end counts as past it, not
                // lit.
                val lit = cursor != null && start <= cursor && cursor < start + flash.length
                val glow = flash.lamp.glow
                // The flash lit at the cursor gets a blurred glow under its bar.
                if (lit) {
                    blurred(4.dp.toPx(), glow) { canvas, paint ->
                        canvas.drawRoundRect(
                            x, strokePadding, x + width, barBottom - strokePadding,
                            1.5.dp.toPx(), 1.5.dp.toPx(), paint,
                        )
                    }
                }
                // With a cursor, only the lit flash stays at full strength and the rest dim; with
                // no cursor every flash is full.
                val alpha = if (lit || cursor == null) 1f else 0.62f
                drawRoundRect(
                    color = glow.copy(alpha = alpha),
                    topLeft = Offset(x, strokePadding),
                    size = androidx.compose.ui.geometry.Size(width, barBottom - strokePadding * 2),
                    cornerRadius = CornerRadius(1.5.dp.toPx()),
                )
            }
        }

        if (showsScale) {
            val tick = 0.5.dp.toPx()
            // One tick per whole second inside the window: a 7.5 s window gets ticks 0 through 7.
            val last = floor(window).toInt()
            for (sec in 0..last) {
                // Clamped so the ticks at 0 and at the right edge stay inside the canvas.
                val px = min(size.width - tick, max(tick, sec * pxPerSecond))
                // Every fifth second gets a taller, brighter tick.
                val major = sec % 5 == 0
                drawRect(
                    color = Color.White.copy(alpha = if (major) 0.45f else 0.25f),
                    topLeft = Offset(px - tick, barBottom + 2.dp.toPx()),
                    size = androidx.compose.ui.geometry.Size(1.dp.toPx(), (if (major) 5 else 3).dp.toPx()),
                )
            }
            // "0" at the left end, the window length at the right end, both along the bottom edge.
            drawText(zero, topLeft = Offset(3.dp.toPx(), size.height - zero.size.height))
            drawText(
                full, topLeft = Offset(size.width - 3.dp.toPx() - full.size.width, size.height - full.size.height),
            )
        }

        if (cursor != null) {
            // The cursor is 2dp wide, centred on its time, and reaches 1dp above and below the
            // bar.
            val cx = (cursor * pxPerSecond).toFloat()
            drawRect(
                color = Color.White.copy(alpha = 0.85f),
                topLeft = Offset(cx - 1.dp.toPx(), -1.dp.toPx()),
                size = androidx.compose.ui.geometry.Size(2.dp.toPx(), barBottom + 2.dp.toPx()),
            )
        }
    }
}
