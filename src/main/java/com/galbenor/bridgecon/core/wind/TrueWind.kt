package com.galbenor.bridgecon.core.wind

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/** Bearing in tenths of a degree, zero padded: "003.0", "135.5". */
fun bearingTenths(degrees: Double): String =
    // Whole-tenth rounding first so "359.95" carries to "000.0" instead of "359.9".
    fixed(roundHalfAway(TrueWind.normalized(degrees) * 10.0) % 3600.0 / 10.0, 1, 5, zeroPad = true)

/**
 * True wind from the apparent wind and the ship's motion. Vectors are velocities, east and north
 * in knots: the air's motion past the ship, where it blows to, plus the ship's own motion over the
 * ground gives the true wind's motion; it is named by where it blows from.
 */
object TrueWind {

    data class Vector(val east: Double, val north: Double) {
        operator fun plus(o: Vector) = Vector(east + o.east, north + o.north)
        val length: Double get() = hypot(east, north)
    }

    /** Apparent wind from the bow (degrees, clockwise) and its speed in knots; heading, COG (or the heading) and SOG. */
    data class Input(
        val apparentRelative: Double,
        val apparentSpeed: Double,
        val heading: Double,
        val course: Double?,
        val speed: Double,
    )

    /** True wind: from [direction] (true) at [speed] knots, [relative] from the bow, Beaufort [force]. */
    data class Result(val direction: Double, val speed: Double, val relative: Double, val force: Int) {
        val isCalm: Boolean get() = force == 0
    }

    /** Lower limits in whole knots of Beaufort forces 1 to 12 (WMO). */
    val beaufortLimits = intArrayOf(1, 4, 7, 11, 17, 22, 28, 34, 41, 48, 56, 64)

    fun normalized(degrees: Double): Double {
        val d = degrees % 360.0
        // A tiny negative angle plus 360 can round to 360 itself, which is 0.
        val r = if (d < 0) d + 360.0 else d
        return if (r >= 360.0) r - 360.0 else r
    }

    /** A velocity of [knots] towards [to] degrees true. */
    private fun towards(to: Double, knots: Double): Vector {
        val r = Math.toRadians(to)
        return Vector(knots * sin(r), knots * cos(r))
    }

    /** The apparent wind's motion: it comes from heading + relative, so it blows the opposite way. */
    fun apparentVector(input: Input): Vector =
        towards(input.heading + input.apparentRelative + 180.0, input.apparentSpeed)

    fun shipVector(input: Input): Vector = towards(input.course ?: input.heading, input.speed)

    /** Beaufort force for a speed in knots, taken to the whole knot as reported. */
    fun beaufort(knots: Double): Int {
        val k = roundHalfAway(knots)
        return beaufortLimits.count { k >= it }
    }

    fun solve(input: Input): Result {
        val v = apparentVector(input) + shipVector(input)
        val speed = v.length
        // A wind blowing towards the east comes from the west: the direction is the reverse.
        val from = if (speed < 1e-9) 0.0 else normalized(Math.toDegrees(atan2(-v.east, -v.north)))
        return Result(from, speed, normalized(from - input.heading), beaufort(speed))
    }

    /** Where a relative bearing lies: ahead, on the bow, beam or quarter, astern. */
    fun sideName(relative: Double, tr: (String, List<Any>) -> String = English): String {
        val r = normalized(relative)
        val off = if (r <= 180.0) r else 360.0 - r
        val side = if (r <= 180.0) tr("starboard", emptyList()) else tr("port", emptyList())
        return when {
            off < 5.0 -> tr("ahead", emptyList())
            off > 175.0 -> tr("astern", emptyList())
            off < 67.5 -> tr("on the %@ bow", listOf(side))
            off <= 112.5 -> tr("on the %@ beam", listOf(side))
            else -> tr("on the %@ quarter", listOf(side))
        }
    }
}
