/*
 * Wraps the remove-audio action's four arguments in a () -> Unit object that forwards them
 * unchanged to noteEditorSheetRemoveAudio when invoked.
 */
package com.galbenor.bridgecon.feature.journal

import android.content.Context

import androidx.compose.runtime.MutableState

class NoteEditorSheetRemoveAudio(
    private val player: VoicePlayer,
    private val audioIsNew: Boolean,
    private val audioDelegate: MutableState<Pair<String, Double>?>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        noteEditorSheetRemoveAudio(player, audioIsNew, audioDelegate, context)
    }
}
