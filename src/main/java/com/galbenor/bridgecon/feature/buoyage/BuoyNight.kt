/*
 * Draws a navigation mark's night view in Compose: a card with a painted scene, the light's rhythm
 * strip, its text and playback controls. BuoyNightCard keeps playback state keyed to the mark and
 * derives a phase t from it. That phase comes from an animation clock while playing and from a
 * frozen value while paused. It goes with the selected light's lamp state to NightScene and
 * RhythmStrip. NightScene paints sky, a fixed starfield and sea, then the buoy in its own geometry
 * units scaled onto the horizon, water over its foot and the lamp last. The play button and the
 * light picker both rewrite start and pausedAt so the phase either carries on or restarts.
 */
package com.galbenor.bridgecon.feature.buoyage

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.buoyage.BuoyGeometry
import com.galbenor.bridgecon.core.buoyage.IALA
import com.galbenor.bridgecon.core.buoyage.name
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.rememberAnimationSeconds
import com.galbenor.bridgecon.ui.sage.sageCard

import kotlin.math.min
import kotlin.math.sin

/**
 * Night view of a mark: the scene with its lit lamp, the light's rhythm strip,
 * its label and summary, a play/pause button and, for marks with several
 * lights, a picker between them.
 */
@Composable
fun BuoyNightCard(mark: IALA.Mark, modifier: Modifier = Modifier) {
    // Card-local playback state; everything resets when another mark is shown.
    var lightIndex by remember(mark.id) { mutableIntStateOf(0) }
    // Playback starts running for each newly shown mark.
    var playing by remember(mark.id) { mutableStateOf(true) }
    // clock only feeds t while playing; when paused, t is taken from pausedAt instead.
    val clock by rememberAnimationSeconds(!playing)
    // Seeded from the clock on first composition for this mark, so t begins near zero.
    var start by remember(mark.id) { mutableDoubleStateOf(clock) }
    // Holds the frozen phase; stays 0.0 until the first pause or a light change.
    var pausedAt by remember(mark.id) { mutableDoubleStateOf(0.0) }
    // Wall-clock seconds since 2001-01-01 UTC.
    val now = remember { { System.currentTimeMillis() / 1000.0 - 978_307_200.0 } }

    // Clamps a stale index to the last light; the mark must have at least one light, since an
    // empty list would index -1 and throw.
    val light = mark.lights[min(lightIndex, mark.lights.size - 1)]
    // Elapsed phase in seconds, e.g. start 100.0 and clock 103.5 give t = 3.5.
    val t = if (playing) clock - start else pausedAt

    Column(modifier = modifier.fillMaxWidth().sageCard().padding(12.dp)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Sage.tileRadius))
                .background(Color(0xFF050C15))
                .padding(bottom = 14.dp)
                .semantics {
                    // Gives screen readers the mark name plus the light's label and summary,
                    // matching what the scene and text below show.
                    contentDescription =
                        tr("%@ at night", name(mark, coreTr)) + ". ${light.label}, ${light.summary(coreTr)}"
                },
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // lamp(t) may be null, in which case NightScene draws no lamp.
            NightScene(mark, light.lamp(t), t, Modifier.fillMaxWidth().height(230.dp))
            RhythmStrip(light, t, Modifier.fillMaxWidth().height(34.dp).padding(horizontal = 14.dp))
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(3.dp), modifier = Modifier.weight(1f)) {
                FitText(
                    light.label,
                    SageFont.sageNum(24, SageWeight.bold),
                    Sage.ink,
                    minScale = 0.7f,
                )
                Text(light.summary(coreTr), style = SageFont.sage(14), color = Sage.inkMuted)
            }
            Spacer(Modifier.width(8.dp))
            CircleIconButton(
                if (playing) SF.pauseFill else SF.playFill,
                filled = true,
                size = 48.dp,
                contentDescription = if (playing) tr("Pause") else tr("Play"),
            ) {
                // Reads the old state first, because the phase arithmetic depends on which way the
                // toggle goes.
                val wasPlaying = playing
                val current = now()
                if (wasPlaying) {
                    // E.g. start 10 and current 14 store pausedAt 4.
                    pausedAt = current - start // freeze at the current phase
                } else {
                    // E.g. pausedAt 4 and current 20 set start to 16, so current - start is 4
                    // again.
                    start = current - pausedAt // resume from the frozen phase
                }
                // Flipped only after the phase bookkeeping above.
                playing = !playing
            }
        }
        // The picker is shown only when there is more than one light to choose from.
        if (mark.lights.size > 1) {
            PillSegmented(
                selection = lightIndex,
                onSelect = {
                    lightIndex = it // restart the rhythm for the newly picked light
                    pausedAt = 0.0
                    start = now()
                },
                options = mark.lights.indices.map { it to mark.lights[it].label },
                modifier = Modifier.padding(top = 14.dp),
            )
        }
    }
}

/**
 * Fixed-seed starfield: the same stars are drawn every frame, so the sky
 * never reshuffles.
 */
