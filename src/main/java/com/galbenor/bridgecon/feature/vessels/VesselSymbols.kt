/*
 * Draws a fixed set of small vessel symbols as Compose vector icons. VesselIcon sizes a square
 * canvas, maps the weight to a stroke width, scales the canvas so drawing works in 24-unit viewBox
 * coordinates, and then calls draw, which picks the shapes for the symbol. Helpers build polylines
 * from flat coordinate pairs, stroke them, fill closed shapes, and erase gaps with DstOut. Those
 * erasures only stay inside the icon because of the offscreen layer. Each cut must come after the
 * shapes it carves and before any shape meant to sit inside the gap.
 */
package com.galbenor.bridgecon.feature.vessels

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp

import com.galbenor.bridgecon.ui.sage.SageWeight

/**
 * Vessel symbols drawn as vector paths in a 24×24 space with a single-weight
 * stroke. `VesselSymbol.boltSlash` is a bolt struck through by a slash, and
 * `handTap` is a tapping hand. Gaps are carved out with [BlendMode.DstOut].
 */
@Composable
fun VesselIcon(
    symbol: VesselSymbol,
    size: Dp,
    tint: Color,
    modifier: Modifier = Modifier,
    weight: SageWeight = SageWeight.regular,
) {
    // drawn at 1.18× the nominal size; the offscreen layer keeps DstOut cuts
    // confined to the glyph itself.
    Canvas(modifier.size(size * 1.18f).graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)) {
        // For example, a 48 px canvas gives u = 2, so viewBox point 12 lands at 24 px.
        val u = this.size.width / 24f                     // units per viewBox unit, horizontally
        val v = this.size.height / 24f                    // units per viewBox unit, vertically
        val sw = stroke(weight)
        // The scale pivots at the origin, so stroke widths passed in viewBox units are scaled too:
        // regular sw 1.7 at u = 2 paints 3.4 px.
        withTransform({ scale(u, v, pivot = Offset.Zero) }) {
            draw(symbol, sw, tint)
        }
    }
}

/**
 * Widths are in viewBox units and are scaled with the canvas. ultraLight and thin share one width,
 * as do heavy and black.
 */
private fun stroke(w: SageWeight): Float = when (w) {
    SageWeight.ultraLight, SageWeight.thin -> 1.1f
    SageWeight.light -> 1.4f
    SageWeight.regular -> 1.7f
    SageWeight.medium -> 2.0f
    SageWeight.semibold -> 2.3f
    SageWeight.bold -> 2.7f
    SageWeight.heavy, SageWeight.black -> 3.1f
}

/**
 * Expects an even count of at least two values, read as x,y pairs. An odd trailing value makes
 * xy[i + 1] throw. The path is left open: pts(3.5f, 3.5f, 20.5f, 20.5f) is a single segment.
 */
private fun pts(vararg xy: Float): Path = Path().apply {
    moveTo(xy[0], xy[1])
    var i = 2
    while (i < xy.size) { lineTo(xy[i], xy[i + 1]); i += 2 }
}

/**
 * Every outlined symbol shares one round-capped, round-joined stroke. The when is exhaustive over
 * the enum, so a new symbol won't compile until it gets a branch here.
 */
