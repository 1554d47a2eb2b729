/*
 * Draws a horizontal slider on a Canvas and reports new positions through onChange, without
 * holding any value of its own. The caller owns value, kept in 0 to 1, and must pass the updated
 * value back in for the thumb to move. A touch, a drag, or an accessibility setProgress request
 * turns a position into a clamped fraction. Drawing and hit-testing share the same 14dp inset at
 * each end.
 */
package com.galbenor.bridgecon.feature.iamsar

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.sage.Sage
import kotlin.ranges.coerceIn

// Horizontal SAR slider set by touching or dragging along the track. `value` is in [0,1].
@Composable
fun SARSlider(value: Double, modifier: Modifier = Modifier, label: String, onChange: (Double) -> Unit) {
    val accent = Sage.accent
    val track = Sage.inkMuted.copy(alpha = 0.25f)
    val thumbFill = Color.White
    val thumbShadow = Color.Black.copy(alpha = 0.25f)
    // pointerInput(Unit) starts its coroutine only once, so reading through this state lets it
    // call the newest onChange rather than the first one.
    val change by rememberUpdatedState(onChange)   // stable latest callback for the gesture/a11y lambdas
    Canvas(
        modifier = modifier.fillMaxWidth().height(30.dp).semantics {
            contentDescription = label
            progressBarRangeInfo = ProgressBarRangeInfo(value.toFloat(), 0f..1f)
            setProgress { v ->
                change(v.toDouble().coerceIn(0.0, 1.0)); true
            }
        }.pointerInput(Unit) {
            val pad = 14.dp.toPx()
            // With a 300px width and a 14px pad, x of 14 gives 0, x of 150 gives 0.5, and any x
            // past 286 is clamped to 1. This pad must match the drawing pad so the thumb stays
            // under the finger.
            fun at(x: Float) = ((x - pad) / (size.width - 2f * pad)).toDouble().coerceIn(0.0, 1.0)
            awaitEachGesture {
                val down = awaitFirstDown()
                // The down event reports a value by itself, so a tap jumps the thumb straight to
                // that point.
                change(at(down.position.x))
                drag(down.id) { move ->
                    change(at(move.position.x))
                    move.consume()
                }
            }
        },
    ) {
        val pad = 14.dp.toPx()
        val cy = size.height / 2f
        val thumbR = pad * 0.95f
        val span = size.width - 2f * pad
        val x = pad + span * value.toFloat()
        val trackH = 4.dp.toPx()
        val r = trackH / 2f
        drawRoundRect(track, Offset(pad, cy - r), Size(span, trackH), CornerRadius(r))
        // The accent fill runs from the left end to the thumb centre, so a value of 0 draws no
        // fill.
        drawRoundRect(accent, Offset(pad, cy - r), Size(x - pad, trackH), CornerRadius(r))
        // The shadow is drawn first and shifted 1.5dp down, so the white thumb covers all of it
        // except the lower edge.
        drawCircle(thumbShadow, radius = thumbR, center = Offset(x, cy + 1.5.dp.toPx()))
        drawCircle(thumbFill, radius = thumbR, center = Offset(x, cy))
    }
}
