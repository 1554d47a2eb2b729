/*
 * Wraps the cancel action's six arguments in a () -> Unit object; invoking it forwards them
 * unchanged to noteEditorSheetCancel.
 */
package com.galbenor.bridgecon.feature.journal

import android.content.Context

import androidx.compose.runtime.MutableState

class NoteEditorSheetCancel(
    private val recorder: VoiceRecorder,
    private val player: VoicePlayer,
    private val audioIsNew: Boolean,
    private val dismiss: () -> Unit,
    private val audioDelegate: MutableState<Pair<String, Double>?>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Passes audioDelegate as a MutableState holder, so the callee sees its current value.
        noteEditorSheetCancel(recorder, player, audioIsNew, dismiss, audioDelegate, context)
    }
}