private fun DrawScope.stars(width: Float, height: Float) {
    // A fresh copy of the fixed seed on every call makes each frame produce the same sequence, so
    // stars stay in place.
    var seed = 2685821657736338717uL
    // xorshift64, reduced to [0, 1).
    fun next(): Float {
        seed = seed xor (seed shl 13)
        seed = seed xor (seed shr 7)
        seed = seed xor (seed shl 17)
        // The remainder is 0..9999, so the result lies in [0, 0.9999].
        return (seed % 10000uL).toFloat() / 10000f
    }
    // DrawScope density scales the star size with screen density.
    val pixelDensity = density
    // Each star draws four numbers in a fixed order, so changing the count or the order moves
    // every later star.
    repeat(34) {
        // Size runs from 0.8 to 1.9 times the density.
        val radius = (next() * 1.1f + 0.8f) * pixelDensity
        val x = next() * width
        // Stars stay within the top 92% of the band they are given.
        val y = next() * height * 0.92f
        // Alpha runs from 0.12 to 0.47.
        val bright = next() * 0.35f + 0.12f
        drawOval(
            Color.White.copy(alpha = bright),
            topLeft = Offset(x, y),
            size = Size(radius, radius),
        )
    }
}

// ── Night painting: sky with stars, sea, bobbing buoy and its lamp ──────────

@Composable
fun NightScene(mark: IALA.Mark, lamp: IALA.Lamp?, time: Double, modifier: Modifier = Modifier) {
    // The painter is rebuilt only when the mark changes; mark.shapes must be non-empty when pillar
    // is absent.
    val painter = remember(mark) {
        BuoyPainter(
            mark,
            // Prefer the pillar form when the mark allows it.
            if (IALA.Shape.pillar in mark.shapes) IALA.Shape.pillar else mark.shapes[0],
        )
    }
    Canvas(modifier) {
        val w = size.width
        // The buoy's waterline sits at 80% of the height, inside the sea band that starts at half
        // height.
        val horizon = size.height * 0.8f
        val seaTop = size.height * 0.5f

        // Sky.
        drawRect(
            Brush.verticalGradient(
                listOf(Color(0xFF040A12), Color(0xFF0C1C2E)),
                startY = 0f,
                endY = seaTop,
            ),
            topLeft = Offset.Zero,
            size = Size(w, seaTop),
        )
        // Stars are confined to the sky band above the sea.
        stars(w, seaTop)
        // Sea.
        drawRect(
            Brush.verticalGradient(
                listOf(Color(0xFF0A1828), Color(0xFF050C15)),
                startY = seaTop,
                endY = size.height,
            ),
            topLeft = Offset(0f, seaTop),
            size = Size(w, size.height - seaTop),
        )
        // A faint line where sea meets sky.
        drawRect(
            Color.White.copy(alpha = 0.12f),
            topLeft = Offset(0f, seaTop),
            size = Size(w, 1.dp.toPx()),
        )

        // The buoy is drawn in its own units, scaled to fit and placed on the
        // horizon; it bobs up and down with time.
        val zoom = (horizon - size.height * 0.12f) / (BuoyGeometry.waterline.toFloat() - BuoyGeometry.box.minY.toFloat())
        // zoom maps the buoy's span from box.minY to the waterline onto the canvas between 12% and
        // 80% of its height. The bob adds up to ±1.1 buoy units, with a period of about 4.8 s (2π
        // / 1.3).
        val bob = (sin(1.3 * time) * 1.1).toFloat()
        val halfWidth = w / 2f
        // After the scale below, the buoy point (axis, waterline) lands on the canvas at (w / 2,
        // horizon).
        translate(halfWidth - zoom * BuoyGeometry.axis.toFloat(), horizon - BuoyGeometry.waterline.toFloat() * zoom) {
            scale(zoom, zoom, pivot = Offset.Zero) {
                // left and right are the canvas edges converted back into buoy units, widened by 6
                // units, so the wave covers the full width.
                val left = -halfWidth / zoom + BuoyGeometry.axis.toFloat() - 6f
                val right = halfWidth / zoom + BuoyGeometry.axis.toFloat() + 6f
                // Dividing by zoom keeps the 1 dp line width constant on screen after scaling.
                translate(0f, bob) { painter.drawNight(this, 1.dp.toPx() / zoom) }
                // Water in front of the buoy's foot.
                val wave = polygon(BuoyGeometry.wave(BuoyGeometry.waterline, left.toDouble(), right.toDouble(), time * 0.8))
                // The wave is drawn after the buoy so it hides its foot; it does not bob and
                // drifts with time * 0.8.
                drawPath(wave, Color(0xFF07111E))
                drawPath(wave, Color.White.copy(alpha = 0.08f), style = Stroke(1.dp.toPx() / zoom))
                // The lamp is drawn last, above the water, with the same bob so it stays on the
                // buoy.
                lamp?.let { translate(0f, bob) { painter.drawLight(this, it) } }
            }
        }
    }
}
