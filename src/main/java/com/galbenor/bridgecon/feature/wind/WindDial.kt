/*
 * Draws an interactive wind dial and a wind vector triangle on Compose canvases. WindDial sizes a
 * square area and passes every value to DialCanvas. DialCanvas turns each incoming angle into a
 * spring-driven Animatable, then paints the backdrop, a drifting streak field, the heading-driven
 * compass card, the side arcs, the ship, the true arrow, and finally the apparent handle or an
 * empty-state hint. Touches become angles through dialMath.dialAngle and leave through onApparent.
 * The caller feeds the new apparentRelative back, and the shared dragging flag decides whether
 * that update snaps or springs. VectorTriangle separately fits the apparent vector, the ship
 * vector and their sum into its own canvas.
 */
package com.galbenor.bridgecon.feature.wind

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.min

import com.galbenor.bridgecon.core.wind.TrueWind
import com.galbenor.bridgecon.core.wind.TrueWindViewModel
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.rememberAnimationSeconds
import com.galbenor.bridgecon.ui.sage.rememberHaptics
import com.galbenor.bridgecon.ui.sage.stiffness

import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * One instance serves every dial, and only its dialAngle is used here, to turn a touch offset in
 * dp from the centre into an angle.
 */
private val dialMath = TrueWindViewModel()

/**
 * Thirty-five fixed streak seeds, computed once. The first two values fall in [0, 1) and place a
 * streak along and across the flow. The third falls in [0.5, 1.5) and scales the streak's length
 * and opacity. Because the seeds never change, only the time term moves the field between frames.
 */
private val seeds: List<Triple<Double, Double, Double>> =
    (0 until 35).map { i ->
        val fi = i.toDouble()
        Triple(
            fract(sin(fi * 12.9898) * 43758.5453),
            fract(sin(fi * 78.233) * 12543.123),
            0.5 + fract(sin(fi * 12.9898 + fi * 78.233) * 9631.7),
        )
    }

/**
 * Gives the fractional part in [0, 1), even for negative input: -0.3 - floor(-0.3) = -0.3 + 1 =
 * 0.7.
 */
private fun fract(x: Double): Double = x - floor(x)

/**
 * Returns the equivalent of target nearest to current, so a spring takes the short way round and
 * the value may run past 360 or below 0. If normalized wraps into one turn, current 350 and target
 * 10 give 350 + (normalized(200) - 180) = 370, a 20° step forward rather than 340° back.
 */
private fun nearest(target: Double, current: Double): Double =
    current + (TrueWind.normalized(target - current + 180) - 180)

/**
 * Angles are in degrees, and any of them may be null to hide that part. The dial does not move its
 * handle on its own: onApparent reports touch-picked angles, and the handle follows only when the
 * caller passes the new apparentRelative back.
 */
@Composable
fun WindDial(
    apparentRelative: Double?,
    onApparent: (Double) -> Unit,
    heading: Double?,
    trueRelative: Double?,
    windSpeed: Double?,
    modifier: Modifier = Modifier,
    handleLabel: String = "A",
    handleColor: Color = Sage.onDark,
) {
    // Taking the min of both maxima makes the canvas fit the tighter dimension of the square box.
    BoxWithConstraints(modifier = modifier.aspectRatio(1f)) {
        DialCanvas(
            side = min(maxWidth, maxHeight),
            apparentRelative = apparentRelative,
            onApparent = onApparent,
            heading = heading,
            trueRelative = trueRelative,
            windSpeed = windSpeed,
            handleLabel = handleLabel,
            handleColor = handleColor,
        )
    }
}

/**
 * Holds all animation and gesture state for one dial. side is the canvas edge in dp; half of it,
 * in pixels, serves as the dial radius while drawing.
 */
