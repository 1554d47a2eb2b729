/*
 * Renders the notes screen, which reads entries from a JournalStore, filters them by a search
 * query, groups them by day and shows each one as a card with its mood, text and optional voice
 * clip. One VoicePlayer is created per page and passed to every card. A card shows the stop icon
 * and the moving waveform only when its file is the one the player reports as playing, and
 * playback stops when the page leaves composition. Menu actions change the store through
 * store.update. The editor sheet opens for a new note while adding is set, or for the entry held
 * in editing.
 */
package com.galbenor.bridgecon.feature.journal

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.R
import com.galbenor.bridgecon.core.journal.JournalEntry
import com.galbenor.bridgecon.core.journal.JournalFigures
import com.galbenor.bridgecon.core.journal.nowSeconds
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageMenuItem
import com.galbenor.bridgecon.ui.sage.SageProgress
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.rememberAnimationSeconds
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sageField
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.tracking

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sin

/** Notes list: a searchable, day-grouped list of note cards; a card opens the editor sheet. */
@Composable
fun NotesPage(store: JournalStore, onBack: () -> Unit) {
    val context = LocalContext.current
    // remember keeps one player for the life of the page. Without it, each recomposition would
    // build a new player and lose track of which clip is playing.
    val player = remember { VoicePlayer(context) }
    // The effect is keyed on Unit, so it is set up once. Its onDispose stops any clip still
    // playing when the user leaves the page.
    DisposableEffect(Unit) { onDispose { player.stop() } }

    // adding opens the sheet for a new note. editing holds the entry whose sheet is open, or null
    // when no sheet is open.
    var adding by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<JournalEntry?>(null) }
    var query by remember { mutableStateOf("") }
    // This is recomputed from store.data on every recomposition, so store changes show up without
    // extra state. The subtitle and the empty-state choice use the full list.
    val all = JournalFigures.entries(store.data.entries)
    // matched is the part of all that is grouped and drawn for the current query.
    val matched = JournalFigures.filter(all, query)
    val zone = JournalDates.zone
    // Captured once per composition, so every day header is judged against the same instant.
    val now = nowSeconds()

    // The subtitle counts all notes, not just the matches. For example, with 12 notes and a query
    // matching 3, it still shows 12, and it is hidden when there are no notes.
    SageScreen(
        badge = if (all.isEmpty()) null else all.size.toString(),
        title = tr("Notes"),
        onBack = onBack,
        trailing = {
            CircleIconButton(
                icon = SF.plus,
                filled = true,
                size = 44.dp,
                contentDescription = tr("New note"),
                onClick = { adding = true },
            )
        },
        hero = {
            // Search field.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .sageField()
                    .padding(horizontal = 16.dp, vertical = 13.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                JournalIcon(JournalSymbol.magnifyingglass, size = 17.dp, tint = Sage.onDarkMuted)
                BasicTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.weight(1f),
                    textStyle = SageFont.sage(17).copy(color = Sage.onDark),
                    singleLine = true,
                    cursorBrush = SolidColor(Sage.accentText),
                    decorationBox = { inner ->
                        Box(contentAlignment = Alignment.CenterStart) {
                            // The placeholder shows only while the query is empty. inner() is
                            // drawn after it in the same Box, so the cursor and typed text sit on
                            // top.
                            if (query.isEmpty()) {
                                Text(
                                    tr("Search notes"),
                                    color = Sage.onDarkMuted,
                                    style = SageFont.sage(17),
                                )
                            }
                            inner()
                        }
                    },
                )
                // The clear icon appears only when there is text, and tapping it resets the query
                // to an empty string.
                if (query.isNotEmpty()) {
                    JournalIcon(
                        JournalSymbol.xmarkCircleFill, size = 17.dp, tint = Sage.onDarkMuted,
                        modifier = Modifier.sagePressable(onClick = { query = "" }),
                    )
                }
            }
        },
    ) {
        // This covers two empty cases. The glyph and message depend on all.isEmpty(), which
        // separates "no notes at all" from "query matches nothing". The Column below is still
        // composed, but it draws no groups.
        if (matched.isEmpty()) {
            EmptyJournalState(
                glyph = if (all.isEmpty()) Glyph.journal else Glyph.binoculars,
                text = if (all.isEmpty()) tr("No notes yet. Tap + to write one or record your voice.")
                else tr("Nothing matches."),
                modifier = Modifier.padding(horizontal = Sage.gutter),
            )
        }

        Column(
            modifier = Modifier.padding(horizontal = Sage.gutter),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Each group pairs a timestamp used for the header (first) with that day's entries
            // (second). di also sets the header's stagger index and gives every day except the
            // first a 10 dp top gap.
            JournalFigures.days(matched, zone).forEachIndexed { di, group ->
                Text(
                    dayTitle(group.first, now),
                    color = Sage.onDarkMuted,
                    style = SageFont.sage(12, SageWeight.bold).tracking(0.8f),
                    modifier = Modifier
                        .padding(top = if (di == 0) 0.dp else 10.dp)
                        .staggerIn(index = di),
                )
                // A card's stagger index is di + ei, so its delay grows with both its day and its
                // place within the day. For example, the third entry of the second day gets 1 + 2
                // = 3.
                group.second.forEachIndexed { ei, entry ->
                    MenuBox(
                        onTap = { editing = entry },
                        items = buildList {
                            add(SageMenuItem(tr("Edit")) { editing = entry })
                            // Offered only for voice notes whose transcript is not done, so it
                            // covers working, waiting, failed and any other state.
                            if (entry.audioFile != null && entry.transcriptState != JournalEntry.Transcript.done) {
                                add(SageMenuItem(tr("Transcribe again")) {
                                    transcribe(store, context, entry.uid)
                                })
                            }
                            add(SageMenuItem(tr("Delete note")) {
                                // The order is: stop this clip if it is playing, delete its audio,
                                // then drop the entry with this uid from the store.
                                // entry.audioFile is passed as is, including when it is null.
                                if (player.playing == entry.audioFile) player.stop()
                                JournalAudio.delete(context, entry.audioFile)
                                store.update { d -> d.copy(entries = d.entries.filter { it.uid != entry.uid }) }
                            })
                        },
                        modifier = Modifier.staggerIn(index = di + ei),
                    ) {
                        NoteCard(entry, player)
                    }
                }
            }
        }
    }

    // The sheets are composed after SageScreen. The trailing lambda clears the flag that keeps
    // each sheet open.
    if (adding) NoteEditorSheet(store, editing = null) { adding = false }
    // The edit sheet gets a snapshot of the tapped entry, taken when editing was set.
    editing?.let { e -> NoteEditorSheet(store, editing = e) { editing = null } }
}

