package com.galbenor.bridgecon.feature.journal

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Records one voice note at a time with MediaRecorder (AAC in MPEG-4) into JournalAudio's folder. */
class VoiceRecorder(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var name: String? = null
    private var startedAt = 0L

    /** Whether a recording is running. */
    var recording by mutableStateOf(false)
        private set

    /** Starts a new recording; false when the microphone could not be opened. */
    fun start(): Boolean {
        cancel()
        val file = JournalAudio.newName()
        val r = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
        return try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setAudioSamplingRate(44_100)
            r.setAudioEncodingBitRate(64_000)
            r.setOutputFile(JournalAudio.file(context, file).path)
            r.prepare()
            r.start()
            recorder = r
            name = file
            startedAt = SystemClock.elapsedRealtime()
            recording = true
            true
        } catch (e: Exception) {
            r.release()
            JournalAudio.delete(context, file)
            false
        }
    }

    /** Seconds since the recording started. */
    fun elapsed(): Double = if (recording) (SystemClock.elapsedRealtime() - startedAt) / 1000.0 else 0.0

    /** Ends the recording and hands back its file name and length in seconds; null when none ran. */
    fun stop(): Pair<String, Double>? {
        val r = recorder ?: return null
        val file = name ?: return null
        val seconds = elapsed()
        // stop() throws when nothing was captured (a tap too short to record); the file is useless then.
        val ok = runCatching { r.stop() }.isSuccess
        r.release()
        recorder = null
        name = null
        recording = false
        if (!ok) {
            JournalAudio.delete(context, file)
            return null
        }
        return file to seconds
    }

    /** Ends a running recording and deletes its file. */
    fun cancel() {
        val r = recorder ?: return
        runCatching { r.stop() }
        r.release()
        JournalAudio.delete(context, name)
        recorder = null
        name = null
        recording = false
    }
}
