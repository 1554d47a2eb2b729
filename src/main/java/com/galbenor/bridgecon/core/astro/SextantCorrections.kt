package com.galbenor.bridgecon.core.astro

import kotlin.math.max
import kotlin.math.sqrt

/**
 * The altitude corrections a marine sextant requires: dip, refraction, parallax and
 * semi-diameter, as pure functions of objective parameters (altitude, distance, eye
 * height).
 */
internal object SextantCorrections {
    /** Observer height correction, arcminutes. ha in meters: dip = 1.76 * sqrt(ha). */
    fun dip(heightOfEyeMeters: Double): Double = 1.76 * sqrt(max(0.0, heightOfEyeMeters))

    /**
     * Atmospheric refraction, arcminutes, from the observed (apparent) altitude in degrees.
     * Inverse direction to [Refraction.apparentAltitude]: there the true altitude is known
     * and the apparent altitude is derived; here the observed altitude is the input, so no
     * fixed-point iteration is needed.
     */
    fun refraction(apparentAltitudeDeg: Double): Double {
        return 1.002 / tan((apparentAltitudeDeg + 7.32 / (apparentAltitudeDeg + 4.32)) * Math.PI / 180.0)
    }

    /** Horizontal parallax, arcminutes, for a body at [distanceAU]. */
    fun horizontalParallax(distanceAU: Double): Double {
        return asin(earthEquatorialRadiusKm / (distanceAU * kmPerAU)) * 180.0 / Math.PI * 60.0
    }

    /** Horizontal parallax of the Moon, arcminutes. */
    fun moonHorizontalParallax(distanceAU: Double): Double = horizontalParallax(distanceAU)

    /** Apparent semi-diameter, arcminutes, for the Moon at [distanceAU]. */
    fun moonSemiDiameter(distanceAU: Double): Double {
        return asin(moonRadiusKm / (distanceAU * kmPerAU)) * 180.0 / Math.PI * 60.0
    }

    /** Apparent semi-diameter of the Sun, arcminutes, for the Sun at [distanceAU]. */
    fun sunSemiDiameter(distanceAU: Double): Double {
        val arcsec = 959.63 / distanceAU
        return arcsec / 60.0
    }

    const val earthEquatorialRadiusKm = 6378.14
    const val moonRadiusKm = 1737.4
    const val kmPerAU = 149_597_870.7
}
