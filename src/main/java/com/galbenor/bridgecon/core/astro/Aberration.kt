/*
 * Computes annual aberration corrections, the apparent shift of a body caused by Earth's orbital
 * motion, either in ecliptic longitude and latitude or in right ascension and declination. Each
 * method derives its own Sun true longitude, eccentricity and perihelion longitude from the
 * century count given by JulianDate.centuriesSinceJ2000. These are combined with the aberration
 * constant. The two methods share no state. All angles in and out are radians.
 */
package com.galbenor.bridgecon.core.astro

object Aberration {

    /**
     * Returns (delta longitude, delta latitude) in radians. The longitude term is divided by
     * cos(latitude), so it grows without bound near the ecliptic poles.
     */
    fun annualEclipticCorrection(longitudeRad: Double, latitudeRad: Double, jde: Double): Pair<Double, Double> {
        val julianCenturies = JulianDate.centuriesSinceJ2000(jde)
        // Constant of aberration, 20.49552 arcseconds.
        val aberrationConstant = AngleMath.degToRad(0.0056932)
        // Mean longitude stays in degrees until the equation of center is added, and is then
        // converted once.
        val sunMeanLongitude = AngleMath.normalizeDegrees(280.46646 + 36000.76983 * julianCenturies)
        val sunMeanAnomaly = AngleMath.degToRad(
            AngleMath.normalizeDegrees(357.52911 + 35999.05029 * julianCenturies),
        )
        // Equation of center in degrees. At T = 0 and mean anomaly 90° the terms are 1.914602, 0
        // and -0.000289, giving about 1.9143°.
        val equationOfCenter = (1.914602 - 0.004817 * julianCenturies) * sin(sunMeanAnomaly) +
            (0.019993 - 0.000101 * julianCenturies) * sin(2.0 * sunMeanAnomaly) +
            0.000289 * sin(3.0 * sunMeanAnomaly)
        val sunTrueLongitude = AngleMath.degToRad(sunMeanLongitude + equationOfCenter)
        val eccentricity = 0.016708634 - 0.000042037 * julianCenturies - 0.0000001267 * julianCenturies * julianCenturies
        val sunLongitudeOfPeriapsis = AngleMath.degToRad(
            102.93735 + 1.71946 * julianCenturies + 0.00046 * julianCenturies * julianCenturies,
        )
        // The second term is the first with the perihelion longitude in place of the Sun
        // longitude, scaled by eccentricity.
        val dLongitude = -aberrationConstant * cos(sunTrueLongitude - longitudeRad) +
            aberrationConstant * eccentricity * cos(sunLongitudeOfPeriapsis - longitudeRad)
        val dLatitude = -aberrationConstant * sin(latitudeRad) * (
            sin(sunTrueLongitude - longitudeRad) - eccentricity * sin(sunLongitudeOfPeriapsis - longitudeRad)
            )
        return Pair(dLongitude / cos(latitudeRad), dLatitude)
    }

    /**
     * Returns (delta RA, delta Dec) in radians. Both RA terms divide by cos(dec), so results blow
     * up at the celestial poles.
     */
    fun annualAberration(raRad: Double, decRad: Double, jde: Double): Pair<Double, Double> {
        val julianCenturies = JulianDate.centuriesSinceJ2000(jde)
        // Constant of aberration, 20.49552 arcseconds.
        val aberrationConstant = AngleMath.degToRad(0.0056932)
        val sunMeanLongitude = AngleMath.normalizeDegrees(280.46646 + 36000.76983 * julianCenturies)
        val sunMeanAnomaly = AngleMath.degToRad(
            AngleMath.normalizeDegrees(357.52911 + 35999.05029 * julianCenturies),
        )
        val equationOfCenter = (1.914602 - 0.004817 * julianCenturies) * sin(sunMeanAnomaly) +
            (0.019993 - 0.000101 * julianCenturies) * sin(2.0 * sunMeanAnomaly) +
            0.000289 * sin(3.0 * sunMeanAnomaly)
        val sunTrueLongitude = AngleMath.degToRad(sunMeanLongitude + equationOfCenter)
        val eccentricity = 0.016708634 - 0.000042037 * julianCenturies
        val sunLongitudeOfPeriapsis = AngleMath.degToRad(
            102.93735 + 1.71946 * julianCenturies + 0.00046 * julianCenturies * julianCenturies,
        )
        // Passed straight to cos and tan below, so it must be in radians.
        val meanObliquity = Obliquity.meanObliquity(jde)

        // Each trig value is computed once because it appears in both the Sun and the perihelion
        // terms.
        val cosRa = cos(raRad)
        val sinRa = sin(raRad)
        val cosDec = cos(decRad)
        val sinDec = sin(decRad)
        val cosSunLongitude = cos(sunTrueLongitude)
        val sinSunLongitude = sin(sunTrueLongitude)
        val cosPerihelion = cos(sunLongitudeOfPeriapsis)
        val sinPerihelion = sin(sunLongitudeOfPeriapsis)
        val cosObliquity = cos(meanObliquity)

        val deltaRa = (-aberrationConstant) * (
            cosRa * cosSunLongitude * cosObliquity + sinRa * sinSunLongitude
            ) / cosDec + (aberrationConstant * eccentricity) * (
            cosRa * cosPerihelion * cosObliquity + sinRa * sinPerihelion
            ) / cosDec
        // As for RA, the eccentricity term mirrors the Sun term with perihelion longitude
        // substituted.
        val deltaDec = (-aberrationConstant) * (
            cosSunLongitude * cosObliquity * (tan(meanObliquity) * cosDec - sinRa * sinDec)
                + cosRa * sinDec * sinSunLongitude
            ) + (aberrationConstant * eccentricity) * (
            cosPerihelion * cosObliquity * (tan(meanObliquity) * cosDec - sinRa * sinDec)
                + cosRa * sinDec * sinPerihelion
            )
        return Pair(deltaRa, deltaDec)
    }
}
