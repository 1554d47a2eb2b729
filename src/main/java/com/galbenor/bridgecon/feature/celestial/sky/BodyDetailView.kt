/*
 * Builds the detail screen for one celestial body and the animated sky dial it shows.
 * BodyDetailView takes a BodyDetail computed from the body, the store's observer and the locale,
 * and passes its fields to the header, time chip, dial, readouts, stat tiles and key/value cards.
 * Editing the time writes a new date into the store's observer, and because the observer is a key
 * of that computation, the screen gets a fresh BodyDetail. SkyDial animates the body's azimuth and
 * altitude and draws a marker over the compass face that dialFace paints.
 */
package com.galbenor.bridgecon.feature.celestial.sky

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.app.LocalObserverStore
import com.galbenor.bridgecon.app.LocalOpenInABC
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.format.AngleFormatting
import com.galbenor.bridgecon.core.sight.cFormat
import com.galbenor.bridgecon.core.sky.BodyDetail
import com.galbenor.bridgecon.feature.celestial.Dot
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.KeyValueRow
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.RingIndicator
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageStatusBar
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.TimeEditSheet
import com.galbenor.bridgecon.ui.sage.UtcFormat
import com.galbenor.bridgecon.core.sight.roundHalfAway
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.stiffness
import com.galbenor.bridgecon.ui.sage.tracking

import java.time.Instant

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Detail screen for one celestial body: header with back and copy buttons,
// observer time chip (opens the time editor), sky dial, readouts, stats,
// Open in ABC and the data tables.
@Composable
fun BodyDetailView(bodyID: CelestialBodyID, onBack: () -> Unit) {
    val store = LocalObserverStore.current
    val observer = store.observer
    val locale = L10n.locale
    // The BodyDetail is rebuilt only when the body, the observer or the locale changes; including
    // the locale means translated names and labels follow a language switch without waiting for a
    // new body or time.
    val detail = remember(bodyID, observer, locale) {
        BodyDetail(bodyID, observer, coreTr, locale)
    }
    val openInABC = LocalOpenInABC.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    // Controls the TimeEditSheet drawn after the status-bar content; copied swaps the copy icon
    // for a checkmark for a short while after each copy.
    var showEditor by remember { mutableStateOf(false) }
    var copied by remember { mutableStateOf(false) }
    val canvas = Sage.canvas
    val band = Sage.band

    SageStatusBar(
        modifier = Modifier
            .fillMaxSize()
            .drawBehind {
                // A solid canvas fill goes down first so the gradient is painted over an opaque
                // base.
                drawRect(canvas)
                // The gradient is centred on the top edge, so only its lower half shows: band
                // colour at the top middle fading to canvas 520 dp below, and plain canvas beyond
                // that.
                drawRect(
                    Brush.radialGradient(
                        listOf(band, canvas),
                        center = Offset(size.width / 2f, 0f),
                        radius = 520.dp.toPx(),
                    ),
                )
            },
    ) {
        // Scrolling comes before the padding, so the gutter and the 32 dp bottom space scroll with
        // the content; navigation-bar padding keeps the last card clear of the system bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Sage.gutter)
                .padding(bottom = 32.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Header: back button, title and subtitle, copy button.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
            ) {
                CircleIconButton(icon = SF.chevronLeft, contentDescription = tr("Back"), onClick = onBack)
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        detail.name,
                        color = Sage.onDark,
                        maxLines = 1,
                        style = SageFont.sage(20, SageWeight.semibold),
                    )
                    Text(
                        detail.subtitle,
                        color = Sage.onDarkMuted,
                        style = SageFont.sage(12, SageWeight.medium),
                    )
                }
                // Copies the detail's summary text to the clipboard and shows the checkmark until
                // the delayed reset below.
                CircleIconButton(
                    icon = if (copied) SF.checkmark else SF.docOnDoc,
                    contentDescription = tr("Copy values"),
                    onClick = {
                        clipboard.setText(AnnotatedString(detail.summary))
                        copied = true
                        scope.launch {
                            // The coroutine runs in the composition's scope, so it is cancelled if
                            // the screen leaves composition before the 1.5 s pass.
                            delay(1500)
                            copied = false
                        }
                    },
                )
            }

            // Shows the observer's current date; tapping it only raises the flag that shows the
            // editor sheet.
            InstantChip(instant = observer.date, onClick = { showEditor = true })

            SkyDial(
                azimuth = detail.azimuth,
                altitude = detail.altitude,
                glyph = detail.glyph,
                modifier = Modifier
                    .widthIn(max = 380.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 6.dp)
                    .aspectRatio(1f),
            )

            Readout(detail)

            StatGrid(detail.stats)

            // openInABC is nullable, so without a provider for LocalOpenInABC the button does
            // nothing when tapped.
            PillButton(
                onClick = { openInABC?.invoke(bodyID) },
                modifier = Modifier.fillMaxWidth(),
                kind = PillKind.accent,
            ) {
                Text(tr("Open in ABC"))
            }

            // Each card lists the pairs from one section of the detail in order; an empty list
            // gives a card with only its title.
            Rows(tr("Sextant corrections"), detail.corrections)
            Rows(tr("Apparent place"), detail.apparentPlace)
            Rows(tr("Time & position"), detail.timeAndPosition)
        }
    }

    if (showEditor) {
        // The lambda passed second stores a copy of the observer with the picked date. Since the
        // observer is a key for the detail above, that recomputes every reading on the screen. The
        // third lambda hides the sheet.
        TimeEditSheet(
            observer.date,
            { store.observer = store.observer.copy(date = it) },
            { showEditor = false },
        )
    }
}

