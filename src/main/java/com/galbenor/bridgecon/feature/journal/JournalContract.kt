/*
 * Draws the journal's contract screens in Compose: a summary card, a voyage progress ring, a wavy
 * sea strip, a filling water drop and a sheet that edits the contract. ContractCard gets served,
 * remaining and total days, progress, leave and a repatriation flag from JournalFigures, then
 * passes the progress to VoyageRing. VoyageRing keeps one Animatable that both the Canvas track
 * drawer and the ship marker's graphicsLayer read. ContractSheet seeds local state from
 * store.contract and saves the vessel name on every edit, but saves the dates only when Done is
 * pressed. SeaLine and WaterDrop are separate decorations driven by animation time, fill and
 * splash values.
 */
package com.galbenor.bridgecon.feature.journal

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.journal.Contract
import com.galbenor.bridgecon.core.journal.JournalCalendar
import com.galbenor.bridgecon.core.journal.JournalFigures
import com.galbenor.bridgecon.core.journal.nowSeconds
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.OrigamiTile
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageSheet
import com.galbenor.bridgecon.ui.sage.SageToggle
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.rememberAnimationSeconds
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.stiffness

import kotlin.math.cos
import kotlin.math.sin

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Contract summary card: the voyage ring with the day count and dates, or a
 *  prompt to add the contract when there is none yet. */
@Composable
fun ContractCard(contract: Contract?, onClick: () -> Unit) {
    // figures is null when there is no contract or when JournalFigures.contract returns null;
    // either case falls back to the prompt row.
    val figures = contract?.let { JournalFigures.contract(it, nowSeconds(), JournalDates.zone) }
    // Checking both values lets the ring layout below use contract and figures as non-null.
    if (contract == null || figures == null) {
        Row(
            Modifier.fillMaxWidth().sagePressable(onClick, 0.98f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            OrigamiTile(Glyph.calendar, size = 52.dp)
            Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(tr("Your contract"), color = Sage.ink, style = SageFont.sage(20, SageWeight.semibold))
                Text(tr("Add sign-on and expected sign-off to count the days. Optional."), color = Sage.inkMuted, style = SageFont.sage(13))
            }
        }
        // The early return makes sure the prompt and the ring layout never both appear.
        return
    }
    Row(
        Modifier.fillMaxWidth().sagePressable(onClick, 0.98f),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        Box(Modifier.size(112.dp), contentAlignment = Alignment.Center) {
            VoyageRing(figures.progress, Modifier.fillMaxSize())
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Days left are shown when known, otherwise days served: left = 40 shows "40" over
                // "days to go", while left = null with served = 12 shows "12" over "days on
                // board".
                Text(
                    (figures.left ?: figures.served).toString(),
                    color = Sage.ink,
                    style = SageFont.sageNum(30, SageWeight.semibold),
                )
                Text(
                    if (figures.left == null) tr("days on board") else tr("days to go"),
                    color = Sage.inkMuted,
                    style = SageFont.sage(10),
                )
            }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            // An empty vessel name falls back to the "On contract" label.
            Text(
                contract.vessel.ifEmpty { tr("On contract") },
                color = Sage.ink,
                style = SageFont.sage(17, SageWeight.semibold),
            )
            // served + 1 makes the count one-based, so served = 0 with total = 180 reads "Day 1 of
            // 180"; with no total it reads just "Day 1".
            Text(
                figures.total?.let { tr("Day %lld of %lld", figures.served + 1, it) } ?: tr("Day %lld", figures.served + 1),
                color = Sage.inkMuted,
                style = SageFont.sageNum(15),
            )
            // The sign-off line appears only when an expected sign-off date is stored.
            contract.expectedSignOff?.let {
                Text(
                    tr("Sign off %@", JournalDates.date(it)),
                    color = Sage.accentText,
                    style = SageFont.sage(13, SageWeight.semibold),
                )
            }
            Text(tr("Leave earned ≈ %@ days", figures.leave), color = Sage.inkMuted, style = SageFont.sage(12))
            if (figures.repatriationDue) {
                JournalLabel(
                    tr("11 months on board — repatriation is due"),
                    JournalSymbol.exclamationTriangleFill,
                    SageFont.sage(12, SageWeight.semibold),
                    Sage.alert,
                )
            }
        }
    }
}

