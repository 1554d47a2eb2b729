package com.galbenor.bridgecon.data

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/** Hands text or a file to the system share sheet. Files go through cacheDir/shared. */
object ShareFile {
    /** Writes [text] to cacheDir/shared/[fileName] and shares that file. */
    fun shareText(context: Context, fileName: String, mime: String, text: String, subject: String? = null) {
        val file = File(dir(context), fileName)
        file.writeText(text)
        share(context, file, mime, subject)
    }

    /** Shares [file] (copied into cacheDir/shared when it lies elsewhere), with an optional subject. */
    fun share(context: Context, file: File, mime: String, subject: String? = null) {
        val shared = dir(context).let { d ->
            if (file.parentFile?.canonicalPath == d.canonicalPath) file else file.copyTo(File(d, file.name), overwrite = true)
        }
        val uri = FileProvider.getUriForFile(context, context.packageName + ".share", shared)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = mime
            putExtra(Intent.EXTRA_STREAM, uri)
            subject?.let { putExtra(Intent.EXTRA_SUBJECT, it) }
            clipData = ClipData.newRawUri(shared.name, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(send, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun dir(context: Context): File = File(context.cacheDir, "shared").apply { mkdirs() }
}
