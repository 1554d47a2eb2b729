/*
 * Computes the Moon's geocentric right ascension, declination and distance for a UT julian day,
 * with nutation in longitude and the true obliquity applied. apparentEquatorial turns the day into
 * JDE and Julian centuries and builds the mean arguments. It sums the rows of the two companion
 * tables, each scaled by eccentricityFactor, and adds the extra terms. It then converts ecliptic
 * longitude and latitude to equatorial coordinates. The class keeps no state: the tables are fixed
 * and each call starts from zero sums, so calls may come in any order.
 */
package com.galbenor.bridgecon.core.astro

/**
 * The Moon from Meeus, Chapter 47 (the ELP-2000/82 terms of Tables 47.A and 47.B): geocentric
 * longitude, latitude and distance, then nutation in longitude and the true obliquity.
 */
class Moon : CelestialBody {
    /**
     * Takes a UT day and moves to JDE at once, so every series below runs in that time scale.
     * Returns radians for RA and Dec, with distanceAU filled in.
     */
    override fun apparentEquatorial(jdUT: Double): EquatorialCoordinates {
        val jde = JulianDate.jde(jdUT)
        val t = JulianDate.centuriesSinceJ2000(jde)
        val t2 = t * t
        val t3 = t2 * t
        // The powers of T are computed once and reused by the five mean arguments below.
        val t4 = t3 * t
        // Mean longitude, elongation, Sun's and Moon's mean anomalies, argument of latitude (°).
        val lPrime = AngleMath.normalizeDegrees(218.3164477 + 481267.88123421 * t - 0.0015786 * t2 + t3 / 538841.0 - t4 / 65194000.0)
        val d = AngleMath.normalizeDegrees(297.8501921 + 445267.1114034 * t - 0.0018819 * t2 + t3 / 545868.0 - t4 / 113065000.0)
        val m = AngleMath.normalizeDegrees(357.5291092 + 35999.0502909 * t - 0.0001536 * t2 + t3 / 24490000.0)
        val mPrime = AngleMath.normalizeDegrees(134.9633964 + 477198.8675055 * t + 0.0087414 * t2 + t3 / 69699.0 - t4 / 14712000.0)
        val f = AngleMath.normalizeDegrees(93.2720950 + 483202.0175233 * t - 0.0036539 * t2 - t3 / 3526000.0 + t4 / 863310000.0)
        // A1, A2 and A3 are used only in the additive terms. They go straight to radians without
        // being normalized, which does no harm because they appear only inside sin.
        val a1 = AngleMath.degToRad(119.75 + 131.849 * t)
        val a2 = AngleMath.degToRad(53.09 + 479264.290 * t)
        val a3 = AngleMath.degToRad(313.45 + 481266.484 * t)
        // Eccentricity of the Earth's orbit: terms in M are scaled by E, in 2M by E².
        val e = 1.0 - 0.002516 * t - 0.0000074 * t2

        // The sums stay in table units until the end: 0.000001° for Σl and Σb, 0.001 km for Σr.
        var sumL = 0.0
        var sumR = 0.0
        // One pass serves both Σl and Σr because each row of Table 47.A gives both coefficients
        // for the same argument, sine for longitude and cosine for distance.
        for (row in longitudeDistance) {
            // The integer multipliers combine the degree angles before a single conversion per
            // row. For example, the row (2, 0, −1, 0) gives the argument 2D − M′.
            val arg = AngleMath.degToRad(row[0] * d + row[1] * m + row[2] * mPrime + row[3] * f)
            // Rows with a zero coefficient still run. The last row adds nothing to Σl and
            // 8752·cos(arg) to Σr.
            val scale = eccentricityFactor(row[1], e)
            sumL += row[4] * scale * sin(arg)
            sumR += row[5] * scale * cos(arg)
        }
        var sumB = 0.0
        for (row in latitude) {
            val arg = AngleMath.degToRad(row[0] * d + row[1] * m + row[2] * mPrime + row[3] * f)
            sumB += row[4] * eccentricityFactor(row[1], e) * sin(arg)
        }
        val lPrimeRad = AngleMath.degToRad(lPrime)
        val fRad = AngleMath.degToRad(f)
        val mPrimeRad = AngleMath.degToRad(mPrime)
        // Additive terms for Venus (A1), Jupiter (A2) and the flattening of the Earth (L′ − F).
        sumL += 3958.0 * sin(a1) + 1962.0 * sin(lPrimeRad - fRad) + 318.0 * sin(a2)
        sumB += -2235.0 * sin(lPrimeRad) + 382.0 * sin(a3) + 175.0 * sin(a1 - fRad) +
            175.0 * sin(a1 + fRad) + 127.0 * sin(lPrimeRad - mPrimeRad) - 115.0 * sin(lPrimeRad + mPrimeRad)

        // Σl is divided by 1,000,000 and added to L′ while both are still in degrees. Nutation
        // comes back in radians, so it is added only after degToRad; adding it earlier would mix
        // units. For example, the leading term 6288774 alone shifts L′ by 6.288774°. Latitude gets
        // no nutation term.
        val lon = AngleMath.degToRad(lPrime + sumL / 1_000_000.0) + Nutation.nutationInLongitude(jde)
        val lat = AngleMath.degToRad(sumB / 1_000_000.0)
        // Σr is in 0.001 km, so dividing by 1000 gives kilometres added to 385000.56 km. The
        // leading term −20905355 alone pulls the distance in by about 20905 km.
        val distanceKm = 385000.56 + sumR / 1000.0
        // distanceAU is declared in the class body rather than the constructor, so it is set here
        // through apply. Being outside the constructor, it takes no part in the data class's
        // equals, hashCode or copy.
        return EclipticToEquatorial.convert(lon, lat, Obliquity.trueObliquity(jde)).apply {
            distanceAU = distanceKm / SextantCorrections.kmPerAU
        }
    }

