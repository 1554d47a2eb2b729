package com.galbenor.bridgecon.core.astro

/**
 * Atmospheric refraction (Meeus, Eq. 16.4): bends a body upward from its true altitude.
 *
 * Given a body's true altitude h0, computes the altitude actually *seen* (apparent
 * altitude h) through the atmosphere: the refraction is derived from the true altitude
 * and then added to it.
 *
 * R = 1.02 / tan(h + 10.3/(h + 5.11))  [arcminutes],  h in degrees
 */
internal object Refraction {
    /**
     * Returns the altitude you'd observe (including refraction) given the true altitude,
     * at standard conditions (1010 hPa, 10°C) by default.
     */
    fun apparentAltitude(
        trueAltitudeRad: Double,
        pressureHPa: Double = 1010.0,
        temperatureC: Double = 10.0
    ): Double {
        val h = AngleMath.radToDeg(trueAltitudeRad)
        val rArcmin = 1.02 / tan((h + 10.3 / (h + 5.11)) * Math.PI / 180.0)
        // Scale by pressure and temperature relative to standard conditions.
        val scaled = rArcmin * (pressureHPa / 1010.0 * (283.0 / (273.0 + temperatureC)))
        return trueAltitudeRad + AngleMath.degToRad(scaled / 60.0)
    }
}