private fun DrawScope.draw(k: VesselSymbol, sw: Float, c: Color) {
    val stroke = Stroke(sw, cap = StrokeCap.Round, join = StrokeJoin.Round)
    when (k) {
        // solid lightning bolt
        VesselSymbol.boltFill -> fill(
            pts(13.5f, 2f, 5f, 13.5f, 11.5f, 13.5f, 10.5f, 22f, 19f, 10.5f, 12.5f, 10.5f),
            c, sw,
        )
        // bolt struck through by a slash
        VesselSymbol.boltSlash -> run {
            // The bolt outline must come first so the cut can erase a band 2.6×sw wide along the
            // diagonal before the slash is drawn inside it. At regular weight the gap is 4.42
            // units and the slash 1.7, leaving about 1.36 clear on each side.
            drawPath(pts(13.5f, 2f, 5f, 13.5f, 11.5f, 13.5f, 10.5f, 22f, 19f, 10.5f, 12.5f, 10.5f)
                .apply { close() }, c, style = stroke)
            cut(sw, pts(3.5f, 3.5f, 20.5f, 20.5f), sw * 2.6f)              // bold gap so the slash cuts the bolt
            line(c, stroke, 3.5f, 3.5f, 20.5f, 20.5f)
        }
        // return / undo arrow
        VesselSymbol.arrowUturnBackward -> run {
            line(c, stroke, 8.5f, 4.5f, 4f, 9f, 8.5f, 13.5f)
            drawPath(Path().apply { moveTo(4.5f, 9f); lineTo(14.5f, 9f)
                cubicTo(18.5f, 9f, 20.5f, 11.5f, 20.5f, 14.5f); cubicTo(20.5f, 17.5f, 18.5f, 20f, 14.5f, 20f)
                lineTo(10f, 20f) }, c, style = stroke)
        }
        // tapping hand with a tap arc above the fingertip
        VesselSymbol.handTap -> run {
            drawPath(Path().apply {
                moveTo(10f, 13f); lineTo(10f, 6f); cubicTo(10f, 4.4f, 12.6f, 4.4f, 12.6f, 6f); lineTo(12.6f, 11.5f)
                lineTo(17f, 12.4f); cubicTo(18.8f, 12.8f, 19.6f, 14f, 19.3f, 15.8f); lineTo(18.5f, 20.5f)
                lineTo(11.5f, 20.5f); lineTo(7.2f, 15.6f); cubicTo(6.3f, 14.6f, 7.6f, 13f, 8.8f, 13.9f); lineTo(10f, 15f)
            }, c, style = stroke)
            // The oval spans x 6.3–16.3 and y 1.2–11.2, so its center is (11.3, 6.2) with radius
            // 5. Angles run clockwise from 3 o'clock with y pointing down, so 200° to 340° passes
            // through 270°, the top.
            drawArc(c, startAngle = 200f, sweepAngle = 140f, useCenter = false,
                topLeft = Offset(6.3f, 1.2f), size = Size(10f, 10f), style = stroke)
        }
        // filled diamond with a carved route and turn arrow
        VesselSymbol.turnDiamondFill -> run {
            // Turning a 16-unit square 45° about its center makes a diamond whose corners reach
            // about 8·√2 ≈ 11.3 units from center, less the rounding.
            rotate(45f, pivot = Offset(12f, 12f)) {
                drawRoundRect(c, topLeft = Offset(4f, 4f), size = Size(16f, 16f), cornerRadius = CornerRadius(3f))
            }
            // The cuts follow the fill, so the route and the arrowhead show through as background.
            cut(sw, Path().apply { moveTo(9f, 16f); lineTo(9f, 12.5f)
                cubicTo(9f, 11.2f, 9.8f, 10.5f, 11f, 10.5f); lineTo(15.5f, 10.5f) })
            cut(sw, pts(13f, 8f, 15.5f, 10.5f, 13f, 13f))
        }
        // question mark in a circle
        VesselSymbol.questionmarkCircle -> run {
            // The ring is drawn at 0.85×sw so it reads lighter than the mark inside.
            drawCircle(c, radius = 10f, center = Offset(12f, 12f), style = Stroke(sw * 0.85f))
            drawPath(Path().apply { moveTo(9.2f, 9.5f); cubicTo(9.2f, 7.8f, 10.5f, 6.8f, 12f, 6.8f)
                cubicTo(13.6f, 6.8f, 14.8f, 7.8f, 14.8f, 9.3f); cubicTo(14.8f, 11.3f, 12f, 11.5f, 12f, 13.6f) }, c, style = stroke)
            // The dot's radius follows the weight, so it stays in proportion to the stroke.
            drawCircle(c, radius = sw * 0.7f, center = Offset(12f, 17f))
        }
        // eye with a warning-triangle badge
        VesselSymbol.eyeTriangleBadge -> run {
            drawPath(Path().apply { moveTo(1.5f, 11f); cubicTo(4.5f, 5.5f, 15.5f, 5.5f, 18.5f, 11f)
                cubicTo(15.5f, 16.5f, 4.5f, 16.5f, 1.5f, 11f) }, c, style = stroke)
            drawCircle(c, radius = 2.6f, center = Offset(10f, 11f))
            val tri = pts(18f, 12f, 23.5f, 22f, 12.5f, 22f).apply { close() }
            // Before the badge is drawn, a band 2.2×sw wide is erased around the triangle edge,
            // about 1.1×sw outside it. This clears a margin where the eye outline meets the badge.
            drawPath(tri, Color.Black, style = Stroke(sw * 2.2f, join = StrokeJoin.Round), blendMode = BlendMode.DstOut)
            drawPath(tri, c)                                              // filled surface
            drawPath(tri, c, style = Stroke(sw * 0.6f, join = StrokeJoin.Round))      // soft outline
            // The stem and the dot below are erased from the filled triangle, leaving a carved
            // exclamation mark.
            cut(sw, pts(18f, 15.5f, 18f, 18.3f), sw * 0.8f)
            drawCircle(Color.Black, radius = 0.45f * sw, center = Offset(18f, 20.3f), blendMode = BlendMode.DstOut)
        }
        // branching arrow
        VesselSymbol.arrowTriangleBranch -> run {
            // The stem rises to the center and bends to the upper left, and the next line branches
            // to the upper right. The two corner brackets act as arrowheads at the branch ends.
            line(c, stroke, 12f, 21f, 12f, 12f, 5.5f, 5.5f)
            line(c, stroke, 12f, 12f, 18.5f, 5.5f)
            line(c, stroke, 5f, 10f, 5f, 5f, 10f, 5f)
            line(c, stroke, 14f, 5f, 19f, 5f, 19f, 10f)
        }
        // arrow up
        VesselSymbol.arrowUp -> run {
            line(c, stroke, 12f, 20.5f, 12f, 4f)
            line(c, stroke, 5.5f, 10.5f, 12f, 4f, 18.5f, 10.5f)
        }
        // question mark
        VesselSymbol.questionmark -> run {
            drawPath(Path().apply { moveTo(7f, 8f); cubicTo(7f, 5f, 9.3f, 3f, 12f, 3f)
                cubicTo(14.8f, 3f, 17f, 5f, 17f, 7.7f); cubicTo(17f, 11.3f, 12f, 11.8f, 12f, 15.5f) }, c, style = stroke)
            drawCircle(c, radius = sw * 0.75f, center = Offset(12f, 20.5f))
        }
        // filled pause
        VesselSymbol.pauseFill -> run {
            drawRoundRect(c, topLeft = Offset(5f, 3.5f), size = Size(5f, 17f), cornerRadius = CornerRadius(1.5f))
            drawRoundRect(c, topLeft = Offset(14f, 3.5f), size = Size(5f, 17f), cornerRadius = CornerRadius(1.5f))
        }
        // closed book with spine
        VesselSymbol.bookClosed -> run {
            drawRoundRect(c, topLeft = Offset(5f, 2.5f), size = Size(14f, 19f),
                cornerRadius = CornerRadius(2f), style = stroke)
            line(c, stroke, 8.5f, 2.5f, 8.5f, 21.5f)            // spine
        }
    }
}

