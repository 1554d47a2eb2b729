package com.galbenor.bridgecon.core.observatory

import com.galbenor.bridgecon.core.astro.Observer
import com.galbenor.bridgecon.core.sky.BodyCatalog
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.HttpURLConnection
import java.net.URI
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The Observatory's celestial navigation data service: one GET for the observer's UT date, time
 * and position, answered with every body above the horizon (GHA, Dec, Hc, Zn in degrees; the
 * altitude corrections in minutes). [baseUrl] comes from the app's settings.
 */
object ObservatoryClient {
    private val date = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US).withZone(ZoneOffset.UTC)
    private val time = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.US).withZone(ZoneOffset.UTC)

    fun requestUrl(baseUrl: String, o: Observer): String =
        "${baseUrl.trimEnd('/')}/api/celnav?date=${date.format(o.date)}&time=${time.format(o.date)}" +
            "&coords=${"%.4f".format(Locale.US, o.latitude)},${"%.4f".format(Locale.US, o.longitude)}"

    /** Throws an IOException when the service can't be reached or answers with an error. */
    fun fetch(baseUrl: String, o: Observer, timeoutMs: Int = 10_000): List<ObservatoryEntry> {
        val connection = URI(requestUrl(baseUrl, o)).toURL().openConnection() as HttpURLConnection
        connection.connectTimeout = timeoutMs
        connection.readTimeout = timeoutMs
        try {
            if (connection.responseCode != 200) throw java.io.IOException("HTTP ${connection.responseCode}")
            return parse(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }

    /** Bodies the app doesn't know by name are skipped. */
    fun parse(json: String): List<ObservatoryEntry> {
        val data = Json.parseToJsonElement(json).jsonObject["properties"]!!.jsonObject["data"]!!.jsonArray
        return data.mapNotNull { element ->
            val item = element.jsonObject
            val name = item["object"]?.jsonPrimitive?.content
            val id = BodyCatalog.all.firstOrNull { it.displayName == name } ?: return@mapNotNull null
            val almanac = item["almanac_data"]!!.jsonObject
            val corrections = item["altitude_corrections"] as? JsonObject
            fun JsonObject?.number(key: String) = this?.get(key)?.jsonPrimitive?.doubleOrNull
            ObservatoryEntry(
                id,
                USNOResult(
                    azimuthDegrees = almanac.number("zn")!!,
                    altitudeDegrees = almanac.number("hc")!!,
                    ghaDegrees = almanac.number("gha"),
                    decDegrees = almanac.number("dec"),
                    refractionMinutes = corrections.number("refr"),
                    semiDiameterMinutes = corrections.number("sd"),
                    parallaxMinutes = corrections.number("pa"),
                    totalCorrectionMinutes = corrections.number("sum"),
                ),
            )
        }
    }
}
