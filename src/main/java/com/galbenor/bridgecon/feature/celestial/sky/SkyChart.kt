/*
 * Shows the sky chart section. It takes the bodies visible to the observer, keeps those inside the
 * azimuth window and draws them with a header, a canvas and window navigation. The window start in
 * SkyViewModel is the shared state: the Fit action, the step buttons and a drag on the canvas all
 * write vm.windowStartDeg, and the section re-filters and relabels from it when it recomposes. The
 * canvas turns each entry's normalised azimuth and altitude into pixels inside fixed dp insets.
 * The tap hit test repeats that mapping, so a tap is matched against where bodies are placed.
 */
package com.galbenor.bridgecon.feature.celestial.sky

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.astro.Observer
import com.galbenor.bridgecon.core.sky.Chart
import com.galbenor.bridgecon.core.sky.ChartBody
import com.galbenor.bridgecon.core.sky.isStar
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SectionHeader
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import kotlin.math.hypot
import kotlin.math.max

/**
 * The Sky Chart: bodies in the current view on an altitude-versus-azimuth
 * plane, with a steppable azimuth window; tap a body to select it.
 *
 * All strings via `tr()`; insets below are in dp.
 */

private const val insetTop = 18f
/**
 * The leading and bottom insets are wider because the altitude numbers sit in the leading inset
 * and the two-line azimuth labels sit in the bottom inset, both outside the plot.
 */
private const val insetLeading = 40f
private const val insetBottom = 40f
private const val insetTrailing = 16f
/** A drag shorter than this is a tap candidate, not a pan. */
private const val tapSlop = 6f
/**
 * Measured in dp from the point a body is placed at, not from its drawn dot, which drawBody shifts
 * vertically.
 */
private const val hitRadius = 24f

/**
 * The "Sky chart" section: header with a Fit action, the chart, and the
 * azimuth window navigation.
 */
@Composable
fun SkyChartSection(
    vm: SkyViewModel,
    observer: Observer,
    onSelect: (CelestialBodyID) -> Unit,
) {
    // Recomputed only when observer changes; windowing is applied separately so panning does not
    // redo the visibility pass.
    val bodies = remember(observer) { Chart.visibleBodies(observer) }
    // Not remembered, so it follows windowStartDeg on each recomposition; each pair holds a body
    // and its azimuth normalised to the window.
    val inView = Chart.bodiesInWindow(bodies, vm.windowStartDeg)

    Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
        // The badge counts the windowed bodies. Fit writes the window only when centerOnBrightest
        // returns non-null, so a null result leaves the view where it is.
        SectionHeader(
            badge = "${inView.size}",
            title = tr("In view"),
            trailing = {
                PillButton(
                    title = tr("Fit"),
                    onClick = {
                        Chart.centerOnBrightest(bodies)?.let { vm.windowStartDeg = it }
                    },
                    kind = PillKind.ghost,
                    compact = true,
                )
            },
        )

        SkyChartCanvas(
            vm = vm,
            entries = inView,
            onSelect = onSelect,
            modifier = Modifier
                .padding(horizontal = Sage.gutter)
                .fillMaxWidth()
                .height(360.dp)
                .background(Sage.well, RoundedCornerShape(Sage.cardRadius)),
        )

        // Window navigation + readout.
        Row(
            modifier = Modifier.padding(horizontal = Sage.gutter),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The double chevrons pass ±3 and the single ones ±1 to Chart.step; the size of one
            // step is decided inside Chart.
            CircleIconButton(
                icon = SF.chevronLeft2,
                onClick = { vm.windowStartDeg = Chart.step(vm.windowStartDeg, -3) },
            )
            CircleIconButton(
                icon = SF.chevronLeft,
                onClick = { vm.windowStartDeg = Chart.step(vm.windowStartDeg, -1) },
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    tr("Azimuth window"),
                    color = Sage.onDarkMuted,
                    style = SageFont.sage(12),
                )
                // The readout is rebuilt from windowStartDeg on each recomposition, so it matches
                // the step buttons and drag pans.
                Text(
                    Chart.windowLabel(vm.windowStartDeg),
                    color = Sage.onDark,
                    style = SageFont.sageNum(17, SageWeight.semibold),
                )
            }
            CircleIconButton(
                icon = SF.chevronRight,
                onClick = { vm.windowStartDeg = Chart.step(vm.windowStartDeg, 1) },
            )
            CircleIconButton(
                icon = SF.chevronRight2,
                onClick = { vm.windowStartDeg = Chart.step(vm.windowStartDeg, 3) },
            )
        }
    }
}