@Composable
private fun DialCanvas(
    side: Dp,
    apparentRelative: Double?,
    onApparent: (Double) -> Unit,
    heading: Double?,
    trueRelative: Double?,
    windSpeed: Double?,
    handleLabel: String,
    handleColor: Color,
) {
    val haptic = rememberHaptics()

    // Card follows heading.
    val card = androidx.compose.runtime.remember { Animatable((heading ?: 0.0).toFloat()) }
    // Restarts on every heading change. A null heading sends the card back towards 0, and the ring
    // is dimmed while drawing.
    LaunchedEffect(heading) {
        val h = heading ?: 0.0
        card.animateTo(
            nearest(h, card.value.toDouble()).toFloat(),
            spring(dampingRatio = 0.78f, stiffness = stiffness(0.7f)),
        )
    }
    val trueAngle = androidx.compose.runtime.remember { Animatable((trueRelative ?: 0.0).toFloat()) }
    // A null trueRelative leaves the angle where it was, so the arrow fades out in place through
    // trueAlphaT instead of swinging.
    LaunchedEffect(trueRelative) {
        trueRelative?.let {
            trueAngle.animateTo(
                nearest(it, trueAngle.value.toDouble()).toFloat(),
                spring(dampingRatio = 0.68f, stiffness = stiffness(0.6f)),
            )
        }
    }

    // Apparent arrow: snaps directly while dragging, spring when programmatic.
    var dragging by androidx.compose.runtime.remember { mutableStateOf(false) }
    val apparent = androidx.compose.runtime.remember { Animatable((apparentRelative ?: 0.0).toFloat()) }
    // Reruns each time the caller echoes back an angle, including the angles sent from the gesture
    // below.
    LaunchedEffect(apparentRelative) {
        // Null keeps the last angle; in that case the handle is not drawn and the hint shows
        // instead.
        val target = apparentRelative ?: return@LaunchedEffect
        val near = nearest(target, apparent.value.toDouble()).toFloat()
        // During a drag the handle must follow the finger without lag, so it snaps; a spring here
        // would trail behind each new target.
        if (dragging) apparent.snapTo(near)
        else apparent.animateTo(near, spring(dampingRatio = 0.75f, stiffness = stiffness(0.45f)))
    }

    // Fades from 0 to 1 when a true angle arrives and back to 0 when it goes. The draw pass also
    // uses it to grow the arrow from 60% to full size.
    val trueAlphaT by animateFloatAsState(
        targetValue = if (trueRelative != null) 1f else 0f,
        animationSpec = spring(dampingRatio = 0.8f, stiffness = stiffness(0.4f)),
        label = "true",
    )
    val apparentAlphaT by animateFloatAsState(
        targetValue = if (apparentRelative != null) 1f else 0f,
        animationSpec = spring(dampingRatio = 0.8f, stiffness = stiffness(0.4f)),
        label = "apparent",
    )

    // Pulse for the empty-state hint.
    val hintTransition = androidx.compose.animation.core.rememberInfiniteTransition(label = "hint")
    // Runs 0 to 1 over 1100 ms and back, forever, driving the hint ring's size and fade.
    val hintT by hintTransition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = androidx.compose.animation.core.infiniteRepeatable(
            animation = androidx.compose.animation.core.tween(1100),
            repeatMode = androidx.compose.animation.core.RepeatMode.Reverse,
        ),
        label = "hintT",
    )

    // Serves as the time input of the streak field, so the streaks move as it advances.
    val seconds by rememberAnimationSeconds()
    val measurer = androidx.compose.ui.text.rememberTextMeasurer()

    // Holds the last 5° step that fired a haptic. It starts at 0, so a first touch inside [0, 5)
    // fires none.
    var lastTick by androidx.compose.runtime.remember { androidx.compose.runtime.mutableIntStateOf(0) }
    // pointerInput(Unit) never restarts, so the gesture reads the latest angle and callback
    // through these holders rather than through stale captures.
    val currentState = androidx.compose.runtime.rememberUpdatedState(apparentRelative)
    val setState = androidx.compose.runtime.rememberUpdatedState(onApparent)

    val c = DialColors(
        well = Sage.well,
        onDark = Sage.onDark,
        onDarkMuted = Sage.onDarkMuted,
        accentText = Sage.accentText,
        go = Sage.go,
        alert = Sage.alert,
        tile = Sage.tile,
        shadow = Sage.shadow,
        onAccent = Sage.onAccent,
    )

    val letterStyle = SageFont.sage(13, SageWeight.bold)
    val arrowLabelStyle = SageFont.sage(11, SageWeight.heavy)
    val promptStyle = SageFont.sage(11, SageWeight.semibold)
    val apparentLetter = tr("wind.apparent.letter")
    val trueLetter = tr("wind.true.letter")
    val prompt = tr("Tap the ring or drag")

    // Builds the spoken description: one phrase per known angle, joined by commas, or usage
    // instructions when both angles are null.
    val accessibilityLabel = buildString {
        val phrases = buildList {
            apparentRelative?.let {
                add(tr("Apparent wind %@", TrueWind.sideName(it, coreTr)))
            }
            trueRelative?.let {
                add(tr("true wind %@", TrueWind.sideName(it, coreTr)))
            }
        }
        append(phrases.ifEmpty { listOf(tr("Wind dial. Adjust to set the apparent wind.")) }
            .joinToString(", "))
    }

    Canvas(
        modifier = Modifier
            .size(side)
            .semantics { contentDescription = accessibilityLabel }
            .pointerInput(Unit) {
                // Touch positions are in pixels; dividing the offset from the centre by density
                // gives dp for dialAngle.
                val s = density
                val center = size.width / 2f
                fun angleAt(position: Offset): Double? =
                    dialMath.dialAngle((position.x - center) / s, (position.y - center) / s)
                // Reports the touched angle and buzzes on crossing a 5° step. A null angle from
                // dialAngle reports nothing.
                fun place(position: Offset) {
                    val angle = angleAt(position) ?: return
                    setState.value(angle)
                    // One haptic tick per 5° step.
                    val tick = (angle / 5.0).toInt()
                    // Truncation puts 12.4° and 14.9° in step 2 and 15.0° in step 3, so only the
                    // move to 15.0° buzzes.
                    if (tick != lastTick) {
                        lastTick = tick
                        haptic()
                    }
                }
                awaitEachGesture {
                    val down = awaitFirstDown()
                    // Set before the first report so that the effect it triggers snaps when a
                    // handle already exists. A first tap with no handle yet springs the arrow in
                    // instead.
                    dragging = currentState.value != null
                    place(down.position)
                    // Runs until the pointer lifts or is cancelled. Each move marks dragging and
                    // is consumed so other handlers ignore it.
                    drag(down.id) { change ->
                        dragging = true
                        change.consume()
                        place(change.position)
                    }
                    // Later caller-driven changes spring again.
                    dragging = false
                }
            },
    ) {
        val s = density
        // Half the side in pixels, used as the dial radius and as both centre coordinates.
        val large = size.width / 2f
        val center = Offset(large, large)

        // FeltWell backdrop
        drawCircle(c.well, large, center)

        // Wind particle field (speckled, drifting with the true or apparent wind).
        val field = trueRelative ?: apparentRelative
        // Streaks follow the true wind when it is known, otherwise the apparent wind, and vanish
        // when neither is set. The oval clip keeps them inside the dial.
        if (field != null) {
            clipPath(Path().apply { addOval(Rect(Offset.Zero, size)) }) {
                // Without a speed, the field moves as it would at 10 knots.
                drawWindField(
                    fromAngle = field,
                    knots = windSpeed ?: 10.0,
                    t = seconds,
                    onDark = c.onDark,
                )
            }
        }

        // Card rotates about the center; N lands at the top.
        rotate(-card.value, center) {
            // Turning the card by minus the heading puts the heading's mark at the top, over the
            // bow. With no heading, the ring is drawn at 35% strength.
            val dim = if (heading == null) 0.35f else 1f

            // Tick ring
            for (i in 0 until 72) {
                // There are 72 ticks, one per 5°. Every 9th tick (each 45°) is major; the rest
                // alternate between the 10° and the odd 5° strengths.
                val major = i % 9 == 0
                val tickAlpha = if (major) 0.7f else if (i % 2 == 0) 0.3f else 0.15f
                val width = (if (major) 2f else 1f) * s
                val length = (if (major) 12f else 6f) * s
                // Each tick is drawn at the top, centred on y = inset, then rotated into place. A
                // major tick spans 8 ± 6 dp, that is 2 to 14 dp from the rim.
                val inset = (if (major) 8f else 5f) * s
                rotate(i * 5f, center) {
                    drawRoundRect(
                        color = c.onDark.copy(alpha = c.onDark.alpha * tickAlpha * dim),
                        topLeft = Offset(large - width / 2f, inset - length / 2f),
                        size = Size(width, length),
                        cornerRadius = CornerRadius(width / 2f, width / 2f),
                    )
                }
            }

            // N, E, S, W, kept upright while the card turns.
            listOf("N", "E", "S", "W").forEachIndexed { i, label ->
                val color = if (i == 0) c.accentText else c.onDarkMuted
                val layout = measurer.measure(
                    label,
                    letterStyle.copy(color = color.copy(alpha = color.alpha * dim)),
                )
                val angle = i * 90f
                rotate(angle, center) {
                    val at = Offset(large, 28f * s)
                    // The letter is rotated to its compass point on the card, then turned by
                    // card.value - angle about its own spot. Together with the outer -card.value
                    // the total is 0, so the text stays upright. For E at heading 30: -30 + 90 +
                    // (30 - 90) = 0.
                    rotate(card.value - angle, at) {
                        drawText(
                            layout,
                            topLeft = Offset(at.x - layout.size.width / 2f, at.y - layout.size.height / 2f),
                        )
                    }
                }
            }
        }

        // Right and left half arcs.
        val arcInset = large * 0.22f
        // The arcs are inset by 22% of the radius. In Compose angles, a -90 start with a 180 sweep
        // traces the right half through 3 o'clock, and a 90 start traces the left half.
        val arcSize = Size(size.width - 2f * arcInset, size.height - 2f * arcInset)
        val arcWidth = s * 3f
        drawArc(
            color = c.go.copy(alpha = 0.55f),
            startAngle = -90f,
            sweepAngle = 180f,
            useCenter = false,
            topLeft = Offset(arcInset, arcInset),
            size = arcSize,
            style = Stroke(width = arcWidth, cap = StrokeCap.Round),
        )
        drawArc(
            color = c.alert.copy(alpha = 0.55f),
            startAngle = 90f,
            sweepAngle = 180f,
            useCenter = false,
            topLeft = Offset(arcInset, arcInset),
            size = arcSize,
            style = Stroke(width = arcWidth, cap = StrokeCap.Round),
        )

        // Own ship, bow up.
        val shipWidth = size.width * 0.13f
        // The ship is centred, 13% of the side wide and 38% long, with the bow at the top.
        val shipLength = size.height * 0.38f
        val hull = shipSilhouette(
            Offset(large - shipWidth / 2f, large - shipLength / 2f),
            Size(shipWidth, shipLength),
        )
        drawPath(hull, c.tile)
        drawPath(hull, c.onDark.copy(alpha = 0.55f), style = Stroke(width = s * 1.2f))

        // True wind arrow.
        if (trueAlphaT > 0.01f) {
            // Drawn outside the card rotation, so relative angles turn from the bow, not from
            // north.
            rotate(trueAngle.value, center) {
                // The scale runs from 0.6 at alpha 0 to 1.0 at alpha 1.
                scaleFrom(center, trueAlphaT * 0.4f + 0.6f) {
                    drawWindArrow(
                        color = c.accentText,
                        width = 7f,
                        radius = large,
                        letter = trueLetter,
                        measurer = measurer,
                        labelStyle = arrowLabelStyle,
                        c = c,
                        alpha = trueAlphaT,
                    )
                }
            }
        }

        // Apparent wind arrow (the draggable handle).
        if (apparentRelative != null) {
            rotate(apparent.value, center) {
                scaleFrom(center, apparentAlphaT * 0.4f + 0.6f) {
                    // A handle labelled other than A takes the true arrow's width and letter.
                    drawWindArrow(
                        color = handleColor,
                        width = if (handleLabel == "A") 4f else 7f,
                        radius = large,
                        letter = if (handleLabel == "A") apparentLetter else trueLetter,
                        measurer = measurer,
                        labelStyle = arrowLabelStyle,
                        c = c,
                        alpha = apparentAlphaT,
                    )
                }
            }
        } else {
            // Empty-state hint: a pulsing ring at the top, plus a prompt on larger dials.
            val pulse = hintT * 0.4f + 0.85f
            // pulse spans 0.85 to 1.25 of this 13 dp radius while the opacity falls from 1 to 0.3.
            // The ring sits just under a 14 dp top margin.
            val ringRadius = 13f * s
            drawCircle(
                color = c.accentText.copy(alpha = 1f - hintT * 0.7f),
                radius = pulse * ringRadius,
                center = Offset(large, 14f * s + ringRadius),
                style = Stroke(width = s * 2f),
            )
            // Shows the prompt only when the radius is at least 100 dp, that is, for a side of 200
            // dp or more.
            if (large / s >= 100f) {
                val layout = measurer.measure(prompt, promptStyle.copy(color = c.accentText))
                drawText(
                    layout,
                    topLeft = Offset(large - layout.size.width / 2f, s * 46f),
                )
            }
        }
    }
}