/**
 * x1 and y1 are separate parameters, so every call passes at least one point to pts.
 */
private fun DrawScope.line(
    c: Color, s: Stroke, x1: Float, y1: Float, vararg rest: Float,
) {
    drawPath(pts(x1, y1, *rest), c, style = s)
}

/**
 * Closes the caller's path in place, fills it, then strokes it at 0.6×sw to soften the edge.
 */
private fun DrawScope.fill(p: Path, c: Color, sw: Float) {
    p.close()
    drawPath(p, c)
    drawPath(p, c, style = Stroke(sw * 0.6f, join = StrokeJoin.Round))   // soft edge
}

/**
 * With DstOut only the source alpha counts, so the black paint clears the destination wherever the
 * stroke covers it. width defaults to the symbol's stroke width.
 */
private fun DrawScope.cut(sw: Float, p: Path, width: Float = sw) {
    // round-capped and round-joined, so a bent gap stays clean
    drawPath(p, Color.Black, style = Stroke(width, cap = StrokeCap.Round, join = StrokeJoin.Round),
        blendMode = BlendMode.DstOut)
}

/** The symbols [VesselIcon] draws. */
enum class VesselSymbol {
    /**
     * Each constant has its own branch in draw.
     */
    boltFill, boltSlash, arrowUturnBackward, handTap, turnDiamondFill, questionmarkCircle,
    eyeTriangleBadge, arrowTriangleBranch, arrowUp, questionmark, pauseFill, bookClosed,
}