/**
 * The canvas: gridlines, body markers, altitude numbers, azimuth labels and
 * an accessible summary. A drag pans the azimuth window; a tap selects the
 * nearest body within [hitRadius].
 */
@Composable
private fun SkyChartCanvas(
    vm: SkyViewModel,
    entries: List<Pair<ChartBody, Double>>,
    onSelect: (CelestialBodyID) -> Unit,
    modifier: Modifier,
) {
    val measurer = rememberTextMeasurer()
    // pointerInput is keyed on Unit and never restarts, so the gesture loop reads the latest
    // entries and callback through these holders instead of the ones captured at first
    // composition.
    val currentEntries by rememberUpdatedState(entries)
    val currentOnSelect by rememberUpdatedState(onSelect)

    val onDark = Sage.onDark
    val onDarkMuted = Sage.onDarkMuted
    val accentText = Sage.accentText
    val well = Sage.well

    // Label i is drawn at i/3 of the plot width, so four labels run from the leading edge to the
    // trailing edge.
    val ticks = Chart.azimuthLabels(vm.windowStartDeg)

    // A11Y: the chart's reading as a sentence.
    val summary = entries.joinToString(", ") { tr(it.first.displayName) }

    // The summary is an empty string when no bodies are in the window.
    Canvas(
        modifier = modifier
            .semantics { contentDescription = summary }
            .pointerInput(Unit) {
                // Pan and tap on one detector: the largest displacement of a
                // gesture (in dp) decides. Under tapSlop it is a tap on the
                // origin, otherwise the window pans with the drag.
                val dens = density
                awaitEachGesture {
                    val down = awaitFirstDown()
                    val origin = down.position
                    // The window start is captured at touch-down and each move pans from it by the
                    // total drag, so repeated events do not add up twice.
                    val startDeg = vm.windowStartDeg
                    // Must match the plot width computed in the draw block, with the same dp
                    // insets scaled by density; the floor of 1 px keeps the divisor positive on
                    // tiny layouts.
                    val plotW = max(1f, size.width - dens * (insetLeading + insetTrailing))
                    var moved = 0f
                    var last = origin
                    while (true) {
                        val event = awaitPointerEvent()
                        // Stops the gesture if the tracked pointer is no longer reported.
                        val change = event.changes.firstOrNull { it.id == down.id } ?: break
                        val dx = change.position.x - origin.x
                        val dy = change.position.y - origin.y
                        // Keeps the largest distance reached in dp, so a drag that returns home
                        // still counts as a pan: out 10 dp and back gives 10, which is at least 6,
                        // so it pans and does not select.
                        moved = max(moved, hypot(dx, dy) / dens)
                        if (moved >= tapSlop) {
                            // Consumed only once past the slop, so small jitters stay available to
                            // other handlers.
                            change.consume()
                            vm.windowStartDeg = Chart.pan(
                                startDeg,
                                (dx / dens).toDouble(),
                                (plotW / dens).toDouble(),
                            )
                        }
                        // Checked after the release event has been applied, so the last move still
                        // pans.
                        if (!change.pressed) break
                        last = change.position
                    }
                    // A tap selects at the touch-down point, not at the release point.
                    if (moved < tapSlop) {
                        val plotH = max(1f, size.height - dens * (insetTop + insetBottom))
                        // Subtracting the inset pixels puts the point in the same plot coordinates
                        // that hit computes for each body.
                        val hit = currentEntries.hit(
                            point = Offset(origin.x - dens * insetLeading, origin.y - dens * insetTop),
                            plotW = plotW,
                            plotH = plotH,
                            radiusPx = dens * hitRadius,
                        )
                        if (hit != null) currentOnSelect(hit)
                    }
                }
            },
    ) {
        // These pixel insets must equal the density-scaled insets in the pointer handler, or taps
        // and markers would drift apart.
        val insetLeadingPx = insetLeading.dp.toPx()
        val insetTopPx = insetTop.dp.toPx()
        val plotW = max(1f, size.width - insetLeadingPx - insetTrailing.dp.toPx())
        val plotH = max(1f, size.height - insetTopPx - insetBottom.dp.toPx())

        drawGrid(insetLeadingPx, insetTopPx, plotW, plotH, onDark)

        // Bodies, placed by normalised azimuth and altitude.
        entries.forEach { (body, azN) ->
            val x = insetLeadingPx + azN.toFloat() * plotW
            // Altitude 90° maps to the top of the plot and 0° to the horizon at the bottom; 45°
            // lands halfway down.
            val y = insetTopPx + (1.0 - body.altitudeDeg / 90.0).toFloat() * plotH
            drawBody(measurer, body, Offset(x, y), onDark, accentText, well)
        }

        // Altitude numbers.
        val altStyle = SageFont.sageNum(10, SageWeight.medium)
        // 0, 30, 60 and 90 fall on grid rows 0, 3, 6 and 9 of nine intervals, which are the
        // stronger lines.
        for (alt in listOf(0, 30, 60, 90)) {
            val y = insetTopPx + (1f - alt / 90f) * plotH
            drawCentered(measurer, "$alt°", altStyle, onDarkMuted,
                Offset(insetLeadingPx / 2f + 2.dp.toPx(), y))
        }

        // Azimuth labels under the horizon, two lines each.
        val tickDetail = SageFont.sage(10, SageWeight.bold)
        // Each pair is stacked as a muted first line above a bold accent second line, with the
        // whole block centred 20 dp below the horizon.
        ticks.forEachIndexed { i, t ->
            val x = insetLeadingPx + plotW * i / 3f
            val y = insetTopPx + plotH + 20.dp.toPx()
            val a = measurer.measure(t.first, altStyle)
            val b = measurer.measure(t.second, tickDetail)
            val gap = 1.dp.toPx()
            val total = a.size.height + gap + b.size.height
            drawText(a, onDarkMuted,
                topLeft = Offset(x - a.size.width / 2f, y - total / 2f))
            drawText(b, accentText,
                topLeft = Offset(x - b.size.width / 2f, y - total / 2f + a.size.height + gap))
        }
    }
}

