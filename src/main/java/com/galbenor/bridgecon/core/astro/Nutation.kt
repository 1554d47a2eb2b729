/*
 * Computes nutation in longitude and in obliquity as sums of periodic terms. nutation builds five
 * mean arguments in degrees for the Julian centuries of a JDE. For each row it adds a sine term to
 * Δψ and a cosine term to Δε, then converts both sums to radians. nutationInLongitude and
 * nutationInObliquity each return one half of that pair. The object holds only the fixed table, so
 * the result depends on jde alone.
 */
package com.galbenor.bridgecon.core.astro

/**
 * Nutation in longitude (Δψ) and obliquity (Δε), IAU 1980 theory: the 63 periodic terms of
 * Meeus, Table 22.A. Results in radians.
 */
object Nutation {

    /** (Δψ, Δε) in radians. */
    fun nutation(jde: Double): Pair<Double, Double> {
        // T counts Julian centuries from J2000 in the time scale of the JDE passed in. Moon passes
        // a JDE derived from its UT input.
        val t = JulianDate.centuriesSinceJ2000(jde)
        // Fundamental arguments in degrees (Meeus 22): Moon's elongation, Sun's and Moon's mean
        // anomalies, Moon's argument of latitude, longitude of the Moon's ascending node.
        val d = 297.85036 + 445267.111480 * t - 0.0019142 * t * t + t * t * t / 189474.0
        val m = 357.52772 + 35999.050340 * t - 0.0001603 * t * t - t * t * t / 300000.0
        val mPrime = 134.96298 + 477198.867398 * t + 0.0086972 * t * t + t * t * t / 56250.0
        val f = 93.27191 + 483202.017538 * t - 0.0036825 * t * t + t * t * t / 327270.0
        val omega = 125.04452 - 1934.136261 * t + 0.0020708 * t * t + t * t * t / 450000.0
        // Both sums build up in 0.0001″ and are converted once at the end. The divisor 36,000,000
        // is 3600″ per degree times 10,000.
        var dPsi = 0.0
        var dEps = 0.0
        // Each row adds (S + S′·T)·sin(arg) to Δψ and (C + C′·T)·cos(arg) to Δε. Rows with zero
        // cosine coefficients leave Δε untouched. Example: the first row has arg = Ω, so at T = 0
        // it adds −171996·sin Ω to Δψ, which is at most 17.1996″ in size.
        for (row in terms) {
            // Row entries 0 to 4 multiply d, m, mPrime, f and omega in that order, matching the
            // column order of terms.
            val arg = AngleMath.degToRad(row[0] * d + row[1] * m + row[2] * mPrime + row[3] * f + row[4] * omega)
            dPsi += (row[5] + row[6] * t) * sin(arg)
            dEps += (row[7] + row[8] * t) * cos(arg)
        }
        // The coefficients are in units of 0.0001″.
        return Pair(AngleMath.degToRad(dPsi / 36_000_000.0), AngleMath.degToRad(dEps / 36_000_000.0))
    }

    /**
     * Each of these two functions runs the whole series again and discards half of it. A caller
     * that needs both values should call nutation once and read the pair.
     */
    fun nutationInLongitude(jde: Double): Double = nutation(jde).first

    fun nutationInObliquity(jde: Double): Double = nutation(jde).second

