/*
 * Draws navigation-light lamps and confidence chips for vessel light identification. Extension
 * properties give each lamp a localized title and a fixed display color. LampDot paints that color
 * as a solid core over two radial-gradient halos. When flashing, it dims the whole dot to 15%
 * alpha on a shared 250 ms clock. ConfidenceChip picks a palette pair per confidence level and
 * shows a localized label in a pill.
 */
package com.galbenor.bridgecon.feature.vessels

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.vessels.ColregLights
import com.galbenor.bridgecon.core.vessels.LightsText
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.hex
import com.galbenor.bridgecon.ui.sage.tracking

import kotlinx.coroutines.delay

val ColregLights.Lamp.title: String
    get() = tr(LightsText.name(this))

/**
 * The when has no else branch, so it must cover every Lamp value and a new lamp will not compile
 * until it has a color here.
 */
val ColregLights.Lamp.color: Color
    get() = when (this) {
        ColregLights.Lamp.white -> hex(0xFFF4DCL)
        ColregLights.Lamp.red -> hex(0xFF4B4BL)
        ColregLights.Lamp.green -> hex(0x3BE08AL)
        ColregLights.Lamp.yellow -> hex(0xFFC93CL)
    }

@Composable
fun LampDot(
    lamp: ColregLights.Lamp,
    flashing: Boolean,
    size: androidx.compose.ui.unit.Dp = 16.dp,
    modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier,
) {
    var on by remember { mutableStateOf(true) }
    if (flashing) {
        // Keyed on Unit, the loop starts once when flashing turns true and is cancelled when it
        // turns false; alpha then ignores any stale on value.
        LaunchedEffect(Unit) {
            // Phase follows the wall clock so every flashing lamp blinks in step.
            while (true) {
                // For example, at 1,000,260 ms, 1,000,260 / 250 = 4001, which is odd, so the lamp
                // is dimmed.
                on = (System.currentTimeMillis() / 250) % 2L == 0L
                // Sleeps only until the next 250 ms boundary, for example 240 ms at 1,000,260, so
                // the phase does not drift.
                delay(250 - (System.currentTimeMillis() % 250))
            }
        }
    }
    val base = lamp.color
    // Inside Canvas, size means the DrawScope size in pixels, so the Dp parameter is kept under
    // another name.
    val dotSize = size
    Canvas(modifier = modifier.size(size).graphicsLayer { alpha = if (flashing && !on) 0.15f else 1f }) {
        // With 16 dp at density 1, r is 8 and the outer halo radius is 16 * 1.1 + 8 = 25.6, so the
        // middle stop sits at 8 / 25.6 ≈ 0.31, the core's edge.
        val r = this.size.width / 2f
        // Two soft halos (outer wide and faint, inner tight and brighter) behind the lamp core.
        listOf(1.1f to 0.38f, 0.45f to 0.75f).forEach { (extra, peak) ->
            drawCircle(
                Brush.radialGradient(
                    0f to base.copy(alpha = peak),
                    (r / (dotSize.toPx() * extra + r)) to base.copy(alpha = peak * 0.55f),
                    1f to Color.Transparent,
                    center = center,
                    radius = dotSize.toPx() * extra + r,
                ),
                radius = dotSize.toPx() * extra + r,
            )
        }
        // Drawn last so the solid core covers the halo centers.
        drawCircle(base, radius = r)
    }
}

/** Chip showing how confident the light identification is. */
@Composable
fun ConfidenceChip(confidence: ColregLights.Confidence) {
    // The possible and check levels share a background and differ only in text color.
    val (bg, fg) = when (confidence) {
        ColregLights.Confidence.likely -> Sage.accent to Sage.onAccent
        ColregLights.Confidence.possible -> Sage.onDarkFaint to Sage.accentText
        ColregLights.Confidence.check -> Sage.onDarkFaint to Sage.inkMuted
    }
    Box(
        modifier = Modifier
            .background(bg, CircleShape)
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) {
        Text(
            tr(LightsText.chip(confidence)),
            color = fg,
            style = SageFont.sage(11, SageWeight.bold).tracking(0.8f),
        )
    }
}