    /**
     * Scales a row by the power of E that matches its M multiplier. The sign is dropped, so |M| =
     * 1 gives E, 2 gives E², and 0 gives 1. Example: at T = 0.1, E ≈ 0.99974826, so a row with M =
     * −1 is multiplied by that and a row with M = 2 by about 0.99949658.
     */
    private fun eccentricityFactor(mMultiplier: Int, e: Double): Double = when (kotlin.math.abs(mMultiplier)) {
        1 -> e
        2 -> e * e
        else -> 1.0
    }

    /**
     * Rows are read by position. Indices 0–3 are the multipliers of D, M, M′ and F, followed by
     * the coefficients, so a Table 47.A row needs six entries and a Table 47.B row five.
     */
    private companion object {
        /** Table 47.A: D, M, M′, F; Σl coefficient (0.000001°); Σr coefficient (0.001 km). */
        val longitudeDistance: Array<IntArray> = arrayOf(
            intArrayOf(0, 0, 1, 0, 6288774, -20905355),
            intArrayOf(2, 0, -1, 0, 1274027, -3699111),
            intArrayOf(2, 0, 0, 0, 658314, -2955968),
            intArrayOf(0, 0, 2, 0, 213618, -569925),
            intArrayOf(0, 1, 0, 0, -185116, 48888),
            intArrayOf(0, 0, 0, 2, -114332, -3149),
            intArrayOf(2, 0, -2, 0, 58793, 246158),
            intArrayOf(2, -1, -1, 0, 57066, -152138),
            intArrayOf(2, 0, 1, 0, 53322, -170733),
            intArrayOf(2, -1, 0, 0, 45758, -204586),
            intArrayOf(0, 1, -1, 0, -40923, -129620),
            intArrayOf(1, 0, 0, 0, -34720, 108743),
            intArrayOf(0, 1, 1, 0, -30383, 104755),
            intArrayOf(2, 0, 0, -2, 15327, 10321),
            intArrayOf(0, 0, 1, 2, -12528, 0),
            intArrayOf(0, 0, 1, -2, 10980, 79661),
            intArrayOf(4, 0, -1, 0, 10675, -34782),
            intArrayOf(0, 0, 3, 0, 10034, -23210),
            intArrayOf(4, 0, -2, 0, 8548, -21636),
            intArrayOf(2, 1, -1, 0, -7888, 24208),
            intArrayOf(2, 1, 0, 0, -6766, 30824),
            intArrayOf(1, 0, -1, 0, -5163, -8379),
            intArrayOf(1, 1, 0, 0, 4987, -16675),
            intArrayOf(2, -1, 1, 0, 4036, -12831),
            intArrayOf(2, 0, 2, 0, 3994, -10445),
            intArrayOf(4, 0, 0, 0, 3861, -11650),
            intArrayOf(2, 0, -3, 0, 3665, 14403),
            intArrayOf(0, 1, -2, 0, -2689, -7003),
            intArrayOf(2, 0, -1, 2, -2602, 0),
            intArrayOf(2, -1, -2, 0, 2390, 10056),
            intArrayOf(1, 0, 1, 0, -2348, 6322),
            intArrayOf(2, -2, 0, 0, 2236, -9884),
            intArrayOf(0, 1, 2, 0, -2120, 5751),
            intArrayOf(0, 2, 0, 0, -2069, 0),
            intArrayOf(2, -2, -1, 0, 2048, -4950),
            intArrayOf(2, 0, 1, -2, -1773, 4130),
            intArrayOf(2, 0, 0, 2, -1595, 0),
            intArrayOf(4, -1, -1, 0, 1215, -3958),
            intArrayOf(0, 0, 2, 2, -1110, 0),
            intArrayOf(3, 0, -1, 0, -892, 3258),
            intArrayOf(2, 1, 1, 0, -810, 2616),
            intArrayOf(4, -1, -2, 0, 759, -1897),
            intArrayOf(0, 2, -1, 0, -713, -2117),
            intArrayOf(2, 2, -1, 0, -700, 2354),
            intArrayOf(2, 1, -2, 0, 691, 0),
            intArrayOf(2, -1, 0, -2, 596, 0),
            intArrayOf(4, 0, 1, 0, 549, -1423),
            intArrayOf(0, 0, 4, 0, 537, -1117),
            intArrayOf(4, -1, 0, 0, 520, -1571),
            intArrayOf(1, 0, -2, 0, -487, -1739),
            intArrayOf(2, 1, 0, -2, -399, 0),
            intArrayOf(0, 0, 2, -2, -381, -4421),
            intArrayOf(1, 1, 1, 0, 351, 0),
            intArrayOf(3, 0, -2, 0, -340, 0),
            intArrayOf(4, 0, -3, 0, 330, 0),
            intArrayOf(2, -1, 2, 0, 327, 0),
            intArrayOf(0, 2, 1, 0, -323, 1165),
            intArrayOf(1, 1, -1, 0, 299, 0),
            intArrayOf(2, 0, 3, 0, 294, 0),
            intArrayOf(2, 0, -1, -2, 0, 8752),
        )

        /** Table 47.B: D, M, M′, F; Σb coefficient (0.000001°). */
        val latitude: Array<IntArray> = arrayOf(
            intArrayOf(0, 0, 0, 1, 5128122),
            intArrayOf(0, 0, 1, 1, 280602),
            intArrayOf(0, 0, 1, -1, 277693),
            intArrayOf(2, 0, 0, -1, 173237),
            intArrayOf(2, 0, -1, 1, 55413),
            intArrayOf(2, 0, -1, -1, 46271),
            intArrayOf(2, 0, 0, 1, 32573),
            intArrayOf(0, 0, 2, 1, 17198),
            intArrayOf(2, 0, 1, -1, 9266),
            intArrayOf(0, 0, 2, -1, 8822),
            intArrayOf(2, -1, 0, -1, 8216),
            intArrayOf(2, 0, -2, -1, 4324),
            intArrayOf(2, 0, 1, 1, 4200),
            intArrayOf(2, 1, 0, -1, -3359),
            intArrayOf(2, -1, -1, 1, 2463),
            intArrayOf(2, -1, 0, 1, 2211),
            intArrayOf(2, -1, -1, -1, 2065),
            intArrayOf(0, 1, -1, -1, -1870),
            intArrayOf(4, 0, -1, -1, 1828),
            intArrayOf(0, 1, 0, 1, -1794),
            intArrayOf(0, 0, 0, 3, -1749),
            intArrayOf(0, 1, -1, 1, -1565),
            intArrayOf(1, 0, 0, 1, -1491),
            intArrayOf(0, 1, 1, 1, -1475),
            intArrayOf(0, 1, 1, -1, -1410),
            intArrayOf(0, 1, 0, -1, -1344),
            intArrayOf(1, 0, 0, -1, -1335),
            intArrayOf(0, 0, 3, 1, 1107),
            intArrayOf(4, 0, 0, -1, 1021),
            intArrayOf(4, 0, -1, 1, 833),
            intArrayOf(0, 0, 1, -3, 777),
            intArrayOf(4, 0, -2, 1, 671),
            intArrayOf(2, 0, 0, -3, 607),
            intArrayOf(2, 0, 2, -1, 596),
            intArrayOf(2, -1, 1, -1, 491),
            intArrayOf(2, 0, -2, 1, -451),
            intArrayOf(0, 0, 3, -1, 439),
            intArrayOf(2, 0, 2, 1, 422),
            intArrayOf(2, 0, -3, -1, 421),
            intArrayOf(2, 1, -1, 1, -366),
            intArrayOf(2, 1, 0, 1, -351),
            intArrayOf(4, 0, 0, 1, 331),
            intArrayOf(2, -1, 1, 1, 315),
            intArrayOf(2, -2, 0, -1, 302),
            intArrayOf(0, 0, 1, 3, -283),
            intArrayOf(2, 1, 1, -1, -229),
            intArrayOf(1, 1, 0, -1, 223),
            intArrayOf(1, 1, 0, 1, 223),
            intArrayOf(0, 1, -2, -1, -220),
            intArrayOf(2, 1, -1, -1, -220),
            intArrayOf(1, 0, 1, 1, -185),
            intArrayOf(2, -1, -2, -1, 181),
            intArrayOf(0, 1, 2, 1, -177),
            intArrayOf(4, 0, -2, -1, 176),
            intArrayOf(4, -1, -1, -1, 166),
            intArrayOf(1, 0, 1, -1, -164),
            intArrayOf(4, 0, 1, -1, 132),
            intArrayOf(1, 0, -1, -1, -119),
            intArrayOf(4, -1, 0, -1, 115),
            intArrayOf(2, -2, 0, 1, 107),
        )
    }
}
