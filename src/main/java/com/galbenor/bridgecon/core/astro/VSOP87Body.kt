package com.galbenor.bridgecon.core.astro

/** One series term: A · cos(B + C·τ). */
class VSOPTerm(val a: Double, val b: Double, val c: Double)

/** Heliocentric ecliptic longitude and latitude (radians) and radius (AU), of date. */
data class VSOPSpherical(val lon: Double, val lat: Double, val r: Double)

/** Heliocentric rectangular ecliptic coordinates, AU. */
data class VSOPRect(val x: Double, val y: Double, val z: Double)

/** Heliocentric positions of the Earth and the navigational planets from the VSOP87D series. */
internal object VSOP87Body {
    private class Series(body: String) {
        val l = powers(body, 'L')
        val b = powers(body, 'B')
        val r = powers(body, 'R')

        private fun powers(body: String, coordinate: Char) =
            VSOP87.names.filter { it.startsWith("$body.$coordinate") }.map(VSOP87::series)
    }

    private val earth by lazy { Series("earth") }
    private val venus by lazy { Series("venus") }
    private val mars by lazy { Series("mars") }
    private val jupiter by lazy { Series("jupiter") }
    private val saturn by lazy { Series("saturn") }

    fun earth(jde: Double) = evaluate(earth, jde)
    fun venus(jde: Double) = evaluate(venus, jde)
    fun mars(jde: Double) = evaluate(mars, jde)
    fun jupiter(jde: Double) = evaluate(jupiter, jde)
    fun saturn(jde: Double) = evaluate(saturn, jde)

    private fun evaluate(s: Series, jde: Double) = VSOP87Engine.evaluate(s.l, s.b, s.r, jde)
}
