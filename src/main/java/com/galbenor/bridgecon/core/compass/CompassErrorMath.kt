package com.galbenor.bridgecon.core.compass

import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.astro.NavigationalStars
import com.galbenor.bridgecon.core.astro.PlanetKind
import com.galbenor.bridgecon.core.astro.roundHalfAway
import com.galbenor.bridgecon.core.format.AngleFormatting
import com.galbenor.bridgecon.core.format.CFormat
import kotlin.math.abs

/** Stable key → [CelestialBodyID]; null for an unrecognized key. */
fun celestialBodyID(storageID: String): CelestialBodyID? {
    // Matches are exact and case-sensitive, so "Sun" returns null.
    if (storageID == "sun") return CelestialBodyID.Sun
    if (storageID == "moon") return CelestialBodyID.Moon
    if (storageID.startsWith("planet.")) {
        val raw = storageID.removePrefix("planet.")
        // The suffix must equal a planet rawValue exactly.
        val kind = PlanetKind.entries.firstOrNull { it.rawValue == raw } ?: return null
        return CelestialBodyID.Planet(kind)
    }
    if (storageID.startsWith("star.")) {
        // The index must be a valid position in the navigational star list.
        val index = swiftInt(storageID.removePrefix("star.")) ?: return null
        if (index !in NavigationalStars.all.indices) return null
        return CelestialBodyID.Star(index)
    }
    return null
}

/**
 * Strict integer parse: optional leading +/−, then only digits. Returns null
 * unless the value lies in 0..Int.MAX_VALUE.
 */
private fun swiftInt(s: String): Int? {
    val body = if (s.startsWith("+") || s.startsWith("-")) s.drop(1) else s
    if (body.isEmpty() || body.any { it !in '0'..'9' }) return null
    // A digit string too long for Long yields null here rather than wrapping.
    val value = s.toLongOrNull() ?: return null
    // Negative values are rejected, but "-0" passes as 0. Leading zeros are accepted, so "007"
    // gives 7.
    if (value !in 0..Int.MAX_VALUE) return null
    return value.toInt()
}

/**
 * The rules of compass error, east positive: error = true − observed, so a compass that reads
 * least has its error east; deviation = compass error − variation. Angles to the tenth of a
 * degree, errors named E or W.
 */
object CompassErrorMath {

    /** An angle folded into −180…180. */
    fun signed(degrees: Double): Double {
        val d = AngleFormatting.normalized(degrees)
        return if (d > 180.0) d - 360.0 else d
    }

    /** The error of an observed bearing (gyro or compass) against the true one. */
    fun error(trueBearing: Double, observed: Double): Double = signed(trueBearing - observed)

    fun deviation(compassError: Double, variation: Double): Double = signed(compassError - variation)

    /** "093.0°". */
    fun bearing(degrees: Double): String = AngleFormatting.bearingTenths(degrees) + "°"

    /** "3.0° E", "1.5° W", "0.0°". */
    fun named(degrees: Double): String {
        val tenths = roundHalfAway(signed(degrees) * 10.0)
        if (tenths == 0.0) return "0.0°"
        return "${CFormat.f(abs(tenths) / 10.0, 3, 1)}° ${if (tenths > 0) "E" else "W"}"
    }
}
