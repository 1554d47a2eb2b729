package com.galbenor.bridgecon.feature.rest

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke as DrawStroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.rest.RestHours
import com.galbenor.bridgecon.core.rest.RestHoursStore
import com.galbenor.bridgecon.core.rest.two
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

private const val GAP = 4f; private const val LABEL_WIDTH = 34f

/** One day as two columns of half-hours: hour labels, span colours, the live
 *  stroke preview and the "now" marker are all drawn in one canvas, and every
 *  gesture goes through a single pointer handler. */
@Composable
internal fun DayGrid(
    store: RestHoursStore,
    rev: Int,
    day: Int,
    stroke: Stroke?,
    onDrag: (Int, Int) -> Unit,
    onEnd: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Kept as updated state so the pointer handler, restarted only when day changes, still calls
    // the latest callbacks.
    val drag by rememberUpdatedState(onDrag)
    val end by rememberUpdatedState(onEnd)
    val measurer = rememberTextMeasurer()
    // Hoisted: the draw pass below reads these every frame; plain @Composable
    // reads there would be invalid (this is not a @Composable lambda).
    val ink = Sage.ink
    val inkMuted = Sage.inkMuted
    val inkFaint = Sage.inkFaint
    val alert = Sage.alert
    val accentText = Sage.accentText
    val well = Sage.well

    val summary = tr("Hours of %@: drag to mark", store.shipTime(day, "EEEE d MMMM"))
    Canvas(
        modifier = modifier
            .semantics { contentDescription = summary }
            .pointerInput(day) {
                // Slot under a pointer: the hour row comes from y, the half-hour
                // (left or right column) from which side of the gap x falls on.
                fun slot(position: Offset, size: IntSize): Int {
                    val labelW = LABEL_WIDTH.dp.toPx()
                    val gap = GAP.dp.toPx()
                    // Clamped so a drag above or below the canvas stays on the first or last hour
                    // of this day.
                    val hour = (position.y / (size.height / 24f)).toInt().coerceIn(0, 23)
                    // The split is the middle of the gap between the columns. With 334 px width,
                    // 34 px labels and a 4 px gap, each column is 148 px and the split is at 184
                    // px.
                    val half = if (position.x < labelW + (size.width - labelW - gap) / 2f + gap / 2f) 0 else 1
                    // day is this day's first slot, so 13:30 (row 13, right column) gives day +
                    // 27.
                    return day + hour * 2 + half
                }
                awaitEachGesture {
                    val down = awaitFirstDown()
                    val start = slot(down.position, size)
                    // Reported at once so a tap with no movement still marks the pressed cell.
                    drag(start, start)
                    // Track the slot under the pointer until it lifts.
                    while (true) {
                        val event = awaitPointerEvent()
                        // A missing change for the first pointer ends tracking the same way a lift
                        // does, and end() still runs.
                        val ch = event.changes.firstOrNull { it.id == down.id } ?: break
                        if (!ch.pressed) break
                        // Consumed so an enclosing scroll does not take the drag.
                        ch.consume()
                        drag(start, slot(ch.position, size))
                    }
                    end()
                }
            }
    ) {
        // Read so that every store revision redraws the grid.
        rev
        val labelW = LABEL_WIDTH.dp.toPx(); val gap = GAP.dp.toPx()
        val colW = (size.width - labelW - gap) / 2f
        val cell = size.height / 24f
        val radius = CornerRadius(5.dp.toPx())

        fun rect(i: Int): Pair<Offset, Size> = Pair(
            Offset(labelW + (i % 2) * (gap + colW), (i / 2) * cell + 1.5.dp.toPx()),
            Size(colW, cell - 3.dp.toPx()))

        // Hour labels: every fourth hour bold in ink, the others medium in muted
        // ink, with a faint separator above each bold hour after the first.
        for (hr in 0 until 24) {
            val boldHour = hr % 4 == 0
            val label = measurer.measure(two(hr),
                SageFont.sageNum(11, if (boldHour) SageWeight.bold else SageWeight.medium)
                    .copy(color = if (boldHour) ink else inkMuted))
            drawText(label, topLeft = Offset(labelW - 7.dp.toPx() - label.size.width,
                hr * cell + cell / 2f - label.size.height / 2f))
            if (boldHour && hr > 0) {
                drawLine(ink.copy(alpha = 0.25f), Offset(labelW - 4.dp.toPx(), hr * cell),
                    Offset(size.width - 0f, hr * cell), 1.dp.toPx())
            }
        }

        // Span colours: before the record starts, drill, work (faded once it
        // lies in the future), rest.
        for (i in 0 until 48) {
            val c = when {
                // Slots before the record starts are faint whatever they hold.
                day + i < store.start -> inkFaint
                store.isDrill(day + i) -> alert
                store.isWork(day + i) -> if (day + i > store.nowSlot) accentText.copy(alpha = 0.5f) else accentText
                else -> well
            }
            val (tl, sz) = rect(i)
            drawRoundRect(c, tl, sz, radius)
        }

        // The live stroke, previewed before the host recolours the data.
        stroke?.let { s ->
            for (i in s.range) if (i in day until day + 48) {
                val (tl, sz) = rect(i - day)
                drawRoundRect(when (s.mark) {
                    RestHoursStore.Mark.work -> accentText
                    RestHoursStore.Mark.drill -> alert
                    RestHoursStore.Mark.rest -> well
                }, tl, sz, radius)
                // Ink outline, dashed when the stroke marks rest.
                drawRoundRect(ink, tl, sz, radius,
                    style = DrawStroke(1.5.dp.toPx(),
                        pathEffect = if (s.mark == RestHoursStore.Mark.rest) PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 3.dp.toPx())) else null))
            }
        }

        // The "now" line and dot, placed within its hour row by the part of
        // that hour already elapsed.
        if (store.nowSlot in day until day + 48) {
            // Half-hour slots elapsed since the day began (1800 seconds each), as a fraction.
            val there = (store.now - RestHours.date(day)) / 1800.0
            val row = (there.toInt() / 2).toDouble()
            val c = cell.toDouble()
            // Row plus the share of that hour already gone. For there = 27.5, row is 13 and the
            // share is 0.75, so the line sits at 13.75 cells.
            val y = (row * c + c * ((there - row * 2.0) / 2.0)).toFloat()
            drawLine(ink, Offset(labelW - 6.dp.toPx(), y), Offset(size.width, y), 2.dp.toPx())
            drawCircle(ink, 4.dp.toPx(), Offset(labelW - 6.dp.toPx(), y))
        }
    }
}
