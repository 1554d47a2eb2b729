package com.galbenor.bridgecon.feature.journal

import android.content.Context
import java.io.File
import java.util.UUID

/** Voice-note recordings, kept by file name in the app's files. */
object JournalAudio {
    private fun dir(context: Context): File = File(context.filesDir, "journal-audio").apply { mkdirs() }

    fun file(context: Context, name: String): File = File(dir(context), name)

    /** A fresh file name for a new recording. */
    fun newName(): String = "note-${UUID.randomUUID()}.m4a"

    /** Removes the recording; a null name does nothing. */
    fun delete(context: Context, name: String?) {
        if (name != null) file(context, name).delete()
    }
}