/** A progress ring with a ship marker travelling along the arc. */
@Composable
private fun VoyageRing(progress: Double, modifier: Modifier) {
    // The value starts at 0 and is remembered across recompositions, so each new progress animates
    // from wherever the ring currently is.
    val shown = remember { Animatable(0f) }
    // A new progress key cancels the running effect and springs toward the new target from the
    // current value.
    LaunchedEffect(progress) {
        // Brief pause before the first fill.
        if (shown.value == 0f) delay(200)
        shown.animateTo(progress.toFloat(), spring(dampingRatio = 0.85f, stiffness = stiffness(1.4f)))
    }
    // Colours are captured as plain values for the draw lambda, which runs outside composition.
    val well = Sage.well
    val accentText = Sage.accentText
    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        // The radius is half the smaller side minus the ring's 6 dp inset, so the marker rides the
        // arc's centre line; a 112 dp box gives 50 dp.
        val radius = (minOf(maxWidth, maxHeight).value / 2f).dp - 6.dp
        Canvas(Modifier.fillMaxSize()) { drawRingTrack(well, shown, accentText) }
        Box(
            Modifier
                .graphicsLayer {
                    // Progress 0 maps to -90°, the top of the ring. Because y grows downward, 0.25
                    // lands at 0° on the right side, which moves the marker clockwise like the
                    // arc.
                    val angle = Math.toRadians(shown.value * 360.0 - 90.0)
                    translationX = (radius.toPx() * cos(angle)).toFloat()
                    translationY = (radius.toPx() * sin(angle)).toFloat()
                }
                .size(22.dp)
                .background(Sage.accent, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            JournalIcon(JournalSymbol.ferryFill, 11.dp, Sage.onAccent)
        }
    }
}

/**
 * Draws the full track in well colour, then the progress arc over it. Both use the same inset
 * rectangle so that they line up.
 */
private fun DrawScope.drawRingTrack(well: Color, shown: Animatable<Float, *>, accentText: Color) {
    val stroke = 12.dp.toPx()
    val inset = 6.dp.toPx()
    // With a 6 dp inset and a 12 dp stroke centred on the rectangle edge, the stroke's outer edge
    // just touches the canvas bounds.
    val rect = androidx.compose.ui.geometry.Size(size.width - inset * 2, size.height - inset * 2)
    drawArc(
        color = well,
        startAngle = 0f,
        sweepAngle = 360f,
        useCenter = false,
        topLeft = androidx.compose.ui.geometry.Offset(inset, inset),
        size = rect,
        style = Stroke(width = stroke),
    )
    // The spring (damping 0.85) can overshoot its target, so the sweep is clamped to 0..1.
    val fraction = shown.value.coerceIn(0f, 1f)
    if (fraction > 0f) {
        // Start the progress arc at the top.
        rotate(-90f) {
            drawArc(
                brush = Brush.sweepGradient(listOf(accentText.copy(alpha = 0.4f), accentText), center),
                startAngle = 0f,
                sweepAngle = fraction * 360f,
                useCenter = false,
                topLeft = androidx.compose.ui.geometry.Offset(inset, inset),
                size = rect,
                style = Stroke(width = stroke, cap = StrokeCap.Round),
            )
        }
    }
}

