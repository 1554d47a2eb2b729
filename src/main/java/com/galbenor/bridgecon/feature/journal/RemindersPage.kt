/*
 * Lists the journal's reminders as cards and runs the sheet that creates or edits them. The page
 * reads reminders from the store, draws one card per entry, and opens ReminderSheet through one of
 * two state values. The + button sets showSheet for a blank sheet, and a card tap or its Edit item
 * sets selected for that reminder. Every change is written through store.update on a copied data
 * value, matched by uid. Writes that change a reminder are followed by JournalNotifier.schedule,
 * and deletes call JournalNotifier.cancel before the entry is removed.
 */
package com.galbenor.bridgecon.feature.journal

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.journal.JournalCalendar
import com.galbenor.bridgecon.core.journal.JournalFigures
import com.galbenor.bridgecon.core.journal.JournalReminder
import com.galbenor.bridgecon.core.journal.nowSeconds
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageMenuItem
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageSheet
import com.galbenor.bridgecon.ui.sage.SageToggle
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.rememberHaptics
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable

/** Shows the journal's reminders with their next time and repeat, and sheets to add or edit one. */
@Composable
internal fun RemindersPage(store: JournalStore, onBack: () -> Unit) {
    val context = LocalContext.current
    val haptics = rememberHaptics()
    var showSheet by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<JournalReminder?>(null) }
    // The list is recomputed from store.data.reminders on each recomposition, so it is in the
    // order JournalFigures.reminders returns. The indices used below count positions in this list,
    // not in the stored one.
    val list = JournalFigures.reminders(store.data.reminders)

    SageScreen(
        null,
        title = tr("Reminders"),
        onBack = onBack,
        trailing = {
            CircleIconButton(
                icon = SF.plus,
                filled = true,
                size = 44.dp,
                contentDescription = tr("New reminder"),
                onClick = { showSheet = true },
            )
        },
    ) {
        // The empty-state view sits above the Column. When the list is empty, the Column still
        // composes but holds no children.
        if (list.isEmpty()) {
            EmptyJournalState(
                glyph = Glyph.bell,
                text = tr("Nothing to remember yet. Tap + — a call home, a form to send, pills to take."),
                modifier = Modifier.padding(horizontal = Sage.gutter),
            )
        }
        Column(
            modifier = Modifier.padding(horizontal = Sage.gutter),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Each card gets its list position for staggerIn, so later cards get a larger value.
            list.forEachIndexed { index, reminder ->
                MenuBox(
                    onTap = { selected = reminder },
                    items = listOf(
                        SageMenuItem(tr("Edit")) { selected = reminder },
                        SageMenuItem(tr("Delete")) { deleteReminder(context, store, reminder) },
                    ),
                    modifier = Modifier.staggerIn(index),
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            // Done reminders are dimmed and slightly shrunk.
                            .graphicsLayer {
                                // The graphicsLayer comes before sageCard in the chain, so the
                                // card background is faded and shrunk along with its content. For
                                // example, a done reminder is drawn at 70% opacity and 98% size.
                                alpha = if (reminder.done) 0.7f else 1f
                                val scale = if (reminder.done) 0.98f else 1f
                                scaleX = scale
                                scaleY = scale
                            }
                            .sageCard(Sage.tileRadius)
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        JournalIcon(
                            symbol = if (reminder.done) JournalSymbol.checkmarkCircleFill else JournalSymbol.circle,
                            size = 24.dp,
                            tint = if (reminder.done) Sage.accentText else Sage.inkMuted,
                            modifier = Modifier.sagePressable({
                                // Toggling flips done on a copy and replaces the stored entry by
                                // uid. The same updated copy is then passed to
                                // JournalNotifier.schedule, so the notifier sees the new done
                                // state.
                                val updated = reminder.copy(done = !reminder.done)
                                putReminder(store, updated)
                                haptics()
                                JournalNotifier.schedule(context, updated)
                            }),
                        )
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(3.dp),
                        ) {
                            Text(
                                reminder.title,
                                color = if (reminder.done) Sage.inkMuted else Sage.ink,
                                style = SageFont.sage(16, SageWeight.semibold).copy(
                                    textDecoration = if (reminder.done) TextDecoration.LineThrough else null,
                                ),
                            )
                            // When nextDue gives null for the current time, the stored due is
                            // shown instead, so the line always shows a time.
                            val when_ = reminder.nextDue(nowSeconds(), JournalDates.zone) ?: reminder.due
                            Text(
                                "${JournalDates.dateTime(when_)} · ${tr(reminder.repeats.titleKey)}",
                                color = Sage.inkMuted,
                                style = SageFont.sage(12),
                            )
                        }
                        // The pencil has no click handler of its own. Editing is reached by
                        // tapping the card.
                        JournalIcon(JournalSymbol.pencil, size = 12.dp, tint = Sage.inkMuted, weight = 2.3f)
                    }
                }
            }
        }
    }

    // The two sheets are driven by separate state, so the new-reminder sheet and the edit sheet
    // are composed independently.
    if (showSheet) {
        ReminderSheet(store, null, onDismiss = { showSheet = false })
    }
    selected?.let { ReminderSheet(store, it, onDismiss = { selected = null }) }
}

