/*
 * Shows the port-call schedule as a timeline of cards and provides a sheet for adding, editing and
 * deleting port calls. PortsPage reads the port list from the JournalStore, renders each call with
 * PortCard, and keeps two pieces of state, adding and editing, that decide whether PortSheet opens
 * blank or filled from a call. Every change goes through store.update, which replaces the ports
 * list. Deleting cancels the call's notification before removing it, and saving schedules a
 * notification for the saved call.
 */
package com.galbenor.bridgecon.feature.journal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.journal.JournalCalendar
import com.galbenor.bridgecon.core.journal.JournalFigures
import com.galbenor.bridgecon.core.journal.PortCall
import com.galbenor.bridgecon.core.journal.nowSeconds
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageMenuItem
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageSheet
import com.galbenor.bridgecon.ui.sage.SageToggle
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.sageCard
import java.util.TimeZone

/**
 * Port schedule: upcoming port calls with ETA/ETD shown in the port's local time.
 * Each card opens an Edit/Delete menu; new ports are added from the top bar.
 */
@Composable
fun PortsPage(store: JournalStore, onBack: () -> Unit) {
    val context = LocalContext.current
    var adding by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<PortCall?>(null) }
    // This is recomputed on every recomposition from store.data.ports, so any store.update that
    // changes the ports list is reflected here.
    val upcoming = JournalFigures.ports(store.data.ports)

    SageScreen(
        null,
        title = tr("Port schedule"),
        onBack = onBack,
        trailing = {
            CircleIconButton(SF.plus, filled = true, size = 44.dp, contentDescription = tr("New port")) { adding = true }
        },
    ) {
        // The empty-state message is drawn above the column rather than in place of it; with no
        // calls, forEachIndexed simply adds nothing.
        if (upcoming.isEmpty()) {
            EmptyJournalState(
                Glyph.boat,
                tr("Add the ports ahead with ETA and their local time. " +
                    "You'll get a heads-up 12 hours before arrival."),
                Modifier.padding(horizontal = Sage.gutter),
            )
        }
        Column(
            Modifier.padding(horizontal = Sage.gutter),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The index is passed to staggerIn so each card gets its own position in the entrance
            // animation.
            upcoming.forEachIndexed { index, call ->
                MenuBox(
                    onTap = { editing = call },
                    items = listOf(
                        SageMenuItem(tr("Edit")) { editing = call },
                        SageMenuItem(tr("Delete")) {
                            // The notification is cancelled before the call is filtered out of the
                            // store, so nothing stays scheduled for a port that no longer exists.
                            JournalNotifier.cancel(context, call)
                            store.update { d -> d.copy(ports = d.ports.filterNot { it.uid == call.uid }) }
                        },
                    ),
                    modifier = Modifier.staggerIn(index),
                ) { PortCard(call) }
            }
        }
    }

    // Both sheets sit outside SageScreen and are driven only by state. Their dismiss callbacks
    // reset adding or editing so the sheet leaves the composition.
    if (adding) PortSheet(store, existing = null) { adding = false }
    editing?.let { call -> PortSheet(store, existing = call) { editing = null } }
}

@Composable
private fun PortCard(call: PortCall) {
    val now = nowSeconds()
    // A call counts as past once its departure has passed, or its arrival if it has no ETD. With
    // neither time set, POSITIVE_INFINITY keeps it from ever being past. For example, an ETD 100 s
    // ago makes the call past even when its ETA is later.
    val past = (call.etd ?: call.eta ?: Double.POSITIVE_INFINITY) < now
    // IntrinsicSize.Min gives the row a definite height, which the weight(1f) line in the marker
    // column needs so it can stretch to the bottom of the card.
    Row(
        Modifier
            .fillMaxWidth()
            .sageCard(Sage.tileRadius)
            .padding(16.dp)
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Timeline marker: a dot followed by a line down the card.
        Column(
            Modifier.width(12.dp).fillMaxHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(Modifier.size(12.dp).background(if (past) Sage.inkMuted else Sage.accentText, CircleShape))
            Box(Modifier.width(2.dp).weight(1f).background(Sage.inkFaint))
        }
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    call.port,
                    Modifier.weight(1f),
                    color = if (past) Sage.inkMuted else Sage.ink,
                    style = SageFont.sage(17, SageWeight.semibold),
                )
                // The relative-time badge appears only while the arrival is still ahead; once the
                // ETA is reached only the plain ETA line remains.
                call.eta?.let { eta ->
                    if (eta > now)
                        Text(
                            JournalDates.relative(eta, now),
                            Modifier
                                .background(Sage.accent, CircleShape)
                                .padding(horizontal = 8.dp, vertical = 3.dp),
                            color = Sage.onAccent,
                            style = SageFont.sage(12, SageWeight.bold),
                        )
                }
            }
            // The stored instant is rendered in the port's own offset, not the phone's, and the
            // offset label is appended so the reader knows which zone is shown.
            call.eta?.let { eta ->
                Text(
                    tr("ETA %@ local · %@", JournalFigures.portLocal(eta, call.utcOffsetMinutes, L10n.locale), call.offsetLabel),
                    color = Sage.inkMuted,
                    style = SageFont.sageNum(13),
                )
            }
            call.etd?.let { etd ->
                Text(
                    tr("ETD %@ local", JournalFigures.portLocal(etd, call.utcOffsetMinutes, L10n.locale)),
                    color = Sage.inkMuted,
                    style = SageFont.sageNum(13),
                )
            }
            // Empty notes add no row at all. Long notes are clipped to three lines so cards stay
            // compact.
            if (call.notes.isNotEmpty())
                Text(call.notes, color = Sage.ink, maxLines = 3, style = SageFont.sage(13))
        }
    }
}

