/*
 * Plays a scene animation from a progress fraction in 0..1. The fraction is scaled by
 * `scene.duration` into a scene time, and that time drives the canvas, the heading and rudder
 * readout, the cue caption, the optional clock and the footer. Play/pause, restart and footer
 * seeks rewrite `anchor` and reset both timestamps, while the slider pauses playback and writes
 * `anchor` directly. A frame loop refreshes `now` only while playing, and each refresh recomposes
 * the player. Caption cross-fades the cue text, Readout overlays chips for the first unit, and
 * Chip draws each pill.
 */
package com.galbenor.bridgecon.feature.iamsar

import android.provider.Settings

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.iamsar.SARPlayerMath
import com.galbenor.bridgecon.core.iamsar.SARScene
import com.galbenor.bridgecon.core.iamsar.sarDegrees
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

/**
 * The animation player: the scene canvas in a rounded well, the current cue as a caption,
 * play/pause and restart buttons, a scrubber and, for timed scenes, a clock.
 *
 * [footer] is drawn under the player; it receives the current scene time and a function
 * that seeks to a scene time.
 */
@Composable
fun SARPlayer(
    scene: SARScene,
    height: Dp = 330.dp,
    footer: @Composable (time: Double, seek: (Double) -> Unit) -> Unit = { _, _ -> },
) {
    val context = LocalContext.current
    // With system animations switched off, the player starts at the end and paused.
    val reduceMotion = remember {
        // The setting is read once, when first composed, and defaults to 1 when absent. Only a
        // scale of exactly 0 counts as reduced motion.
        Settings.Global.getFloat(context.contentResolver, "animator_duration_scale", 1f) == 0f
    }

    // This is the progress fraction the player resumes from. It is passed to
    // SARPlayerMath.progress with the seconds elapsed since `started`. A value of 1.0 places a
    // reduced-motion player at the end.
    var anchor by remember {
        mutableDoubleStateOf(if (reduceMotion) 1.0 else 0.0)
    }
    var playing by remember { mutableStateOf(!reduceMotion) }
    // The difference between these two nanoTime stamps is the elapsed play time.
    var started by remember { mutableLongStateOf(System.nanoTime()) }
    var now by remember { mutableLongStateOf(System.nanoTime()) }

    // Ticks `now` once per frame while playing.
    LaunchedEffect(playing) {
        while (playing) {
            withFrameNanos { now = System.nanoTime() }
        }
    }

    // The nanosecond difference is converted to seconds, so a 2.5e9 ns gap gives 2.5 s.
    fun progress(at: Long): Double =
        SARPlayerMath.progress(anchor, (at - started) / 1_000_000_000.0, playing, scene.playSeconds)

    // Input is clamped, so 1.3 becomes 1.0. Resetting `started` and `now` together makes elapsed
    // time zero, so progress continues from the new anchor without a jump.
    fun seek(value: Double) {
        anchor = value.coerceIn(0.0, 1.0)
        started = System.nanoTime()
        now = started
    }
    // Pausing stores the current progress in `anchor` before stopping, which keeps the position.
    // Resuming at or past the end rewinds to 0, and the timestamps are reset so elapsed time
    // counts from the press.
    fun toggle() {
        if (playing) {
            anchor = progress(System.nanoTime())
            playing = false
        } else {
            if (anchor >= 1.0) anchor = 0.0
            started = System.nanoTime()
            now = started
            playing = true
        }
    }

    // For example, a value of 0.25 in a scene of duration 40 gives time 10.
    val value = progress(now)
    val time = value * scene.duration
    // When no cue applies, an empty string feeds both the caption and the accessibility
    // description.
    val cue = scene.cue(time).orEmpty()

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {

        val tile = RoundedCornerShape(Sage.tileRadius)
        // The readout chips are drawn over the canvas, and the cue doubles as the screen-reader
        // description of the scene.
        Box(
            Modifier
                .fillMaxWidth()
                .height(height)
                .clip(tile)
                .background(Sage.well)
                .border(1.dp, Sage.edge, tile)
                .semantics { contentDescription = cue },
        ) {
            SARCanvas(scene, time, Modifier.fillMaxWidth().height(height))
            Readout(scene = scene, t = time)
        }

        Caption(cue)

        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            CircleIconButton(
                icon = if (playing) SF.pauseFill else SF.playFill,
                filled = true,
                size = 40.dp,
                contentDescription = if (playing) tr("Pause") else tr("Play animation"),
                onClick = ::toggle,
            )
            CircleIconButton(
                icon = SF.backwardEndFill,
                size = 40.dp,
                contentDescription = tr("Restart"),
                onClick = { seek(0.0) },
            )
            // Dragging stops playback first, so the written anchor is shown as is rather than
            // advancing with elapsed time.
            SARSlider(
                value = value,
                onChange = {
                    if (playing) playing = false
                    anchor = it
                },
                modifier = Modifier.weight(1f),
                label = tr("Position in the animation"),
            )
            // The clock appears only for scenes flagged `clock`, formatted from scene time and
            // `secondsPerUnit`.
            if (scene.clock) {
                Text(
                    SARPlayerMath.clock(time, scene.secondsPerUnit),
                    modifier = Modifier.widthIn(min = 46.dp),
                    style = SageFont.sageNum(14, SageWeight.semibold),
                    color = Sage.onDark,
                    textAlign = TextAlign.End,
                )
            }
        }

        // The footer seeks in scene time, which is divided back into a fraction: 10 in a 40-long
        // scene gives 0.25. The 1e-9 floor avoids dividing by zero, and `seek` clamps the
        // resulting large value for a zero-length scene.
        footer(time) { seek(it / maxOf(scene.duration, 1e-9)) }
    }
}

