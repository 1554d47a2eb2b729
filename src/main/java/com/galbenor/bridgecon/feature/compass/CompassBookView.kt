/*
 * Shows a compass observation book: a top bar with the entry count and a CSV share button, a hero
 * card with the deviation curve fitted to the book's points, then the entries grouped by day.
 * Long-pressing a row opens a menu that either deletes the entry through book.delete or stores it
 * in headEntry. While headEntry is set, a bearing sheet is shown, and saving it writes a copy with
 * the new ship's head through book.update. CurveCard refits the curve from the book whenever it
 * recomposes, and DeviationChart draws it on a canvas whose gridlines come from ticks.
 */
package com.galbenor.bridgecon.feature.compass

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.compass.CompassBookExport
import com.galbenor.bridgecon.core.compass.CompassBookMath
import com.galbenor.bridgecon.core.compass.CompassErrorMath
import com.galbenor.bridgecon.core.compass.CompassObservation
import com.galbenor.bridgecon.core.compass.CompassText
import com.galbenor.bridgecon.core.compass.DeviationCurve
import com.galbenor.bridgecon.core.format.AngleFormatting
import com.galbenor.bridgecon.data.ShareFile
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.BearingEditSheet
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageCard
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SectionHeader
import com.galbenor.bridgecon.ui.sage.sagePressable

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

/** Cumulative book of compass observations, grouped by day, with the fitted deviation curve on top. */
@Composable
fun CompassBookView(book: CompassBook, onBack: () -> Unit) {
    val entries = book.entries
    val context: Context = LocalContext.current
    // The entry whose ship's head is being edited. It is set from a row's menu and cleared when
    // the sheet is dismissed, and the sheet below is shown only while it is non-null.
    var headEntry by remember { mutableStateOf<CompassObservation?>(null) }

    // The count badge is passed as null on an empty book, so no "0" is shown.
    SageScreen(
        if (entries.isNotEmpty()) entries.size.toString() else null,
        tr("Book"), onBack,
        trailing = {
            if (entries.isNotEmpty()) {
                // The share button exists only when there is something to export. Tapping it
                // builds the CSV from the current entries at that moment and hands it to ShareFile
                // as text/csv under a fixed file name.
                Box(
                    Modifier.size(44.dp).background(Sage.onDarkFaint, CircleShape).sagePressable(
                        onClick = {
                            ShareFile.shareText(
                                context, "Compass error book.csv", "text/csv",
                                CompassBookExport.csv(entries, coreTr),
                                tr("Compass error book.csv"),
                            )
                        },
                        label = tr("Share the book as CSV"),
                    ),
                    contentAlignment = Alignment.Center,
                ) {
                    CompassIcon(CompassSymbol.squareAndArrowUp, 16.dp, Sage.onDark, weight = 2.3f)
                }
            }
        },
        hero = { CurveCard(book) },
    ) {
        // An empty book shows only this explanation, without the long-press hint or any day
        // sections.
        if (entries.isEmpty()) {
            Text(
                tr("Nothing logged yet. Each observation you log lands here, and with the ship's head it becomes a point on the curve."),
                Modifier.padding(horizontal = Sage.gutter),
                color = Sage.onDarkMuted,
                style = SageFont.sage(15),
            )
        } else {
            Text(
                tr("Long-press an entry to add its ship's head or delete it."),
                Modifier.padding(horizontal = Sage.gutter),
                color = Sage.onDarkMuted,
                style = SageFont.sage(13),
            )
            // Each day group from CompassBookMath.days gets its own header and column. The header
            // badge is that day's entry count.
            for (day in CompassBookMath.days(entries)) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The day is formatted in UTC with the current L10n locale, so the heading
                    // follows the UTC date rather than the device's time zone.
                    SectionHeader(
                        day.entries.size.toString(),
                        CompassText.utc(day.day, "EEE d MMM yyyy", L10n.locale),
                    )
                    Column(
                        Modifier.padding(horizontal = Sage.gutter),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        for (entry in day.entries) {
                            // Both callbacks capture this row's entry. onHead only marks it for
                            // the sheet, while onDelete removes it from the book straight away by
                            // id, with no confirmation step.
                            BookRow(entry, onHead = { headEntry = entry }, onDelete = { book.delete(entry.id) })
                        }
                    }
                }
            }
        }
    }

    // The sheet works on the snapshot taken when the menu item was chosen. Saving replaces that
    // entry with a copy that differs only in shipsHead, and any other field changed in the
    // meantime would be overwritten.
    headEntry?.let { entry ->
        BearingEditSheet(
            tr("Ship's head by compass"), entry.shipsHead,
            { book.update(entry.copy(shipsHead = it)) },
            { headEntry = null },
        )
    }
}