// Runs [block] scaled about [pivot]; skips the transform at scale 1.
private fun DrawScope.scaleFrom(
    pivot: Offset,
    scale: Float,
    block: DrawScope.() -> Unit,
) {
    if (scale == 1f) {
        block()
        return
    }
    withTransform({ scale(scale, scale, pivot) }) {
        block()
    }
}

// Draws a wind arrow pointing down from the top of the dial, centred on x = [radius].
private fun DrawScope.drawWindArrow(
    color: Color,
    width: Float,
    radius: Float,
    letter: String,
    measurer: TextMeasurer,
    labelStyle: androidx.compose.ui.text.TextStyle,
    c: DialColors,
    alpha: Float,
) {
    // Geometry in dp: the bubble spans 8 to 28 dp from the top, and the shaft starts at 28 dp and
    // runs 42% of the radius toward the centre. The arrowhead is 3.2 × width wide and 2.6 × width
    // long, which is 22.4 by 18.2 dp for width 7.
    val s = density
    val top = s * 8f
    val shaftWidth = width * s
    val shaftLength = radius * 0.42f
    val head = 3.2f * width * s
    val headLen = 2.6f * width * s
    val a = color.copy(alpha = color.alpha * alpha)
    // Shadows sit 2 dp lower and are painted first, so the coloured shapes cover all but their
    // lower edge.
    val drop = s * 2f

    // Shadow under the bubble.
    fun shape() {
        val shadow = c.shadow.copy(alpha = c.shadow.alpha * alpha * 0.6f)
        val bubble = s * 10f
        drawCircle(shadow, bubble, Offset(radius, top + bubble + drop))
    }
    shape()

    // Shaft shadow
    val shadow = c.shadow.copy(alpha = c.shadow.alpha * alpha * 0.6f)
    val half = shaftWidth / 2f
    val left = radius - half
    val shaftTop = 20f * s + top
    drawRoundRect(
        color = shadow,
        topLeft = Offset(left, drop + shaftTop),
        size = Size(shaftWidth, shaftLength),
        cornerRadius = CornerRadius(half, half),
    )
    // Bubble
    val bubbleRadius = s * 10f
    val bubbleY = top + bubbleRadius
    drawCircle(a, bubbleRadius, Offset(radius, bubbleY))
    // Shaft
    drawRoundRect(
        color = a,
        topLeft = Offset(left, shaftTop),
        size = Size(shaftWidth, shaftLength),
        cornerRadius = CornerRadius(half, half),
    )
    // Arrowhead
    val headTop = shaftTop + shaftLength
    drawPath(
        path = Path().apply {
            moveTo(radius - head / 2f, headTop)
            lineTo(radius + head / 2f, headTop)
            lineTo(radius, headTop + headLen)
            close()
        },
        color = a,
    )
    // Letter inside the bubble.
    val label = measurer.measure(letter, labelStyle.copy(color = c.onAccent.copy(alpha = alpha)))
    // The letter is centred on the bubble in onAccent, faded by the same alpha as the arrow.
    drawText(
        label,
        topLeft = Offset(
            radius - label.size.width / 2f,
            bubbleY - label.size.height / 2f,
        ),
    )
}

