/*
 * Edits one note in a modal sheet. The sheet keeps its own copies of the note's text, mood, time
 * and recording in remembered state, and the store is changed only by save or delete. Four plain
 * functions run cancel, remove-recording, delete and save on that state. Each one tells a
 * recording made in the sheet apart from the note's stored one, so it deletes only files that no
 * saved note will point to. Save writes the entry by uid and, for a new recording, starts its
 * transcription.
 */
package com.galbenor.bridgecon.feature.journal

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.galbenor.bridgecon.core.journal.JournalEntry
import com.galbenor.bridgecon.core.journal.JournalFigures
import com.galbenor.bridgecon.core.journal.nowSeconds
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageSheet
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.sageField
import com.galbenor.bridgecon.ui.sage.sagePressable
import kotlinx.coroutines.delay

/** Writes a new note or edits [editing]: text, mood, time and a voice recording. */
@Composable
fun NoteEditorSheet(store: JournalStore, editing: JournalEntry?, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Remembered so the same recorder and player last across recompositions; the effect below
    // releases both when the sheet leaves.
    val recorder = remember { VoiceRecorder(context) }
    val player = remember { VoicePlayer(context) }
    // A blank entry when not editing; save uses its uid to decide whether to replace or append.
    val entry = remember { editing ?: JournalEntry() }
    // The starting text, kept so save can tell whether the user changed it.
    val original = remember { entry.body }
    val textDelegate = remember { mutableStateOf(original) }
    // 0 means no mood; save keeps only 1 to 5, so 0 is stored as null.
    val moodDelegate = remember { mutableStateOf(entry.mood ?: 0) }
    val dateDelegate = remember { mutableStateOf(entry.date) }
    // The sheet's recording as file name and length in seconds, or null for none; a stored file
    // with no length starts at 0.0.
    val audioDelegate = remember {
        mutableStateOf(entry.audioFile?.let { it to (entry.audioDuration ?: 0.0) })
    }
    // A recording made in this sheet is not the note's yet: Cancel deletes it.
    val audioIsNew = audioDelegate.value != null && audioDelegate.value?.first != entry.audioFile
    // Shows the delete confirmation over the sheet.
    var confirmDelete by remember { mutableStateOf(false) }
    // However the sheet leaves composition, this stops a running recording (deleting its file) and
    // any playback.
    DisposableEffect(Unit) { onDispose { recorder.cancel(); player.stop() } }

    SageModalSheet(onDismiss, false) {
        val dismiss = LocalDismiss.current
        val cancel = NoteEditorSheetCancel(recorder, player, audioIsNew, dismiss, audioDelegate, context)
        val save = NoteEditorSheetSave(
            recorder, player, original, entry, context, store, dismiss, audioIsNew,
            audioDelegate, textDelegate, moodDelegate, dateDelegate,
        )
        val keyboard = LocalSoftwareKeyboardController.current
        SageSheet(if (editing == null) tr("New note") else tr("Edit note")) {
            MoodPicker(moodDelegate)
            BasicTextField(
                value = textDelegate.value,
                onValueChange = { textDelegate.value = it },
                modifier = Modifier.fillMaxWidth().semantics { contentDescription = tr("Note") },
                textStyle = SageFont.sage(17).copy(color = Sage.onDark),
                cursorBrush = SolidColor(Sage.accentText),
                decorationBox = { inner ->
                    Box(
                        Modifier.fillMaxWidth().heightIn(min = 120.dp).sageField().padding(16.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The placeholder is drawn behind the field only while the text is empty.
                        if (textDelegate.value.isEmpty()) {
                            Text(tr("What's on your mind?"), color = Sage.onDarkMuted, style = SageFont.sage(17))
                        }
                        inner()
                    }
                },
            )
            // Removal gets the same audioIsNew as cancel, so a stored recording stays on disk here
            // and is dealt with at save.
            VoiceRow(recorder, player, audioDelegate, NoteEditorSheetRemoveAudio(player, audioIsNew, audioDelegate, context))
            // The current time is passed as the upper bound for the note's time.
            JournalDateRow(tr("When"), dateDelegate.value, { dateDelegate.value = it }, labelColor = Sage.onDark, max = nowSeconds())
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Delete appears only for a stored note and asks for confirmation first.
                if (editing != null) PillButton({ confirmDelete = true }, kind = PillKind.ghost, content = editorTrashIcon)
                // Hides the soft keyboard; nothing happens when there is no controller.
                PillButton({ keyboard?.hide() }, kind = PillKind.ghost, content = keyboardDownIcon)
                Spacer(Modifier.weight(1f))
                PillButton(tr("Cancel"), cancel, kind = PillKind.ghost)
                // Nothing to keep: no text and no recording (running or made).
                val empty = textDelegate.value.isBlank() && audioDelegate.value == null && !recorder.recording
                // Disabled and faded to 45% when empty; a running recording counts as content,
                // because save stops it and keeps it.
                PillButton(
                    save,
                    Modifier.graphicsLayer { alpha = if (empty) 0.45f else 1f },
                    PillKind.accent,
                    enabled = !empty,
                    content = editorSaveLabel,
                )
            }
        }
        // The extra line about the recording appears only when the stored note has one.
        if (confirmDelete) ConfirmDelete(
            title = tr("Delete this note?"),
            message = if (entry.audioFile != null) tr("The recording is deleted too.") else null,
            button = tr("Delete"),
            onDismiss = { confirmDelete = false },
            action = NoteEditorSheetDeleteEntry(editing, player, audioIsNew, context, store, dismiss, audioDelegate),
        )
    }
}