/** The caption under the player: the current cue, cross-faded when it changes. */
@Composable
private fun Caption(cue: String) {
    // The IntrinsicSize.Min height lets the accent bar's fillMaxHeight match the text's height.
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 42.dp).height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Box(Modifier.width(3.dp).fillMaxHeight().background(Sage.accent, RoundedCornerShape(2.dp)))
        // On each cue change, the new text fades in while the old one fades out, both over 250 ms.
        AnimatedContent(
            targetState = cue,
            modifier = Modifier.weight(1f),
            transitionSpec = {
                fadeIn(tween(250)) togetherWith fadeOut(tween(250))
            },
            label = "cue",
        ) { text ->
            Text(text, style = SageFont.sans(14, SageWeight.medium), color = Sage.onDark)
        }
    }
}

/** Heading and rudder of the first unit at time [t], for timed plan scenes drawn to scale. */
@Composable
private fun Readout(scene: SARScene, t: Double) {
    // Nothing is drawn unless the scene is to scale, in plan style and timed.
    if (!scene.toScale || scene.style != SARScene.Style.plan || !scene.clock) return
    // Nothing is drawn when there are no units or the first unit's fix is null.
    val fix = scene.units.firstOrNull()?.fix(t) ?: return
    Row(
        Modifier.padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Chip(tr("HDG %@", sarDegrees(fix.heading)), Sage.ink)
        val rudder = fix.rudder
        // Rudder above 0.5 uses the go colour and below -0.5 the alert colour. Values within ±0.5,
        // such as 0.3, are muted.
        Chip(tr(SARPlayerMath.rudderKey(rudder)), when {
            rudder > 0.5 -> Sage.go
            rudder < -0.5 -> Sage.alert
            else -> Sage.inkMuted
        })
    }
}

/**
 * Draws a pill-shaped label: a 50 percent corner radius rounds each short end fully, over a nearly
 * opaque card background.
 */
@Composable
private fun Chip(text: String, colour: Color) {
    val pill = RoundedCornerShape(50)
    Text(
        text,
        style = SageFont.sageNum(12, SageWeight.bold),
        color = colour,
        modifier = Modifier
            .background(Sage.card.copy(alpha = 0.94f), pill)
            .border(1.dp, Sage.edge, pill)
            .padding(horizontal = 8.dp, vertical = 4.dp),
    )
}