/**
 * Builds a hull outline in the box at o with size s. The bow point is at the top middle, curving
 * out to full beam 32% down. Straight sides then run to 18% of the width above the bottom, and a
 * rounded stern bulges 10% of the width below the box. For a 13 × 38 box at the origin, shoulder
 * is 3.04, beam 12.16 and quarter 35.66.
 */
fun shipSilhouette(o: Offset, s: Size): Path {
    val right = o.x + s.width
    val bottom = o.y + s.height
    val midX = o.x + s.width / 2f
    val shoulder = 0.08f * s.height + o.y
    val beam = s.height * 0.32f + o.y
    val quarter = bottom - 0.18f * s.width
    return Path().apply {
        moveTo(midX, o.y)
        quadraticTo(right, shoulder, right, beam)
        lineTo(right, quarter)
        quadraticTo(midX, bottom + s.width * 0.1f, o.x, quarter)
        lineTo(o.x, beam)
        quadraticTo(o.x, shoulder, midX, o.y)
        close()
    }
}

// Streaks drift along the wind direction; their speed and length grow with the wind speed.
private fun DrawScope.drawWindField(
    fromAngle: Double,
    knots: Double,
    t: Double,
    onDark: Color,
) {
    // Works in dp and converts to pixels only when drawing each line.
    val s = density
    val w = size.width / s
    val h = size.height / s
    val rad = PI * fromAngle / 180.0
    // Unit vector of travel: fromAngle 0 gives (0, 1), so streaks move down the screen, away from
    // the top where the wind comes from. The across direction is its perpendicular, (-cos, -sin).
    val alongX = -sin(rad)
    val alongY = cos(rad)
    val acrossX = -alongY
    // span/2 is 0.6 of the larger side, beyond the 0.5 clip radius, so streaks enter and leave
    // outside the visible circle.
    val span = max(w, h) * 1.2
    // Speed is in dp per second: 10 knots gives 18 + 32 = 50. Knots above 45 are capped, so the
    // speed is at most 162. The base streak length at 10 knots is 13 dp.
    val speed = 18.0 + min(knots, 45.0) * 3.2
    val streak = 8.0 + min(knots, 45.0) * 0.5
    for ((seedX, seedY, seedLength) in seeds) {
        // The position along the flow wraps within span and is then centred on 0, so a streak
        // leaving one edge reappears at the other.
        val along = (seedX * span + t * speed) % span - span / 2.0
        val across = (seedY - 0.5) * span
        val x = w / 2f + alongX * along + acrossX * across
        val length = streak * seedLength
        // Longer streaks are also brighter: the alpha factor runs from 0.16 to 0.28 for length
        // factors 0.5 to 1.5.
        val color = onDark.copy(alpha = onDark.alpha * (seedLength.toFloat() * 0.12f + 0.1f))
        val y = h / 2f + along * alongY + across * alongX
        // Each streak runs from a tail one length upstream to its head at (x, y).
        drawLine(
            color = color,
            start = Offset(((x - alongX * length) * s).toFloat(), ((y - length * alongY) * s).toFloat()),
            end = Offset((x * s).toFloat(), (y * s).toFloat()),
            strokeWidth = s * 1.4f,
            cap = StrokeCap.Round,
        )
    }
}

