/*
 * Wraps the delete action's seven arguments in a () -> Unit object; invoking it forwards them
 * unchanged to noteEditorSheetDeleteEntry.
 */
package com.galbenor.bridgecon.feature.journal

import android.content.Context

import androidx.compose.runtime.MutableState

import com.galbenor.bridgecon.core.journal.JournalEntry

class NoteEditorSheetDeleteEntry(
    private val entry: JournalEntry?,
    private val player: VoicePlayer,
    private val audioIsNew: Boolean,
    private val context: Context,
    private val store: JournalStore,
    private val dismiss: () -> Unit,
    private val audioDelegate: MutableState<Pair<String, Double>?>
) : () -> Unit {
    override fun invoke() {
        // entry is fixed at construction and may be null, while audioDelegate stays a live
        // MutableState holder.
        noteEditorSheetDeleteEntry(entry, player, audioIsNew, context, store, dismiss, audioDelegate)
    }
}