    /** D, M, M′, F, Ω multipliers; Δψ sine coefficient and its T rate; Δε cosine coefficient and its T rate. */
    private val terms: Array<DoubleArray> = arrayOf(
        doubleArrayOf(0.0, 0.0, 0.0, 0.0, 1.0, -171996.0, -174.2, 92025.0, 8.9),
        doubleArrayOf(-2.0, 0.0, 0.0, 2.0, 2.0, -13187.0, -1.6, 5736.0, -3.1),
        doubleArrayOf(0.0, 0.0, 0.0, 2.0, 2.0, -2274.0, -0.2, 977.0, -0.5),
        doubleArrayOf(0.0, 0.0, 0.0, 0.0, 2.0, 2062.0, 0.2, -895.0, 0.5),
        doubleArrayOf(0.0, 1.0, 0.0, 0.0, 0.0, 1426.0, -3.4, 54.0, -0.1),
        doubleArrayOf(0.0, 0.0, 1.0, 0.0, 0.0, 712.0, 0.1, -7.0, 0.0),
        doubleArrayOf(-2.0, 1.0, 0.0, 2.0, 2.0, -517.0, 1.2, 224.0, -0.6),
        doubleArrayOf(0.0, 0.0, 0.0, 2.0, 1.0, -386.0, -0.4, 200.0, 0.0),
        doubleArrayOf(0.0, 0.0, 1.0, 2.0, 2.0, -301.0, 0.0, 129.0, -0.1),
        doubleArrayOf(-2.0, -1.0, 0.0, 2.0, 2.0, 217.0, -0.5, -95.0, 0.3),
        doubleArrayOf(-2.0, 0.0, 1.0, 0.0, 0.0, -158.0, 0.0, 0.0, 0.0),
        doubleArrayOf(-2.0, 0.0, 0.0, 2.0, 1.0, 129.0, 0.1, -70.0, 0.0),
        doubleArrayOf(0.0, 0.0, -1.0, 2.0, 2.0, 123.0, 0.0, -53.0, 0.0),
        doubleArrayOf(2.0, 0.0, 0.0, 0.0, 0.0, 63.0, 0.0, 0.0, 0.0),
        doubleArrayOf(0.0, 0.0, 1.0, 0.0, 1.0, 63.0, 0.1, -33.0, 0.0),
        doubleArrayOf(2.0, 0.0, -1.0, 2.0, 2.0, -59.0, 0.0, 26.0, 0.0),
        doubleArrayOf(0.0, 0.0, -1.0, 0.0, 1.0, -58.0, -0.1, 32.0, 0.0),
        doubleArrayOf(0.0, 0.0, 1.0, 2.0, 1.0, -51.0, 0.0, 27.0, 0.0),
        doubleArrayOf(-2.0, 0.0, 2.0, 0.0, 0.0, 48.0, 0.0, 0.0, 0.0),
        doubleArrayOf(0.0, 0.0, -2.0, 2.0, 1.0, 46.0, 0.0, -24.0, 0.0),
        doubleArrayOf(2.0, 0.0, 0.0, 2.0, 2.0, -38.0, 0.0, 16.0, 0.0),
        doubleArrayOf(0.0, 0.0, 2.0, 2.0, 2.0, -31.0, 0.0, 13.0, 0.0),
        doubleArrayOf(0.0, 0.0, 2.0, 0.0, 0.0, 29.0, 0.0, 0.0, 0.0),
        doubleArrayOf(-2.0, 0.0, 1.0, 2.0, 2.0, 29.0, 0.0, -12.0, 0.0),
        doubleArrayOf(0.0, 0.0, 0.0, 2.0, 0.0, 26.0, 0.0, 0.0, 0.0),
        doubleArrayOf(-2.0, 0.0, 0.0, 2.0, 0.0, -22.0, 0.0, 0.0, 0.0),
        doubleArrayOf(0.0, 0.0, -1.0, 2.0, 1.0, 21.0, 0.0, -10.0, 0.0),
        doubleArrayOf(0.0, 2.0, 0.0, 0.0, 0.0, 17.0, -0.1, 0.0, 0.0),
        doubleArrayOf(2.0, 0.0, -1.0, 0.0, 1.0, 16.0, 0.0, -8.0, 0.0),
        doubleArrayOf(-2.0, 2.0, 0.0, 2.0, 2.0, -16.0, 0.1, 7.0, 0.0),
        doubleArrayOf(0.0, 1.0, 0.0, 0.0, 1.0, -15.0, 0.0, 9.0, 0.0),
        doubleArrayOf(-2.0, 0.0, 1.0, 0.0, 1.0, -13.0, 0.0, 7.0, 0.0),
        doubleArrayOf(0.0, -1.0, 0.0, 0.0, 1.0, -12.0, 0.0, 6.0, 0.0),
        doubleArrayOf(0.0, 0.0, 2.0, -2.0, 0.0, 11.0, 0.0, 0.0, 0.0),
        doubleArrayOf(2.0, 0.0, -1.0, 2.0, 1.0, -10.0, 0.0, 5.0, 0.0),
        doubleArrayOf(2.0, 0.0, 1.0, 2.0, 2.0, -8.0, 0.0, 3.0, 0.0),
        doubleArrayOf(0.0, 1.0, 0.0, 2.0, 2.0, 7.0, 0.0, -3.0, 0.0),
        doubleArrayOf(-2.0, 1.0, 1.0, 0.0, 0.0, -7.0, 0.0, 0.0, 0.0),
        doubleArrayOf(0.0, -1.0, 0.0, 2.0, 2.0, -7.0, 0.0, 3.0, 0.0),
        doubleArrayOf(2.0, 0.0, 0.0, 2.0, 1.0, -7.0, 0.0, 3.0, 0.0),
        doubleArrayOf(2.0, 0.0, 1.0, 0.0, 0.0, 6.0, 0.0, 0.0, 0.0),
        doubleArrayOf(-2.0, 0.0, 2.0, 2.0, 2.0, 6.0, 0.0, -3.0, 0.0),
        doubleArrayOf(-2.0, 0.0, 1.0, 2.0, 1.0, 6.0, 0.0, -3.0, 0.0),
        doubleArrayOf(2.0, 0.0, -2.0, 0.0, 1.0, -6.0, 0.0, 3.0, 0.0),
        doubleArrayOf(2.0, 0.0, 0.0, 0.0, 1.0, -6.0, 0.0, 3.0, 0.0),
        doubleArrayOf(0.0, -1.0, 1.0, 0.0, 0.0, 5.0, 0.0, 0.0, 0.0),
        doubleArrayOf(-2.0, -1.0, 0.0, 2.0, 1.0, -5.0, 0.0, 3.0, 0.0),
        doubleArrayOf(-2.0, 0.0, 0.0, 0.0, 1.0, -5.0, 0.0, 3.0, 0.0),
        doubleArrayOf(0.0, 0.0, 2.0, 2.0, 1.0, -5.0, 0.0, 3.0, 0.0),
        doubleArrayOf(-2.0, 0.0, 2.0, 0.0, 1.0, 4.0, 0.0, 0.0, 0.0),
        doubleArrayOf(-2.0, 1.0, 0.0, 2.0, 1.0, 4.0, 0.0, 0.0, 0.0),
        doubleArrayOf(0.0, 0.0, 1.0, -2.0, 0.0, 4.0, 0.0, 0.0, 0.0),
        doubleArrayOf(-1.0, 0.0, 1.0, 0.0, 0.0, -4.0, 0.0, 0.0, 0.0),
        doubleArrayOf(-2.0, 1.0, 0.0, 0.0, 0.0, -4.0, 0.0, 0.0, 0.0),
        doubleArrayOf(1.0, 0.0, 0.0, 0.0, 0.0, -4.0, 0.0, 0.0, 0.0),
        doubleArrayOf(0.0, 0.0, 1.0, 2.0, 0.0, 3.0, 0.0, 0.0, 0.0),
        doubleArrayOf(0.0, 0.0, -2.0, 2.0, 2.0, -3.0, 0.0, 0.0, 0.0),
        doubleArrayOf(-1.0, -1.0, 1.0, 0.0, 0.0, -3.0, 0.0, 0.0, 0.0),
        doubleArrayOf(0.0, 1.0, 1.0, 0.0, 0.0, -3.0, 0.0, 0.0, 0.0),
        doubleArrayOf(0.0, -1.0, 1.0, 2.0, 2.0, -3.0, 0.0, 0.0, 0.0),
        doubleArrayOf(2.0, -1.0, -1.0, 2.0, 2.0, -3.0, 0.0, 0.0, 0.0),
        doubleArrayOf(0.0, 0.0, 3.0, 2.0, 2.0, -3.0, 0.0, 0.0, 0.0),
        doubleArrayOf(2.0, -1.0, 0.0, 2.0, 2.0, -3.0, 0.0, 0.0, 0.0),
    )
}
