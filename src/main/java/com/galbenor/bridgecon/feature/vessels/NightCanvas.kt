/*
 * Draws a night-sky editor for a caller-owned list of placed lights, where tapping adds or selects
 * a light, dragging moves it and an × badge removes it. The list is never stored here: every edit
 * is handed to onChange, and only the selected id is local state. Hit-testing, adding and moving
 * are delegated to NightCanvasLogic, which gets pointer positions and the box size in dp. Lights
 * keep x and y as fractions of that box. A Canvas paints the sky, sea, horizon and dashed
 * connectors, and LightMark, badge and hint composables are layered on top of it.
 */
package com.galbenor.bridgecon.feature.vessels

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.vessels.ColregLights
import com.galbenor.bridgecon.core.vessels.ColregLights.Lamp
import com.galbenor.bridgecon.core.vessels.ColregLights.PlacedLight
import com.galbenor.bridgecon.core.vessels.NightCanvasLogic
import com.galbenor.bridgecon.core.vessels.verticalLines
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScheme
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.hex
import com.galbenor.bridgecon.ui.sage.sagePressable
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

private typealias Logic = NightCanvasLogic

// Night sky editor: tap the sky to add a light, tap a light to select it,
// drag a light to move it, and the × badge removes the selected light.
@Composable
fun NightCanvas(
    lights: List<PlacedLight>,
    onChange: (List<PlacedLight>) -> Unit,
    lamp: Lamp,
    flashing: Boolean,
    modifier: Modifier = Modifier,
) {
    SageScheme(dark = true) {
        // The selected light's id, or null. The gesture lambdas capture this delegated state, so
        // they read and write its live value and need no rememberUpdatedState wrapper.
        var selected: String? by remember { mutableStateOf<String?>(null) }
        // The pointerInput blocks restart only when the size or density changes, so their lambdas read these
        // updated holders rather than the parameters, which would stay fixed at their first
        // values.
        val currentLights by rememberUpdatedState(lights)
        val currentOnChange by rememberUpdatedState(onChange)
        val currentNightLamp by rememberUpdatedState(lamp)
        val currentFlashing by rememberUpdatedState(flashing)
        // Drop a selection whose light no longer exists.
        if (selected != null && lights.none { it.id == selected }) selected = null
        // Pointer events arrive in pixels while w, h and all light math use dp, so density is
        // needed for the conversion and is also a restart key of both pointerInput blocks.
        val density = LocalDensity.current

        val connectorColor = Sage.onDark.copy(alpha = 0.18f)
        val horizonColor = Sage.onDark.copy(alpha = 0.12f)
        BoxWithConstraints(
            modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(Sage.tileRadius))
                .semantics { contentDescription = tr("Night view") }
        ) {
            // The box size in dp, which scales the fractional light coordinates; for example, x =
            // 0.5 with w = 300 puts a light at 150 dp.
            val w = maxWidth.value.toDouble()
            val h = maxHeight.value.toDouble()

            // Pixel position to dp, the unit of w and h.
            fun dp(px: Float): Double = with(density) { px.toDp() }.value.toDouble()

            Canvas(
                Modifier
                    .fillMaxSize()
                    .pointerInput(w, h, density) {
                        // NightCanvasLogic.tap gets the current list, the selection and the tap
                        // point in dp, and decides whether this tap selects a light or adds one.
                        detectTapGestures(onTap = { pos: Offset ->
                            val tap =
                                Logic.tap(
                                    currentLights,
                                    selected,
                                    dp(pos.x),
                                    dp(pos.y),
                                    w,
                                    h,
                                    currentNightLamp,
                                    currentFlashing,
                                )
                            when (tap) {
                                is NightCanvasLogic.Tap.Select -> selected = tap.id
                                is NightCanvasLogic.Tap.Add -> {
                                    // Add can carry no light, in which case the tap changes
                                    // nothing.
                                    val added = tap.light
                                    if (added != null) {
                                        // A newly added light is not selected; the selection is
                                        // cleared and the extended list is reported upward.
                                        selected = null
                                        currentOnChange(currentLights + added)
                                    }
                                }
                            }
                        })
                    }
                    .pointerInput(w, h, density) {
                        // Light grabbed at drag start and the last pointer position.
                        var dragged: String? = null
                        // onDragEnd receives no position, so the last pointer position from onDrag
                        // is kept for the final move.
                        var last = Offset.Zero
                        // A drag grabs the nearest light whose centre lies within 12 dp of the
                        // press point, or nothing. For example, a light at (0.5, 0.5) in a 300 by
                        // 200 box sits at (150, 100): a press at (158, 106) is 10 dp away and
                        // grabs it, and a press at (165, 100) is 15 dp away and grabs nothing.
                        // With nothing grabbed, onDrag returns before consuming the change, so the
                        // drag is left unclaimed. Each move selects the dragged light and reports
                        // a moved list with false as the last argument.
                        detectDragGestures(
                            onDragStart = { start: Offset ->
                                dragged =
                                    currentLights
                                        .map { it.id to hypot(it.x * w - dp(start.x), it.y * h - dp(start.y)) }
                                        .filter { it.second <= 12.0 }
                                        .minByOrNull { it.second }
                                        ?.first
                            },
                            onDragEnd = {
                                val id = dragged
                                if (id != null) {
                                    // The final commit differs from the per-move updates only in
                                    // passing true as the last argument to move.
                                    currentOnChange(
                                        Logic.move(currentLights, id, dp(last.x), dp(last.y), w, h, true)
                                    )
                                }
                                dragged = null
                            },
                            onDragCancel = { dragged = null },
                            onDrag = { change, _ ->
                                val id = dragged ?: return@detectDragGestures
                                change.consume()
                                last = change.position
                                selected = id
                                currentOnChange(
                                    Logic.move(
                                        currentLights,
                                        id,
                                        dp(change.position.x),
                                        dp(change.position.y),
                                        w,
                                        h,
                                        false,
                                    )
                                )
                            },
                        )
                    }
            ) {
                // The horizon sits at 80% of the canvas height, so a 400 px canvas puts it at 320
                // px.
                val horizon = (size.height * 0.8).toFloat()
                // The sky gradient spans from the top down to the horizon.
                drawRect(
                    brush =
                        Brush.verticalGradient(
                            listOf(hex(0x040A12), hex(0x0C1C2E)),
                            startY = 0f,
                            endY = horizon,
                        ),
                )
                // The sea is filled flat from the horizon to the bottom edge.
                drawRect(
                    hex(0x050C15),
                    topLeft = Offset(0f, horizon),
                    size = Size(size.width, size.height - horizon),
                )
                // A 1 dp line is shifted up by half its thickness so it is centred on the horizon.
                drawRect(
                    horizonColor,
                    topLeft = Offset(0f, horizon - 0.5f.dp.toPx()),
                    size = Size(size.width, 1f.dp.toPx()),
                )
                // Only groups of two or more lights from verticalLines get a connector, because a
                // single light has nothing to join.
                val columns: List<List<PlacedLight>> =
                    ColregLights.verticalLines(lights).filter { it.size >= 2 }
                for (col in columns) {
                    // The dashed line runs from the first to the last light of the group in list
                    // order, with 3 dp dashes and 4 dp gaps.
                    drawLine(
                        color = connectorColor,
                        start = Offset((col.first().x * size.width).toFloat(), (col.first().y * size.height).toFloat()),
                        end = Offset((col.last().x * size.width).toFloat(), (col.last().y * size.height).toFloat()),
                        strokeWidth = 1f.dp.toPx(),
                        pathEffect =
                            PathEffect.dashPathEffect(
                                floatArrayOf(3f.dp.toPx(), 4f.dp.toPx())
                            ),
                    )
                }
            }

            // The marks are composed after the Canvas, so they stack above its drawing.
            for (light in lights) {
                LightMark(light, selected = light.id == selected, w = w, h = h)
            }

            // The selected light as an object, or null when nothing is selected.
            val lit = lights.firstOrNull { it.id == selected }
            // The badge keeps the last selected light's position while its exit animation plays.
            var badgeLight by remember { mutableStateOf<PlacedLight?>(null) }
            // badgeLight is only overwritten while a light is selected, and only when it differs,
            // so it keeps its old value once the selection clears.
            if (lit != null && badgeLight != lit) badgeLight = lit
            // The 40 dp badge is centred 26 dp right of and 26 dp above the light. Its centre is
            // clamped to at most w minus 20 and at least 20 from the top, so the badge stays
            // inside the box. For example, a light at (0.95, 0.05) in a 300 by 200 box gives
            // centre x = min(280, 311) = 280 and y = max(20, -16) = 20, so the offsets are 260 and
            // 0.
            androidx.compose.animation.AnimatedVisibility(
                visible = lit != null,
                enter = scaleIn() + fadeIn(),
                exit = scaleOut() + fadeOut(),
                modifier =
                    Modifier.offset(
                        x = (min(w - 20.0, (badgeLight?.x ?: 0.0) * w + 26.0) - 20.0).dp,
                        y = (max(20.0, (badgeLight?.y ?: 0.0) * h - 26.0) - 20.0).dp,
                    ),
            ) {
                Box(
                    Modifier
                        .size(40.dp)
                        .sagePressable(
                            {
                                // lit is read from the same composition as the badge; during the
                                // exit animation it is null, and taps then do nothing. Otherwise
                                // the light is removed by id and the selection is cleared.
                                if (lit != null) {
                                    currentOnChange(currentLights.filter { it.id != lit.id })
                                    selected = null
                                }
                            },
                            label = tr("Remove this light"),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The visible 28 dp red disc sits inside the larger 40 dp touch target.
                    Box(
                        Modifier
                            .size(28.dp)
                            .background(Sage.alert, CircleShape)
                            .border(
                                width = 1.5f.dp,
                                color = Color.White.copy(alpha = 0.85f),
                                shape = CircleShape,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        SfIcon(
                            SF.xmark,
                            12.dp,
                            SageWeight.heavy,
                            Color.White,
                        )
                    }
                }
            }

            // When lights exist, a corner hint that depends on the selection is shown; an empty
            // list shows a centred prompt instead.
            if (lights.isNotEmpty()) {
                Text(
                    if (selected == null) {
                        tr("Tap sky to add · tap a light to remove it")
                    } else {
                        tr("× removes it · drag to move · tap sky to add")
                    },
                    style = SageFont.sage(11, SageWeight.medium),
                    color = Sage.onDark.copy(alpha = 0.45f),
                    modifier =
                        Modifier
                            .align(Alignment.BottomEnd)
                            .padding(bottom = 8.dp),
                )
            } else {
                Column(
                    Modifier.align(Alignment.Center),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    VesselIcon(
                        VesselSymbol.handTap,
                        22.dp,
                        Sage.onDark.copy(alpha = 0.35f),
                    )
                    Text(
                        tr("Tap where you see a light"),
                        style = SageFont.sage(15, SageWeight.medium),
                        color = Sage.onDark.copy(alpha = 0.35f),
                    )
                }
            }
        }
    }
}

/**
 * Overlays one light with its lamp dot and a ring that grows and fades in while the light is
 * selected.
 */
@Composable
private fun LightMark(
    light: PlacedLight,
    selected: Boolean,
    w: Double,
    h: Double,
) {
    // ring animates between 0 and 1 and drives both the ring's alpha and its scale.
    val ring by animateFloatAsState(
        targetValue = if (selected) 1f else 0f,
        label = "ring",
    )
    val accent = Sage.accentText
    // The 30 dp box is shifted by half its size so that its centre lands on the light's position.
    Box(
        Modifier
            .offset(
                x = (light.x * w - 15.0).dp,
                y = (light.y * h - 15.0).dp,
            )
            .size(30.dp),
        contentAlignment = Alignment.Center,
    ) {
        LampDot(
            lamp = light.lamp,
            flashing = light.flashing,
            size = 16.dp,
        )
        // Scale runs from 0.6 to 1, so an unselected ring is both invisible and shrunk and grows
        // outward when the light is selected.
        Canvas(
            Modifier
                .size(30.dp)
                .scale(ring * 0.4f + 0.6f)
        ) {
            // The stroke is centred on the radius, so subtracting half the 2 dp width keeps the
            // ring's outer edge inside the 30 dp box.
            drawCircle(
                color = accent.copy(alpha = ring),
                radius = size.minDimension / 2f - 1f.dp.toPx(),
                style = Stroke(width = 2f.dp.toPx()),
            )
        }
    }
}
