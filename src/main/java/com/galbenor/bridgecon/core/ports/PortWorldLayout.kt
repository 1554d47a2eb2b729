package com.galbenor.bridgecon.core.ports

import com.galbenor.bridgecon.core.ports.PortPlanData.Point
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Pure mappers from the world map data into view geometry: marker order,
 * projection, tile clustering and pinch/pan/flight transforms.
 */
object PortWorldLayout {
    fun marks(ports: List<Port>): List<Mark> =
        PortList.mapOrder(ports).map { Mark(it, WorldLand.x(it.longitude), WorldLand.y(it.latitude)) }

    const val MAX_SCALE = 864_000.0

    /** Cluster tile size in view points. */
    const val CELL = 46.0

    /**
     * The scale is never below the view width or 1, and never above MAX_SCALE.
     */
    fun clampScale(s: Double, width: Double): Double = min(max(s, max(width, 1.0)), MAX_SCALE)

    /** Keeps the view vertically inside the map; x is left free. */
    fun clampCenter(c: Point, s: Double, height: Double): Point {
        val v = height / 2 / s
        // Once half the view height spans at least half the map, y is pinned to the middle.
        // Otherwise y stays within [v, 1 - v], so no space shows beyond either map edge.
        return Point(c.x, if (v >= 0.5) 0.5 else min(max(c.y, v), 1 - v))
    }

    /**
     * One uniform transform: magnify -> pan -> clamp. Magnification applies only
     * when both [magnification] and [anchor] are given. A zero scale is treated
     * as twice the view width.
     */
    fun view(
        center: Point,
        scale: Double,
        width: Double,
        height: Double,
        magnification: Double?,
        anchor: Point?,
        dragX: Double,
        dragY: Double,
    ): Pair<Point, Double> {
        var nextScale = clampScale(if (scale == 0.0) width * 2 else scale, width)
        var c = center
        if (magnification != null && anchor != null) {
            val ns = clampScale(nextScale * magnification, width)
            val ax = anchor.x - width / 2
            val ay = anchor.y - height / 2
            // Keeps the world point under the anchor fixed: with the anchor 100 points right of
            // centre, zooming from 400 to 800 moves the centre by 100/400 - 100/800 = 0.125 toward
            // it.
            c = Point(c.x + ax / nextScale - ax / ns, c.y + ay / nextScale - ay / ns)
            nextScale = ns
        }
        c = Point(c.x - dragX / nextScale, c.y - dragY / nextScale)
        return clampCenter(c, nextScale, height) to nextScale
    }

    /** Step [i] of [steps] of an ease-out flight; scale is interpolated geometrically. */
    fun flight(c0: Point, s0: Double, target: Point, s1: Double, i: Int, steps: Int): Pair<Point, Double> {
        // Ease-out cubic: half the steps gives k = 0.875. Needs steps > 0 and s0 > 0.
        val k = 1 - (1 - i.toDouble() / steps).pow(3)
        return Point(c0.x + (target.x - c0.x) * k, c0.y + (target.y - c0.y) * k) to s0 * (s1 / s0).pow(k)
    }

