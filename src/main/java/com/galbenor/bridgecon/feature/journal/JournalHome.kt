/*
 * Builds the Journal hub screen. JournalHome reads the store's data, derives today's water, this
 * week's exercise minutes and the next port through JournalFigures, and passes them to a hero
 * card, a row of quick actions and five section rows; each row calls open with a JournalPage. Four
 * remembered flags decide which sheet or about view is drawn after the screen, and each overlay's
 * dismiss callback clears its own flag. The private line builders turn reminders, ports and
 * documents into one-line summaries. QuickActions writes each new water log back through
 * store.update and re-arms the water reminder.
 */
package com.galbenor.bridgecon.feature.journal

import android.content.Context
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.journal.JournalEntry
import com.galbenor.bridgecon.core.journal.JournalFigures
import com.galbenor.bridgecon.core.journal.WaterLog
import com.galbenor.bridgecon.core.journal.nowSeconds
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.store.LocalPurchases
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.OrigamiTile
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.hex
import com.galbenor.bridgecon.ui.sage.rememberHaptics
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.tracking

/** Picks the light or dark hex colour for the current theme. */
@Composable fun dyn(light: Long, dark: Long): Color = hex(if (Sage.isDark) dark else light)

/** The Journal hub — hero + a quick water action + one row into each area. Reminders and ports read
 *  as their next occurrence, not a count. */
@Composable
fun JournalHome(store: JournalStore, onBack: () -> Unit, open: (JournalPage) -> Unit) {
    val purchases = LocalPurchases.current
    // Each flag is set true by a tap inside the screen and set false only by the dismiss lambda of
    // the overlay it shows, at the bottom of this function.
    var showContract by remember { mutableStateOf(false) }
    var showNote by remember { mutableStateOf(false) }
    var showWorkout by remember { mutableStateOf(false) }
    var showAbout by remember { mutableStateOf(false) }
    val d = store.data
    // now is sampled fresh each time this body runs rather than remembered, so every figure and
    // relative time below uses the same instant.
    val now = nowSeconds()
    val entries = JournalFigures.entries(d.entries)
    val water = JournalFigures.todayWater(d.water, now, JournalDates.zone)
    val ex = JournalFigures.weekMinutes(d.workouts, now, JournalDates.zone)
    val port = JournalFigures.nextPort(d.ports, now)
    // locked only picks the trailing lock icon for the reminders, ports and documents rows; their
    // onClick still calls open, and the notes and water rows always pass false.
    val locked = !purchases.has(Tool.journal)

    SageScreen(
        null,
        title = tr("Journal"), onBack = onBack,
        trailing = { com.galbenor.bridgecon.ui.sage.AboutButton { showAbout = true } },
        // The hero leads; the contract sits just under it, joined by a sea line; then the quick actions.
        hero = {
            HeroCard(footer = {
                Stat(tr("WATER TODAY"), JournalFigures.waterBand(water, store.waterGoal)); Spacer(Modifier.widthIn(min = 6.dp).weight(1f))
                Stat(tr("EXERCISE WEEK"), tr("%lld / 150 min", ex)); Spacer(Modifier.widthIn(min = 6.dp).weight(1f))
                Stat(tr("NEXT PORT"), port?.port ?: "—")
            }, content = {
                // The sea line sits at the bottom of the box, shifted down 18dp, behind the contract card.
                Box(Modifier) {
                    // graphicsLayer moves the drawing, not the layout, so the 30dp line hangs 18dp
                    // below the box without making the box taller; 12dp of it stays inside.
                    SeaLine(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(30.dp)
                        .graphicsLayer { translationY = 18.dp.toPx() })
                    // Only the first contract is shown, or null when the list is empty; tapping it
                    // opens ContractSheet through showContract.
                    ContractCard(d.contracts.firstOrNull()) { showContract = true }
                }
            })
        }) {
            // The staggerIn indices rise from 0 here to 5 on the last section, in the order the
            // items appear down the page.
            QuickActions(store, water, Modifier.padding(horizontal = Sage.gutter).staggerIn(0),
                onNote = { showNote = true }, onWorkout = { showWorkout = true })
            Column(Modifier.padding(horizontal = Sage.gutter), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // entries[0] is used as the latest note, so the summary depends on the order
                // JournalFigures.entries returns; with 3 entries it reads "3 · last" plus a
                // relative time. The badge appears when any entry is still waiting to transcribe.
                Section(Glyph.journal, Sage.accentText, tr("Notes"),
                    if (entries.isEmpty()) tr("Write or speak what's on your mind")
                    else tr("%lld · last %@", entries.size, JournalDates.relative(entries[0].date, now)),
                    badge = if (entries.any { it.transcriptState == JournalEntry.Transcript.waiting }) tr("waiting to transcribe") else null,
                    locked = false, modifier = Modifier.staggerIn(1)) { open(JournalPage.notes) }
                Section(Glyph.bell, dyn(0xA9561C, 0xE89A5B), tr("Reminders"), nextReminderLine(store, now), locked = locked,
                    modifier = Modifier.staggerIn(2)) { open(JournalPage.reminders) }
                Section(Glyph.boat, Sage.sea, tr("Port schedule"), nextPortLine(store, now), locked = locked,
                    modifier = Modifier.staggerIn(3)) { open(JournalPage.ports) }
                // The renewal badge comes from renewalDue on its own, separate from the first
                // document that documentsLine reports.
                Section(Glyph.idCard, dyn(0x7148A8, 0xB58CE0), tr("Documents"), documentsLine(store, now),
                    badge = if (JournalFigures.renewalDue(d.documents, now, JournalDates.zone)) tr("renewal due") else null,
                    locked = locked, modifier = Modifier.staggerIn(4)) { open(JournalPage.documents) }
                // With the water percent at 40 and ex at 90 this reads "40% of today's water · 90
                // min this week".
                Section(Glyph.drop, Sage.go, tr("Water & exercise"),
                    tr("%lld%% of today's water · %lld min this week", JournalFigures.waterPercent(water, store.waterGoal), ex),
                    locked = false, modifier = Modifier.staggerIn(5)) { open(JournalPage.wellbeing) }
            }
    }

    // The overlays are drawn only while their flag is set; note and workout sheets get no existing
    // item to edit.
    if (showContract) ContractSheet(store) { showContract = false }
    if (showNote) NoteEditorSheet(store, editing = null) { showNote = false }
    if (showWorkout) WorkoutSheet(store, workout = null) { showWorkout = false }
    if (showAbout) JournalAboutView { showAbout = false }
}

