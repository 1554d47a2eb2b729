/*
 * Wraps the save action's twelve arguments in a () -> Unit object; invoking it forwards them, in
 * constructor order, to noteEditorSheetSave.
 */
package com.galbenor.bridgecon.feature.journal

import android.content.Context

import androidx.compose.runtime.MutableState

import com.galbenor.bridgecon.core.journal.JournalEntry

class NoteEditorSheetSave(
    private val recorder: VoiceRecorder,
    private val player: VoicePlayer,
    private val original: String,
    private val entry: JournalEntry,
    private val context: Context,
    private val store: JournalStore,
    private val dismiss: () -> Unit,
    private val audioIsNew: Boolean,
    private val audioDelegate: MutableState<Pair<String, Double>?>,
    private val textDelegate: MutableState<String>,
    private val moodDelegate: MutableState<Int>,
    private val dateDelegate: MutableState<Double>
) : () -> Unit {
    override fun invoke() {
        // original, entry and audioIsNew are fixed when the object is built, while the four
        // MutableState holders are passed through so the callee reads their values as they stand
        // at invocation time.
        noteEditorSheetSave(
            recorder,
            player,
            original,
            entry,
            context,
            store,
            dismiss,
            audioIsNew,
            audioDelegate,
            textDelegate,
            moodDelegate,
            dateDelegate
        )
    }
}
