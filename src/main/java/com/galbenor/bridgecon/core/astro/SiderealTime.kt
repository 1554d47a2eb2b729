package com.galbenor.bridgecon.core.astro

/**
 * Greenwich Sidereal Time (GMST/GAST): the bridge between clock time and the sky's own
 * frame of reference. Meeus, Ch. 12.
 *
 * GAST differs from GMST by the equation of the equinoxes, which is nutation in
 * longitude times the cosine of the true obliquity.
 */
internal object SiderealTime {
    /**
     * Mean Greenwich Sidereal Time at Julian date [jdUT] (Meeus Eq. 12.4). Returns radians.
     *
     * UT1−UTC offsets are not applied.
     */
    fun gmst(jdUT: Double): Double {
        val t = JulianDate.centuriesSinceJ2000(jdUT)
        var deg = 280.46061837 + 360.98564736629 * (jdUT - JulianDate.j2000) +
            0.000387933 * t * t -
            (t * t * t) / 38710000.0
        deg = AngleMath.normalizeDegrees(deg)
        return AngleMath.degToRad(deg)
    }

    /** Greenwich Apparent Sidereal Time. Returns radians. */
    fun gast(jdUT: Double): Double {
        val jde = JulianDate.jde(jdUT)
        val dPsi = Nutation.nutationInLongitude(jde)
        val eps = Obliquity.trueObliquity(jde)
        return gmst(jdUT) + dPsi * cos(eps)
    }

    /**
     * Local Apparent Sidereal Time at longitude [longitudeEastRad] (East positive).
     * LAST = GAST + longitude.
     */
    fun last(jdUT: Double, longitudeEastRad: Double): Double =
        AngleMath.normalizeRadians(gast(jdUT) + longitudeEastRad)
}
