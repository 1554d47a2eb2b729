// STAND-IN for the host's speech recogniser (Android's on-device speech model, or Google's online
// recogniser when connected), which this host does not have. It recognises no speech itself: with no
// connection it answers as a phone without the offline model (NoConnection), and when connected as a
// recogniser that could not turn the recording into words (NotRecognised). Test code may install a
// recogniser in its place to stand for a phone that has one.
package com.galbenor.bridgecon.stubs

import java.io.File

object SpeechService {
    sealed interface Answer {
        data class Words(val text: String) : Answer
        data object NoConnection : Answer
        data object NotRecognised : Answer
    }

    /** Test code only: stands for a recogniser that has a model for the language. */
    var installedRecogniser: ((file: File, language: String) -> String?)? = null

    fun recognise(file: File, language: String, online: Boolean): Answer {
        val recogniser = installedRecogniser ?: return if (online) Answer.NotRecognised else Answer.NoConnection
        return recogniser(file, language)?.takeIf { it.isNotBlank() }?.let { Answer.Words(it.trim()) } ?: Answer.NotRecognised
    }
}
