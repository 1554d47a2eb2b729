/*
 * Draws a week of rest hours as a Compose grid: a header row of weekday and date cells, a canvas
 * with one column per day split into 48 slots (two per hour), and a footer row with each day's
 * rest total. WeekGrid reads everything from the RestHoursStore and gives the same label width to
 * the header spacer, the footer label and the canvas gutter, so the text cells above and below
 * line up with the drawn columns. GridCanvas resolves theme colours and each day's 48-character
 * slot string during composition. Its draw lambda then merges runs of equal non-rest characters
 * into rounded blocks and calls blockLabels to print their start and end times.
 */
package com.galbenor.bridgecon.feature.rest

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.rest.RestHours
import com.galbenor.bridgecon.core.rest.RestHoursStore
import com.galbenor.bridgecon.core.rest.dayRest
import com.galbenor.bridgecon.core.rest.days
import com.galbenor.bridgecon.core.rest.gridKinds
import com.galbenor.bridgecon.core.rest.isShortDay
import com.galbenor.bridgecon.core.rest.slotClock
import com.galbenor.bridgecon.core.rest.two
import com.galbenor.bridgecon.core.rest.weekSummary
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

@Composable
fun WeekGrid(
    store: RestHoursStore,
    rev: Int,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    // Width of the hour gutter; the shared value keeps the weight(1f) header and footer cells the
    // same width as the canvas columns of (width - gutter) / days.size.
    val labelW = if (compact) 22.dp else 30.dp
    val days = store.days

    // the whole grid reads to accessibility services as one week summary sentence
    Column(
        modifier.clearAndSetSemantics { contentDescription = store.weekSummary(coreTr) },
        verticalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 6.dp),
    ) {
        // header: weekday + date, future days dimmed, focused day highlighted
        Row(Modifier.fillMaxWidth()) {
            Spacer(Modifier.width(labelW))
            // days[6] is the focused day, so store.days needs at least seven entries; a day whose
            // start slot is after store.nowSlot has not begun and is dimmed, and focus wins over
            // dimming when the colour is chosen.
            days.forEach { dayStart ->
                val focused = dayStart == days[6]
                val dim = dayStart > store.nowSlot
                val fg = when {
                    focused -> Sage.onAccent
                    dim -> Sage.inkMuted
                    else -> Sage.ink
                }
                Column(
                    Modifier
                        .weight(1f)
                        .padding(horizontal = 2.dp)
                        .then(
                            if (focused) Modifier.background(Sage.accent, RoundedCornerShape(8.dp))
                            else Modifier
                        )
                        .padding(vertical = if (compact) 2.dp else 4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = store.shipTime(dayStart, "EEE"),
                        color = fg, maxLines = 1, style = SageFont.sage(if (compact) 10 else 11, SageWeight.semibold),
                    )
                    Text(
                        text = store.shipTime(dayStart, "d"),
                        color = fg, style = SageFont.sageNum(if (compact) 13 else 16, SageWeight.bold),
                    )
                }
            }
        }

        // the canvas grid; weight(1f) takes the remaining height
        GridCanvas(
            store = store, rev = rev, days = days, compact = compact, labelWidthDp = labelW,
            modifier = Modifier.fillMaxWidth().weight(1f),
        )

        // footer: hours of rest per day; short days read in the alert colour
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Fixed to the gutter width so each per-day total below sits under its column.
            Text(
                tr("rest"),
                Modifier.width(labelW),
                color = Sage.inkMuted, style = SageFont.sage(9, SageWeight.semibold),
            )
            days.forEach { dayStart ->
                Text(
                    text = store.dayRest(dayStart),
                    modifier = Modifier.weight(1f),
                    color = if (store.isShortDay(dayStart)) Sage.alert else Sage.ink,
                    style = SageFont.sageNum(if (compact) 11 else 13, SageWeight.semibold),
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/** all the per-frame constants resolved to plain colours so the draw lambda stays dependency-free. */
private data class GridColours(
    val well: Color,       // day column "night"
    val faint: Color,      // before your start
    val ink: Color,        // lines + now
    val muted: Color,      // hour labels
    val accentText: Color, // work block
    val alert: Color,      // 'D' blocks
    val onAccent: Color,   // text on work block
    val onAlert: Color,    // text on 'D' blocks
)

@Composable
private fun GridCanvas(
    store: RestHoursStore,
    rev: Int,
    days: List<Int>,
    compact: Boolean,
    labelWidthDp: androidx.compose.ui.unit.Dp,
    modifier: Modifier,
) {
    /**
     * Remembered across recompositions; the draw lambda measures every hour label and block time
     * with it on each draw.
     */
    val measurer = rememberTextMeasurer()
    // resolve theme colours at composition (the theme getters are composable)
    // so the draw lambda doesn't do composition reads each frame.
    val c = GridColours(
        well = Sage.well, faint = Sage.inkFaint, ink = Sage.ink, muted = Sage.inkMuted,
        accentText = Sage.accentText, alert = Sage.alert, onAccent = Sage.onAccent, onAlert = Sage.onAlert,
    )
    // resolve each day's block string once.
    val kinds = days.map { store.gridKinds(it) }

    Canvas(modifier) {
        val lw = labelWidthDp.toPx()
        // Example: a 330px canvas with a 30px gutter and seven days gives columns of 300 / 7 ≈
        // 42.9px, and each slot is one 48th of the height.
        val colW = (size.width - lw) / days.size
        val slotH = size.height / 48f
        // Half the gap sits on each side of a column; blockGap insets blocks from the column edges
        // and from neighbouring blocks, and is zero in compact mode.
        val gap = (if (compact) 3 else 4).dp.toPx()
        val radius = (if (compact) 3 else 6).dp.toPx()
        val blockGap = if (compact) 0f else 1.5.dp.toPx()

        // hour tick labels in the gutter
        val step = if (compact) 6 else if (2f * slotH >= 15.dp.toPx()) 1 else 2
        // Labels run from 00 to 24 by step: every 6 hours when compact, otherwise every hour if
        // one hour (two slots) is at least 15dp tall, else every second hour. Example: slotH of
        // 10px gives 20px per hour, and at a density of 2, 15dp is 30px, so step is 2. Hours
        // divisible by 4 are bold in the full muted colour, and the rest use 60% of its alpha.
        var h = 0
        while (h <= 24) {
            val y = h * 2 * slotH
            val label = two(h)
            val res = measurer.measure(
                label, SageFont.sageNum(if (compact) 9 else 10, if (h % 4 == 0) SageWeight.bold else SageWeight.medium)
                    .copy(color = if (h % 4 == 0) c.muted else c.muted.copy(alpha = c.muted.alpha * 0.6f)),
            )
            val ty = when (h) {
                0 -> y                               // anchor top so 00 doesn't clip
                24 -> y - res.size.height.toFloat()  // anchor bottom so 24 stays inside
                else -> y - res.size.height / 2f
            }
            // Right-aligns each label 5dp left of the gutter edge; labels other than 00 and 24 are
            // centred on their hour line.
            drawText(res, topLeft = Offset(lw - 5.dp.toPx() - res.size.width, ty))
            h += step
        }

        // Each column draws its layers in order: the well background, the faint band, hour lines,
        // blocks, then the now-line, so each later layer paints over the earlier ones.
        days.forEachIndexed { col, dayStart ->
            val colX = lw + col * colW + gap / 2f
            val cw = colW - gap

            // column "night" base; grid lines ride on top so they show in work blocks
            drawRoundRect(
                color = c.well, topLeft = Offset(colX, 0f), size = Size(cw, size.height),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(radius),
            )
            // faint before your start of day
            val before = (store.start - dayStart).coerceIn(0, 48)
            // store.start minus the day's start slot counts the slots before start on that day,
            // clamped to 0..48. Example: a start 14 slots into the day shades the first 14 slots
            // (7 hours). A start on a later day shades the whole column, and one on an earlier day
            // shades nothing.
            if (before > 0) drawRoundRect(
                color = c.faint, topLeft = Offset(colX, 0f), size = Size(cw, before * slotH),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(radius),
            )

            // horizontal hour lines (every 6h when compact)
            var hh = 1
            while (hh < 24) {
                // Compact mode keeps only the 06, 12 and 18 lines; every fourth hour is drawn at
                // 0.20 alpha and the rest at 0.07.
                if (compact && hh % 6 != 0) { hh++; continue }
                val y = hh * 2 * slotH
                drawLine(
                    color = c.ink.copy(alpha = if (hh % 4 == 0) 0.20f else 0.07f),
                    start = Offset(colX, y), end = Offset(colX + cw, y),
                    strokeWidth = (if (compact) 0.5f else 1f).dp.toPx(),
                )
                hh += 1
            }

            // blocks; a run of equal non-rest chars is one block
            val kinds = kinds[col]
            var s = 0
            while (s < 48) {
                val ch = kinds[s]
                // '-' and '.' count as rest and draw nothing.
                if (ch == '-' || ch == '.') { s++; continue }
                var e = s
                // Advances e past every following slot with the same character, so e ends as the
                // first slot after the run. Example: slots 16 through 23 holding one char give s =
                // 16 and e = 24, an 8-slot block inset by blockGap at top and bottom.
                while (e < 48 && kinds[e] == ch) e++
                val y = s * slotH + blockGap
                val hgt = (e - s) * slotH - blockGap * 2
                // 'P' uses the accent at half alpha, 'D' uses the alert colour, and any other
                // character uses the plain accent.
                val fill = when (ch) {
                    'P' -> c.accentText.copy(alpha = 0.5f)
                    'D' -> c.alert
                    else -> c.accentText
                }
                // The corner radius is the column radius less 2dp but never below 2dp: 4dp
                // normally and 2dp when compact.
                drawRoundRect(
                    color = fill, topLeft = Offset(colX + blockGap, y), size = Size(cw - blockGap * 2, hgt),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(maxOf(2.dp.toPx(), radius - 2.dp.toPx())),
                )
                if (!compact) blockLabels(measurer, c, colX + blockGap, y, cw - blockGap * 2, hgt, s, e, ch)
                // Jumping to e draws each run once and ends the loop after the last slot.
                s = e
            }

            // live now-line with a dot at its start
            if (store.nowSlot in dayStart until dayStart + 48) {
                // Shown only on the day whose 48-slot range holds nowSlot. store.now minus the
                // day's start from RestHours.date is divided by 1800 to give a fractional slot
                // count, so the line moves smoothly within a slot; example: 2700 past the day's
                // start gives 1.5 slots.
                val ny = ((store.now - RestHours.date(dayStart)) / 1800.0).toFloat() * slotH
                drawLine(
                    color = c.ink,
                    start = Offset(colX - 2.dp.toPx(), ny), end = Offset(colX + cw + 2.dp.toPx(), ny),
                    strokeWidth = (if (compact) 1.5f else 2f).dp.toPx(),
                )
                val dot = (if (compact) 5 else 7).dp.toPx()
                // The dot is centred on the line's left end, 2dp outside the column.
                drawCircle(color = c.ink, radius = dot / 2f, center = Offset(colX - 2.dp.toPx(), ny))
            }
        }
    }
}

/** start time inside the block, end time at the bottom when tall enough. */
private fun DrawScope.blockLabels(
    measurer: TextMeasurer, c: GridColours,
    x: Float, y: Float, w: Float, h: Float, s: Int, e: Int, ch: Char,
) {
    // Blocks shorter than 20dp get no text.
    if (h < 20.dp.toPx()) return
    // Text uses onAlert on 'D' blocks and onAccent otherwise, at 80% alpha on the half-transparent
    // 'P' blocks.
    val fg = when (ch) { 'D' -> c.onAlert; else -> c.onAccent }.let { if (ch == 'P') it.copy(alpha = 0.8f) else it }
    val style = SageFont.sageNum(10, SageWeight.bold).copy(color = fg)

    val startRes = measurer.measure(slotClock(s), style)
    // The start time is centred horizontally, 3dp below the block top.
    drawText(startRes, topLeft = Offset(x + w / 2f - startRes.size.width / 2f, y + 3.dp.toPx()))

    // From 42dp up there is room for the end time, formatted from e, the first slot after the run,
    // and placed 3dp above the block bottom.
    if (h >= 42.dp.toPx()) {
        val endRes = measurer.measure(slotClock(e), style)
        drawText(endRes, topLeft = Offset(
            x + w / 2f - endRes.size.width / 2f,
            y + h - 3.dp.toPx() - endRes.size.height,
        ))
    }
}
