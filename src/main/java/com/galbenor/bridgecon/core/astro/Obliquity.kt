package com.galbenor.bridgecon.core.astro

/**
 * Mean and true obliquity of the ecliptic.
 */
object Obliquity {

    /**
     * Mean obliquity of the ecliptic ε₀ in radians.
     *
     * ε₀ = 23°26′21.448″ − 46.8150″·T − 0.00059″·T² + 0.001813″·T³
     */
    fun meanObliquity(jde: Double): Double {
        val t = JulianDate.centuriesSinceJ2000(jde)
        // 84381.448″ is 23°26′21.448″. At T = 0 this gives 23.439291°, about 0.409093 rad.
        val arcsec = 84381.448 - 46.8150 * t - 0.00059 * t * t + 0.001813 * t * t * t
        return AngleMath.degToRad(arcsec / 3600.0)
    }

    /** True obliquity of the ecliptic ε = ε₀ + Δε (radians). */
    fun trueObliquity(jde: Double): Double =
        meanObliquity(jde) + Nutation.nutationInObliquity(jde)
}
