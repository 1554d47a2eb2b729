package com.galbenor.bridgecon.core.iamsar

import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/** The player's arithmetic: progress, the clock, the rudder readout and the drawing frame. */
object SARPlayerMath {
    /**
     * Progress 0–1: the [anchor] plus the real seconds [elapsed] since it was set, over the scene's
     * [playSeconds]; stopped at the end. Paused, it stays at the anchor.
     */
    fun progress(anchor: Double, elapsed: Double, playing: Boolean, playSeconds: Double): Double =
        if (!playing) anchor else min(1.0, anchor + max(0.0, elapsed) / max(playSeconds, 1e-9))

    /** The scene time as real time: "m:ss" under an hour, "h:mm" from an hour on. */
    fun clock(t: Double, secondsPerUnit: Double): String {
        val seconds = roundedInt(max(0.0, t) * secondsPerUnit)
        return if (seconds < 3600) clock(seconds / 60, seconds % 60) else hoursText(seconds / 3600.0)
    }

    /** The readout key for a rudder angle, -1 (hard a-port) to 1 (hard a-starboard). */
    fun rudderKey(rudder: Double): String = when {
        rudder > 0.5 -> "Hard a-starboard"
        rudder < -0.5 -> "Hard a-port"
        else -> "Midships"
    }

    /** A rectangle in scene units. */
    data class Bounds(val minX: Double, val minY: Double, val maxX: Double, val maxY: Double) {
        val width get() = maxX - minX
        val height get() = maxY - minY
        val midX get() = (minX + maxX) / 2
        val midY get() = (minY + maxY) / 2
    }

    /** Scene to view: [scale] view units a scene unit, the [bounds] centred, north (y) up. */
    class Frame(val bounds: Bounds, val scale: Double, val w: Double, val h: Double) {
        fun v(p: Point): Point = Point(w / 2 + (p.x - bounds.midX) * scale, h / 2 - (p.y - bounds.midY) * scale)
    }

    /** Fits everything the scene draws into a [w] × [h] view, with room at the edges for the furniture. */
    fun frame(scene: SARScene, w: Double, h: Double): Frame {
        val pts = buildList {
            scene.units.forEach { u -> u.fixes.forEach { add(it.p) } }
            scene.marks.forEach { add(it.p) }
            scene.arrows.forEach { add(it.from); add(it.to) }
            scene.guides.forEach { addAll(it) }
            scene.areas.forEach { addAll(it) }
            scene.labels.forEach { add(it.p) }
            scene.rings.forEach { r ->
                add(Point(r.centre.x - r.radius, r.centre.y - r.radius))
                add(Point(r.centre.x + r.radius, r.centre.y + r.radius))
            }
            scene.units.forEach { u ->
                val r = u.range ?: return@forEach
                u.fixes.forEach { add(Point(it.p.x - r, it.p.y - r)); add(Point(it.p.x + r, it.p.y + r)) }
            }
        }.ifEmpty { listOf(Point.zero) }
        var b = Bounds(pts.minOf { it.x }, pts.minOf { it.y }, pts.maxOf { it.x }, pts.maxOf { it.y })
        // A single point or a straight line still gets an area round it.
        val least = max(max(b.width, b.height) * 0.25, 1.0)
        if (b.width < least) b = b.copy(minX = b.midX - least / 2, maxX = b.midX + least / 2)
        if (b.height < least) b = b.copy(minY = b.midY - least / 2, maxY = b.midY + least / 2)
        val pad = 34.0
        val scale = min(max(w - 2 * pad, 1.0) / b.width, max(h - 2 * pad, 1.0) / b.height)
        return Frame(b, scale, w, h)
    }

    /** A round grid step, about a sixth of the larger side. */
    fun gridStep(bounds: Bounds): Double = nice(max(bounds.width, bounds.height) / 6.0)

    /** A round length for the scale bar, about 70 view units long. */
    fun scaleStep(scale: Double, measure: SARScene.Measure): Double = nice(70.0 / max(scale, 1e-9))

    fun scaleLabel(d: Double, measure: SARScene.Measure, tr: Tr = English): String = when (measure) {
        SARScene.Measure.mile -> tr("%@ NM", listOf(number(d, 0, 2)))
        SARScene.Measure.shipLength ->
            if (d == 1.0) tr("1 ship length", emptyList()) else tr("%@ ship lengths", listOf(number(d, 0, 2)))
    }

    /** The largest 1, 2 or 5 times a power of ten not above [x]. */
    private fun nice(x: Double): Double {
        if (x <= 0 || !x.isFinite()) return 1.0
        val p = 10.0.pow(floor(log10(x)))
        val m = x / p
        return p * when {
            m >= 5 -> 5.0
            m >= 2 -> 2.0
            else -> 1.0
        }
    }
}
