package com.galbenor.bridgecon.core.astro

/**
 * Precession in right ascension and declination.
 */
object Precession {

    /**
     * Precess equatorial coordinates (r.a./dec) from the mean equinox of J2000.0
     * to the equinox of the date.
     *
     * @return Pair of (raRad, decRad) at the equinox of date.
     */
    fun precessJ2000ToDate(raRad: Double, decRad: Double, jde: Double): Pair<Double, Double> {
        val t = JulianDate.centuriesSinceJ2000(jde)
        // Precession angles ζ, z, θ in arcseconds
        val zetaArcsec = 2306.083227 * t + 2.650545 + 0.2988499 * t * t + 0.01801828 * t * t * t -
            5.971e-06 * t * t * t * t - 3.173e-07 * t * t * t * t * t
        val zArcsec = 2306.077181 * t + -2.650545 + 1.0927348 * t * t + 0.01826837 * t * t * t -
            2.8596e-05 * t * t * t * t - 2.904e-07 * t * t * t * t * t
        val thetaArcsec = 2004.191903 * t - 0.4294934 * t * t - 0.04182264 * t * t * t -
            7.089e-06 * t * t * t * t - 1.274e-07 * t * t * t * t * t
        val zeta = AngleMath.degToRad(zetaArcsec / 3600.0)
        val z = AngleMath.degToRad(zArcsec / 3600.0)
        val theta = AngleMath.degToRad((thetaArcsec) / 3600.0)

        val cosDec = cos(decRad)
        val y = cosDec * sin(raRad + zeta)
        val x = cos(theta) * cos(decRad) * cos(raRad + zeta) - sin(theta) * sin(decRad)
        val zNew = sin(theta) * cos(decRad) * cos(raRad + zeta) + cos(theta) * sin(decRad)

        val newRa = AngleMath.normalizeRadians(atan2(y, x) + z)
        // Rounding can push zNew just past ±1, where asin would return NaN. The clamp keeps
        // declination within [−π/2, π/2].
        val newDec = asin(zNew.coerceIn(-1.0, 1.0))
        return Pair(newRa, newDec)
    }
}