// Pill showing the observer time in UTC: accent dot, time, separator, date, chevron.
@Composable
private fun InstantChip(instant: Instant, onClick: () -> Unit) {
    // sagePressable comes first, so the whole pill, padding included, responds to taps; the
    // background is clipped to a circle shape, which gives the pill its rounded ends.
    Row(
        modifier = Modifier
            .sagePressable(onClick, label = tr("Edit observer time"))
            .background(Sage.onDarkFaint, CircleShape)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        val onDark = Sage.onDark
        Dot(Sage.accentText, 6.dp)
        // The time and the date below are both formatted in UTC through UtcFormat, so the chip
        // reads the same whatever the device's time zone.
        Text(
            UtcFormat.utc(instant, "HH:mm:ss") + " UTC",
            color = onDark,
            style = SageFont.sageNum(13, SageWeight.semibold),
        )
        // The separator keeps half of onDark's own alpha rather than a fixed value, so it stays
        // relative to the theme colour.
        Text("·", color = onDark.copy(alpha = onDark.alpha * 0.5f), style = SageFont.sage(13))
        Text(
            UtcFormat.utc(instant, "d MMM yyyy"),
            color = onDark,
            style = SageFont.sage(13),
        )
        SfIcon(SF.chevronDown, 9.dp, SageWeight.bold, onDark)
    }
}

// Two metrics divided by a hairline: azimuth and altitude.
@Composable
private fun Readout(detail: BodyDetail) {
    // Both metrics carry weight 1f and so share the row equally; the second one's 20 dp start
    // padding keeps its text off the hairline.
    Row(modifier = Modifier.fillMaxWidth()) {
        Metric(
            label = tr("TRUE AZIMUTH Zn"),
            value = detail.znValue,
            note = detail.znNote,
            noteTint = Sage.onDarkMuted,
            modifier = Modifier.weight(1f),
        )
        Box(modifier = Modifier.width(1.dp).height(64.dp).background(Sage.hairline))
        Metric(
            label = tr("ALTITUDE Hc"),
            value = detail.hcValue,
            note = detail.hcNote,
            noteTint = if (detail.isAbove) Sage.onDarkMuted else Sage.alert,
            modifier = Modifier.weight(1f).padding(start = 20.dp),
        )
    }
}

/**
 * Stacks a tracked label, a large number that shrinks to fit and a note line.
 */