    /** Scans each mark and its two horizontally wrapped copies, then clusters them by tile. */
    fun layout(marks: List<Mark>, c: Point, s: Double, width: Double, height: Double): List<Placed> {
        val hw = width / 2
        val hv = hw / s
        val hh = height / 2
        val hhv = hh / s
        val margin = 20.0 / s
        data class Bin(val p: Point, val port: Port, var c: Int, var sx: Double, var sy: Double)
        val bins = mutableListOf<Bin>()
        val index = HashMap<Long, Int>()
        for (m in marks) {
            if (abs(m.y - c.y) > hhv + margin) continue
            /**
             * Copies one world width to each side, so marks near the x seam also show past it.
             */
            for (k in -1..1) {
                val vx = m.x + k
                if (abs(vx - c.x) > hv + margin) continue
                val p = Point((vx - c.x) * s + hw, (m.y - c.y) * s + hh)
                // Tile column and row packed into one key.
                val key = floor(p.x / CELL).toLong() * 10_000L + floor(p.y / CELL).toLong()
                // A bin keeps the screen point and port of its first mark. The sums feed the world
                // centroid.
                val i = index[key]
                if (i != null) {
                    bins[i].c += 1
                    bins[i].sx += vx
                    bins[i].sy += m.y
                } else {
                    index[key] = bins.size
                    bins += Bin(p, m.port, 1, vx, m.y)
                }
            }
        }
        // Largest bins first; a bin overlapping an earlier survivor is merged into it.
        val survivors = mutableListOf<Bin>()
        val byCount = bins.indices.sortedByDescending { bins[it].c }
        for (id in byCount) {
            val b = bins[id]
            val hit = survivors.firstOrNull {
                // Overlap means the centres are closer than both radii plus a 3-point gap. The
                // merged bin keeps the survivor's point and port.
                hypot(b.p.x - it.p.x, b.p.y - it.p.y) < size(b.c) + size(it.c) + 3.0
            }
            if (hit != null) {
                hit.c += b.c
                hit.sx += b.sx
                hit.sy += b.sy
            } else {
                survivors += b
            }
        }
        // c is at least 1 here, so the division is defined.
        return survivors.map { b -> Placed(b.p, b.port, b.c, Point(b.sx / b.c, b.sy / b.c)) }
    }

    fun size(count: Int) = if (count > 1) radius(count) else 5.0
    /**
     * The radius is 12.4 for 2 marks and reaches the 21 cap at 24.
     */
    fun radius(count: Int) = min(21.0, 10.0 + log2(count.toDouble()) * 2.4)

    /** Nearest placed marker within 28 points. */
    fun hit(placed: List<Placed>, at: Point): Placed? =
        placed.minByOrNull { hypot(it.point.x - at.x, it.point.y - at.y) }
            ?.takeIf { hypot(it.point.x - at.x, it.point.y - at.y) <= 28.0 }

    /** Longitudes of grid lines between the map x bounds, in ascending order. */
    fun meridians(minX: Double, maxX: Double, step: Double): List<Double> {
        val right = maxX * 360 - 180
        var value = ceil((minX * 360 - 180) / step) * step
        val result = mutableListOf<Double>()
        while (value <= right) { result += value; value += step }
        return result
    }

    fun parallels(minY: Double, maxY: Double, step: Double): List<Double> {
        // y grows southward, so minY gives the north bound.
        val north = WorldLand.latitude(max(minY, 0.0))
        val south = WorldLand.latitude(min(maxY, 1.0))
        var lowest = ceil(max(south, -85.0) / step) * step
        val result = mutableListOf<Double>()
        while (lowest <= min(north, 85.0)) { result += lowest; lowest += step }
        return result
    }

    /** Formats an angle as degrees and minutes with the hemisphere suffix. */
    fun angle(v0: Double, positive: String, negative: String, wrap: Boolean): String {
        // Maps into [-180, 180): 190 becomes -170.
        val value = if (wrap) ((v0 + 540) % 360) - 180 else v0
        val absolute = abs(value)
        // The epsilon stops 29.9999999999 from truncating to 29.
        var degrees = (absolute + 1e-9).toInt()
        var minutes = roundHalfAway((absolute - degrees) * 60.0).toInt()
        // Minutes that round to 60 carry into the degrees, so 59.6 minutes becomes the next
        // degree.
        if (minutes == 60) { degrees += 1; minutes = 0 }
        val side = when {
            value == 0.0 || wrap && abs(absolute - 180) < 1e-9 -> ""
            value > 0 -> positive
            else -> negative
        }
        return if (minutes == 0) "$degrees\u00b0$side" else "$degrees\u00b0${int(minutes.toLong(), 2)}\u2032$side"
    }

    fun graticuleStep(pointsPerDegree: Double): Double = when {
        pointsPerDegree < 2.5 -> 30.0
        pointsPerDegree < 8 -> 10.0
        pointsPerDegree < 30 -> 5.0
        pointsPerDegree < 120 -> 1.0
        pointsPerDegree < 500 -> 0.25
        else -> 1 / 12.0
    }

    class Mark(val port: Port, val x: Double, val y: Double)
    class Placed(val point: Point, val port: Port, val count: Int, val world: Point)
}