/**
 * A next port without an eta falls through to "No upcoming port", even though the hero Stat still
 * shows its name; the prompt text appears only when no ports exist at all.
 */
private fun nextPortLine(store: JournalStore, now: Double): String {
    val p = JournalFigures.nextPort(store.data.ports, now)
    return when {
        p?.eta != null -> "${p.port} · ${JournalDates.relative(p.eta, now)}"
        store.data.ports.isEmpty() -> tr("Ports ahead, with local time")
        else -> tr("No upcoming port")
    }
}

/**
 * nextReminder yields a reminder paired with its next date, destructured here; null means nothing
 * is due and gives "Nothing pending".
 */
private fun nextReminderLine(store: JournalStore, now: Double): String =
    JournalFigures.nextReminder(store.data.reminders, now, JournalDates.zone)
        ?.let { (r, d) -> "${r.title} · ${JournalDates.relative(d, now)}" }
        ?: tr("Nothing pending")

/**
 * Only the first document from JournalFigures.documents is summarised; with no documents the line
 * falls back to the list of kinds.
 */
private fun documentsLine(store: JournalStore, now: Double): String {
    val doc = JournalFigures.documents(store.data.documents).firstOrNull()
        ?: return tr("Certificates, medical, passport, visas")
    val days = doc.daysLeft(now, JournalDates.zone)
    // A negative day count means expired; 0 still reads as "0 days left", and 12 reads "Passport ·
    // 12 days left" for a document named Passport.
    return if (days < 0) tr("%@ has expired", doc.name) else tr("%@ · %lld days left", doc.name, days)
}

@Composable
private fun Stat(label: String, value: String) {
    Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
        // The label is kept to one line at 75% opacity, while the value is allowed to shrink to
        // 60% of its size to fit the narrow column.
        Text(label, style = SageFont.sage(10, SageWeight.bold).tracking(.5f), color = Sage.onAccent.copy(alpha = .75f), maxLines = 1)
        FitText(value, SageFont.sageNum(16, SageWeight.semibold), Sage.onAccent, minScale = .6f)
    }
}

