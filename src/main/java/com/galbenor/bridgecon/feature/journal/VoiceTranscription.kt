package com.galbenor.bridgecon.feature.journal

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import com.galbenor.bridgecon.stubs.SpeechService
import com.galbenor.bridgecon.ui.l10n.L10n
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Turns a voice recording into text through the phone's speech recogniser (Android 13 or later). */
object VoiceTranscription {
    /** The app's language, for notes recorded without one. */
    val defaultLanguage: String get() = L10n.locale.toLanguageTag()

    sealed interface Outcome {
        data class Text(val text: String) : Outcome
        /** No offline model for the language and no connection: try again when back online. */
        data object NeedsConnection : Outcome
        /** The recogniser could not turn it into words, or the phone has none. */
        data object Unavailable : Outcome
    }

    suspend fun transcribe(context: Context, file: File, locale: String): Outcome = withContext(Dispatchers.IO) {
        if (Build.VERSION.SDK_INT < 33) return@withContext Outcome.Unavailable
        @Suppress("DEPRECATION")
        val online = context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
        when (val answer = SpeechService.recognise(file, locale, online)) {
            is SpeechService.Answer.Words -> Outcome.Text(answer.text)
            SpeechService.Answer.NoConnection -> Outcome.NeedsConnection
            SpeechService.Answer.NotRecognised -> Outcome.Unavailable
        }
    }
}

/** Transcriptions outlive the screen that asked for them. */
private val transcriptions = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

/** Starts turning the note's recording into text; the note's transcript state shows how it goes. */
fun transcribe(store: JournalStore, context: Context, uid: String) {
    val app = context.applicationContext
    transcriptions.launch { NoteTranscriber.run(app, uid) }
}
