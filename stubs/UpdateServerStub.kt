/*
 * REPLACEMENT for the release server (which can't be had here): a small HTTP server on this
 * machine that serves the newest release found in a folder. A release is an APK named
 * `<versionCode>_<versionName>.apk`, with optional notes beside it in `<versionCode>_<versionName>.txt`.
 * `GET /latest?current=N` answers the newest release's manifest as JSON (204 when the folder has
 * none); `GET /files/<name>` answers the file. Started by the README's start command and the tests.
 */
package com.galbenor.bridgecon.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class UpdateServerStub(private val folder: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The base address to store in the "update.server" setting. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    private val name = Regex("""(\d+)_(.+)\.apk""")

    init {
        server.createContext("/latest") { ex ->
            val newest = folder.listFiles().orEmpty().mapNotNull { f -> name.matchEntire(f.name)?.let { f to it } }
                .maxByOrNull { it.second.groupValues[1].toLong() }
            if (newest == null) {
                ex.sendResponseHeaders(204, -1)
            } else {
                val (file, m) = newest
                val notes = File(folder, file.name.removeSuffix(".apk") + ".txt").takeIf { it.exists() }?.readText()
                val body = buildJsonObject {
                    put("versionCode", m.groupValues[1].toLong())
                    put("versionName", m.groupValues[2])
                    put("size", file.length())
                    put("file", file.name)
                    notes?.let { put("notes", it) }
                }.toString().toByteArray()
                ex.responseHeaders.add("Content-Type", "application/json")
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
        }
        server.createContext("/files/") { ex ->
            val f = File(folder, ex.requestURI.path.removePrefix("/files/"))
            if (f.parentFile?.canonicalPath != folder.canonicalPath || !f.isFile) {
                ex.sendResponseHeaders(404, -1)
            } else {
                ex.sendResponseHeaders(200, f.length())
                ex.responseBody.use { out -> f.inputStream().use { it.copyTo(out) } }
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}