@Composable
private fun Metric(
    label: String,
    value: String,
    note: String,
    noteTint: Color,
    modifier: Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            label,
            color = Sage.accentText,
            style = SageFont.sage(11, SageWeight.semibold).tracking(0.8f),
        )
        // Fit-to-width: the pair shares the row, so a long value must shrink
        // rather than clip.
        FitText(
            text = value,
            style = SageFont.sageNum(34),
            color = Sage.onDark,
            minScale = 0.6f,
        )
        Text(
            note,
            color = noteTint,
            style = SageFont.sage(13),
        )
    }
}

// Stat tiles, two per row.
@Composable
private fun StatGrid(stats: List<BodyDetail.Stat>) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // chunked(2) splits the stats into rows of two; with an odd count the last chunk holds one
        // stat, which alone carries that row's weight.
        stats.chunked(2).forEach { pair ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                pair.forEach { stat -> StatTile(stat, Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun StatTile(stat: BodyDetail.Stat, modifier: Modifier) {
    Column(
        modifier = modifier.sageCard(Sage.tileRadius).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Label and spacer both weigh 1f, but fill = false lets the label stay narrower than
            // its share, so it uses at most half the width left beside the ring and is cut to one
            // line.
            Text(
                stat.label.uppercase(L10n.locale),
                modifier = Modifier.weight(1f, fill = false),
                color = Sage.inkMuted,
                maxLines = 1,
                style = SageFont.sage(11, SageWeight.semibold).tracking(0.8f),
            )
            // Takes up the remaining width so the ring, when there is one, sits at the trailing
            // edge.
            Spacer(Modifier.weight(1f).width(4.dp))
            // A stat with no ring value gets no indicator, and the label row then holds only the
            // label.
            stat.ring?.let {
                RingIndicator(progress = it, size = 16.dp, tint = Sage.accentText)
            }
        }
        // Fit-to-width so long values shrink instead of clipping.
        FitText(
            text = stat.value,
            style = SageFont.sageNum(20, SageWeight.semibold),
            color = Sage.ink,
            minScale = 0.7f,
        )
    }
}

@Composable
private fun Rows(title: String, rows: List<Pair<String, String>>) {
    InfoCard(title = title) {
        // A divider goes before every row except the first, so the dividers separate rows and none
        // sits at the card's edges.
        rows.forEachIndexed { i, (key, value) ->
            if (i > 0) CardDivider()
            KeyValueRow(key, value)
        }
    }
}

// === SkyDial ===============================================================
//
// Compass face of the sky dial. The rim is the horizon and the centre the
// zenith; dashed rings mark 30° and 60° altitude. Ticks every 5° of bearing,
// compass letters at the cardinal points and three-digit bearings between.
private fun DrawScope.dialFace(
    m: TextMeasurer,
    c: Offset,
    ring: Float,
    onDark: Color,
    muted: Color,
    accent: Color,
) {
    // Subtracting 90° turns a compass bearing into a screen angle with north at the top and east
    // to the right. For example, 0° gives −π/2, which is (c.x, c.y − r), and 90° gives 0, which is
    // (c.x + r, c.y).
    fun point(deg: Double, r: Float): Offset {
        val rad = (deg - 90.0) * PI / 180.0
        return Offset(c.x + cos(rad).toFloat() * r, c.y + sin(rad).toFloat() * r)
    }

    // Measures the text and offsets it by half its size, so the label is centred on the given
    // point.
    fun label(text: String, style: TextStyle, color: Color, at: Offset) {
        val layout = m.measure(text, style)
        drawText(layout, color, topLeft = Offset(at.x - layout.size.width / 2f, at.y - layout.size.height / 2f))
    }

    // Horizon ring, then dashed altitude rings at 30° and 60°.
    val hairline = 1.dp.toPx()
    drawCircle(onDark.copy(alpha = 0.22f), radius = ring, center = c, style = Stroke(hairline))
    listOf(30.0, 60.0).forEach { alt ->
        val dash = PathEffect.dashPathEffect(floatArrayOf(3.dp.toPx(), 5.dp.toPx()))
        // Altitude maps linearly to the distance from the centre: 0° on the rim and 90° at the
        // centre. So the 30° ring has 60/90 = 2/3 of the rim radius and the 60° ring has 1/3.
        val r = ((90.0 - alt) / 90.0).toFloat() * ring
        drawCircle(onDark.copy(alpha = 0.12f), radius = r, center = c, style = Stroke(hairline, pathEffect = dash))
        // Each altitude label sits at bearing 135°, the south-east diagonal, just outside its
        // ring.
        label("${alt.toInt()}°", SageFont.sageNum(10, SageWeight.medium), muted, point(135.0, r + 2.dp.toPx()))
    }

    // Azimuth ticks on the horizon rim.
    for (deg in 0 until 360 step 5) {
        val major = deg % 30 == 0
        // Tick length is 10 dp at multiples of 30°, 6 dp at other multiples of 10° and 3 dp
        // otherwise. For example, 60° gets 10 dp, 40° gets 6 dp and 45° gets 3 dp. Ticks run
        // inward from the rim.
        val len = (if (major) 10 else if (deg % 10 == 0) 6 else 3).dp.toPx()
        drawLine(
            onDark.copy(alpha = if (major) 0.55f else 0.25f),
            point(deg.toDouble(), ring),
            point(deg.toDouble(), ring - len),
            strokeWidth = if (major) 1.5.dp.toPx() else hairline,
        )
    }

    val compass = mapOf(0 to "N", 90 to "E", 180 to "S", 270 to "W")
    // Twelve labels, one every 30°, are placed 16 dp outside the rim. Cardinal points get letters,
    // with N in the accent colour, and the rest get zero-padded bearings such as 030 and 330.
    for (deg in 0 until 360 step 30) {
        val at = point(deg.toDouble(), ring + 16.dp.toPx())
        val letter = compass[deg]
        if (letter != null) {
            label(letter, SageFont.sage(13, SageWeight.bold), if (deg == 0) accent else onDark, at)
        } else {
            label(cFormat("%03d", deg), SageFont.sageNum(10, SageWeight.medium), muted, at)
        }
    }

    // Centre cross marks the zenith.
    val arm = 5.dp.toPx()
    drawLine(
        onDark.copy(alpha = 0.35f),
        Offset(c.x - arm, c.y),
        Offset(c.x + arm, c.y),
        strokeWidth = hairline,
    )
    drawLine(
        onDark.copy(alpha = 0.35f),
        Offset(c.x, c.y - arm),
        Offset(c.x, c.y + arm),
        strokeWidth = hairline,
    )
}

@Composable
fun SkyDial(
    azimuth: Double,
    altitude: Double,
    glyph: String,
    modifier: Modifier = Modifier,
) {
    // On appear the drawn progress springs from 0 to 1 after a short delay;
    // bearing and altitude animate between readings.
    val progress = remember { Animatable(0f) }
    // Keyed on Unit, so the reveal runs once when the dial enters composition, not again when the
    // readings change.
    LaunchedEffect(Unit) {
        delay(150)
        progress.animateTo(1f, spring(dampingRatio = 0.85f, stiffness = stiffness(1.3f)))
    }
    // Later azimuth or altitude values glide to the new value over 600 ms instead of jumping, for
    // example after the observer time is edited.
    val az by animateFloatAsState(azimuth.toFloat(), tween(600), label = "az")
    val alt by animateFloatAsState(altitude.toFloat(), tween(600), label = "alt")

    val m = rememberTextMeasurer()
    val accentText = Sage.accentText
    val onAccent = Sage.onAccent
    val canvas = Sage.canvas
    val tile = Sage.tile
    val onDark = Sage.onDark
    val onDarkMuted = Sage.onDarkMuted
    // The accessibility text uses the exact target values, not the animated ones, so a screen
    // reader announces the final reading while the dial is still moving.
    val desc = tr(
        "Bearing %@ degrees, altitude %lld degrees",
        AngleFormatting.bearingTenths(azimuth),
        altitude.roundHalfAway().toLong(),
    )
    Canvas(
        modifier = modifier.semantics { contentDescription = desc },
    ) {
        val p = progress.value
        // The 28 dp margin leaves room for the compass labels drawn 16 dp outside the rim. For
        // example, a 380 dp square gives a rim radius of 190 − 28 = 162 dp.
        val radius = minOf(size.width, size.height) / 2f - 28.dp.toPx()
        val center = this.center
        // Marker distance from the centre: from the rim towards the altitude's
        // place (zenith at the centre), grown in with the progress.
        val pathR = radius + (((90f - alt) / 90f).coerceIn(0f, 1f) * radius - radius) * p
        // The bearing grows from 0 with the progress, so the marker and the accent arc sweep
        // clockwise from north. drawArc's −90° start is north, so an azimuth of 90° gives a
        // quarter arc from N to E.
        val drawnAz = az * p
        // Only a negative altitude switches the marker to its hollow style and drops the halo.
        val below = alt < 0f

        // Sky backdrop behind the face.
        drawCircle(
            brush = Brush.radialGradient(
                listOf(tile.copy(alpha = tile.alpha * 0.5f), canvas.copy(alpha = 0f)),
                center = center,
                radius = radius.coerceAtLeast(1f),
            ),
            radius = radius,
            center = center,
        )
        // The face is drawn after the backdrop and before the arc, line and marker, so those are
        // layered above it.
        dialFace(m, center, radius, onDark, onDarkMuted, accentText)

        // Bearing arc from north.
        drawArc(
            color = accentText,
            startAngle = -90f,
            sweepAngle = drawnAz,
            useCenter = false,
            topLeft = Offset(center.x - radius, center.y - radius),
            size = Size(radius * 2f, radius * 2f),
            style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round),
        )

        // Line from the centre towards the marker.
        rotate(degrees = drawnAz, pivot = center) {
            // The bar is drawn straight up from the centre and then rotated by the bearing. A
            // spring overshoot past p = 1 with a target at the centre can make pathR slightly
            // negative, and the floor of 0 keeps the size valid.
            val len = maxOf(0f, pathR)
            val w = 2.dp.toPx()
            // The vertical gradient is full accent at the outer end and fades to 10% alpha at the
            // centre.
            drawRoundRect(
                brush = Brush.verticalGradient(
                    listOf(accentText, accentText.copy(alpha = 0.1f)),
                    startY = center.y - len,
                    endY = center.y,
                ),
                topLeft = Offset(center.x - w / 2f, center.y - len),
                size = Size(w, len),
                cornerRadius = CornerRadius(w / 2f, w / 2f),
            )
        }

        // This uses the same −90° shift as point() in dialFace, so the tip lands exactly at the
        // outer end of the rotated bar.
        val angle = (drawnAz - 90f) * PI / 180.0
        val tip = Offset(
            center.x + cos(angle).toFloat() * pathR,
            center.y + sin(angle).toFloat() * pathR,
        )
        // The soft 33 dp halo is drawn only for bodies above the horizon.
        if (!below) {
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(accentText.copy(alpha = 0.35f), accentText.copy(alpha = 0f)),
                    center = tip,
                    radius = 33.dp.toPx(),
                ),
                radius = 33.dp.toPx(),
                center = tip,
            )
        }
        // Marker: filled disc with an accent ring and the body's glyph.
        val markerR = 15.dp.toPx()
        // Above the horizon the disc is solid accent with the glyph in onAccent; below it, the
        // disc takes the canvas colour with the glyph in accent, so it reads as hollow.
        drawCircle(if (below) canvas else accentText, radius = markerR, center = tip)
        // The ring is inset by 1 dp so its 2 dp stroke stays roughly within the 15 dp disc.
        drawCircle(accentText, radius = markerR - 1.dp.toPx(), center = tip, style = Stroke(2.dp.toPx()))
        val glyphLayout = m.measure(glyph, SageFont.sage(14, SageWeight.bold))
        drawText(
            glyphLayout,
            if (below) accentText else onAccent,
            topLeft = Offset(tip.x - glyphLayout.size.width / 2f, tip.y - glyphLayout.size.height / 2f),
        )
    }
}
