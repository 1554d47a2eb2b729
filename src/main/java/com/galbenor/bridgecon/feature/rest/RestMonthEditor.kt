/*
 * Edits a month of rest-hour records: the chosen day's slots are painted by drag strokes, copied
 * and pasted onto other days, filled from watch patterns or typed ranges, and given remarks. Every
 * write goes through the local change function. It pushes a snapshot of store.saved onto a 50-deep
 * undo stack and then runs the edit inside model.edit, and Undo pops that stack through
 * restoreRecord. A drag only builds a Stroke in composition state, which is handed to DayCard, and
 * commit writes that stroke to the store as one change. The selected day and the brush survive
 * configuration changes, while the stroke, clipboard, undo stack and sheet flags are lost.
 */
package com.galbenor.bridgecon.feature.rest

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

import com.galbenor.bridgecon.core.rest.RestHours
import com.galbenor.bridgecon.core.rest.RestHoursStore
import com.galbenor.bridgecon.core.rest.RestHoursStore.Mark
import com.galbenor.bridgecon.core.rest.copiedToast
import com.galbenor.bridgecon.core.rest.monthDays
import com.galbenor.bridgecon.core.rest.monthStart
import com.galbenor.bridgecon.core.rest.pastedToast
import com.galbenor.bridgecon.core.rest.watchToast
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

/** The editor's three brushes. */
enum class Brush { work, drill, eraser }

/** A drag in progress: the slots it covers and what it paints them. */
data class Stroke(val range: IntRange, val mark: Mark)

/** A copied day: where it came from and its 48 marks. */
data class Clipboard(val from: Int, val marks: List<Mark>)

/** What the tools and the day card do; the editor supplies each. */
class EditorActions(
    val range: () -> Unit,
    val copy: () -> Unit,
    val paste: (List<Int>) -> Unit,
    val watch: (RestHours.Watch, List<Int>) -> Unit,
    val clear: () -> Unit,
    val remark: () -> Unit,
    val drag: (Int, Int) -> Unit,
    val commit: () -> Unit,
)

/**
 * The month editor: a strip of days (last month and this one), the chosen day's card to paint
 * with the brushes, and the tools. Every change can be undone; PDF exports the chosen day's month.
 */