/**
 * Gridlines: ten azimuth columns and ten altitude rows; every third line is
 * stronger, and the horizon row is the strongest and thickest.
 */
private fun DrawScope.drawGrid(
    left: Float,
    top: Float,
    plotW: Float,
    plotH: Float,
    onDark: Color,
) {
    // Ten lines at i/9 draw both plot edges. Columns 0, 3, 6 and 9 line up with the four azimuth
    // labels at thirds.
    val stroke = 1.dp.toPx()
    for (i in 0 until 10) {
        val x = left + i * plotW / 9f
        drawLine(
            color = onDark.copy(alpha = if (i % 3 == 0) 0.2f else 0.07f),
            start = Offset(x, top),
            end = Offset(x, top + plotH),
            strokeWidth = stroke,
        )
    }
    for (i in 0 until 10) {
        // Row 0 maps to the bottom edge, the horizon, which gets its own alpha and a 1.5 dp
        // stroke.
        val y = top + (1f - i / 9f) * plotH
        drawLine(
            color = onDark.copy(alpha = if (i == 0) 0.35f else if (i % 3 == 0) 0.2f else 0.07f),
            start = Offset(left, y),
            end = Offset(left + plotW, y),
            strokeWidth = if (i == 0) 1.5f.dp.toPx() else stroke,
        )
    }
}

