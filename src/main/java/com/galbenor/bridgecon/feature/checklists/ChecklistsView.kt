/*
 * Renders the checklist catalogue and the run view that slides over it. The header shows a resume
 * card for an unfinished run and a search field. The body lists checklists that match the query,
 * grouped by their group. Run state lives in the shared ChecklistStore object, while the screen's
 * own flags (running, shown, query, showAbout, confirmReplace) are remembered here. Each tap goes
 * through open(), which checks the paywall first and then the active run. Only after both checks
 * does it start a run or show it.
 */
package com.galbenor.bridgecon.feature.checklists

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.checklists.ChecklistRun
import com.galbenor.bridgecon.core.checklists.Checklists
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.store.LocalPurchases
import com.galbenor.bridgecon.store.LocalShowPaywall
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutButton
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.OrigamiIcon
import com.galbenor.bridgecon.ui.sage.OrigamiTile
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sageField
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.tracking

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * The stored glyph name is looked up in the Glyph enum. If the name is unknown, valueOf throws,
 * runCatching swallows the exception, and the default checklists glyph is used.
 */
internal val Checklists.Checklist.icon get() = runCatching { Glyph.valueOf(glyph) }.getOrDefault(Glyph.checklists)
internal val Checklists.Checklist.isEmergency get() = group == Checklists.Group.emergency

/**
 * Takes epoch seconds as a Double and turns them into milliseconds, dropping any sub-millisecond
 * part, so 1.5 becomes 1500 ms. The result is formatted with a medium date and a short time in the
 * app locale and the device time zone.
 */
internal fun abbreviatedDateTime(seconds: Double): String {
    return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
        .withLocale(L10n.locale).withZone(ZoneId.systemDefault())
        .format(Instant.ofEpochMilli((seconds * 1000).toLong()))
}