/**
 * Draws the apparent and ship vectors head to tail and their sum as the true side of a triangle.
 * The east and north components are animated, so shape changes glide.
 */
@Composable
fun VectorTriangle(
    apparent: TrueWind.Vector,
    ship: TrueWind.Vector,
    modifier: Modifier = Modifier,
) {
    val measurer = androidx.compose.ui.text.rememberTextMeasurer()
    val onDark = Sage.onDark
    val inkMuted = Sage.inkMuted
    val accentText = Sage.accentText
    val card = Sage.card

    val labelStyle = SageFont.sage(11, SageWeight.semibold)
    val labels = listOf(tr("apparent"), tr("ship"), tr("true"))
    val northLabel = tr("N \u2191")

    val ax by animateFloatAsState(apparent.east.toFloat(), spring(dampingRatio = 0.8f, stiffness = stiffness(0.6f)), label = "ax")
    val ay by animateFloatAsState(apparent.north.toFloat(), spring(dampingRatio = 0.8f, stiffness = stiffness(0.6f)), label = "an")
    val sx by animateFloatAsState(ship.east.toFloat(), spring(dampingRatio = 0.8f, stiffness = stiffness(0.6f)), label = "sx")
    val sy by animateFloatAsState(ship.north.toFloat(), spring(dampingRatio = 0.8f, stiffness = stiffness(0.6f)), label = "sn")

    Canvas(modifier = modifier) {
        val s = density
        val w = size.width / s
        val h = size.height / s
        val o = Offset.Zero
        // Screen y grows downward, so north components are negated to point up. b ends the
        // apparent vector, and c adds the ship vector onto it.
        val b = Offset(ax, -ay)
        val c = Offset(ax + sx, -(ay + sy))

        val xs = listOf(o.x, b.x, c.x)
        val ys = listOf(o.y, b.y, c.y)
        // Spans are at least 1, so the scale never divides by zero, for instance when all three
        // points coincide. The scale fits the points into the canvas minus 30 dp per side
        // horizontally and 20 dp vertically, centred on the box midpoint.
        val spanX = maxOf(xs.max() - xs.min(), 1f)
        val spanY = maxOf(ys.max() - ys.min(), 1f)
        // Take apparent (0, 10) and ship (5, 0) on a 200 dp square. The xs span 5 and the ys span
        // 10, so scale = min(28, 16) = 16 with centre (2.5, -5), and o lands at (60, 180) dp.
        val scale = minOf((w - 60f) / spanX, (h - 40f) / spanY)
        val cx = (xs.max() + xs.min()) / 2f
        val cy = (ys.max() + ys.min()) / 2f
        fun place(p: Offset) = Offset(
            (w / 2f + (p.x - cx) * scale) * s,
            (h / 2f + (p.y - cy) * scale) * s,
        )
        fun mid(p: Offset, q: Offset) = Offset((p.x + q.x) / 2f, (p.y + q.y) / 2f)
        // Label on a rounded backdrop, centred at [at].
        fun tag(text: String, color: Color, at: Offset) {
            val layout = measurer.measure(text, labelStyle.copy(color = color))
            val boxWidth = layout.size.width + 12f * s
            val boxHeight = layout.size.height + 4f * s
            val half = boxHeight / 2f
            drawRoundRect(
                color = card.copy(alpha = 0.9f),
                topLeft = Offset(at.x - boxWidth / 2f, at.y - half),
                size = Size(boxWidth, boxHeight),
                cornerRadius = CornerRadius(half, half),
            )
            drawText(
                layout,
                topLeft = Offset(at.x - layout.size.width / 2f, at.y - layout.size.height / 2f),
            )
        }
        val po = place(o)
        val pb = place(b)
        val pc = place(c)

        val thin = 2.5f * s
        drawVectorArrow(po, pb, onDark, Stroke(width = thin, cap = StrokeCap.Round, join = StrokeJoin.Round))   // apparent
        // The ship leg is dashed, 6 dp on and 5 dp off, starting from the apparent tip.
        drawVectorArrow(
            pb, pc, inkMuted,
            Stroke(
                width = thin,
                cap = StrokeCap.Round,
                join = StrokeJoin.Round,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f * s, 5f * s)),
            ),
        )    // ship
        drawVectorArrow(po, pc, accentText, Stroke(width = s * 4f, cap = StrokeCap.Round, join = StrokeJoin.Round))              // true

        // Labels go at the edge midpoints and are drawn after the arrows, so their backdrops cover
        // the lines.
        tag(labels[0], onDark, mid(po, pb))
        tag(labels[1], inkMuted, mid(pb, pc))
        tag(labels[2], accentText, mid(po, pc))

        val northStyle = SageFont.sage(11, SageWeight.bold).copy(color = inkMuted)
        val northLayout = measurer.measure(northLabel, northStyle)
        // The north marker sits in the top-right corner, centred 18 dp from the right edge and 10
        // dp down, matching the north-up layout.
        drawText(
            northLayout,
            topLeft = Offset(
                (w - 18f) * s - northLayout.size.width / 2f,
                s * 10f - northLayout.size.height / 2f,
            ),
        )
    }
}

// Stroked line with an open chevron at [to] once the line is long enough.
private fun DrawScope.drawVectorArrow(from: Offset, to: Offset, color: Color, stroke: Stroke) {
    val s = density
    val path = Path()
    path.moveTo(from.x, from.y)
    path.lineTo(to.x, to.y)
    val dx = to.x - from.x
    val dy = to.y - from.y
    // The chevron appears only when the line exceeds 14 dp. Each wing starts 11 dp back along the
    // line and 0.55 × 11 = 6.05 dp to either side, so a rightward line gets wings at (to.x - 11,
    // to.y ± 6.05) dp.
    val length = max(sqrt(dx * dx + dy * dy), 0.001f)
    if (length > 14f * s) {
        val head = s * 11f
        val hx = dx / length * head
        val hy = dy / length * head
        path.moveTo(to.x - hx - hy * 0.55f, to.y - hy + 0.55f * hx)
        path.lineTo(to.x, to.y)
        path.lineTo(to.x - hx + hy * 0.55f, to.y - hy - 0.55f * hx)
    }
    drawPath(path, color, style = stroke)
}