/**
 * A body's marker: its name centred above a dot, the dot ringed in the well
 * colour. Sun and Moon are larger, bold and in the accent colour; stars are
 * smaller and dimmer.
 */
private fun DrawScope.drawBody(
    measurer: TextMeasurer,
    body: ChartBody,
    at: Offset,
    onDark: Color,
    accentText: Color,
    well: Color,
) {
    // The Sun and Moon are checked before stars, so they take the luminary size and colour
    // whatever isStar returns.
    val luminary = body.bodyID == CelestialBodyID.Sun || body.bodyID == CelestialBodyID.Moon
    val star = isStar(body.bodyID)
    val size = (if (luminary) 16f else if (star) 7f else 11f).dp.toPx()

    val nameStyle = SageFont.sage(10, if (luminary) SageWeight.bold else SageWeight.medium)
    val nameT = measurer.measure(tr(body.displayName), nameStyle)
    val gap = 3.dp.toPx()
    val blockH = nameT.size.height + gap + size
    // The name-plus-dot block is centred on the placed point and then raised 8 dp. With a 12 px
    // name at density 1 and an 11 px dot, blockH is 26, y starts at at.y − 21, and the dot's
    // centre ends up about half a pixel above at.y.
    var y = at.y - blockH / 2f - 8.dp.toPx()
    // Stars scale onDark's existing alpha by 0.75 instead of replacing it, so a translucent theme
    // colour stays proportionally dimmer.
    val nameColor = if (luminary) accentText else onDark.copy(alpha = onDark.alpha * (if (star) 0.75f else 1f))
    drawText(nameT, nameColor,
        topLeft = Offset(at.x - nameT.size.width / 2f, y))
    y = y + nameT.size.height + gap

    val markColor = if (luminary) accentText else onDark.copy(alpha = onDark.alpha * (if (star) 0.8f else 1f))
    val markRadius = size / 2f
    // The ring is stroked on the same radius as the fill, so half of its width covers the dot's
    // outer edge.
    drawCircle(markColor, markRadius, Offset(at.x, y + markRadius))
    drawCircle(well, markRadius, Offset(at.x, y + markRadius),
        style = Stroke(1.5f.dp.toPx()))
}

/**
 * Centres the measured text on centerPoint in both axes.
 */
private fun DrawScope.drawCentered(
    measurer: TextMeasurer,
    labelText: String,
    style: TextStyle,
    color: Color,
    centerPoint: Offset,
) {
    val measured = measurer.measure(labelText, style)
    drawText(measured, color, topLeft = Offset(
        x = centerPoint.x - measured.size.width / 2f,
        y = centerPoint.y - measured.size.height / 2f,
    ))
}

/**
 * The body nearest to [point] within [radiusPx], with [point] and the bodies
 * in plot coordinates as the canvas places them.
 */
private fun List<Pair<ChartBody, Double>>.hit(
    point: Offset,
    plotW: Float,
    plotH: Float,
    radiusPx: Float,
): CelestialBodyID? =
    map { (body, azN) ->
        val x = azN.toFloat() * plotW
        // Same mapping as the draw block but without the insets, which the caller has already
        // removed from point. The radius test includes the boundary, ties go to the earlier entry,
        // and an empty list or no body in range gives null.
        val y = (1.0 - body.altitudeDeg / 90.0).toFloat() * plotH
        body.bodyID to hypot(x - point.x, y - point.y)
    }
        .filter { it.second <= radiusPx }
        .minByOrNull { it.second }
        ?.first