/**
 * Only entries whose uid matches are replaced. If none matches, the list is unchanged and nothing
 * is added. If several share the uid, all of them are replaced.
 */
private fun putReminder(store: JournalStore, reminder: JournalReminder) {
    store.update { data ->
        data.copy(
            reminders = data.reminders.map { if (it.uid == reminder.uid) reminder else it },
        )
    }
}

/**
 * The notification is cancelled before the entry is removed. filterNot drops every entry that
 * carries this uid.
 */
private fun deleteReminder(context: Context, store: JournalStore, reminder: JournalReminder) {
    JournalNotifier.cancel(context, reminder)
    store.update { data -> data.copy(reminders = data.reminders.filterNot { it.uid == reminder.uid }) }
}

@Composable
private fun ReminderSheet(store: JournalStore, reminder: JournalReminder?, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Used after saving to ask the user for notification permission.
    val askNotification = rememberNotificationAsk()
    // These values are remembered without keys. They are set once, when the sheet first composes,
    // from the given reminder or from defaults, and edits stay local until save.
    var title by remember { mutableStateOf(reminder?.title ?: "") }
    // A new reminder defaults to one hour from now in JournalDates.zone. For example, opening the
    // sheet at 14:20 gives 15:20.
    var due by remember {
        mutableStateOf(
            reminder?.due ?: JournalCalendar.adding(JournalCalendar.Unit.hour, 1, nowSeconds(), JournalDates.zone)
        )
    }
    var repeats by remember { mutableStateOf(reminder?.repeats ?: JournalReminder.Repeat.never) }
    // A new reminder starts not done and has no toggle to change that, so a freshly created
    // reminder is saved with done false.
    var done by remember { mutableStateOf(reminder?.done ?: false) }

    SageModalSheet(onDismiss, false) {
        // Read inside the sheet content. Delete, save and cancel all close the sheet through this
        // value rather than calling onDismiss directly.
        val dismiss = LocalDismiss.current
        SageSheet(
            title = if (reminder == null) tr("New reminder") else tr("Edit reminder"),
        ) {
            JournalField(tr("What"), title, { title = it })
            InfoCard(tr("When")) {
                JournalDateRow(tr("Time"), due, { due = it }, modifier = Modifier.padding(vertical = 2.dp))
                // Each option pairs an enum value with its translated label, in the enum's
                // declaration order.
                val repeatKeys = JournalReminder.Repeat.entries.map { it to tr(it.titleKey) }
                PillSegmented(
                    selection = repeats,
                    onSelect = { repeats = it },
                    options = repeatKeys,
                    modifier = Modifier.padding(vertical = 8.dp),
                )
                if (reminder != null) {
                    // Only show the Done toggle for existing reminders.
                    CardDivider()
                    SageToggle(
                        isOn = done,
                        onChange = { done = it },
                        label = { Text(tr("Done")) },
                        modifier = Modifier.padding(vertical = 6.dp),
                    )
                }
            }
            Spacer(Modifier)
            // A title of only spaces counts as blank, so saving stays disabled until the title has
            // a visible character. The saved title is trimmed.
            val canSave = title.isNotBlank()
            // Save starts from the existing reminder, keeping its uid and any field the sheet does
            // not edit, or from a fresh JournalReminder(). It stores the repeat as the enum name
            // in repeatsRaw. A new reminder is appended and an existing one is replaced by uid.
            // Scheduling, the permission prompt and closing then follow in that order.
            SaveBar(
                disabled = !canSave,
                delete = if (reminder == null) null else {
                    {
                        // Runs the same steps as deleteReminder: cancel the notification, remove
                        // by uid, then close the sheet.
                        JournalNotifier.cancel(context, reminder)
                        store.update { data ->
                            data.copy(reminders = data.reminders.filterNot { it.uid == reminder.uid })
                        }
                        dismiss()
                    }
                },
                save = {
                    val saved = (reminder ?: JournalReminder()).copy(
                        title = title.trim(),
                        due = due,
                        repeatsRaw = repeats.name,
                        done = done,
                    )
                    store.update { data ->
                        data.copy(
                            reminders = if (reminder == null) data.reminders + saved
                            else data.reminders.map { if (it.uid == saved.uid) saved else it },
                        )
                    }
                    JournalNotifier.schedule(context, saved)
                    askNotification {}
                    dismiss()
                },
                cancel = dismiss,
            )
        }
    }
}
