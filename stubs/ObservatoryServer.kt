// REPLACEMENT for the US Naval Observatory's online celestial navigation data service, which can't
// be reached here. It answers the Observatory screen's request (GET /api/celnav?date=&time=&coords=)
// in the same shape, computing every value for the given UT date, time and position with the app's
// own astronomy (core/astro): each body above the horizon with its GHA, Dec, Hc and Zn, and the
// altitude corrections for a lower-limb sight (refraction, semi-diameter, parallax, their sum).
// Start it with `java -cp <classpath> com.galbenor.bridgecon.stubs.ObservatoryServerKt [port]`
// (default 8765, the port the app's observatory_url setting names); tests call ObservatoryServer.start.
package com.galbenor.bridgecon.stubs

import com.galbenor.bridgecon.core.astro.AlmanacCalculator
import com.galbenor.bridgecon.core.astro.AngleMath
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.astro.Observer
import com.galbenor.bridgecon.core.astro.SextantCorrections
import com.galbenor.bridgecon.core.sky.BodyCatalog
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.Locale
import kotlin.math.cos

object ObservatoryServer {
    /** Listens on 127.0.0.1:[port] (0 picks a free port: read it from the returned server's address). */
    fun start(port: Int = 8765): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/api/celnav") { exchange ->
            val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val (status, body) = try {
                200 to answer(query.getValue("date"), query.getValue("time"), query.getValue("coords"))
            } catch (e: Exception) {
                400 to """{"error": "date, time and coords are required: ${e.message?.replace("\"", "'")}"}"""
            }
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return server
    }

    fun answer(date: String, time: String, coords: String): String {
        val (lat, lon) = coords.split(',').map { it.trim().toDouble() }
        val instant = LocalDate.parse(date).atTime(LocalTime.parse(time)).toInstant(ZoneOffset.UTC)
        val observer = Observer(instant, lat, lon, 0.0)
        val items = BodyCatalog.all.mapNotNull { id ->
            val q = AlmanacCalculator.compute(id, observer)
            val hc = q.horizontalTrue.altitudeDegrees
            if (hc <= 0.0) return@mapNotNull null
            val au = q.equatorial.distanceAU
            val refr = -SextantCorrections.refraction(hc)
            val sd = when (id) {
                CelestialBodyID.Sun -> au?.let(SextantCorrections::sunSemiDiameter)
                CelestialBodyID.Moon -> au?.let(SextantCorrections::moonSemiDiameter)
                else -> null
            } ?: 0.0
            val pa = (au?.let(SextantCorrections::horizontalParallax) ?: 0.0) * cos(AngleMath.degToRad(hc))
            String.format(
                Locale.US,
                """{"object": "%s", "almanac_data": {"gha": %.4f, "dec": %.4f, "hc": %.4f, "zn": %.4f}, """ +
                    """"altitude_corrections": {"refr": %.1f, "sd": %.1f, "pa": %.1f, "sum": %.1f}}""",
                id.displayName, q.ghaDegrees, AngleMath.radToDeg(q.equatorial.declination), hc,
                q.horizontalTrue.azimuthDegrees, refr, sd, pa, refr + sd + pa,
            )
        }
        return """{"properties": {"date": "$date", "time": "$time", "coords": "$coords", "data": [${items.joinToString(", ")}]}}"""
    }
}

fun main(args: Array<String>) {
    val server = ObservatoryServer.start(args.firstOrNull()?.toInt() ?: 8765)
    println("observatory stand-in listening on http://${server.address.hostString}:${server.address.port}")
}