/** Gentle animated waves, drawn at reduced opacity. */
@Composable
fun SeaLine(modifier: Modifier) {
    val time by rememberAnimationSeconds()
    val sea = Sage.sea
    Canvas(modifier.graphicsLayer { alpha = 0.35f }) {
        val t = time
        // Wave shapes are computed in dp and scaled back to pixels.
        val scale = density
        val w = size.width / scale
        val h = size.height / scale
        val waves = listOf(
            Triple(5.0, 0.6, 0.35f),   // amplitude, frequency, alpha
            Triple(4.0, 0.9, 0.22f),
        )
        // Each wave has its own amplitude, speed and alpha, plus a phase offset of index × 1.7
        // radians so the two crests don't coincide.
        waves.forEachIndexed { index, (amplitude, frequency, alpha) ->
            val path = Path().apply {
                // The path starts at the bottom-left corner and traces the crest. It then returns
                // through the bottom-right corner and closes, so the fill covers everything below
                // the crest.
                moveTo(0f, size.height)
                var x = 0.0
                // Points are sampled every 4 dp, so a 360 dp width gives 91 points from 0 to 360.
                while (x <= w) {
                    // The crest is centred at 45% of the height and moves ±amplitude dp. x / 38
                    // gives a wavelength of about 239 dp, and time moves the phase at frequency
                    // radians per second.
                    val y = h * 0.45 + sin(x / 38.0 + t * frequency + index * 1.7) * amplitude
                    lineTo((x * scale).toFloat(), (y * scale).toFloat())
                    x += 4.0
                }
                // When the width isn't a multiple of 4 the loop stops short, and this line joins
                // the last point to the corner.
                lineTo(size.width, size.height)
                close()
            }
            // The gradient fades to transparent at the top and bottom of the canvas. Its mid-band
            // alpha is further multiplied by the layer's 0.35 opacity.
            drawPath(
                path,
                Brush.verticalGradient(
                    0f to sea.copy(alpha = 0f),
                    0.25f to sea.copy(alpha = alpha),
                    0.75f to sea.copy(alpha = alpha),
                    1f to sea.copy(alpha = 0f),
                ),
            )
        }
    }
}

/** A water drop filled up to `fill`. Each new non-zero `splash` bounces the
 *  drop and sends out a fading ripple. */
@Composable
fun WaterDrop(fill: Double, splash: Int, modifier: Modifier) {
    // level is seeded with the first fill, so the drop appears already filled. Later changes
    // spring there, and the 0.65 damping can overshoot, which is why the level is clamped when
    // drawn.
    val level = remember { Animatable(fill.toFloat()) }
    LaunchedEffect(fill) {
        level.animateTo(fill.toFloat(), spring(dampingRatio = 0.65f, stiffness = stiffness(0.6f)))
    }
    // Both values rest at 1: a ripple at 1 isn't drawn, and a bounce of 1 means normal scale.
    val ripple = remember { Animatable(1f) }
    val bounce = remember { Animatable(1f) }
    LaunchedEffect(splash) {
        // 0 means no splash. Only a change of value relaunches this effect, so repeating the same
        // number triggers nothing.
        if (splash == 0) return@LaunchedEffect
        // Snapping sets the start pose, then both animations run at once; a newer splash cancels
        // them and starts over.
        ripple.snapTo(0f)
        bounce.snapTo(1.25f)
        coroutineScope {
            launch { bounce.animateTo(1f, spring(dampingRatio = 0.55f, stiffness = stiffness(1.2f))) }
            launch { ripple.animateTo(1f) }
        }
    }
    val well = Sage.well
    val sea = Sage.sea
    val seaDeep = Sage.seaDeep
    Canvas(modifier.graphicsLayer {
        scaleX = bounce.value
        scaleY = bounce.value
    }) {
        val spread = ripple.value
        if (spread < 1f) {
            // As spread goes 0→1, scale goes 0.6→2.2. The ring's radius grows from 10.8 dp to 39.6
            // dp, its alpha fades from 0.9 to 0, and its 2 dp/scale stroke thins from about 3.3 dp
            // to 0.9 dp.
            val scale = 1.6f * spread + 0.6f
            drawCircle(
                sea.copy(alpha = (1f - spread) * 0.9f),
                radius = 18.dp.toPx() * scale,
                center = center,
                style = Stroke(width = 2.dp.toPx() / scale),
            )
        }
        val w = size.width
        val h = size.height
        // The drop is traced from the top-centre tip down to the bottom centre and back. Control
        // points at 1.15w and -0.15w swell the sides past the width to round the belly.
        val path = Path().apply {
            moveTo(w / 2f, 0f)
            cubicTo(w * 1.15f, h * 0.55f, w, h, w / 2f, h)
            cubicTo(0f, h, -w * 0.15f, h * 0.55f, w / 2f, 0f)
            close()
        }
        drawPath(path, well)
        // Water fills the drop from the bottom up to the current level.
        val top = h * (1f - level.value.coerceIn(0f, 1f))
        // Clipping to the drop gives the water rectangle the drop's outline. The stroke drawn
        // afterwards stays on top of the water.
        clipPath(path) {
            drawRect(
                brush = Brush.verticalGradient(listOf(sea, seaDeep), startY = top, endY = h),
                topLeft = androidx.compose.ui.geometry.Offset(0f, top),
                size = androidx.compose.ui.geometry.Size(w, h - top),
            )
        }
        drawPath(path, sea, style = Stroke(width = 1.5.dp.toPx()))
    }
}

