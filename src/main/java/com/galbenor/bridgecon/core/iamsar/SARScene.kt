package com.galbenor.bridgecon.core.iamsar

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/** A point in scene units: x east (or to starboard), y north (or ahead). */
data class Point(val x: Double, val y: Double) {
    companion object {
        val zero = Point(0.0, 0.0)
    }
}

/**
 * An animated scene: units moving through timed fixes, with marks, arrows, guides and cues.
 * Scene time runs from 0 to [duration]; one unit of it is [secondsPerUnit] seconds of real time,
 * and the whole scene plays in [playSeconds].
 */
class SARScene(
    val style: Style = Style.plan,
    val units: List<Unit>,
    val duration: Double,
    val secondsPerUnit: Double,
    val playSeconds: Double,
) {
    enum class Style { plan, shipFrame, hiLine }
    enum class Body { ship, aircraft, helicopter, person, raft }
    enum class Tint { primary, second, person }
    enum class Measure { shipLength, mile }

    /** Where a unit is at time [t]; [rudder] runs -1 (hard a-port) to 1 (hard a-starboard), [height] 0 to 1. */
    data class Fix(
        val t: Double,
        val p: Point,
        val heading: Double,
        val rudder: Double = 0.0,
        val height: Double = 0.0,
    )

    data class Cue(val t: Double, val text: String)

    /**
     * A unit moving through its fixes. One that [persists] is dropped into the scene at its first
     * fix (a raft, a person leaving an aircraft) and stays from then on; the others are on scene
     * throughout. [range] is a detection range drawn round it.
     */
    data class Unit(
        val body: Body,
        val fixes: List<Fix>,
        val tint: Tint = Tint.primary,
        val showGroup: Boolean = true,
        val persists: Boolean = false,
        val trail: Boolean = true,
        val range: Double? = null,
    ) {
        /** The fix at [t], between the two fixes around it; held at the first and the last. */
        fun fix(t: Double): Fix? {
            if (fixes.isEmpty()) return null
            if (t <= fixes.first().t) return fixes.first()
            if (t >= fixes.last().t) return fixes.last()
            val i = fixes.indexOfLast { it.t <= t }
            val a = fixes[i]
            val b = fixes[i + 1]
            val k = if (b.t > a.t) (t - a.t) / (b.t - a.t) else 0.0
            fun mix(u: Double, v: Double) = u + (v - u) * k
            return Fix(t, Point(mix(a.p.x, b.p.x), mix(a.p.y, b.p.y)), mix(a.heading, b.heading),
                mix(a.rudder, b.rudder), mix(a.height, b.height))
        }

        fun visible(t: Double): Boolean = fixes.isNotEmpty() && (!persists || t >= fixes.first().t)
    }

    data class Mark(val style: Style, val p: Point, val label: String? = null) {
        enum class Style { pickup, datum, light, start, lkp }
    }

    data class Arrow(val style: Style, val from: Point, val to: Point, val label: String? = null) {
        enum class Style { wind, leeway, current, drift }
    }

    data class Ring(val centre: Point, val radius: Double)

    data class Label(val text: String, val p: Point)

    /** Bodies drawn to scale (a ship one unit long) rather than as fixed glyphs. */
    var toScale = false
    /** Whether the player shows the scene's clock. */
    var clock = true
    var windFrom: Double? = null
    var swellFrom: Double? = null
    var measure: Measure? = null
    var cues: List<Cue> = emptyList()
    var guides: List<List<Point>> = emptyList()
    var areas: List<List<Point>> = emptyList()
    var rings: List<Ring> = emptyList()
    var marks: List<Mark> = emptyList()
    var arrows: List<Arrow> = emptyList()
    var labels: List<Label> = emptyList()

    /** The latest cue at or before [t]; null before the first. */
    fun cue(t: Double): String? = cues.lastOrNull { it.t <= t + 1e-9 }?.text

    companion object {
        /** The unit vector toward a bearing in degrees, clockwise from north. */
        fun dir(degrees: Double): Point {
            val r = degrees * PI / 180.0
            return Point(sin(r), cos(r))
        }

        /** [p] moved [d] times along [v]. */
        fun add(p: Point, v: Point, d: Double = 1.0): Point = Point(p.x + v.x * d, p.y + v.y * d)

        /** The bearing from [a] to [b], 0 to 360. */
        fun bearing(a: Point, b: Point): Double = (atan2(b.x - a.x, b.y - a.y) * 180.0 / PI + 360.0) % 360.0

        /** Fixes along [points] at a steady [speed] from time 0: each leg starts and ends on its own heading. */
        fun run(points: List<Point>, speed: Double): List<Fix> {
            if (points.size < 2) return points.map { Fix(0.0, it, 0.0) }
            val fixes = mutableListOf<Fix>()
            var t = 0.0
            for (i in 0 until points.size - 1) {
                val a = points[i]
                val b = points[i + 1]
                val heading = bearing(a, b)
                fixes += Fix(t, a, heading)
                t += hypot(b.x - a.x, b.y - a.y) / speed
                fixes += Fix(t, b, heading)
            }
            return fixes
        }
    }
}