@Composable
fun ChecklistsView(onBack: () -> Unit) {
    // ChecklistStore is an object, so the active run and past results outlive this composable;
    // only the view flags below reset with it.
    val store = ChecklistStore
    val purchases = LocalPurchases.current
    val showPaywall = LocalShowPaywall.current

    // A non-null value makes the run view visible, and only run() sets it. Closing the run view
    // sets it back to null.
    var running by remember { mutableStateOf<Checklists.Checklist?>(null) }
    var shown by remember { mutableStateOf<Checklists.Checklist?>(null) }    // stays set while the run view slides out
    var showAbout by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    var confirmReplace by remember { mutableStateOf<Checklists.Checklist?>(null) }   // confirm Replace/Continue

    // Free checklists are always usable. Any other checklist needs the checklists tool to be
    // purchased.
    fun usable(c: Checklists.Checklist) = c.isFree || purchases.has(Tool.checklists)

    // Both values are set together, but shown is never cleared. That keeps the last checklist
    // available to the exit animation.
    fun run(c: Checklists.Checklist) {
        running = c
        shown = c
    }

    // Locked lists go to the paywall; an unfinished run of another list asks before it is replaced.
    fun open(c: Checklists.Checklist) {
        if (!usable(c)) {
            showPaywall.invoke(Tool.checklists)
            return
        }
        // A finished or absent run lets a new one start straight away.
        val active = store.active
        if (active != null && !active.isFinished) {
            // Tapping the list that is already running resumes it without restarting. Tapping any
            // other list only records it as pending, which opens the replace sheet; the store is
            // left untouched until the user chooses.
            if (active.checklistID == c.id) run(c) else confirmReplace = c
            return
        }
        // The run is started in the store before the view opens, so the run view finds it active.
        store.start(c)
        run(c)
    }

    Box(Modifier.fillMaxSize()) {
        SageScreen(null, tr("Checklists"), onBack, {
            AboutButton { showAbout = true }
        }, {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                val active = store.active
                // The card needs both the run and its checklist. If the run's checklistID is no
                // longer found, the card stays hidden.
                val current = active?.let { store.checklist(it.checklistID) }
                AnimatedVisibility(active != null && current != null,
                    enter = slideInVertically(initialOffsetY = { -it / 2 }) + fadeIn(),
                    exit = slideOutVertically(targetOffsetY = { -it / 2 }) + fadeOut()) {
                    // The lambda checks the values again so they can be used as non-null.
                    if (active != null && current != null) {
                        ContinueCard(active, current) {
                            // Resuming skips store.start, so existing answers are kept. A list
                            // that has become locked still goes to the paywall.
                            if (usable(current)) run(current) else showPaywall.invoke(Tool.checklists)
                        }
                    }
                }
                SearchField(query) { query = it }
            }
        }) {
            // Groups are walked in allCases order, and each group keeps only the filtered
            // checklists that belong to it.
            Checklists.filtered(query, store.translate).let { list ->
                Checklists.Group.allCases.forEach { g ->
                    val all = list.filter { it.group == g }
                    if (all.isEmpty()) return@forEach        // фильтр поиска не оставил ничего в группе
                    Column(Modifier.padding(horizontal = Sage.gutter),
                        verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // The group title is uppercased with the app locale. The emergency group
                        // is drawn in the alert colour.
                        Text(g.title(store.translate).uppercase(L10n.locale),
                            modifier = Modifier.padding(horizontal = 4.dp),
                            color = if (g == Checklists.Group.emergency) Sage.alert else Sage.onDarkMuted,
                            style = SageFont.sage(12, SageWeight.bold).tracking(1f))
                        // Locked rows stay tappable, because open() sends them to the paywall.
                        all.forEach { cl -> ChecklistRow(cl, usable(cl)) { open(cl) } }
                    }
                }
                Text(tr("Our own checklists, built from industry practice and the lessons of accident reports. Your company's SMS comes first."),
                    style = SageFont.sage(12),
                    color = Sage.onDarkMuted, modifier = Modifier.padding(horizontal = Sage.gutter))
            }
        }

        // The lambda returns the full width as the offset, so the run view enters from and leaves
        // to the right edge. Entering takes 380 ms and leaving takes 320 ms.
        AnimatedVisibility(running != null,
            enter = slideInHorizontally(tween(380)) { it },
            exit = slideOutHorizontally(tween(320)) { it }) {
            shown?.let { selectedChecklist ->
                BackHandler { running = null }
                ChecklistRunView(selectedChecklist) { running = null }
            }
        }
    }

    if (showAbout) ChecklistsAboutView { showAbout = false }

    // The first callback replaces the unfinished run with a fresh run of the pending list. The
    // second ignores the pending list and reopens the active run's checklist, doing nothing if
    // that checklist cannot be found. The third only dismisses the sheet.
    confirmReplace?.let { pending ->
        ReplaceRunSheet(pending, { store.start(pending); run(pending) },
            { store.active?.checklistID?.let { store.checklist(it) }?.let { run(it) } },
            { confirmReplace = null })
    }
}

/** Input field "Find a checklist or a point": search icon + text field in sageField. */
@Composable
private fun SearchField(query: String, onQuery: (String) -> Unit) {
    Row(Modifier.fillMaxWidth().sageField().padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        SfIcon(SF.magnifyingglass, 17.dp, SageWeight.regular, Sage.onDarkMuted)
        Box(Modifier.weight(1f)) {
            // The placeholder sits in the same Box beneath the field and is drawn only while the
            // query is empty.
            if (query.isEmpty()) Text(tr("Find a checklist or a point"),
                style = SageFont.sage(17), color = Sage.onDarkMuted, maxLines = 1)
            // Capitalization and autocorrect are off so the query is matched exactly as typed.
            BasicTextField(query, onQuery, textStyle = SageFont.sage(17).copy(color = Sage.onDark),
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.None,
                    autoCorrectEnabled = false, imeAction = ImeAction.Search),
                singleLine = true, cursorBrush = SolidColor(Sage.tint), modifier = Modifier.fillMaxWidth())
        }
    }
}

