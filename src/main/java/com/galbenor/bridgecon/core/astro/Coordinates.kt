package com.galbenor.bridgecon.core.astro

/**
 * Apparent geocentric place: right ascension and declination in radians; [distanceAU] is set
 * for the Sun, Moon and planets and stays null for stars.
 */
data class EquatorialCoordinates(
    val rightAscension: Double,
    val declination: Double,
) {
    var distanceAU: Double? = null
}

/** Azimuth from north through east and altitude above the horizon, in radians. */
data class HorizontalCoordinates(
    val azimuthRad: Double,
    val altitudeRad: Double,
) {
    val azimuthDegrees: Double get() = AngleMath.radToDeg(azimuthRad)
    val altitudeDegrees: Double get() = AngleMath.radToDeg(altitudeRad)
    val isAboveHorizon: Boolean get() = altitudeRad > 0.0
}
