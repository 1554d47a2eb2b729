/*
 * Provides geometry for the buoy drawings: points, axis-aligned rectangles, spans, and outline
 * shapes that each report an axis-aligned bounding rectangle. Rect and Ellipse return their
 * rectangle as is. RoundRect, Poly and Ops gather points and box them with GRect.around, so an
 * empty point set yields GRect.zero.
 */
package com.galbenor.bridgecon.core.buoyage

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/** Plain geometry for the buoy drawings, free of any UI toolkit. */
data class GPoint(val x: Double, val y: Double)

data class GRect(val x: Double, val y: Double, val width: Double, val height: Double) {
    constructor(x: Number, y: Number, width: Number, height: Number) :
        this(x.toDouble(), y.toDouble(), width.toDouble(), height.toDouble())

    val minX: Double get() = x
    val minY: Double get() = y
    val maxX: Double get() = x + width
    val maxY: Double get() = y + height
    val midX: Double get() = x + width / 2
    val midY: Double get() = y + height / 2

    /**
     * Returns the smallest rectangle holding both. A zero-size rectangle still counts as a point,
     * so a union with zero stretches the result out to the origin.
     */
    fun union(other: GRect): GRect {
        val x0 = min(minX, other.minX); val y0 = min(minY, other.minY)
        return GRect(x0, y0, max(maxX, other.maxX) - x0, max(maxY, other.maxY) - y0)
    }

    companion object {
        val zero = GRect(0.0, 0.0, 0.0, 0.0)

        /**
         * Returns zero for empty input instead of calling minOf, which throws on an empty list.
         */
        fun around(points: List<GPoint>): GRect {
            if (points.isEmpty()) return zero
            val x0 = points.minOf { it.x }; val y0 = points.minOf { it.y }
            return GRect(x0, y0, points.maxOf { it.x } - x0, points.maxOf { it.y } - y0)
        }
    }
}

/** A closed range of values. */
data class Span(val lowerBound: Double, val upperBound: Double)

fun span(lower: Double, upper: Double): Span = Span(lower, upper)

/** An outline to fill, clip or stroke. */
sealed class Outline {
    abstract val bounds: GRect

    data class Rect(val rect: GRect) : Outline() {
        override val bounds: GRect get() = rect
    }

    /** A rounded rectangle, turned by [degrees] about [pivot] when one is given. */
    data class RoundRect(
        val rect: GRect,
        val radius: Double,
        val degrees: Double = 0.0,
        val pivot: GPoint? = null,
    ) : Outline() {
        /**
         * Without a pivot, degrees is ignored and rect is returned unchanged. With a pivot, the
         * four corners are turned about it and then boxed. The radius is left out because rounded
         * corners lie inside the square ones. Example: rect (0, 0, 10, 2) turned 90° about (0, 0)
         * sends its corners to (0,0), (0,10), (−2,10) and (−2,0), giving bounds (−2, 0, 2, 10).
         */
        override val bounds: GRect
            get() {
                val p = pivot ?: return rect
                val a = degrees * PI / 180
                val corners = listOf(
                    GPoint(rect.minX, rect.minY), GPoint(rect.maxX, rect.minY),
                    GPoint(rect.maxX, rect.maxY), GPoint(rect.minX, rect.maxY),
                ).map {
                    val dx = it.x - p.x; val dy = it.y - p.y
                    GPoint(p.x + dx * cos(a) - dy * sin(a), p.y + dx * sin(a) + dy * cos(a))
                }
                return GRect.around(corners)
            }
    }

    data class Ellipse(val rect: GRect) : Outline() {
        override val bounds: GRect get() = rect
    }

    data class Poly(val points: List<GPoint>, val closed: Boolean = true) : Outline() {
        override val bounds: GRect get() = GRect.around(points)
    }

    /** A path of moves, lines and quadratic curves. */
    data class Ops(val ops: List<Op>) : Outline() {
        sealed class Op {
            data class Move(val to: GPoint) : Op()
            data class Line(val to: GPoint) : Op()
            data class Quad(val to: GPoint, val control: GPoint) : Op()
            data object Close : Op()
        }

        // A quadratic curve stays inside the hull of its ends and control point.
        override val bounds: GRect
            get() = GRect.around(ops.flatMap {
                when (it) {
                    is Op.Move -> listOf(it.to)
                    is Op.Line -> listOf(it.to)
                    is Op.Quad -> listOf(it.to, it.control)
                    Op.Close -> emptyList()
                }
            })
    }
}