/**
 * Today and yesterday are judged against now in JournalDates.zone. Any other day shows weekday,
 * day and month, uppercased with L10n.locale so the casing follows the app language.
 */
private fun dayTitle(d: Double, now: Double): String = when (JournalFigures.dayKind(d, now, JournalDates.zone)) {
    JournalFigures.DayKind.today -> tr("TODAY")
    JournalFigures.DayKind.yesterday -> tr("YESTERDAY")
    JournalFigures.DayKind.other -> JournalDates.weekdayDayMonth(d).uppercase(L10n.locale)
}

@Composable
private fun NoteCard(entry: JournalEntry, player: VoicePlayer) {
    val moodTint = Mood.colour(entry.mood)
    // IntrinsicSize.Min gives the Row a definite height equal to its tallest child. That lets the
    // capsule's fillMaxHeight stretch to the height of the text column.
    Row(
        modifier = Modifier.fillMaxWidth().sageCard().padding(16.dp).height(IntrinsicSize.Min),
        verticalAlignment = Alignment.Top,
    ) {
        // The 4 dp capsule, mood-tinted.
        Box(
            Modifier
                .padding(vertical = 4.dp)
                .width(4.dp)
                .fillMaxHeight()
                .background(moodTint, RoundedCornerShape(2.dp)),
        )
        // weight(1f) lets the content column take all the width left after the capsule and its 12
        // dp start padding.
        Column(
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Top line: time · spacer · mood face · edit marker.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(JournalDates.time(entry.date), color = Sage.inkMuted, style = SageFont.sageNum(13, SageWeight.semibold))
                Spacer(Modifier.weight(1f))
                // The face is drawn only when a mood is set, while the pencil marker is always
                // shown.
                entry.mood?.let { MoodFace(it, size = 22.dp) }
                JournalIcon(JournalSymbol.pencil, size = 12.dp, tint = Sage.inkMuted, weight = 2.3f)
            }
            // Transcript: 16sp, 8-line cap.
            if (entry.body.isNotEmpty()) {
                Text(entry.body, color = Sage.ink, maxLines = 8, style = SageFont.sage(16))
            }
            // This row appears only for notes with an audio file. playing compares the file with
            // player.playing, so at most one card at a time shows the stop icon.
            entry.audioFile?.let { file ->
                val playing = player.playing == file
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // 36 dp play/stop button.
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .sagePressable(onClick = { player.toggle(file) }, scale = 0.9f)
                            .background(Sage.accent, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The icon follows the shared player state: stop while this clip plays,
                        // play otherwise.
                        JournalIcon(
                            if (playing) JournalSymbol.stopFill else JournalSymbol.playFill,
                            size = 14.dp, tint = Sage.onAccent,
                        )
                    }
                    // The seed comes from the file's hashCode, so a note keeps the same bar shape
                    // across recompositions.
                    Waveform(seed = file.hashCode(), playing = playing, modifier = Modifier.weight(1f).height(26.dp))
                    // When the duration is unknown (null), this falls back to the localized voice
                    // label.
                    Text(
                        entry.audioDuration?.let { JournalFigures.duration(it) } ?: tr("journal.voice"),
                        color = Sage.inkMuted,
                        style = SageFont.sageNum(13, SageWeight.semibold),
                    )
                }
                // The chip is placed only under voice notes, since it sits inside the audioFile
                // branch.
                TranscriptChip(entry)
            }
        }
    }
}