/** Five faces; tapping the chosen one again clears the mood. */
@Composable
private fun MoodPicker(mood: MutableState<Int>) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
        // With no mood chosen every face is full strength; otherwise only the chosen one is, and
        // the rest drop to 40%. Tapping face 3 while 3 is chosen sets 0.
        for (m in 1..5) {
            MoodFace(
                m, size = 40.dp,
                modifier = Modifier
                    .graphicsLayer { alpha = if (mood.value == 0 || mood.value == m) 1f else 0.4f }
                    .sagePressable(onClick = { mood.value = if (mood.value == m) 0 else m }),
            )
        }
    }
}

/** Record / stop, or the recording with play and remove. */
@Composable
private fun VoiceRow(
    recorder: VoiceRecorder,
    player: VoicePlayer,
    audio: MutableState<Pair<String, Double>?>,
    remove: () -> Unit,
) {
    val context = LocalContext.current
    var elapsed by remember { mutableDoubleStateOf(0.0) }
    // The effect restarts whenever recording flips; while it is true it polls the elapsed time
    // every 500 ms, and the loop ends once it turns false.
    LaunchedEffect(recorder.recording) {
        while (recorder.recording) {
            elapsed = recorder.elapsed()
            delay(500)
        }
    }
    // A granted permission starts recording at once; a refusal leaves the row unchanged.
    val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) recorder.start()
    }
    val current = audio.value
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Uses the same precedence as the tap: a running recording first, then playback of an
        // existing one, else record.
        val label = when {
            recorder.recording -> tr("Stop recording")
            // player.playing is compared with the recording's file name, so the label and icon
            // show Stop only for this file.
            current != null -> if (player.playing == current.first) tr("Stop") else tr("Play")
            else -> tr("Record")
        }
        Box(
            Modifier
                .size(44.dp)
                .sagePressable(onClick = {
                    when {
                        // A tap too short to capture returns null, and the row goes back to
                        // Record.
                        recorder.recording -> recorder.stop()?.let { audio.value = it }
                        current != null -> player.toggle(current.first)
                        // Records straight away when permission is already held; otherwise it
                        // asks, and the result callback starts recording.
                        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                            PackageManager.PERMISSION_GRANTED -> recorder.start()
                        else -> ask.launch(Manifest.permission.RECORD_AUDIO)
                    }
                }, scale = 0.9f, label = label)
                .background(if (recorder.recording) Sage.alert else Sage.accent, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            JournalIcon(
                when {
                    recorder.recording -> JournalSymbol.stopFill
                    current == null -> JournalSymbol.micFill
                    player.playing == current.first -> JournalSymbol.stopFill
                    else -> JournalSymbol.playFill
                },
                18.dp, Sage.onAccent,
            )
        }
        Text(
            when {
                // elapsed is refreshed only every half second, so the figure moves in steps.
                recorder.recording -> tr("Recording… %@", JournalFigures.duration(elapsed))
                current != null -> JournalFigures.duration(current.second)
                else -> tr("Speak instead — it's turned into text")
            },
            Modifier.weight(1f),
            color = Sage.onDarkMuted,
            style = SageFont.sageNum(14, SageWeight.semibold),
        )
        // Remove is offered only for a finished recording, never while one is running.
        if (current != null && !recorder.recording) {
            PillButton(remove, kind = PillKind.ghost, content = xmarkIcon)
        }
    }
}