@Composable
private fun QuickActions(store: JournalStore, todayWater: Int, modifier: Modifier, onNote: () -> Unit, onWorkout: () -> Unit) {
    val context = LocalContext.current
    val haptics = rememberHaptics()
    // Each water tap increments this counter, and the new value is passed to WaterDrop as splash.
    var pulse by remember { mutableIntStateOf(0) }
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // The store is updated first, then the tile pulses and vibrates, and last the reminder is
        // scheduled from this log's own date.
        QuickTile(onClick = {
            val log = WaterLog(millilitres = store.cup)
            store.update { it.copy(water = it.water + log) }
            pulse++
            haptics()
            // The water reminder's clock follows the last *logged* drink and re-arms on every press.
            JournalNotifier.scheduleWater(context, log.date, store.waterReminders, store.wakeHour, store.sleepHour)
        }) {
            // maxOf keeps a zero goal from dividing by zero, and the ratio is capped at 1.0; 1500
            // of 2000 ml gives 0.75, 2500 gives 1.0. todayWater is the figure from the last
            // composition, so the cup just logged shows only after the screen recomposes.
            WaterDrop(fill = (todayWater.toDouble() / maxOf(store.waterGoal, 1)).coerceAtMost(1.0),
                splash = pulse, modifier = Modifier.size(28.dp, 36.dp))
            Text(tr("+%lld ml", store.cup), style = SageFont.sage(13, SageWeight.semibold), color = Sage.ink)
        }
        QuickTile(onClick = onNote) {
            JournalIcon(JournalSymbol.plusCircleFill, 24.dp, Sage.accentText, Paper.gold, 2.0f)
            Text(tr("Note"), style = SageFont.sage(13, SageWeight.semibold), color = Sage.ink)
        }
        QuickTile(onClick = onWorkout) {
            JournalIcon(JournalSymbol.figureWalk, 24.dp, Sage.go, null, 1.6f)
            Text(tr("Workout"), style = SageFont.sage(13, SageWeight.semibold), color = Sage.ink)
        }
    }
}

/**
 * weight(1f) gives the three tiles equal shares of the row's width, and they shrink to 94% while
 * pressed.
 */
@Composable private fun RowScope.QuickTile(
    onClick: () -> Unit, content: @Composable () -> Unit,
) = Column(
    Modifier.weight(1f).sagePressable(scale = .94f, onClick = onClick).sageCard().padding(vertical = 14.dp),
    verticalArrangement = Arrangement.spacedBy(6.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
) {
    content()
}

/**
 * The middle column takes weight(1f), which pushes the trailing icon to the row's end; rows shrink
 * to 98% while pressed and their card has no shadow.
 */
@Composable private fun Section(
    glyph: Glyph, tint: Color, title: String, detail: String,
    badge: String? = null, locked: Boolean = false, modifier: Modifier = Modifier, onClick: () -> Unit,
) = Row(
    modifier.fillMaxWidth().sagePressable(scale = .98f, onClick = onClick).sageCard(shadow = false).padding(16.dp),
    horizontalArrangement = Arrangement.spacedBy(14.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    OrigamiTile(glyph, size = 46.dp, tint = tint)
    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = SageFont.sage(17, SageWeight.semibold), color = Sage.ink)
            if (badge != null) {
                // A slow opacity pulse on the badge.
                val breath = rememberInfiniteTransition(label = "badge")
                // Opacity eases from 1 to 0.55 over 1200 ms and back again, so one full pulse
                // lasts 2400 ms.
                val alpha by breath.animateFloat(
                    1f, .55f,
                    infiniteRepeatable(tween(1200), RepeatMode.Reverse), label = "badgeA",
                )
                // The alpha layer is applied before the background, so the pill and its text fade
                // together.
                Text(
                    badge,
                    style = SageFont.sage(10, SageWeight.bold), color = Sage.onAccent, maxLines = 1,
                    modifier = Modifier.graphicsLayer { this.alpha = alpha }
                        .background(Sage.accent, CircleShape).padding(horizontal = 7.dp, vertical = 2.dp),
                )
            }
        }
        // The detail is held to one line, so long port or document names are cut at the row's
        // width.
        Text(detail, style = SageFont.sage(13), color = Sage.inkMuted, maxLines = 1)
    }
    // The same tinted icon slot shows either a lock or a chevron, depending on locked.
    JournalIcon(if (locked) JournalSymbol.lockFill else JournalSymbol.chevronRight, 14.dp, Sage.accentText, weight = 2.4f)
}
