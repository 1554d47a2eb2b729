package com.galbenor.bridgecon.core.astro

object HorizontalTransform {

    /**
     * Convert celestial equatorial coordinates into local horizon coordinates.
     *
     * @param eq equatorial coordinates (RA, Dec) in radians
     * @param latitudeRad observer geographic latitude (N positive) in radians
     * @param localApparentSiderealTimeRad observer local apparent sidereal time in radians
     */
    fun horizontal(
        eq: EquatorialCoordinates,
        latitudeRad: Double,
        localApparentSiderealTimeRad: Double
    ): HorizontalCoordinates {

        // Not normalized; it only feeds sin and cos, so any 2π offset gives the same result.
        val hourAngle = localApparentSiderealTimeRad - eq.rightAscension

        val dec = eq.declination

        val altitude = asin(
            (sin(latitudeRad) * sin(dec) +
                    cos(latitudeRad) * cos(dec) * cos(hourAngle)).coerceIn(-1.0, 1.0)
        )

        // Azimuth counts from north through east: with H = 0 and dec above latitude, y = 0 and x >
        // 0 give 0.
        val azimuthY = -cos(dec) * sin(hourAngle)
        val azimuthX = sin(dec) * cos(latitudeRad) -
                cos(dec) * sin(latitudeRad) * cos(hourAngle)

        return HorizontalCoordinates(
            azimuthRad = AngleMath.normalizeRadians(atan2(azimuthY, azimuthX)),
            altitudeRad = altitude
        )
    }
}