@Composable
private fun PortSheet(store: JournalStore, existing: PortCall?, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val askPermission = rememberNotificationAsk()
    // This zone is used only to compute the default ETA and ETD for a call that does not have them
    // yet.
    val zone = JournalDates.zone

    var port by remember { mutableStateOf(existing?.port ?: "") }
    // A new port starts with ETA switched on, while ETD starts off unless the edited call already
    // has one.
    var hasEta by remember { mutableStateOf(existing == null || existing.eta != null) }
    var eta by remember {
        // The default arrival is two calendar days from now, and the default departure below is
        // three. The values are kept even when the toggle is off, so switching it back on restores
        // the last picked time.
        mutableStateOf(existing?.eta ?: JournalCalendar.adding(JournalCalendar.Unit.day, 2, nowSeconds(), zone))
    }
    var hasEtd by remember { mutableStateOf(existing?.etd != null) }
    var etd by remember {
        mutableStateOf(existing?.etd ?: JournalCalendar.adding(JournalCalendar.Unit.day, 3, nowSeconds(), zone))
    }
    // Port's UTC offset in minutes; a new port starts from the phone's own offset.
    var offset by remember {
        // getOffset returns milliseconds and includes daylight saving at the current instant.
        // Dividing by 60000 gives minutes, so 19,800,000 ms becomes 330 (UTC+5:30).
        mutableIntStateOf(existing?.utcOffsetMinutes ?: (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000))
    }
    var notes by remember { mutableStateOf(existing?.notes ?: "") }

    SageModalSheet(onDismiss) {
        // This dismiss comes from inside SageModalSheet and is what the save, delete and cancel
        // actions call to close the sheet.
        val dismiss = LocalDismiss.current
        SageSheet(if (existing == null) tr("New port") else tr("Edit port")) {
            Column(
                Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                JournalField(tr("Port"), port, { port = it })
                // Arrival and departure are picked on the phone's clock and stored as instants.
                // Only their display is shifted to the port's offset.
                InfoCard(tr("Times (your phone's clock)")) {
                    SageToggle(hasEta, { hasEta = it }, Modifier.padding(vertical = 4.dp)) { Text(tr("ETA")) }
                    if (hasEta) JournalDateRow(tr("Arrival"), eta, { eta = it })
                    CardDivider()
                    SageToggle(hasEtd, { hasEtd = it }, Modifier.padding(vertical = 4.dp)) { Text(tr("ETD")) }
                    if (hasEtd) JournalDateRow(tr("Departure"), etd, { etd = it })
                }
                InfoCard(tr("Port's local time")) {
                    Row(
                        Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            PortCall.offsetLabel(offset),
                            color = Sage.ink,
                            style = SageFont.sageNum(18, SageWeight.semibold),
                        )
                        Spacer(Modifier.weight(1f))
                        // Each tap moves the offset by 30 minutes, so half-hour zones are
                        // reachable. From 330, one minus gives 300 and one plus gives 360.
                        CircleIconButton(SF.minus) { offset -= 30 }
                        CircleIconButton(SF.plus) { offset += 30 }
                    }
                }
                JournalField(tr("Agent, berth, notes"), notes, { notes = it })
            }
            // A blank or whitespace-only port name is passed as SaveBar's first argument. The
            // delete action is null for a new port, since there is nothing stored to remove.
            SaveBar(
                port.isBlank(),
                existing?.let { call ->
                    {
                        // The delete path mirrors the page menu's Delete: cancel the notification,
                        // drop the call by uid, then close the sheet.
                        JournalNotifier.cancel(context, call)
                        store.update { d -> d.copy(ports = d.ports.filterNot { it.uid == call.uid }) }
                        dismiss()
                    }
                },
                {
                    // Copying from the existing call keeps its uid, so the replacement below
                    // matches it. The trimmed name is saved, and a toggle that is off stores null
                    // instead of the picked time.
                    val saved = (existing ?: PortCall()).copy(
                        port = port.trim(),
                        eta = eta.takeIf { hasEta },
                        etd = etd.takeIf { hasEtd },
                        utcOffsetMinutes = offset,
                        notes = notes,
                    )
                    // A new call is appended to the list. An edited call replaces the entry with
                    // the same uid, so the list keeps its order and never holds a duplicate.
                    store.update { d ->
                        d.copy(
                            ports = when {
                                existing == null -> d.ports + saved
                                else -> d.ports.map { if (it.uid == saved.uid) saved else it }
                            },
                        )
                    }
                    // The store is updated before the notification is scheduled. The permission
                    // request runs after scheduling with an empty callback, and the sheet closes
                    // without waiting for its result.
                    JournalNotifier.schedule(context, saved)
                    askPermission {}
                    dismiss()
                },
                dismiss,
            )
        }
    }
}
