/*
 * Talks to the release server over HttpURLConnection on the IO dispatcher. [latest] asks for a
 * release newer than the given number and decodes it. [download] streams that release's file to
 * disk while posting progress on the main thread. Both read [base] again at each call and
 * disconnect in finally, whatever the outcome.
 */
package com.galbenor.bridgecon.update

import com.galbenor.bridgecon.data.AppPrefs
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * The release server: `GET {base}/latest?current=N` answers the newest release as JSON (204 when
 * there is none), `GET {base}/files/{name}` its APK. The base is the setting "update.server", else
 * R.string.update_server, which MainActivity hands to [fallback].
 */
object UpdateServer {
    var fallback = ""
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Trailing slashes are dropped so that "$base/latest" gets no doubled slash.
     */
    val base: String get() = (AppPrefs.getString("update.server") ?: fallback).trimEnd('/')

    suspend fun latest(current: Long): Release? = withContext(Dispatchers.IO) {
        val c = URL("$base/latest?current=$current").openConnection() as HttpURLConnection
        try {
            // Only 204 and 200 count as answers; any other status throws IOException.
            when (c.responseCode) {
                HttpURLConnection.HTTP_NO_CONTENT -> null
                HttpURLConnection.HTTP_OK -> json.decodeFromString(Release.serializer(), c.inputStream.bufferedReader().readText())
                else -> throw IOException("HTTP ${c.responseCode}")
            }
        } finally {
            c.disconnect()
        }
    }

    /** Downloads [release]'s APK into [file], reporting the fraction done. */
    suspend fun download(release: Release, file: File, progress: (Float) -> Unit) = withContext(Dispatchers.IO) {
        val c = URL("$base/files/${release.file}").openConnection() as HttpURLConnection
        try {
            if (c.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${c.responseCode}")
            // The release's own size wins. At 0 or below, the Content-Length header is used
            // instead; it may be -1, which turns progress off.
            val total = release.size.takeIf { it > 0 } ?: c.contentLengthLong
            var done = 0L
            c.inputStream.use { input ->
                file.outputStream().use { out ->
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        done += n
                        // For example, 32768 of 65536 bytes posts 0.5; the cap holds the fraction
                        // at 1 if more arrives than expected.
                        if (total > 0) withContext(Dispatchers.Main) { progress((done.toFloat() / total).coerceAtMost(1f)) }
                    }
                }
            }
            // A short stream fails only when a total is known.
            if (total > 0 && done != total) throw IOException("Incomplete download")
            withContext(Dispatchers.Main) { progress(1f) }
        } finally {
            c.disconnect()
        }
    }
}