/** The fitted deviation curve over the book so far. */
@Composable
private fun CurveCard(book: CompassBook) {
    // The points, the fit and the unplaced deviations are all read fresh on each recomposition, so
    // a change of ship's head moves a point onto the curve right away.
    val points = book.deviationPoints
    val curve = DeviationCurve.fit(points)
    val unplaced = book.deviationsWithoutHead
    HeroCard(
        footer = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    CompassText.curveFooter(points, curve, coreTr),
                    color = Sage.onAccent,
                    style = SageFont.sageNum(13, SageWeight.semibold),
                )
                // unplacedLine returns null when there is nothing to report, and then the second
                // footer line is left out.
                CompassText.unplacedLine(unplaced, coreTr)?.let {
                    Text(it, color = Sage.onAccent.copy(alpha = 0.8f), style = SageFont.sage(12, SageWeight.medium))
                }
            }
        },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(tr("Deviation curve"), color = Sage.inkMuted, style = SageFont.sage(15, SageWeight.medium))
            DeviationChart(points, curve, Modifier.fillMaxWidth().height(190.dp))
        }
    }
}

@Composable
private fun BookRow(entry: CompassObservation, onHead: () -> Unit, onDelete: () -> Unit) {
    // Holds whether this row's dropdown is open. It is kept per row, so only the pressed card
    // shows a menu.
    var menu by remember { mutableStateOf(false) }
    val haptic = LocalHapticFeedback.current
    // The Box wraps both the card and the menu so that the DropdownMenu anchors to this card.
    Box(contentAlignment = Alignment.CenterStart) {
        // A long press anywhere on the card opens the row menu.
        SageCard(
            Modifier.clip(RoundedCornerShape(Sage.cardRadius)).combinedClickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onLongClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); menu = true },
                onClick = {},
            ),
            padding = 16.dp,
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row {
                    FitText(
                        CompassText.rowTitle(entry, coreTr),
                        SageFont.sage(15, SageWeight.semibold),
                        Sage.ink,
                        Modifier.weight(1f, fill = false).alignByBaseline(),
                        minScale = 0.8f,
                    )
                    // The flexible spacer pushes the true bearing to the right edge. Its 6 dp
                    // minimum keeps a gap when the title has shrunk to its minimum scale.
                    Spacer(Modifier.weight(1f).widthIn(min = 6.dp))
                    Text(
                        CompassErrorMath.bearing(entry.trueBearing),
                        Modifier.alignByBaseline(),
                        color = Sage.accentText, style = SageFont.sageNum(15, SageWeight.semibold),
                    )
                }
                Row {
                    // The three figures share the width equally. A null value is shown through
                    // namedOrDash rather than as an empty cell.
                    Figure(tr("Gyro"), entry.gyroError, Modifier.weight(1f))
                    Figure(tr("Compass"), entry.compassError, Modifier.weight(1f))
                    Figure(tr("Deviation"), entry.deviation, Modifier.weight(1f))
                }
                Text(
                    CompassText.footnote(entry, coreTr),
                    color = Sage.inkMuted, maxLines = 2, style = SageFont.sageNum(12),
                )
            }
        }

        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }, containerColor = Sage.card) {
            DropdownMenuItem(
                text = {
                    Text(if (entry.shipsHead == null) tr("Add ship's head") else tr("Change ship's head"),
                        color = Sage.ink, style = SageFont.sage(17))
                },
                onClick = { menu = false; onHead() },
                leadingIcon = { CompassIcon(CompassSymbol.squareAndPencil, 18.dp, Sage.ink) },
            )
            DropdownMenuItem(
                text = { Text(tr("Delete"), style = SageFont.sage(17)) },
                onClick = { menu = false; onDelete() },
                leadingIcon = { CompassIcon(CompassSymbol.trash, 18.dp, Sage.ink) },
            )
        }
    }
}

@Composable
private fun Figure(label: String, value: Double?, modifier: Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(1.dp)) {
        Text(label, color = Sage.inkMuted, style = SageFont.sage(11, SageWeight.medium))
        Text(CompassText.namedOrDash(value), color = Sage.ink, style = SageFont.sageNum(15, SageWeight.semibold))
    }
}

/** Evenly spaced "nice" tick values covering -extent…extent. */
private fun ticks(extent: Double): List<Double> {
    // The target is about five intervals across the full span of 2 × extent. The step is the first
    // of 1, 2, 2.5, 5 or 10 times a power of ten that is at least raw. For a positive raw, base ≤
    // raw < 10 × base, so the list always holds a match. For example, extent 6 gives raw 2.4, base
    // 1 and step 2.5, and the tick indices run from ceil(-2.4) = -2 to floor(2.4) = 2, giving -5,
    // -2.5, 0, 2.5 and 5.
    val raw = 2 * extent / 5
    val base = 10.0.pow(floor(log10(raw)))
    val step = listOf(1.0, 2.0, 2.5, 5.0, 10.0).map { it * base }.first { it >= raw }
    return (ceil(-extent / step).toInt()..floor(extent / step).toInt()).map { it * step }
}

