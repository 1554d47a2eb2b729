package com.galbenor.bridgecon.core.increments

import com.galbenor.bridgecon.core.astro.roundHalfAway
import kotlin.math.floor

/** One second of the increments page: the Sun/planets and Aries increments as degrees and minutes. */
data class IncrementRow(
    val second: Int,
    val sunPlanetsDeg: Int,
    val sunPlanetsMin: Double,
    val ariesDeg: Int,
    val ariesMin: Double,
)

/** One line of the v/d correction column: the hourly value and its correction for the minute. */
data class CorrectionRow(val vd: Double, val correction: Double)

/**
 * The Nautical Almanac's increments and corrections: GHA gained in m minutes s seconds at the
 * Sun/planets rate (15°/h) and the Aries rate (sidereal, 15°02.46′/h), and the v or d correction
 * for a minute, taken at the middle of the minute as the printed tables are.
 */
object IncrementsCalculator {
    /** GHA Aries per hour in degrees: 360.98564736629° a day. */
    private const val ariesDegPerHour = 360.98564736629 / 24.0

    class DM(val deg: Int, val arcminInDeg: Double)

    fun sunPlanetsArcmin(minute: Int, second: Int): Double = (minute * 60 + second) / 3600.0 * 15.0 * 60.0

    fun ariesArcmin(minute: Int, second: Int): Double = (minute * 60 + second) / 3600.0 * ariesDegPerHour * 60.0

    fun vdCorrectionArcmin(v: Double, minute: Int): Double = v * (minute + 0.5) / 60.0

    fun roundToTenth(x: Double): Double = roundHalfAway(x * 10.0) / 10.0

    /** Rounds to 0.1′ first, so 59.96′ carries into the next degree. */
    fun formatDM(arcmin: Double): DM {
        val tenths = roundHalfAway(arcmin * 10.0)
        val deg = floor(tenths / 600.0)
        return DM(deg.toInt(), (tenths - deg * 600.0) / 10.0)
    }
}