@Composable
fun RestMonthEditor(model: RestHoursModel, day: Int, onClose: () -> Unit) {
    val store = model.store
    val context = LocalContext.current
    /**
     * Starts on the day the caller opened, and tapping the strip moves it, so every action and
     * sheet below works on this value rather than on day.
     */
    var selected by rememberSaveable { mutableIntStateOf(day) }
    var brush by rememberSaveable { mutableStateOf(Brush.work) }
    /**
     * Null except while a drag is in progress: drag sets it and commit writes it and clears it.
     */
    var stroke by remember { mutableStateOf<Stroke?>(null) }
    var clipboard by remember { mutableStateOf<Clipboard?>(null) }
    /**
     * Snapshots are kept oldest first, so the last entry is the state just before the most recent
     * change.
     */
    var undo by remember { mutableStateOf(listOf<RestHoursStore.Saved>()) }
    var ranging by remember { mutableStateOf(false) }
    var remarking by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf<String?>(null) }
    /**
     * Last month's days are followed by this month's days, and the strip shows both.
     */
    val days = store.monthDays(store.monthStart(day, -1)) + store.monthDays(day)

    // Each change keeps the record as it was, for Undo.
    fun change(block: RestHoursStore.() -> Unit) {
        // The snapshot is taken before block runs, so Undo returns to the state before this
        // change, and takeLast(50) drops the oldest snapshot when a 51st arrives.
        undo = (undo + store.saved).takeLast(50)
        model.edit { block() }
    }

    /**
     * The actions are rebuilt on each recomposition, so their closures always read the current
     * selected, brush, stroke and clipboard.
     */
    val actions = EditorActions(
        range = { ranging = true },
        copy = {
            clipboard = Clipboard(selected, store.marks(selected))
            toast = store.copiedToast(selected, coreTr)
        },
        paste = { targets ->
            clipboard?.let { c -> change { targets.forEach { setMarks(it, c.marks) } } }
            toast = pastedToast(targets.size, coreTr)
        },
        watch = { w, targets ->
            change { targets.forEach { applyWatch(w, it) } }
            toast = watchToast(w, targets.size, coreTr)
        },
        clear = { change { clear(selected) } },
        remark = { remarking = true },
        drag = { from, to ->
            // The mark is set where the stroke starts: the Work brush started on work clears.
            val mark = stroke?.mark
                ?: when (brush) {
                    // The stroke's mark is chosen on its first drag call only and reused after
                    // that. A Work stroke starting at slot 10 that is work but not drill paints
                    // rest, and one starting on rest paints work. The range is ordered with min
                    // and max, so dragging up from 10 to 6 covers 6..10.
                    Brush.work -> if (store.isWork(from) && !store.isDrill(from)) Mark.rest else Mark.work
                    Brush.drill -> Mark.drill
                    Brush.eraser -> Mark.rest
                }
            stroke = Stroke(minOf(from, to)..maxOf(from, to), mark)
        },
        commit = {
            stroke?.let { s -> change { mark(s.range, s.mark) } }
            stroke = null
        },
    )

    /**
     * The Box stacks the toast over the editor column.
     */
    Box(Modifier.fillMaxSize().background(Sage.canvas)) {
        Column(
            Modifier.fillMaxSize().systemBarsPadding().padding(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                Modifier.padding(horizontal = Sage.gutter),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircleIconButton(SF.xmark, size = 44.dp, contentDescription = tr("Close"), onClick = onClose)
                Text(
                    store.shipTime(selected, "LLLL yyyy"),
                    Modifier.weight(1f),
                    color = Sage.ink,
                    style = SageFont.sage(20, SageWeight.semibold),
                )
                // The button is enabled only while the stack is non-empty, so undo.last() has an
                // entry. It calls model.edit directly instead of change, so undoing pushes no new
                // snapshot.
                RestCircleButton(RestSymbol.arrowUturnBackward, 44.dp, tr("Undo"), enabled = undo.isNotEmpty()) {
                    model.edit { restoreRecord(undo.last()) }
                    undo = undo.dropLast(1)
                }
                // The PDF covers the month of the selected day, not of the day the editor opened
                // on.
                PillButton({ exportPDF(context, model, selected) }, kind = PillKind.primary, content = restMonthEditorPdfCaption)
            }
            DayStrip(model, days, selected) { selected = it }
            DayCard(
                store, model.tick, selected, stroke, actions,
                Modifier.weight(1f).padding(horizontal = Sage.gutter),
                brushHint = when (brush) {
                    Brush.work -> tr("Drag down the hours to mark work; start on work to clear it.")
                    Brush.drill -> tr("Drag down the hours to mark a drill or call-out.")
                    Brush.eraser -> tr("Drag down the hours to clear them.")
                },
            )
            EditorTools(
                store, model.tick, selected, brush, { brush = it }, clipboard, actions,
                Modifier.padding(horizontal = Sage.gutter),
            )
        }
        // The effect is keyed on the text, so a different message restarts the two-second timer,
        // but the same text shown again while visible keeps the old timer.
        toast?.let { text ->
            LaunchedEffect(text) { delay(2_000); toast = null }
            Text(
                text,
                Modifier.align(Alignment.Center).background(Sage.ink, CircleShape).padding(horizontal = 16.dp, vertical = 10.dp),
                color = Sage.card,
                style = SageFont.sage(14, SageWeight.semibold),
            )
        }
    }

    /**
     * The title is the selected day formatted for the range and remark sheets.
     */
    val title = store.shipTime(selected, "EEEE d MMMM")
    /**
     * The sheet returns offsets that are added to selected, so with selected 96, from 2 and to 5
     * marks 98..101. The mark is drill only for the drill brush, and both the work and eraser
     * brushes give work.
     */
    if (ranging) RangeSheet(title, if (brush == Brush.drill) Mark.drill else Mark.work, { ranging = false }) { from, to, m ->
        change { mark(selected + from..selected + to, m) }
    }
    /**
     * The sheet starts from the day's stored remark, and saving goes through change, so a remark
     * can be undone.
     */
    if (remarking) RemarkSheet(title, store.remark(selected), { remarking = false }) { text ->
        change { setRemark(selected, text) }
    }
}