/**
 * Discards the sheet. It cancels a running recording (deleting its file), stops playback and
 * deletes a recording made in this sheet, and it leaves the stored note and its file as they are.
 */
internal fun noteEditorSheetCancel(
    recorder: VoiceRecorder,
    player: VoicePlayer,
    audioIsNew: Boolean,
    dismiss: () -> Unit,
    audioDelegate: MutableState<Pair<String, Double>?>,
    context: Context,
) {
    recorder.cancel()
    player.stop()
    if (audioIsNew) JournalAudio.delete(context, audioDelegate.value?.first)
    dismiss()
}

/** Drops the recording from the sheet; a stored one goes only when the note is saved without it. */
internal fun noteEditorSheetRemoveAudio(
    player: VoicePlayer,
    audioIsNew: Boolean,
    audioDelegate: MutableState<Pair<String, Double>?>,
    context: Context,
) {
    player.stop()
    // Only a recording made in this sheet is deleted now; a stored file stays until save finds the
    // note kept without it.
    if (audioIsNew) JournalAudio.delete(context, audioDelegate.value?.first)
    audioDelegate.value = null
}

/** Deletes the note and its recordings; with no stored note ([entry] null) it only discards the sheet. */
internal fun noteEditorSheetDeleteEntry(
    entry: JournalEntry?,
    player: VoicePlayer,
    audioIsNew: Boolean,
    context: Context,
    store: JournalStore,
    dismiss: () -> Unit,
    audioDelegate: MutableState<Pair<String, Double>?>,
) {
    player.stop()
    // A recording made in this sheet is not the entry's file, so it is deleted separately.
    if (audioIsNew) JournalAudio.delete(context, audioDelegate.value?.first)
    if (entry != null) {
        // The stored recording goes first, then the entry is filtered out by uid.
        JournalAudio.delete(context, entry.audioFile)
        store.update { d -> d.copy(entries = d.entries.filter { it.uid != entry.uid }) }
    }
    dismiss()
}

/** Stores the note. Edited text replaces the transcript it was read from; a new recording is sent to
 *  be turned into text. */
internal fun noteEditorSheetSave(
    recorder: VoiceRecorder,
    player: VoicePlayer,
    original: String,
    entry: JournalEntry,
    context: Context,
    store: JournalStore,
    dismiss: () -> Unit,
    audioIsNew: Boolean,
    audioDelegate: MutableState<Pair<String, Double>?>,
    textDelegate: MutableState<String>,
    moodDelegate: MutableState<Int>,
    dateDelegate: MutableState<Double>,
) {
    // Saving while recording keeps what was recorded so far.
    val stopped = recorder.stop()
    // A recording stopped here replaces the sheet's audio.
    if (stopped != null) audioDelegate.value = stopped
    // audioIsNew was worked out at composition, while the recording was still running, so a
    // recording finished here counts as new only through stopped.
    val newAudio = audioIsNew || stopped != null
    player.stop()
    val audio = audioDelegate.value
    // The stored recording was removed or replaced.
    if (entry.audioFile != null && entry.audioFile != audio?.first) JournalAudio.delete(context, entry.audioFile)
    // Compared after trimming both sides: turning "hi " into "hi" leaves the text and transcript
    // untouched.
    val text = textDelegate.value.trim()
    // Date, mood and audio always come from the sheet; the text changes only when edited.
    var saved = entry.copy(
        date = dateDelegate.value,
        mood = moodDelegate.value.takeIf { it in 1..5 },
        audioFile = audio?.first,
        audioDuration = audio?.second,
    )
    // Edited text replaces the stored text and drops the transcript it came from.
    if (text != original.trim()) saved = saved.copy(text = text, transcript = null)
    // With no recording left, the transcript and its state are cleared.
    if (audio == null) saved = saved.copy(transcript = null, transcriptStateRaw = null)
    // A new recording clears the old transcript and its state, and sets the language to the app's.
    if (newAudio && audio != null) {
        saved = saved.copy(transcript = null, transcriptStateRaw = null, transcriptLanguage = VoiceTranscription.defaultLanguage)
    }
    // Replaces the entry that has the same uid, or appends it for a new note.
    store.update { d ->
        d.copy(
            entries = if (d.entries.any { it.uid == saved.uid }) d.entries.map { if (it.uid == saved.uid) saved else it }
            else d.entries + saved,
        )
    }
    // Runs after the update, so the stored note already holds the new recording and cleared
    // transcript fields.
    if (newAudio && audio != null) transcribe(store, context, saved.uid)
    // Dismisses only after the store has been written.
    dismiss()
}