/**
 * Edits the contract in a modal sheet, holding the dates locally until Done.
 */
@Composable
fun ContractSheet(store: JournalStore, onDismiss: () -> Unit) {
    val contract = store.contract
    // State is remembered once from the store. The today and six-months-ahead defaults fill in
    // only missing dates, and they are saved only if their toggle is on.
    var vessel by remember { mutableStateOf(contract.vessel) }
    var hasSignOn by remember { mutableStateOf(contract.signOn != null) }
    var hasSignOff by remember { mutableStateOf(contract.expectedSignOff != null) }
    var signOn by remember { mutableStateOf(contract.signOn ?: nowSeconds()) }
    var signOff by remember {
        mutableStateOf(
            contract.expectedSignOff ?: JournalCalendar.adding(
                JournalCalendar.Unit.month, 6L, nowSeconds(), JournalDates.zone,
            )
        )
    }
    SageModalSheet(onDismiss) {
        val dismiss = LocalDismiss.current
        SageSheet(
            tr("Contract"),
            tr("Optional — for the countdown and leave"),
        ) {
            JournalField(tr("Vessel (optional)"), vessel, {
                vessel = it
                // The vessel name is written to the store on every edit, so it persists even when
                // the sheet is closed without Done.
                store.contract = store.contract.copy(vessel = it)
            })
            InfoCard(tr("Dates")) {
                // Toggle off = unknown, not "today".
                SageToggle(hasSignOn, { hasSignOn = it }, Modifier.padding(vertical = 6.dp)) {
                    Text(tr("Sign-on date"))
                }
                if (hasSignOn) {
                    JournalDateRow(tr("Sign-on date"), signOn, {
                        signOn = it
                        // Moving sign-on past sign-off drags sign-off along, keeping signOff ≥
                        // signOn: a sign-off of 1 March with a new sign-on of 10 March becomes 10
                        // March.
                        if (signOff < it) signOff = it
                    }, false)
                }
                CardDivider()
                SageToggle(hasSignOff, { hasSignOff = it }, Modifier.padding(vertical = 6.dp)) {
                    Text(tr("Sign-off date"))
                }
                if (hasSignOff) {
                    // min = signOn stops the picker from choosing a sign-off before sign-on.
                    JournalDateRow(
                        tr("Sign-off date"), signOff, { signOff = it }, false,
                        min = signOn,
                    )
                }
            }
            Text(
                tr("MLC 2006 sets no fixed contract length, but repatriation is due before 12 months on board — 11 months at most in practice. Leave builds at least 2.5 days a month."),
                color = Sage.onDarkMuted,
                style = SageFont.sage(12),
            )
            Spacer(Modifier.weight(1f))
            PillButton({
                // Done writes the final dates. A toggle that is off saves null instead of the
                // placeholder date, and sign-off is saved only when sign-on is also on.
                store.contract = store.contract.copy(
                    vessel = vessel,
                    signOn = if (hasSignOn) signOn else null,
                    expectedSignOff = if (hasSignOn && hasSignOff) signOff else null,
                )
                // dismiss comes from the sheet's LocalDismiss and is called only after the
                // contract has been written.
                dismiss()
            }, Modifier.fillMaxWidth(), PillKind.accent) {
                Text(tr("Done"))
            }
        }
    }
}
