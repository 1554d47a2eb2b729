/*
 * Builds the outlines of a buoy drawing on a fixed canvas 100 units wide from a hull shape and an
 * optional topmark. The constructor picks the body pieces, lamp point and optional lantern by
 * shape. It then stacks the topmark and a short mast line above the body top, or above the lantern
 * when there is one. Each Piece pairs an outline with the x spans at its top and bottom edges,
 * which stripe() interpolates to cut slanted paint bands. silhouette and fittedBox are recomputed
 * from the built pieces on every read, and wave() gives a filled water polygon for the same
 * canvas.
 */
package com.galbenor.bridgecon.core.buoyage

import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class BuoyGeometry(shape: IALA.Shape, mark: IALA.Topmark?) {

    /**
     * Pieces with top are the flat ellipse lids of the can and the pillar rim; all other pieces
     * use side.
     */
    enum class Face { side, top }

    /** All coordinates in this file are in this canvas. */
    companion object {
        const val axis = 50.0
        const val waterline = 128.0
        /**
         * Runs from y 12 to 148, so body bottoms at waterline + 8 = 136 stay inside it.
         */
        val box = GRect(x = 0.0, y = 12.0, width = 100.0, height = 136.0)

        /**
         * Samples a sine of amplitude 1.6 that completes two periods per 100 units of x, then
         * drops to 400 below the box bottom and back, so the polygon closes as a filled block
         * under the wave. At least 8 steps are used; from x 0 to 100 there are 40 steps, giving 41
         * samples after the starting point.
         */
        fun wave(y: Double, x0: Double, x1: Double, phase: Double): List<GPoint> {
            val pts = mutableListOf<GPoint>()
            val steps = max(8, ((x1-x0)/2.5).toInt())
            pts.add(GPoint(x0, y))
            for (i in 0..steps) {
                val x = x0 + (x1-x0)*i/steps
                pts.add(GPoint(x, y + sin(x/100 * 4*PI + phase)*1.6))
            }
            pts.add(GPoint(x1, box.maxY + 400))
            pts.add(GPoint(x0, box.maxY + 400))
            return pts
        }

        private fun topmark(topmark: IALA.Topmark, baseY: Double): List<Piece> {
            /** Triangle centred on [axis]; [up] puts the apex above [baseY]. */
            fun triangle(h: Double, axis: Double, halfBase: Double, up: Boolean, baseY: Double): Piece {
                val apexY = if (up) baseY - h else baseY + h
                val left = axis - halfBase; val right = axis + halfBase
                val p = Outline.Poly(listOf(GPoint(left, baseY), GPoint(right, baseY), GPoint(axis, apexY)))
                val yRange = span(min(baseY, apexY), max(baseY, apexY))
                // Upward triangles put the 1-unit apex span on top and the base span below, and
                // downward ones swap them, so stripes follow the slope. With h 12 and baseY 100,
                // up gives apex 88 and yRange 88..100.
                return if (up) Piece(p, Face.side, span(axis-0.5, axis+0.5), span(left, right), yRange)
                else Piece(p, Face.side, span(left, right), span(axis-0.5, axis+0.5), yRange)
            }

            fun ball(cx: Double, cy: Double, r: Double): Piece =
                Piece(Outline.Ellipse(GRect(x = cx-r, y = cy-r, width = r*2, height = r*2)),
                    Face.side, span(cx-r, cx+r), span(cx-r, cx+r), span(cy-r, cy+r))

            // Spans are fixed at 9 either side of the axis and 9 beyond the unrotated rect's y
            // extent, not the rect's own 3.8 width, because RoundRect is given the angle and the
            // point (axis, rect centre).
            fun bar(axis: Double, ah: GRect, angle: Double): Piece {
                val cy = ah.midY
                return Piece(Outline.RoundRect(ah, 1.0, angle, GPoint(axis, cy)),
                    Face.side, span(axis-9, axis+9), span(axis-9, axis+9), span(ah.minY-9, ah.maxY+9))
            }

            val axis = Companion.axis
            // All dimensions are fixed constants — never scaled by body height.
            val cone = 12.0      // cone height (px)
            val coneHalf = 10.0  // cone half-base width (px)
            val gap = 3.0
            val ballR = 6.5
            // With ballR 6.5 and gap 3 this is 16, so two stacked balls leave 3 units between
            // them.
            val sphereGap = ballR * 2.0 + gap   // centre-to-centre, radius = ballR
            val ballRing = ballR                  // matches ballR

            return when (topmark) {
                is IALA.Topmark.Cone ->
                    listOf(triangle(cone, axis, coneHalf, up = true, baseY))

                is IALA.Topmark.Cones -> when (topmark.quadrant) {
                    // Every two-cone stack reaches from baseY up to baseY - 27 (two 12-unit cones
                    // plus the 3-unit gap); only the direction of each cone differs. North points
                    // both apexes up, with bases at baseY and baseY - 15.
                    IALA.Quadrant.north -> listOf(triangle(cone, axis, coneHalf, up = true, baseY),
                                                   triangle(cone, axis, coneHalf, up = true, baseY - cone - gap))
                    // South flips both, so each base sits 12 above its apex and the lower apex
                    // touches baseY.
                    IALA.Quadrant.south -> listOf(triangle(cone, axis, coneHalf, up = false, baseY = baseY - cone),
                                                   triangle(cone, axis, coneHalf, up = false, baseY = baseY - cone - gap - cone))
                    // The lower cone points down and the upper points up, so their bases face each
                    // other across the gap.
                    IALA.Quadrant.east  -> listOf(triangle(cone, axis, coneHalf, up = false, baseY = baseY - cone),
                                                   triangle(cone, axis, coneHalf, up = true,  baseY = baseY - cone - gap))
                    // The lower cone points up and the upper points down, so the apexes face each
                    // other at baseY - 12 and baseY - 15.
                    IALA.Quadrant.west  -> listOf(triangle(cone, axis, coneHalf, up = true,  baseY = baseY),
                                                   triangle(cone, axis, coneHalf, up = false, baseY = baseY - cone - gap - cone))
                }

                // The lower ball rests on baseY with its centre at baseY - 6.5; the upper centre
                // is 16 higher, so the pair tops out at baseY - 29.
                IALA.Topmark.Spheres -> listOf(
                    ball(axis, baseY - ballRing, ballRing),
                    ball(axis, baseY - ballRing - sphereGap, ballRing),
                )

                is IALA.Topmark.Sphere ->
                    listOf(ball(axis, baseY - 7.0, 7.0))

                is IALA.Topmark.Cross -> {
                    // The vertical bar rises 16 from baseY. The horizontal bar crosses it 5 below
                    // the top, from baseY - 11 to baseY - 7.2. Both have equal top and bottom
                    // spans, so their stripes run straight down.
                    val hThick = 3.8; val armH = 16.0; val armW = 16.0
                    val vRect = GRect(x = axis-hThick/2, y = baseY-armH, width = hThick, height = armH)
                    val hRect = GRect(x = axis-armW/2, y = baseY-armH+5, width = armW, height = hThick)
                    listOf(Piece(Outline.RoundRect(vRect, 1.0), Face.side, span(axis-hThick/2, axis+hThick/2), span(axis-hThick/2, axis+hThick/2), span(baseY-armH, baseY)),
                           Piece(Outline.RoundRect(hRect, 1.0), Face.side, span(axis-armW/2, axis+armW/2), span(axis-armW/2, axis+armW/2), span(baseY-armH+5, baseY-armH+5+hThick)))
                }

                is IALA.Topmark.Can -> {
                    val w = 14.0; val h = 12.0
                    listOf(Piece(Outline.Rect(GRect(x = axis-w/2, y = baseY-h, width = w, height = h)),
                        Face.side, span(axis-w/2, axis+w/2), span(axis-w/2, axis+w/2), span(baseY-h, baseY)))
                }

                is IALA.Topmark.Saltire -> {
                    val h = 16.0; val w = 3.8
                    val r = GRect(x = axis-w/2, y = baseY-h, width = w, height = h)
                    // Both bars share one upright rect, and only the +45 or -45 angle differs
                    // between them.
                    listOf(bar(axis, r, 45.0), bar(axis, r, -45.0))
                }
            }
        }
    }

    /**
     * top and bottom give the x extent at the upper and lower edges of yRange; in this code only
     * stripe() reads them.
     */
    class Piece(
        val path: Outline,
        val face: Face,
        val top: Span,
        val bottom: Span,
        val yRange: Span,
    ) {
        /**
         * Splits both edge spans into count equal slices and joins slice index on top to the same
         * slice on the bottom, reaching 30 past yRange at each end. Example: top 45..55, bottom
         * 30..70, count 4, index 1 gives x 47.5..50 at the top and 40..50 at the bottom.
         */
        fun stripe(index: Int, count: Int): Outline.Poly {
            fun x(span: Span, i: Int): Double = span.lowerBound + (span.upperBound - span.lowerBound) * i / count
            val y1 = yRange.lowerBound - 30
            val y2 = yRange.upperBound + 30
            return Outline.Poly(listOf(
                GPoint(x(top, index), y1),
                GPoint(x(top, index + 1), y1),
                GPoint(x(bottom, index + 1), y2),
                GPoint(x(bottom, index), y2),
            ))
        }
    }

    val body: List<Piece>
    val topmark: List<Piece>
    /**
     * Non-null only for the pillar; for the other shapes lens is GRect.zero.
     */
    val lantern: GRect?
    val lens: GRect
    /**
     * Null exactly when no topmark was given.
     */
    val mast: Outline.Poly?
    val lampPoint: GPoint

    /**
     * Keeps the full canvas width and bottom, but lifts the top to 6 above the silhouette and
     * never starts lower than y 44. A bare spar with silhouette top 56 gives min(50, 44) = 44, so
     * the box runs from 44 to 148.
     */
    val fittedBox: GRect get() {
        val bounds = silhouette
        val top = min(bounds.minY - 6, 44.0)
        return GRect(x = box.minX, y = top, width = box.width, height = box.maxY - top)
    }

    /** Body span that takes paint: from the top of the body (the can's lid
     *  included) down to the waterline. */
    val paintedSpan: Span

    /**
     * Each shape branch must assign body, lantern, lampPoint, lens and bodyTop, since these vals
     * are read after the when.
     */
    init {
        val rMain = 32.0          // pillar top-rim half-width
        val axis = Companion.axis
        val w = waterline
        val top = box.minY        // 12: top of the canvas box
        val bodyTop: Double

        when (shape) {
            // The side rect runs from y 78 down to 136. The lid ellipse (73 to 83) straddles its
            // top edge, which is why painting and the topmark start 5 above bodyTop for a can.
            IALA.Shape.can -> {
                val r = 23.0
                body = listOf(
                    Piece(Outline.Rect(GRect(x = axis-r, y = top+66, width = r*2, height = w+8-top-66)),
                        Face.side, span(axis-r, axis+r), span(axis-r, axis+r), span(top+66, w+8)),
                    Piece(Outline.Ellipse(GRect(x = axis-r, y = top+61, width = r*2, height = 10)),
                        Face.top, span(axis-r, axis+r), span(axis-r, axis+r), span(top+61, top+71)),
                )
                lantern = null; lampPoint = GPoint(axis, top + 57); lens = GRect.zero
                bodyTop = top + 66
            }
            // Straight sides rise from 136 to 114, then taper to a 7-unit tip near y 62 to 67. The
            // top span of ±3 against the ±24 bottom span makes stripes fan outward.
            IALA.Shape.cone -> {
                val rt = 24.0
                val p = Outline.Ops(listOf(
                    Outline.Ops.Op.Move(GPoint(axis-rt, w+8)),
                    Outline.Ops.Op.Line(GPoint(axis-rt, top+102)),
                    Outline.Ops.Op.Line(GPoint(axis-3.5, top+55)),
                    Outline.Ops.Op.Quad(GPoint(axis+3.5, top+55), GPoint(axis, top+50)),
                    Outline.Ops.Op.Line(GPoint(axis+rt, top+102)),
                    Outline.Ops.Op.Line(GPoint(axis+rt, w+8)),
                    Outline.Ops.Op.Close))
                body = listOf(Piece(p, Face.side, span(axis-3, axis+3), span(axis-rt, axis+rt), span(top+52, w+8)))
                lantern = null; lampPoint = GPoint(axis, top + 46); lens = GRect.zero
                bodyTop = top + 52
            }
            // The ellipse spans y 81 to 135, so its yRange ends at w + 7 rather than w + 8.
            IALA.Shape.sphere -> {
                val r = 27.0
                body = listOf(Piece(Outline.Ellipse(GRect(x = axis-r, y = top+69, width = r*2, height = r*2)),
                    Face.side, span(axis-r, axis+r), span(axis-r, axis+r), span(top+69, w+7)))
                lantern = null; lampPoint = GPoint(axis, top + 63); lens = GRect.zero
                bodyTop = top + 69
            }
            // The lower trapezoid narrows from ±32 at y 116 to ±28 at 136, and the rim ellipse
            // covers 112 to 120. The upper trapezoid tapers from ±15 to ±8 at y 70, just under the
            // 12×12 lantern at 58 to 70.
            IALA.Shape.pillar -> {
                val ls = 28.0; val is_ = 15.0; val fH = 8.0
                val l = Outline.Poly(listOf(GPoint(axis-rMain, top+104), GPoint(axis+rMain, top+104), GPoint(axis+ls, w+8), GPoint(axis-ls, w+8)))
                val r = Outline.Poly(listOf(GPoint(axis-is_, top+104), GPoint(axis+is_, top+104), GPoint(axis+fH, top+58), GPoint(axis-fH, top+58)))
                body = listOf(
                    Piece(l, Face.side, span(axis-rMain, axis+rMain), span(axis-ls, axis+ls), span(top+104, w+8)),
                    Piece(Outline.Ellipse(GRect(x = axis-rMain, y = top+100, width = rMain*2, height = 8)),
                        Face.top, span(axis-rMain, axis+rMain), span(axis-rMain, axis+rMain), span(top+100, top+108)),
                    Piece(r, Face.side, span(axis-fH, axis+fH), span(axis-is_, axis+is_), span(top+58, top+104)),
                )
                lantern = GRect(x = axis-6, y = top+46, width = 12, height = 12); lens = GRect(x = axis-6, y = top+50, width = 12, height = 4)
                lampPoint = GPoint(axis, top + 52)
                bodyTop = top + 58
            }
            // Tapers from ±4.5 at the bottom to ±2.5 at y 56, with the lamp 4 above.
            IALA.Shape.spar -> {
                val tw = 2.5; val bw = 4.5
                val s = Outline.Poly(listOf(GPoint(axis-bw, w+8), GPoint(axis+bw, w+8), GPoint(axis+tw, top+44), GPoint(axis-tw, top+44)))
                body = listOf(Piece(s, Face.side, span(axis-tw, axis+tw), span(axis-bw, axis+bw), span(top+44, w+8)))
                lantern = null; lampPoint = GPoint(axis, top + 40); lens = GRect.zero
                bodyTop = top + 44
            }
        }

        // Only the can starts 5 higher so that its lid takes paint. The span stops at the
        // waterline, above the body bottoms at w + 8.
        paintedSpan = span(if (shape == IALA.Shape.can) bodyTop - 5 else bodyTop, waterline)

        // Topmarks stand on the lantern top when there is one (58 for a pillar); otherwise they
        // stand on the same top as paintedSpan.
        val ty = lantern?.minY ?: (if (shape == IALA.Shape.can) bodyTop - 5 else bodyTop)
        if (mark != null) {
            // The topmark base sits 6 above ty and the mast runs 2 past it. For a pillar, the mast
            // goes from 58 to 50 and the topmark base is at 52.
            val tmBottom = ty - 6
            mast = Outline.Poly(listOf(GPoint(axis, ty), GPoint(axis, tmBottom - 2)), closed = false)
            // Qualified with Companion because topmark is also the name of this class's property.
            this.topmark = Companion.topmark(mark, tmBottom)
        } else {
            mast = null; this.topmark = emptyList()
        }
    }

    /** Bounds of the body pieces, topmark and lantern, in canvas coordinates. */
    val silhouette: GRect get() {
        // Every shape branch gives at least one body piece, so reduce always has an element to
        // start from; the mast is not included in the bounds.
        val all: List<GRect> = (body + topmark).map { it.path.bounds }
        val base = all.reduce { acc, r -> acc.union(r) }
        return lantern?.let { base.union(it) } ?: base
    }
}
