package com.galbenor.bridgecon.core.astro

import kotlin.math.PI

/**
 * Ecliptic → Equatorial coordinate conversion for a given obliquity ε.
 *
 * Ecliptic longitude (λ), latitude (β) and obliquity (ε) are converted to
 * equatorial coordinates:
 *   right ascension α  — measured eastward from the vernal equinox, 0..2π
 *   declination δ      — north-positive, ±π/2
 *
 *   sin δ = sin β · cos ε + cos β · sin ε · sin λ
 *   tan α = (sin λ · cos ε − tan β · sin ε) / cos λ
 */
object EclipticToEquatorial {

    fun convert(
        longitudeRad: Double,
        latitudeRad: Double,
        obliquityRad: Double,
    ): EquatorialCoordinates {

        val sinDec = sin(latitudeRad) * cos(obliquityRad) +
                cos(latitudeRad) * sin(obliquityRad) * sin(longitudeRad)

        // Rounding can push sinDec just beyond ±1, where asin returns NaN; clamping keeps results
        // finite near the poles.
        val declination = asin(sinDec.coerceIn(-1.0, 1.0))

        // Use atan2 to keep quadrant info and avoid singularities at λ = ±π/2.
        val y = sin(longitudeRad) * cos(obliquityRad) -
                tan(latitudeRad) * sin(obliquityRad)
        val x = cos(longitudeRad)

        var rightAscension = atan2(y, x)
        // atan2 returns −π..π; shifting negatives gives 0..2π, e.g. −π/2 becomes 3π/2.
        if (rightAscension < 0.0) rightAscension += 2.0 * PI

        return EquatorialCoordinates(rightAscension, declination)
    }
}
