/*
 * Plays one voice note at a time through a single MediaPlayer, publishing the playing note's name
 * as Compose state; stop releases the player and clears both fields together.
 */
package com.galbenor.bridgecon.feature.journal

import android.content.Context
import android.media.MediaPlayer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Plays voice notes one at a time: starting another one stops the current.
 */
class VoicePlayer(private val context: Context) {
	private var player: MediaPlayer? = null
	var playing by mutableStateOf<String?>(null)
		private set
	fun toggle(name: String) {
		if (playing == name) {
			stop()
			return
		}
		stop()
		var created: MediaPlayer? = null
		try {
			val instance = MediaPlayer().also { created = it }.apply {
				setDataSource(JournalAudio.file(context, name).path)
				// The identity check makes a finished, already replaced player leave the newer one
				// running.
				setOnCompletionListener { done -> if (player === done) this@VoicePlayer.stop() }
				prepare()
				start()
			}
			player = instance
			playing = name
		} catch (e: Exception) {
			created?.release()
			playing = null
		}
	}
	fun stop() {
		player?.run {
			// release runs even if stop throws.
			runCatching { stop() }
			release()
		}
		player = null
		playing = null
	}
}
