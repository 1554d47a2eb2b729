package com.galbenor.bridgecon.core.compass

import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.astro.NavigationalStars
import com.galbenor.bridgecon.core.astro.PlanetKind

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
