package com.galbenor.bridgecon.core.astro

/**
 * VSOP87 series evaluation (Meeus, Ch. 32). Each coordinate (L, B, R) is a sum of terms
 * `A * cos(B + C * τ)`, organized by powers of `τ = (JDE − 2451545.0) / 365250`
 * (Julian millennia since J2000).
 *
 * The series data itself is loaded from the bundled `vsop87d.txt` resource; this class
 * only evaluates it.
 */
internal object VSOP87Engine {
    /**
     * Evaluates a body's (L, B, R) series at the given time. [l], [b], and [r] are the
     * L/B/R components — each a list indexed by power of τ, where each element is that
     * power's array of terms (so `L[0]` is the constant-order list, `L[1]` the τ-linear
     * list, and so on).
     */
    fun evaluate(
        l: List<Array<VSOPTerm>>,
        b: List<Array<VSOPTerm>>,
        r: List<Array<VSOPTerm>>,
        jde: Double
    ): VSOPSpherical {
        val tau = (jde - JulianDate.j2000) / 365250.0
        val lValue = sumSeries(l, tau)
        val bValue = sumSeries(b, tau)
        val rValue = sumSeries(r, tau)

        val longitude = lValue % (2 * Math.PI)
        val normalizedLongitude = if (longitude < 0.0) longitude + 2 * Math.PI else longitude

        return VSOPSpherical(normalizedLongitude, bValue, rValue)
    }

    private fun sumSeries(
        series: List<Array<VSOPTerm>>,
        tau: Double
    ): Double {
        var tauPower = 1.0
        var total = 0.0
        for (seriesTerms in series) {
            var sum = 0.0
            for (term in seriesTerms) {
                sum += term.a * cos(term.b + term.c * tau)
            }
            total += sum * tauPower
            tauPower *= tau
        }
        return total
    }
}
