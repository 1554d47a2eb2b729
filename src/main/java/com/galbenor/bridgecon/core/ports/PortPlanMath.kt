package com.galbenor.bridgecon.core.ports

import com.galbenor.bridgecon.core.ports.PortPlanData.Point

/**
 * Geometry and scale math for the port plan: a square of [span] data units that the view
 * windows into.
 */
object PortPlanMath {
    /** The plan's full square side, in data units. */
    val span = 12288.0

    /** The initial view's width, in data units; a tenth of it is the narrowest view allowed. */
    val defaultAcross = 6144.0

    /**
     * Scale-bar lengths in metres with their labels, shortest first.
     */
    val scaleChoices: List<Pair<Double, String>> = listOf(
        50.0 to "50 m", 100.0 to "100 m",
        185.2 to "1 cable", 370.4 to "2 cables",
        463.0 to "0.25 nm", 926.0 to "0.5 nm",
        1852.0 to "1 nm", 3704.0 to "2 nm",
        9260.0 to "5 nm",
    )

    /** Clamps the view width [a] between a tenth of [defaultAcross] and what fits the plan
     *  for a view of [width]×[height]. */
    fun clampAcross(a: Double, width: Double, height: Double): Double {
        // A portrait view limits across so its vertical extent fits the plan: width 300, height
        // 600 gives 12288 × 0.5 = 6144.
        val fit = span * minOf(1.0, width / maxOf(height, 1.0))
        // The fit bound is applied last, so a very tall view can go below the 614.4 floor.
        return minOf(fit, maxOf(defaultAcross / 10, a))
    }

    /** Keeps a view of width [a] centred at [c] inside the plan. */
    fun clampCenter(c: Point, a: Double, width: Double, height: Double): Point {
        val halfAcross = a / 2
        // The vertical extent follows the aspect ratio: across 6144 in a 400×800 view spans 12288
        // vertically.
        val halfVertical = a * height / maxOf(width, 1.0) / 2
        return Point(
            minOf(maxOf(c.x, halfAcross), span - halfAcross),
            minOf(maxOf(c.y, halfVertical), span - halfVertical),
        )
    }

    /** The centre and across after a pinch by [magnification] around [anchor] (a point in the
     *  view's [width]×[height] coordinates): the content under the fingers stays under them as
     *  the view's scale changes. Both results are clamped to the plan. */
    fun pinched(
        center: Point, across: Double, magnification: Double,
        anchor: Point, width: Double, height: Double,
    ): Pair<Point, Double> {
        // Magnification above 1 narrows the view; zero gives infinity, which clamps to the fit.
        val next = clampAcross(across / magnification, width, height)
        val scale = width / clampAcross(across, width, height)
        val nextScale = width / next
        // Anchor offset from the view centre, in pixels.
        val ax = anchor.x - width / 2
        val ay = anchor.y - height / 2
        // The anchor's data point is center + ax/scale; holding it fixed gives this shift. Width
        // 400, across 800 (scale 0.5), magnification 2 (nextScale 1), anchor 100 px right: centre
        // moves 200 − 100 = 100 units.
        val shifted = Point(
            center.x + ax / scale - ax / nextScale,
            center.y + ay / scale - ay / nextScale,
        )
        return clampCenter(shifted, next, width, height) to next
    }

    /** The magnification a double-tap applies: 2x while the view is wider than a third of the
     *  initial view, otherwise the factor that returns to the initial view. */
    fun doubleTapMagnification(across: Double): Double =
        if (across > defaultAcross / 3) 2.0 else across / defaultAcross

    /** The boarding positions inside the plan, as points.
     *  Positions outside the plan square are skipped. */
    fun pilots(data: PortPlanData, port: Port): List<Point> =
        port.boarding.map { data.point(
            it.latitude, it.longitude,
        ) }.filter {
            // Bounds are inclusive; edge points are kept.
            it.x in 0.0..span && it.y in 0.0..span
        }

    /** The grid step: the finest candidate that gives at most four steps across
     *  [spanMinutes], else 60. */
    fun step(spanMinutes: Double): Double =
        listOf(0.1, 0.2, 0.25, 0.5, 1.0, 2.0, 5.0, 10.0, 15.0, 30.0)
            .firstOrNull { spanMinutes / it <= 4 } ?: 60.0

    /** Whole-multiple tick positions of [step] spanning `[from, to]`, ascending. */
    fun ticks(from: Double, to: Double, step: Double): List<Double> =
        generateSequence(kotlin.math.ceil(from / step) * step) { it + step }
            .takeWhile { it <= to }.toList()

    /** A ruler coordinate [m], in minutes, as degrees and minutes with [positive] or [negative]
     *  appended: one decimal of minutes when [step] is under a minute, whole minutes otherwise. */
    fun minutes(m: Double, step: Double, positive: String, negative: String): String {
        val abs = Math.abs(m)
        // Truncation on the absolute value; the suffix carries the sign. −125.5 gives 2° and 5.5
        // minutes.
        val whole = (abs / 60.0).toInt()
        val fraction = abs - whole * 60.0
        val sign = if (m < 0.0) negative else positive
        return if (step < 1.0) "$whole°${fixed(fraction, 1, 4, true)}\u2032$sign"
        else "$whole°${fixed(roundHalfAway(fraction), 0, 2, true)}\u2032$sign"
    }

    /**
     * Whether the band at [edge] is an inked one: bands [step] wide alternate, and the
     * even-indexed ones are inked.
     */
    fun inkBand(edge: Double, step: Double): Boolean =
        (roundHalfAway(edge / step).toLong() and 1L) == 0L

    /**
     * The scale bar's (length, label) for a view centred at [centerY] at scale [s]: the longest
     * of [scaleChoices] whose length is at most 110, or null when none fits.
     */
    fun scaleBar(data: PortPlanData, centerY: Double, s: Double): Pair<Double, String>? {
        // Metres per pixel at the centre row's latitude.
        val metresPerPixel = data.metresPerUnit(
            data.latitude(centerY),
        ) / s
        // Longest first; 110 is the pixel cap. At 5 m per pixel, 926 m needs 185 px, so "0.25 nm"
        // at 92.6 px is chosen.
        val scale = scaleChoices.asReversed().firstOrNull { (it.first / metresPerPixel) <= 110 }
            ?: return null
        return scale.first / metresPerPixel to scale.second
    }

    /** Forward extent from [left] to [right] degrees eastward, wrapping the band boundary:
     *  0°→10° is 10° going east, and so is 350°→0°. */
    fun span(left: Double, right: Double): Double =
        if (right >= left) right - left else right + 360.0 - left

    /** Brings a longitude [lon] more than 180° east or west back by one full turn. */
    fun wrap(lon: Double): Double = when {
        // Only one turn is removed, so inputs must lie within ±540.
        lon > 180 -> lon - 360
        lon < -180 -> lon + 360
        else -> lon
    }
}