@Composable
private fun ContinueCard(run: ChecklistRun, c: Checklists.Checklist, onOpen: () -> Unit) {
    val total = c.items.size
    // Progress counts every recorded result against the checklist's total item count.
    val answered = run.results.size
    val well = Sage.well
    val accent = Sage.accentText
    Row(Modifier.fillMaxWidth().sagePressable(onOpen, 0.98f).sageCard()
            .border(1.dp, Sage.accentText.copy(alpha = 0.6f), RoundedCornerShape(Sage.cardRadius))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
            // Progress ring: full track, then the answered share clockwise from the top.
            Canvas(Modifier.size(48.dp)) {
                val line = 5.dp.toPx()
                // The arcs are inset by half the stroke width and shrunk by the full width, so the
                // 5 dp stroke stays inside the 48 dp canvas.
                val inset = line / 2f
                val arcSize = Size(size.width - line, size.height - line)
                drawArc(well, 0f, 360f, false, Offset(inset, inset), arcSize, style = Stroke(line))
                // The sweep starts at -90°, which is twelve o'clock. For 3 answered out of 12
                // items, 3 × 360 / 12 gives a 90° quarter ring. maxOf keeps an empty checklist
                // from dividing by zero.
                drawArc(accent, -90f, answered * 360f / maxOf(total, 1), false, Offset(inset, inset), arcSize,
                    style = Stroke(line, cap = StrokeCap.Round))
            }
            OrigamiIcon(c.icon, tint = if (c.isEmergency) Sage.alert else Sage.fold, size = 24.dp)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(tr("Continue"), style = SageFont.sage(12, SageWeight.bold), color = Sage.accentText)
            Text(c.title, style = SageFont.sage(17, SageWeight.semibold), color = Sage.ink)
            // The postponed count is added to the progress text only when at least one item is
            // waiting.
            val progress = if (run.waitingCount > 0)
                tr("%lld of %lld answered \u00b7 %lld postponed", answered, total, run.waitingCount)
            else tr("%lld of %lld answered", answered, total)
            Text(progress, style = SageFont.sage(12), color = Sage.inkMuted)
        }
        SfIcon(SF.chevronRight, 17.dp, SageWeight.regular, Sage.inkMuted)
    }
}

@Composable private fun ChecklistRow(c: Checklists.Checklist, usable: Boolean, onOpen: () -> Unit) {
    val last = ChecklistStore.last(c.id)            // «Last … · N not done» (если был прогон)
    Row(Modifier.fillMaxWidth().sagePressable(onOpen, 0.98f).sageCard(Sage.tileRadius)
            .border(1.dp, if (c.isEmergency) Sage.alert.copy(alpha = 0.35f) else Sage.hairline,
                RoundedCornerShape(Sage.tileRadius))
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        OrigamiTile(c.icon, size = 44.dp, tint = if (c.isEmergency) Sage.alert else Sage.fold)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(c.title, style = SageFont.sage(16, SageWeight.semibold), color = Sage.ink, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // The subtitle comes from the last run when there is one, in the form "all done" or "N
            // not done". With no last run, the checklist's own subtitle is used.
            val subtitle = last?.let {
                val date = abbreviatedDateTime(it.finished)
                if (it.notDone.isEmpty()) tr("Last %@ \u00b7 all done", date)
                else tr("Last %@ \u00b7 %lld not done", date, it.notDone.size)
            } ?: c.subtitle
            // The subtitle turns red only when the last run left items not done.
            val subtitleColor = when {
                last == null || last.notDone.isEmpty() -> Sage.inkMuted
                else -> Sage.alert
            }
            Text(subtitle, style = SageFont.sage(12), color = subtitleColor,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The zero-width spacer is still a child of the row, so spacedBy adds a second 14 dp gap.
        // That makes 28 dp between the text column and the item count.
        Spacer(Modifier.width(0.dp))
        Text("${c.items.size}", style = SageFont.sageNum(13, SageWeight.semibold), color = Sage.inkMuted)
        // A chevron marks a usable list and a lock marks one behind the paywall.
        SfIcon(if (usable) SF.chevronRight else SF.lockFill, 12.dp, SageWeight.semibold, Sage.accentText)
    }
}