/** The deviation chart: 0…360° bearing on x, signed deviation on y, the fitted curve over the points. */
@Composable
private fun DeviationChart(points: List<DeviationCurve.Point>, fit: DeviationCurve.Coefficients, modifier: Modifier) {
    // trace is a list of (bearing, value) pairs sampled from the fit. The y extent is taken from
    // both the points and the trace, so neither is clipped. The same extent feeds the ticks.
    val trace = CompassText.curve(fit)
    val extent = CompassText.extent(points, trace)
    val measurer = rememberTextMeasurer()
    val muted = Sage.inkMuted
    val faint = Sage.inkFaint
    val accent = Sage.accentText
    val ink = Sage.ink
    val labelStyle = SageFont.sage(11).copy(color = muted)
    val tickValues = ticks(extent)

    Canvas(modifier) {
        // Left margin for the value labels, bottom margin for the cardinal letters.
        val labels = tickValues.map { CompassText.axisLabel(it) }.map { measurer.measure(it, labelStyle) }
        // The left margin is the widest tick label plus a 6 dp gap, so labels never overlap the
        // plot. bottom is the plot's lower edge in pixels, leaving room for a letter's height plus
        // 4 dp. The plot runs from y = 0 down to bottom.
        val left = (labels.maxOfOrNull { it.size.width } ?: 0) + 6.dp.toPx()
        val bottom = size.height - measurer.measure("N", labelStyle).size.height - 4.dp.toPx()
        val plotWidth = size.width - left
        val hairline = 0.6.dp.toPx()

        // xFor maps 0…360° linearly onto left…size.width. yFor puts +extent at the top and -extent
        // at bottom. For example, with extent 6 and bottom 150, a value of 0 lands at 75 and a
        // value of 3 lands at 37.5.
        fun xFor(bearing: Double) = left + (bearing / 360 * plotWidth).toFloat()
        fun yFor(value: Double) = ((extent - value) / (2 * extent) * bottom).toFloat()

        // Gridlines at the "nice" ticks, labelled on the left.
        tickValues.forEachIndexed { i, value ->
            drawLine(faint, Offset(left, yFor(value)), Offset(size.width, yFor(value)),
                strokeWidth = hairline)
            // labels was built from tickValues in the same order, so index i matches this
            // gridline.
            val label = labels[i]
            // Each label is right-aligned 6 dp left of the plot and centred vertically on its
            // gridline.
            drawText(label, topLeft = Offset(left - 6.dp.toPx() - label.size.width,
                yFor(value) - label.size.height / 2f))
        }
        // Vertical gridlines at the cardinal headings, lettered below the plot.
        listOf(0, 90, 180, 270, 360).forEachIndexed { i, degrees ->
            val x = xFor(degrees.toDouble())
            // The 360° line falls exactly on the right edge of the canvas, closing the frame.
            drawLine(faint, Offset(x, 0f), Offset(x, bottom), strokeWidth = hairline)
            // N appears at both ends. The second one is flagged last, so its text ends at the
            // right edge instead of running past it.
            drawCardinal(measurer, listOf("N", "E", "S", "W", "N")[i], labelStyle, x, bottom + 4.dp.toPx(),
                last = i == 4)
        }
        // The zero line is drawn after the grid, thicker and in a muted ink at 40% of its alpha,
        // so it stands out from the faint gridlines.
        drawLine(muted.copy(alpha = muted.alpha * 0.4f), Offset(left, yFor(0.0)), Offset(size.width, yFor(0.0)),
            strokeWidth = 1.dp.toPx())

        // An empty trace draws no path at all. The first sample moves the pen, and each later
        // sample draws a segment.
        if (trace.isNotEmpty()) {
            val line = Path()
            trace.forEachIndexed { i, (bearing, value) ->
                if (i == 0) line.moveTo(xFor(bearing), yFor(value)) else line.lineTo(xFor(bearing), yFor(value))
            }
            drawPath(line, accent, style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round))
        }
        // The observed points are drawn last so that they sit on top of the curve.
        points.forEach { point ->
            drawCircle(ink, radius = 3.6.dp.toPx(), center = Offset(xFor(AngleFormatting.normalized(point.heading)), yFor(point.deviation)))
        }
    }
}

/**
 * Positions a cardinal letter below the plot at heading x, with its top at the given y.
 */
private fun DrawScope.drawCardinal(
    measurer: TextMeasurer, text: String, style: TextStyle, x: Float, top: Float, last: Boolean,
) {
    val layout = measurer.measure(text, style)
    val width = layout.size.width
    // Centred under its heading; the closing letter ends at its heading instead.
    drawText(layout,
        topLeft = Offset((x - if (last) width.toFloat() else width / 2f).coerceAtLeast(x - width), top))
}