/** Labels a pending or failed transcription; other states show nothing. */
@Composable
private fun TranscriptChip(entry: JournalEntry) {
    val font = SageFont.sage(11, SageWeight.semibold)
    // The done state, and any state not listed, falls to else and draws nothing.
    when (entry.transcriptState) {
        JournalEntry.Transcript.working -> {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                SageProgress(tint = Sage.accentText, modifier = Modifier.size(14.dp))
                JournalLabel(tr("Turning into text…"), JournalSymbol.textBubble, font, color = Sage.accentText)
            }
        }
        JournalEntry.Transcript.waiting -> {
            JournalLabel(tr("Waiting for a connection"), JournalSymbol.wifiSlash, font, color = Sage.accentText)
        }
        JournalEntry.Transcript.failed -> {
            JournalLabel(tr("Couldn't transcribe — tap to type it"), JournalSymbol.exclamationCircle, font, color = Sage.accentText)
        }
        else -> Unit
    }
}

/** One of five mood faces; the mood is clamped to 1..5 and its name is the accessibility label. */
@Composable
fun MoodFace(mood: Int, size: Dp = 24.dp, modifier: Modifier = Modifier) {
    // Moods outside 1..5 are clamped: 0 or less shows mood1, and 6 or more shows mood5.
    val clamped = mood.coerceIn(1, 5)
    val frame = when (clamped) {
        1 -> R.drawable.mood1
        2 -> R.drawable.mood2
        3 -> R.drawable.mood3
        4 -> R.drawable.mood4
        else -> R.drawable.mood5
    }
    // The name is taken from the clamped value, so the spoken label always matches the face drawn.
    val name = Mood.name(clamped)
    // The Image's own description is null. The label is set through the semantics modifier
    // instead.
    Image(
        painter = painterResource(frame),
        contentDescription = null,
        modifier = modifier
            .size(size)
            .semantics { contentDescription = name },
    )
}

/** Decorative bars; they move while playing. */
@Composable
private fun Waveform(seed: Int, playing: Boolean, modifier: Modifier) {
    // t advances only while playing. When paused, the bars hold their base shape.
    val t by rememberAnimationSeconds(paused = !playing)
    val accent = Sage.accentText
    val dim = Sage.inkMuted.copy(alpha = 0.6f)
    Canvas(modifier = modifier) {
        // 26 bars split the canvas width into equal slots.
        val count = 26
        val barW = size.width / count
        for (i in 0 until count) {
            // The base height runs from 0.3 to 1.0 of the canvas height. seed % 97 shifts the
            // phase per file, and a negative remainder is harmless under abs. For example, if seed
            // % 97 is 0, bar 0 gets sin(0) = 0, giving 0.3.
            var amp = 0.3 + 0.7 * abs(sin(i * 1.7 + (seed % 97)))
            // While playing, each bar is scaled by a factor between 0.55 and 1.0 that changes over
            // time. Each bar is offset by 0.6 rad, so the motion ripples across the row.
            if (playing) amp *= 0.55 + 0.45 * abs(sin(t * 6 + i * 0.6))
            // The 3 px floor keeps short bars visible. For example, a 60 px tall canvas with amp
            // 0.3 gives 18 px, and only very small canvases hit the floor.
            val h = max(3f, (size.height * amp).toFloat())
            // Each bar is 60% of its slot, starts 20% into the slot and is centred vertically.
            // That leaves equal gaps between neighbouring bars.
            drawRoundRect(
                color = if (playing) accent else dim,
                topLeft = Offset(i * barW + barW * 0.2f, (size.height - h) / 2f),
                size = Size(barW * 0.6f, h),
                cornerRadius = CornerRadius(barW * 0.3f),
            )
        }
    }
}
