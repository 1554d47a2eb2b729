package com.galbenor.bridgecon.feature.journal

import android.content.Context

import com.galbenor.bridgecon.core.journal.JournalEntry

/**
 * Transcribes the voice recording of a note and stores the result.
 */
object NoteTranscriber {
	suspend fun run(context: Context, uid: String) {
		val store = JournalStore.get(context)
		// Returns quietly if the note is gone or has no recording, and no state is changed.
		val entry = store.data.entries.firstOrNull { it.uid == uid } ?: return
		val name = entry.audioFile ?: return
		// The language stored with the note, or the default one.
		val locale = entry.transcriptLanguage ?: VoiceTranscription.defaultLanguage
		// The note is marked working before the slow transcription call, so the state is visible
		// while it runs.
		store.update { current ->
			current.copy(entries = current.entries.map {
				if (it.uid == uid) it.withTranscriptState(JournalEntry.Transcript.working) else it
			})
		}
		val file = JournalAudio.file(context, name)
		val outcome = VoiceTranscription.transcribe(context, file, locale)
		// Apply the outcome to the current data, not to the snapshot read before transcribing.
		store.update { current ->
			current.copy(entries = current.entries.map {
				// Other notes pass through unchanged. If this note was deleted meanwhile, no entry
				// matches and nothing is written.
				if (it.uid != uid) {
					it
				} else {
					when (outcome) {
						is VoiceTranscription.Outcome.Text -> {
							it.copy(transcript = outcome.text)
								.withTranscriptState(JournalEntry.Transcript.done)
						}
						VoiceTranscription.Outcome.NeedsConnection -> {
							it.withTranscriptState(JournalEntry.Transcript.waiting)
						}
						VoiceTranscription.Outcome.Unavailable -> {
							it.withTranscriptState(JournalEntry.Transcript.failed)
						}
					}
				}
			})
		}
	}
}
