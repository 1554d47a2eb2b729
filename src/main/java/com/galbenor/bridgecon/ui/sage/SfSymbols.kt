/*
 * Draws a fixed catalogue of line and filled icons on a Compose Canvas, plus a small progress
 * spinner. SfIcon picks a stroke width from the weight with strokeFor, scales the canvas so that
 * one unit equals a 24th of its side, and hands the selected symbol to drawSymbol. Each branch of
 * drawSymbol builds its shape from the small helpers pts, strokeLine, dot and cut, using
 * hard-coded coordinates in that 24-unit grid. Filled glyphs get their inner details by clearing
 * pixels with BlendMode.Clear after the fill, so drawing order inside a branch matters.
 * SageProgress is independent and just wraps the Material indeterminate indicator.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

/**
 * Maps the weight to a stroke width in design units, not dp, so the width scales with the icon.
 * With regular (1.7) and size 24.dp, the canvas is 28.32dp wide and one unit is 1.18dp, giving
 * about a 2dp line. Each branch of the when covers one or two weights, so there is no fallback
 * value.
 */
private fun strokeFor(w: SageWeight): Float = when (w) {
    SageWeight.thin, SageWeight.ultraLight -> 1.1f
    SageWeight.light -> 1.4f
    SageWeight.regular -> 1.7f
    SageWeight.medium -> 2.0f
    SageWeight.semibold -> 2.3f
    SageWeight.bold -> 2.7f
    SageWeight.heavy, SageWeight.black -> 3.1f
}

/**
 * A Canvas-drawn glyph styled after its SF Symbol (24×24 design space, scaled to [size]).
 * Drawn on an offscreen layer so details can be knocked out of filled shapes.
 */
@Composable
fun SfIcon(
    symbol: SF,
    size: Dp,
    weight: SageWeight = SageWeight.regular,
    tint: Color,
    modifier: Modifier = Modifier,
) {
    // The lambda is rebuilt only when symbol, weight or tint changes. It reads the canvas size on
    // every draw call, so a resize needs no extra key and still rescales correctly.
    val draw = remember<DrawScope.() -> Unit>(symbol, weight, tint) {
        {
            val s = strokeFor(weight)
            // The horizontal and vertical factors are computed separately, so a non-square canvas
            // stretches the glyph instead of letting it keep its aspect ratio.
            val sx = this.size.width / 24f
            val sy = this.size.height / 24f
            // Scaling around the origin maps design point (24, 24) onto the canvas's bottom-right
            // corner. Stroke widths and radii passed in design units are scaled by the same
            // factors.
            withTransform({ scale(sx, sy, pivot = Offset.Zero) }) { drawSymbol(symbol, s, tint) }
            Unit
        }
    }
    // The canvas is 18% larger than the requested size, and the 24-unit grid is spread over that
    // whole larger box. The offscreen strategy gives the glyph its own layer, so BlendMode.Clear
    // erases only glyph pixels to transparency and leaves whatever lies beneath the icon
    // untouched.
    Canvas(
        modifier = modifier.size(size * 1.18f).graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen),
        onDraw = draw,
    )
}

// ---------- drawing DSL (everything in the 24×24 design space) ----------

private fun pts(vararg c: Float): Path = Path().apply {
    // The arguments are read as x,y pairs: the first pair starts the path and each later pair adds
    // a straight segment. It needs at least two values and an even count; an odd count makes
    // lineTo read one index past the end and throw. The path is left open, and callers close it
    // themselves when they need a closed shape.
    moveTo(c[0], c[1])
    var i = 2
    while (i < c.size) { lineTo(c[i], c[i + 1]); i += 2 }
}

/**
 * Strokes the polyline from pts with the shared stroke, so all outline glyphs get the weight's
 * width with round caps and joins.
 */
private fun DrawScope.strokeLine(c: Color, stroke: Stroke, vararg p: Float) {
    drawPath(pts(*p), c, style = stroke)
}

/**
 * Draws a filled disc. Callers often derive r from the stroke width, so dots grow with the weight.
 */
private fun DrawScope.dot(c: Color, x: Float, y: Float, r: Float) = drawCircle(c, r, Offset(x, y))

/** Clears [path] from the current layer — used to "knock out" glyph details from filled shapes. */
private fun DrawScope.cut(path: Path, width: Float) = drawPath(
    path, Color.Black, style = Stroke(width, cap = StrokeCap.Round, join = StrokeJoin.Round), blendMode = BlendMode.Clear,
)

/**
 * Dispatches on symbol to one drawing routine. Everything drawn here uses 24-unit coordinates,
 * because the caller has already applied the scale. Cuts clear only what was painted before them
 * in the same branch, and anything drawn afterwards stays visible.
 */
private fun DrawScope.drawSymbol(symbol: SF, sw: Float, c: Color) {
    // This stroke is shared by most outline shapes. Branches that need a thinner or fixed line
    // build their own Stroke instead.
    val st = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round)
    when (symbol) {
        // ---------- navigation & actions ----------
        SF.chevronLeft -> strokeLine(c, st, 15f, 3.5f, 7f, 12f, 15f, 20.5f)
        // Mirrors chevronLeft about x = 12: the tip moves from x 7 to x 17 and the ends from 15 to
        // 9.
        SF.chevronRight -> strokeLine(c, st, 9f, 3.5f, 17f, 12f, 9f, 20.5f)
        // The down and up chevrons are the left and right ones turned a quarter, pointing at y
        // 16.5 and 7.5 respectively.
        SF.chevronDown -> strokeLine(c, st, 4f, 8.5f, 12f, 16.5f, 20f, 8.5f)
        SF.chevronUp -> strokeLine(c, st, 4f, 15.5f, 12f, 7.5f, 20f, 15.5f)
        // Two nested chevrons 7 units apart. The first one's tip (5, 12) lies 7 units left of the
        // second one's tip (12, 12).
        SF.chevronLeft2 -> {
            strokeLine(c, st, 12f, 4f, 5f, 12f, 12f, 20f)
            strokeLine(c, st, 19f, 4f, 12f, 12f, 19f, 20f)
        }
        SF.chevronRight2 -> {
            strokeLine(c, st, 5f, 4f, 12f, 12f, 5f, 20f)
            strokeLine(c, st, 12f, 4f, 19f, 12f, 12f, 20f)
        }
        SF.xmark -> {
            strokeLine(c, st, 5f, 5f, 19f, 19f)
            strokeLine(c, st, 19f, 5f, 5f, 19f)
        }
        // A filled disc of radius 11, with the X cleared out at 95% of the stroke width so that it
        // reads slightly lighter than a drawn X.
        SF.xmarkCircleFill -> {
            drawCircle(c, 11f, Offset(12f, 12f))
            cut(pts(8.2f, 8.2f, 15.8f, 15.8f), sw * .95f)
            cut(pts(15.8f, 8.2f, 8.2f, 15.8f), sw * .95f)
        }
        SF.plus -> {
            strokeLine(c, st, 12f, 3.5f, 12f, 20.5f)
            strokeLine(c, st, 3.5f, 12f, 20.5f, 12f)
        }
        SF.minus -> strokeLine(c, st, 3.5f, 12f, 20.5f, 12f)
        // Three full-width bars spaced 6 units apart, at y 6, 12 and 18.
        SF.menu -> { // line.3.horizontal
            strokeLine(c, st, 3f, 6f, 21f, 6f)
            strokeLine(c, st, 3f, 12f, 21f, 12f)
            strokeLine(c, st, 3f, 18f, 21f, 18f)
        }
        // Two quadratic curves meet at the eye's corners (1.5, 12) and (22.5, 12). The control
        // points at y 0.5 and 23.5 bulge the lids above and below, and a solid pupil sits in the
        // centre.
        SF.eye -> {
            val p = Path().apply {
                moveTo(1.5f, 12f)
                quadraticTo(12f, .5f, 22.5f, 12f)
                quadraticTo(12f, 23.5f, 1.5f, 12f)
                close()
            }
            drawPath(p, c, style = st)
            drawCircle(c, 3.6f, Offset(12f, 12f))
        }

        // ---------- status ----------
        SF.checkmark -> strokeLine(c, st, 4f, 12.5f, 9.5f, 18.5f, 20f, 5f)
        // The tick is cleared from the disc after the fill. Drawing it first would leave it hidden
        // under the disc.
        SF.checkmarkCircleFill -> {
            drawCircle(c, 11f, Offset(12f, 12f))
            cut(pts(7f, 12.3f, 10.6f, 16f, 17f, 8.2f), sw * .95f)
        }
        // Builds a 24-point star outline at 15° steps starting from the top, at -90°. Even points
        // sit on radius 11.4 and odd points on 9.6, which gives 12 bumps.
        SF.checkmarkSealFill -> {
            val seal = Path().apply {
                (0 until 24).forEach { i ->
                    val a = Math.toRadians(i * 15.0 - 90)
                    // For example, i = 0 lands at (12, 0.6) on the outer radius, and i = 1, at
                    // -75°, lands at about (14.48, 2.73) on the inner radius.
                    val rad = if (i % 2 == 0) 11.4f else 9.6f
                    val x = 12f + cos(a).toFloat() * rad
                    val y = 12f + sin(a).toFloat() * rad
                    if (i == 0) moveTo(x, y) else lineTo(x, y)
                }
                close()
            }
            drawPath(seal, c)
            // Stroking the same outline 1.2 units wide with round joins rounds the bumps' corners
            // and pushes the edge out by 0.6 units.
            drawPath(seal, c, style = Stroke(1.2f, join = StrokeJoin.Round))
            cut(pts(7.4f, 12.3f, 10.6f, 15.6f, 16.8f, 8.6f), sw * .9f)
        }
        // A standalone lowercase i: a dot sized from the stroke, a stem with a left serif at y 10,
        // and a base bar from x 9.2 to 15.8.
        SF.info -> {
            dot(c, 12.6f, 5f, sw * .85f)
            strokeLine(c, st, 9.5f, 10f, 12.6f, 10f, 12.6f, 19.5f)
            strokeLine(c, st, 9.2f, 19.5f, 15.8f, 19.5f)
        }
        // The ring uses 85% of the stroke width so the ring and the letter inside it do not look
        // equally heavy.
        SF.infoCircle -> {
            drawCircle(c, 10f, Offset(12f, 12f), style = Stroke(sw * .85f))
            dot(c, 12f, 7.6f, sw * .7f)
            strokeLine(c, st, 10.2f, 10.8f, 12f, 10.8f, 12f, 16.4f)
            strokeLine(c, st, 10f, 16.4f, 14f, 16.4f)
        }
        // The dot, stem and foot are each cleared out of the disc after it is filled. The stem
        // polyline's top-left serif and foot match the outline i in infoCircle.
        SF.infoCircleFill -> {
            drawCircle(c, 11f, Offset(12f, 12f))
            // knock out the dot of the i
            drawCircle(Color.Black, 1.5f, Offset(12f, 7.2f), blendMode = BlendMode.Clear)
            cut(pts(10.2f, 10.6f, 12f, 10.6f, 12f, 16.8f), sw * .95f)
            cut(pts(10f, 16.8f, 14f, 16.8f), sw * .95f)
        }
        // The bar ends at y 14.5 and the dot sits at 19.5, leaving a gap between them regardless
        // of weight.
        SF.exclamationmark -> {
            strokeLine(c, st, 12f, 4f, 12f, 14.5f)
            dot(c, 12f, 19.5f, sw * .8f)
        }
        // The fill plus a 2.2-unit round-join stroke of the same triangle rounds its three
        // corners. The bar and dot are cleared at fixed sizes, so they do not follow the weight.
        SF.exclamationTriangleFill -> {
            drawPath(pts(12f, 2.5f, 22.5f, 20.5f, 1.5f, 20.5f).apply { close() }, c)
            drawPath(pts(12f, 2.5f, 22.5f, 20.5f, 1.5f, 20.5f).apply { close() }, c, style = Stroke(2.2f, join = StrokeJoin.Round))
            cut(pts(12f, 8.5f, 12f, 13.8f), 2.2f)
            drawCircle(Color.Black, 1.3f, Offset(12f, 17.2f), blendMode = BlendMode.Clear)
        }
        // The outline triangle is slightly smaller than the filled one (apexes at y 3 and 20
        // instead of 2.5 and 20.5), so its stroke stays inside the canvas.
        SF.exclamationTriangle -> {
            drawPath(pts(12f, 3f, 21.8f, 20f, 2.2f, 20f).apply { close() }, c, style = st)
            strokeLine(c, st, 12f, 9f, 12f, 13.8f)
            dot(c, 12f, 16.9f, sw * .7f)
        }

        // The body is filled first, and the shackle is stroked over it starting just inside the
        // body's top edge at y 10.8.
        SF.lockFill -> {
            drawRoundRect(c, Offset(4.5f, 10.5f), androidx.compose.ui.geometry.Size(15f, 11f), CornerRadius(2.4f))
            val shackle = Path().apply {
                moveTo(7.8f, 10.8f); lineTo(7.8f, 7.4f)
                // The arc's box spans x 7.8–16.2 and y 3–11.8, so its centre is at y 7.4. Starting
                // at 180° and sweeping 180° clockwise, it runs from (7.8, 7.4) over the top to
                // (16.2, 7.4), and forceMoveTo = false joins it to the straight leg.
                arcTo(androidx.compose.ui.geometry.Rect(Offset(7.8f, 3f), androidx.compose.ui.geometry.Size(8.4f, 8.8f)), 180f, 180f, false)
                lineTo(16.2f, 10.8f)
            }
            drawPath(shackle, c, style = Stroke(sw * .9f, cap = StrokeCap.Round))
        }
        // Both unlocked variants share the geometry. Only the body's fill or outline depends on
        // which symbol was passed.
        SF.lockOpen, SF.lockOpenFill -> { // unlocked: open shackle
            val body = androidx.compose.ui.geometry.Rect(Offset(2.5f, 11f), androidx.compose.ui.geometry.Size(13.5f, 10.5f))
            if (symbol == SF.lockOpenFill)
                drawRoundRect(c, body.topLeft, body.size, CornerRadius(2.2f))
            else
                drawRoundRect(c, body.topLeft, body.size, CornerRadius(2.2f), style = Stroke(sw * .9f))
            val shackle = Path().apply {
                moveTo(13.3f, 11f); lineTo(13.3f, 7f)
                // The arc's box spans x 13.3–21.5 with its centre at y 6.9. It starts near the
                // left leg's end (13.3, 7), arches over, and ends at x 21.5, and then a short
                // right leg drops to 8.8, leaving the shackle visibly lifted off the body.
                arcTo(androidx.compose.ui.geometry.Rect(Offset(13.3f, 2.8f), androidx.compose.ui.geometry.Size(8.2f, 8.2f)), 180f, 180f, false)
                lineTo(21.5f, 8.8f)
            }
            drawPath(shackle, c, style = Stroke(sw * .9f, cap = StrokeCap.Round))
        }
        // The crescent comes from stroking a circle centred at (10, 14) and then clearing a disc
        // of radius 6.8 at (15.5, 9.5) over its upper right. The z letters are drawn after the
        // clear, so the part of them inside that disc survives.
        SF.moonZzz -> { // moon.zzz
            drawPath(Path().apply { addOval(androidx.compose.ui.geometry.Rect(2f, 6f, 18f, 22f)) }, c, style = st)
            drawCircle(Color.Black, 6.8f, Offset(15.5f, 9.5f), blendMode = BlendMode.Clear)
            strokeLine(c, st, 14f, 2.5f, 18f, 2.5f, 14f, 7f, 18f, 7f) // z
            strokeLine(c, st, 19.5f, 9f, 22f, 9f, 19.5f, 12f, 22f, 12f) // small z
        }
        // Each gust is a straight run followed by two cubics: the first loops up and back, and the
        // second finishes the curl heading down. The middle gust is the longest, reaching x 18
        // before curling.
        SF.wind -> { // three gusts, each curling back at its end
            val top = Path().apply {
                moveTo(2.5f, 8.5f); lineTo(14f, 8.5f)
                cubicTo(17.5f, 8.5f, 17.5f, 3.5f, 14.5f, 3.5f)
                cubicTo(13f, 3.5f, 12.2f, 4.6f, 12.2f, 5.6f)
            }
            drawPath(top, c, style = st)
            val middle = Path().apply {
                moveTo(2.5f, 12.5f); lineTo(18f, 12.5f)
                cubicTo(22f, 12.5f, 22f, 7f, 18.6f, 7f)
                cubicTo(17.2f, 7f, 16.3f, 8f, 16.3f, 9f)
            }
            drawPath(middle, c, style = st)
            val bottom = Path().apply {
                moveTo(2.5f, 16.5f); lineTo(12.5f, 16.5f)
                cubicTo(16f, 16.5f, 16f, 21.5f, 13f, 21.5f)
                cubicTo(11.6f, 21.5f, 10.8f, 20.4f, 10.8f, 19.4f)
            }
            drawPath(bottom, c, style = st)
        }
        // The outline is closed between (15, 16.5) and (9, 16.5), forming the bulb's flat bottom.
        // The two bars below it are at y 19.2 and 21.8, with the second one narrower.
        SF.lightbulb -> { // lightbulb
            // flask-like bulb outline (rounded dome + neck)
            val bulb = Path().apply {
                moveTo(9f, 16.5f)
                lineTo(9f, 14.6f)
                cubicTo(6.6f, 13.3f, 5.2f, 11f, 5.2f, 8.6f)
                cubicTo(5.2f, 4.8f, 8.2f, 2f, 12f, 2f)
                cubicTo(15.8f, 2f, 18.8f, 4.8f, 18.8f, 8.6f)
                cubicTo(18.8f, 11f, 17.4f, 13.3f, 15f, 14.6f)
                lineTo(15f, 16.5f)
                close()
            }
            drawPath(bulb, c, style = st)
            strokeLine(c, st, 9.2f, 19.2f, 14.8f, 19.2f) // base ring
            strokeLine(c, st, 10.2f, 21.8f, 13.8f, 21.8f)
        }
        // Squares 5.4 units wide on a 6.8-unit pitch: columns start at x 2.5, 9.3 and 16.1, with
        // 1.4-unit gaps. The last one ends at 21.5, matching the 2.5 margin on the left.
        SF.grid3x3Fill -> {
            for (gy in 0..2) for (gx in 0..2) drawRoundRect(
                c, Offset(2.5f + gx * 6.8f, 2.5f + gy * 6.8f),
                androidx.compose.ui.geometry.Size(5.4f, 5.4f), CornerRadius(1.1f),
            )
        }
        SF.playFill -> {
            // The triangle is drawn twice, filled and then with a 2-unit round-join stroke, which
            // rounds its tips and grows it by 1 unit on each side.
            drawPath(pts(7f, 3.6f, 20f, 12f, 7f, 20.4f).apply { close() }, c)
            drawPath(pts(7f, 3.6f, 20f, 12f, 7f, 20.4f).apply { close() }, c, style = Stroke(2f, join = StrokeJoin.Round))
        }
        // Two bars of equal size, 4.6 × 17, placed symmetrically about x = 12 (5.5–10.1 and
        // 13.9–18.5).
        SF.pauseFill -> {
            drawRoundRect(c, Offset(5.5f, 3.5f), androidx.compose.ui.geometry.Size(4.6f, 17f), CornerRadius(1.2f))
            drawRoundRect(c, Offset(13.9f, 3.5f), androidx.compose.ui.geometry.Size(4.6f, 17f), CornerRadius(1.2f))
        }
        SF.squareAndArrowUp -> {
            // The box is one open polyline that leaves a gap between x 8.5 and 15.5 along its top
            // edge, and the arrow's shaft rises through that gap.
            strokeLine(c, st, 8.5f, 9.5f, 5.5f, 9.5f, 5.5f, 21.5f, 18.5f, 21.5f, 18.5f, 9.5f, 15.5f, 9.5f)
            strokeLine(c, st, 12f, 14.5f, 12f, 2.5f)
            strokeLine(c, st, 8.2f, 6.2f, 12f, 2.4f, 15.8f, 6.2f)
        }

        // The body and lid are filled first. A 2-unit-wide clear strip from y 7.8 down to 21.8
        // then splits both into halves, and the two bow loops are drawn afterwards, so the strip
        // does not affect them.
        SF.giftFill -> { // box with petals
            drawRoundRect(c, Offset(4f, 12.5f), androidx.compose.ui.geometry.Size(16f, 9f), CornerRadius(1.5f))
            drawRoundRect(c, Offset(2.5f, 7.8f), androidx.compose.ui.geometry.Size(19f, 4f), CornerRadius(1.2f))
            drawRect(Color.Black, Offset(11f, 7.8f), androidx.compose.ui.geometry.Size(2f, 14f), blendMode = BlendMode.Clear)
            drawOval(c, Offset(6.5f, 3f), androidx.compose.ui.geometry.Size(5.5f, 4.8f), style = Stroke(1.8f))
            drawOval(c, Offset(12f, 3f), androidx.compose.ui.geometry.Size(5.5f, 4.8f), style = Stroke(1.8f))
        }
        // Four cubics pass through the crossing point (12, 12): the first two trace the right loop
        // out to x 21, and the last two trace the left loop out to x 3. This keeps the stroke one
        // continuous figure-eight.
        SF.infinity -> {
            val inf = Path().apply {
                moveTo(12f, 12f)
                cubicTo(14.5f, 8.2f, 21f, 8.2f, 21f, 12f)
                cubicTo(21f, 15.8f, 14.5f, 15.8f, 12f, 12f)
                cubicTo(9.5f, 8.2f, 3f, 8.2f, 3f, 12f)
                cubicTo(3f, 15.8f, 9.5f, 15.8f, 12f, 12f)
            }
            drawPath(inf, c, style = st)
        }
        // Both arcs are centred on the dot at (12, 19): the small box is (6.5, 13.5) + 11 and the
        // large one is (2, 9) + 20. Starting at 225° and sweeping 90° covers the upper quarter of
        // each circle.
        SF.wifiSlash -> {
            dot(c, 12f, 19f, 1.7f)
            drawArc(c, 225f, 90f, false, Offset(6.5f, 13.5f), androidx.compose.ui.geometry.Size(11f, 11f), style = st)
            drawArc(c, 225f, 90f, false, Offset(2f, 9f), androidx.compose.ui.geometry.Size(20f, 20f), style = st)
            // A band 2.2 times the stroke width is cleared along the slash, and then the slash is
            // drawn at normal width. At regular weight, 3.74 minus 1.7 leaves about a 1-unit gap
            // on each side, separating the slash from the arcs it crosses.
            cut(pts(3.5f, 3f, 20.5f, 21f), sw * 2.2f)
            strokeLine(c, st, 3.5f, 3f, 20.5f, 21f)
        }
        // An outline frame with a filled 4.2-unit header. Below it is a 2 × 3 block of day cells
        // at x 6.2, 10.6 and 15 and y 11.4 and 15.4.
        SF.calendar -> {
            drawRoundRect(c, Offset(3f, 4.5f), androidx.compose.ui.geometry.Size(18f, 16f), CornerRadius(3f), style = Stroke(sw * .85f))
            drawRect(c, Offset(3f, 4.5f), androidx.compose.ui.geometry.Size(18f, 4.2f))
            for (row in 0..1) for (col in 0..2) drawRect(c, Offset(6.2f + col * 4.4f, 11.4f + row * 4f), androidx.compose.ui.geometry.Size(2.4f, 2.2f))
        }
        SF.arrowUpRight -> {
            strokeLine(c, st, 5.5f, 18.5f, 18f, 6f)
            strokeLine(c, st, 8.5f, 6f, 18f, 6f, 18f, 15.5f)
        }
        // The circle has radius 8 around (12, 12). Starting at -30° and sweeping 300° clockwise
        // ends at the top point (12, 4), where the arrowhead's tip at (12.6, 4) sits, with a 60°
        // gap left open at the upper right.
        SF.arrowClockwise -> {
            drawArc(c, -30f, 300f, false, Offset(4f, 4f), androidx.compose.ui.geometry.Size(16f, 16f), style = st)
            strokeLine(c, st, 9.5f, 1.2f, 12.6f, 4f, 9.5f, 6.8f)
        }
        // Starts at the top (-90°), where the arrowhead's tip sits, and sweeps 300° to end at
        // 210°. The head is mirrored about x = 12 from the clockwise one.
        SF.arrowCounterclockwise -> {
            drawArc(c, -90f, 300f, false, Offset(4f, 4f), androidx.compose.ui.geometry.Size(16f, 16f), style = st)
            strokeLine(c, st, 14.5f, 1.2f, 11.4f, 4f, 14.5f, 6.8f)
        }
        // The handle starts at (14.9, 14.9), about 6.9 units diagonally from the lens centre, so
        // at regular weight it meets the ring's outer edge.
        SF.magnifyingglass -> {
            drawCircle(c, 6.6f, Offset(10f, 10f), style = st)
            strokeLine(c, st, 14.9f, 14.9f, 20.5f, 20.5f)
        }
        // The rim runs from 150° clockwise to 90°, leaving its lower-left 60° open. The arrowhead
        // sits at the left end, and the hands go from the centre up to y 7.5 and out to (15.2,
        // 14.5).
        SF.clockArrow -> {
            drawArc(c, 150f, 300f, false, Offset(3f, 3f), androidx.compose.ui.geometry.Size(18f, 18f), style = st)
            strokeLine(c, st, 1.8f, 9.6f, 4.1f, 12.6f, 7.1f, 10.4f)
            strokeLine(c, st, 12f, 7.5f, 12f, 12.5f, 15.2f, 14.5f)
        }
        SF.gear -> {
            // 8-tooth gear outline
            val gear = Path().apply {
                // first stays true only until the first point is added, so the whole gear is a
                // single contour: one moveTo followed by 31 lineTo calls, then close.
                var first = true
                for (i in 0 until 8) {
                    val a = i * 45.0
                    fun pt(af: Double, rad: Float) = Offset(12f + cos(Math.toRadians(af)).toFloat() * rad,
                        12f + sin(Math.toRadians(af)).toFloat() * rad)
                    // Each tooth i centred at a = 45i has four points: a root at a−16.5° on radius
                    // 8.2, tips at a∓9° on radius 10.9, and a root at a+16.5°. Roots of
                    // neighbouring teeth are 12° apart and joined by straight lines. For tooth 0,
                    // the first root is at about (19.86, 9.67).
                    val pts = listOf(
                        pt(a - 22.5 + 6, 8.2f), pt(a - 9, 10.9f), pt(a + 9, 10.9f), pt(a + 22.5 - 6, 8.2f),
                    )
                    pts.forEachIndexed { idx, p ->
                        if (first && idx == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y)
                        first = false
                    }
                }
                close()
            }
            drawPath(gear, c)
            // The round-join stroke softens the tooth corners, and the hub hole is cleared
            // afterwards, so it cuts through both the fill and the stroke.
            drawPath(gear, c, style = Stroke(1.4f, join = StrokeJoin.Round))
            drawCircle(Color.Black, 3.6f, Offset(12f, 12f), blendMode = BlendMode.Clear)
        }

        // Four outlined squares of 7.5 units at x and y 3.5 and 13, so the gap between them is 2
        // units.
        SF.grid2x2 -> for (row in 0..1) for (col in 0..1) drawRoundRect(
            c, Offset(3.5f + col * 9.5f, 3.5f + row * 9.5f),
            androidx.compose.ui.geometry.Size(7.5f, 7.5f), CornerRadius(2f), style = Stroke(sw * .85f),
        )
        // Bars centred on x = 12, 18, 12 and 5 units long, shrinking from top to bottom.
        SF.filterLines -> { // 3 lines decreasing
            strokeLine(c, st, 3f, 6f, 21f, 6f)
            strokeLine(c, st, 6f, 12f, 18f, 12f)
            strokeLine(c, st, 9.5f, 18f, 14.5f, 18f)
        }
        SF.arrowUpArrowDown -> {
            strokeLine(c, st, 7.5f, 20f, 7.5f, 4f)
            strokeLine(c, st, 3.5f, 8f, 7.5f, 4f, 11.5f, 8f)
            strokeLine(c, st, 16.5f, 4f, 16.5f, 20f)
            strokeLine(c, st, 12.5f, 16f, 16.5f, 20f, 20.5f, 16f)
        }
        SF.deleteLeft -> {
            // A closed five-sided outline with its point at (2, 12) on the left, and an X inside
            // its rectangular part.
            val tag = pts(8.2f, 4.5f, 21f, 4.5f, 21f, 19.5f, 8.2f, 19.5f, 2f, 12f).apply { close() }
            drawPath(tag, c, style = st)
            strokeLine(c, st, 11.5f, 8.8f, 17.5f, 15.2f)
            strokeLine(c, st, 17.5f, 8.8f, 11.5f, 15.2f)
        }
        SF.arrowUpToLine -> {
            strokeLine(c, st, 4.5f, 3.5f, 19.5f, 3.5f)
            strokeLine(c, st, 12f, 21f, 12f, 8f)
            strokeLine(c, st, 6.5f, 13.5f, 12f, 8f, 17.5f, 13.5f)
        }
        // A diamond outline with its vertices 10.2 units from the centre, and a right-turn arrow
        // inside: a stem up from (8.8, 16) and a head at (15.2, 11.2).
        SF.arrowTurnDiamond -> {
            drawPath(pts(12f, 1.8f, 22.2f, 12f, 12f, 22.2f, 1.8f, 12f).apply { close() }, c, style = st)
            strokeLine(c, st, 8.8f, 16f, 8.8f, 11.2f, 15f, 11.2f)
            strokeLine(c, st, 12.6f, 8.6f, 15.2f, 11.2f, 12.6f, 13.8f)
        }
        // The diamond is 0.6 units larger than the outline version and rounded by a 1.6 stroke.
        // The same turn arrow is then cleared out instead of drawn.
        SF.arrowTurnDiamondFill -> {
            drawPath(pts(12f, 1.2f, 22.8f, 12f, 12f, 22.8f, 1.2f, 12f).apply { close() }, c)
            drawPath(
                pts(12f, 1.2f, 22.8f, 12f, 12f, 22.8f, 1.2f, 12f).apply { close() },
                c, style = Stroke(1.6f, join = StrokeJoin.Round),
            )
            cut(pts(8.8f, 16f, 8.8f, 11.2f, 15f, 11.2f), sw * .85f)
            cut(pts(12.6f, 8.6f, 15.2f, 11.2f, 12.6f, 13.8f), sw * .85f)
        }
        SF.arrowDownToLine -> {
            strokeLine(c, st, 4.5f, 20.5f, 19.5f, 20.5f)
            strokeLine(c, st, 12f, 3f, 12f, 16f)
            strokeLine(c, st, 6.5f, 10.5f, 12f, 16f, 17.5f, 10.5f)
        }
        // Vertices are offset by 22.5° from the axes, so the octagon has flat edges at the top,
        // bottom and sides rather than points.
        SF.xmarkOctagon -> {
            val oct = Path().apply {
                (0 until 8).forEach { i ->
                    val a = Math.toRadians(i * 45.0 + 22.5)
                    // With radius 10.2, the first vertex at 22.5° is at about (21.42, 15.90).
                    val x = 12f + cos(a).toFloat() * 10.2f
                    val y = 12f + sin(a).toFloat() * 10.2f
                    if (i == 0) moveTo(x, y) else lineTo(x, y)
                }
                close()
            }
            drawPath(oct, c, style = st)
            strokeLine(c, st, 8.5f, 8.5f, 15.5f, 15.5f)
            strokeLine(c, st, 15.5f, 8.5f, 8.5f, 15.5f)
        }
        // The bell is one closed outline from its flared rim at y 17 up through two cubics meeting
        // at the crown (12, 4). The cut-then-draw slash matches wifiSlash.
        SF.bellSlash -> {
            val bell = Path().apply {
                moveTo(5f, 17f); lineTo(19f, 17f); lineTo(17.5f, 14.5f); lineTo(17.5f, 10f)
                cubicTo(17.5f, 6.6f, 15f, 4f, 12f, 4f); cubicTo(9f, 4f, 6.5f, 6.6f, 6.5f, 10f)
                lineTo(6.5f, 14.5f); close()
            }
            drawPath(bell, c, style = st)
            strokeLine(c, st, 10f, 20.2f, 14f, 20.2f)
            cut(pts(3.5f, 3f, 20.5f, 21f), sw * 2.2f)
            strokeLine(c, st, 3.5f, 3f, 20.5f, 21f)
        }
        SF.waterWaves -> for (i in 0..2) {
            // Waves sit at y 7, 12 and 17. Each is two humps with controls 2.6 units above and
            // below the line, then a shorter tail that ends 0.6 above y at x 21.5.
            val y = 7f + i * 5f
            val wave = Path().apply {
                moveTo(2.5f, y); cubicTo(4.8f, y - 2.6f, 7.1f, y - 2.6f, 9.4f, y)
                cubicTo(11.7f, y + 2.6f, 14f, y + 2.6f, 16.3f, y)
                cubicTo(18f, y - 2f, 19.8f, y - 2.4f, 21.5f, y - .6f)
            }
            drawPath(wave, c, style = st)
        }
        // On the left, a vertical line with arrowheads at both ends; on the right, three text
        // lines, the last one shorter.
        SF.arrowUpAndDownTextHorizontal -> {
            strokeLine(c, st, 6f, 3f, 6f, 21f)
            strokeLine(c, st, 2.8f, 6.2f, 6f, 3f, 9.2f, 6.2f)
            strokeLine(c, st, 2.8f, 17.8f, 6f, 21f, 9.2f, 17.8f)
            strokeLine(c, st, 12.5f, 7f, 21f, 7f)
            strokeLine(c, st, 12.5f, 12f, 21f, 12f)
            strokeLine(c, st, 12.5f, 17f, 18f, 17f)
        }

        // A horizontal divider splits the outlined case, and a small dot sized from the stroke
        // sits in the lower half.
        SF.internalDrive -> {
            drawRoundRect(c, Offset(2.5f, 7f), androidx.compose.ui.geometry.Size(19f, 10f), CornerRadius(2.5f), style = st)
            strokeLine(c, st, 2.8f, 12.5f, 21.2f, 12.5f)
            dot(c, 17.6f, 14.8f, sw * .55f)
        }
        SF.docText -> {
            // One open polyline: from the fold corner (14, 2.5) it runs around the page, back up
            // the diagonal to (14, 2.5), then down and across to (19, 7.5), drawing the folded
            // corner. docText and doc use the same outline.
            drawPath(pts(14f, 2.5f, 5f, 2.5f, 5f, 21.5f, 19f, 21.5f, 19f, 7.5f, 14f, 2.5f, 14f, 7.5f, 19f, 7.5f), c, style = st)
            strokeLine(c, st, 8.5f, 12f, 15.5f, 12f)
            strokeLine(c, st, 8.5f, 15.5f, 15.5f, 15.5f)
            strokeLine(c, st, 8.5f, 19f, 13f, 19f)
        }
        // The front sheet is a full rounded outline. The sheet behind it is only an L with a
        // chamfered corner, so it never crosses the front sheet's interior.
        SF.docOnDoc -> { // doc.on.doc
            drawRoundRect(c, Offset(8f, 7.5f), androidx.compose.ui.geometry.Size(12f, 14f), CornerRadius(2.2f), style = st)
            strokeLine(c, st, 4f, 16.5f, 4f, 4.5f, 6f, 2.5f, 15.5f, 2.5f)
        }

        SF.doc -> { // doc
            drawPath(pts(14f, 2.5f, 5f, 2.5f, 5f, 21.5f, 19f, 21.5f, 19f, 7.5f, 14f, 2.5f, 14f, 7.5f, 19f, 7.5f), c, style = st)
        }
        // The pennant is left open and ends at (5, 13) on the pole, so the pole stroke finishes
        // its left edge. The notch is the inward point at (16, 8.5).
        SF.flag -> { // flag
            strokeLine(c, st, 5f, 2.5f, 5f, 21.5f)
            val flag = pts(5f, 4f, 19.5f, 4f, 16f, 8.5f, 19.5f, 13f, 5f, 13f)
            drawPath(flag, c, style = st)
        }
        // Two corner brackets, each with a diagonal pointing into its own corner, at the top-left
        // and bottom-right.
        SF.arrowExpand -> { // arrow.up.left.and.arrow.down.right
            strokeLine(c, st, 3.5f, 9.5f, 3.5f, 3.5f, 9.5f, 3.5f)
            strokeLine(c, st, 3.5f, 3.5f, 10f, 10f)
            strokeLine(c, st, 20.5f, 14.5f, 20.5f, 20.5f, 14.5f, 20.5f)
            strokeLine(c, st, 20.5f, 20.5f, 14f, 14f)
        }
        // The speaker body is filled and then given a 1.4 round-join stroke. The arcs share its
        // mouth, (11.5, 12), as the centre.
        SF.speakerWave1, SF.speakerWave3 -> { // speaker.wave.1 / .wave.3
            val spk = pts(2.5f, 9f, 6.5f, 9f, 11.5f, 4.5f, 11.5f, 19.5f, 6.5f, 15f, 2.5f, 15f).apply { close() }
            drawPath(spk, c)
            drawPath(spk, c, style = Stroke(1.4f, join = StrokeJoin.Round))
            // speakerWave1 gets one arc of radius 4. The other variant adds radii 7.5 and 11,
            // whose outermost reaches x 22.5. Each arc covers -45° to 45° on the right side.
            val arcs = if (symbol == SF.speakerWave1) listOf(4f) else listOf(4f, 7.5f, 11f)
            arcs.forEach { rad ->
                drawArc(c, -45f, 90f, false, Offset(11.5f - rad, 12f - rad), androidx.compose.ui.geometry.Size(rad * 2, rad * 2), style = st)
            }
        }
        SF.figureWalk, SF.figureWalkMotion -> { // figure.walk / .motion
            // The motion variant shifts the whole figure 3 units right, to make room for the three
            // speed lines drawn at x 1 to 6.
            val off = if (symbol == SF.figureWalkMotion) 3f else 0f
            dot(c, 13f + off, 4f, 2.2f)
            strokeLine(c, st, 12.5f + off, 8f, 11f + off, 14.5f, 14.5f + off, 17.5f, 15f + off, 21.5f)
            strokeLine(c, st, 11f + off, 14.5f, 9f + off, 18f, 6.5f + off, 21.5f)
            strokeLine(c, st, 8f + off, 12.5f, 10f + off, 9f, 12.5f + off, 8f, 15f + off, 11f, 17.5f + off, 12f)
            if (symbol == SF.figureWalkMotion) {
                strokeLine(c, st, 2f, 9f, 6f, 9f)
                strokeLine(c, st, 1f, 13f, 5f, 13f)
                strokeLine(c, st, 2f, 17f, 6f, 17f)
            }
        }
        // The same S-shaped plume is drawn three times, shifted by -5, 0 and 5 units, rising from
        // y 21 to y 3.
        SF.smoke -> {
            // three wisping plumes
            for (dx in listOf(-5f, 0f, 5f)) {
                val plume = Path().apply {
                    moveTo(12f + dx, 21f)
                    cubicTo(9f + dx, 16f, 15f + dx, 12f, 12f + dx, 7f)
                    cubicTo(10.8f + dx, 5f, 12f + dx, 3.6f, 13f + dx, 3f)
                }
                drawPath(plume, c, style = st)
            }
        }
        // A closed zigzag for the folded sheet, with the two fold lines drawn from the upper
        // corners at x 8.5 and 15.5.
        SF.map -> { // map
            val mp = pts(2.5f, 5.5f, 8.5f, 3f, 15.5f, 5.5f, 21.5f, 3f, 21.5f, 18.5f, 15.5f, 21f, 8.5f, 18.5f, 2.5f, 21f).apply { close() }
            drawPath(mp, c, style = st)
            strokeLine(c, st, 8.5f, 3f, 8.5f, 18.5f)
            strokeLine(c, st, 15.5f, 5.5f, 15.5f, 21f)
        }
        // Fill plus a 1.6 round-join stroke of the same four-point arrowhead rounds its corners.
        // The outline version below uses only the weight stroke.
        SF.locationFill -> { // location.fill
            val lf = pts(20.5f, 3.5f, 3.5f, 11f, 11.5f, 12.5f, 13f, 20.5f).apply { close() }
            drawPath(lf, c)
            drawPath(lf, c, style = Stroke(1.6f, join = StrokeJoin.Round))
        }
        SF.location -> { // location (outline)
            val lo = pts(20.5f, 3.5f, 3.5f, 11f, 11.5f, 12.5f, 13f, 20.5f).apply { close() }
            drawPath(lo, c, style = st)
        }
        // Both pairs of arcs are centred on the dot at (12, 10): radius 6 for the inner pair and
        // 10 for the outer. Arcs from 135° and -45°, each sweeping 90°, face left and right.
        SF.antenna -> {
            // signal dot on a mast, two waves each side
            dot(c, 12f, 10f, 1.9f)
            strokeLine(c, st, 12f, 12f, 12f, 21.5f)
            drawArc(c, 135f, 90f, false, Offset(6f, 4f), androidx.compose.ui.geometry.Size(12f, 12f), style = st)
            drawArc(c, -45f, 90f, false, Offset(6f, 4f), androidx.compose.ui.geometry.Size(12f, 12f), style = st)
            drawArc(c, 135f, 90f, false, Offset(2f, 0f), androidx.compose.ui.geometry.Size(20f, 20f), style = st)
            drawArc(c, -45f, 90f, false, Offset(2f, 0f), androidx.compose.ui.geometry.Size(20f, 20f), style = st)
        }
        // An arrowhead outline with a notch at (12, 14.8), and a separate ground line at y 21.5
        // below it.
        SF.locationNorthLine -> { // location.north.line: pin with a ground line
            val lp = pts(12f, 2.5f, 18.5f, 18f, 12f, 14.8f, 5.5f, 18f).apply { close() }
            drawPath(lp, c, style = st)
            strokeLine(c, st, 4f, 21.5f, 20f, 21.5f)
        }
        // A radius-9.5 circle with one 8-unit-wide meridian oval and three parallels at y 7, 12
        // and 17. The outer two are shorter (x 4–20) so they stay inside the circle.
        SF.globe -> { // globe
            drawCircle(c, 9.5f, Offset(12f, 12f), style = st)
            drawOval(c, Offset(8f, 2.5f), androidx.compose.ui.geometry.Size(8f, 19f), style = st)
            strokeLine(c, st, 2.5f, 12f, 21.5f, 12f)
            strokeLine(c, st, 4f, 7f, 20f, 7f)
            strokeLine(c, st, 4f, 17f, 20f, 17f)
        }
        // The shaft ends at the head's tip, (4, 12) or (20, 12), so the round joins meet at one
        // point.
        SF.arrowLeft -> {
            strokeLine(c, st, 20.5f, 12f, 4f, 12f)
            strokeLine(c, st, 10.5f, 5.5f, 4f, 12f, 10.5f, 18.5f)
        }
        SF.arrowRight -> {
            strokeLine(c, st, 3.5f, 12f, 20f, 12f)
            strokeLine(c, st, 13.5f, 5.5f, 20f, 12f, 13.5f, 18.5f)
        }
        // The path runs right from the arrow tip, turns down through a cubic, and returns left
        // along y 20. The head is drawn as a separate polyline at (4, 9).
        SF.arrowUturnBackward -> { // arrow.uturn.backward
            drawPath(
                Path().apply {
                    moveTo(4.5f, 9f); lineTo(14.5f, 9f); cubicTo(22f, 9f, 22f, 20f, 14.5f, 20f); lineTo(10f, 20f)
                },
                c, style = st,
            )
            strokeLine(c, st, 9f, 4f, 4f, 9f, 9f, 14f)
        }
        // The stroked bubble has a 4-unit segment of its bottom edge cleared, and the tail
        // polyline is drawn into that gap, so the tail joins the outline without the edge crossing
        // it.
        SF.starBubble -> { // message + 5-point star
            drawPath(Path().apply { addRoundRect(androidx.compose.ui.geometry.RoundRect(2.5f, 3f, 21.5f, 17.5f, CornerRadius(4.5f))) }, c, style = st)
            cut(pts(6.5f, 17.5f, 10.5f, 17.5f), sw * 1f)
            strokeLine(c, st, 6.8f, 17.2f, 6.2f, 21.5f, 11.2f, 17.4f)
            val star = Path().apply {
                (0 until 10).forEach { i ->
                    val a = Math.toRadians(i * 36.0 - 90)
                    // Ten vertices at 36° steps from the top, alternating radius 4.6 and 2 around
                    // (12, 10.6), form a five-point filled star.
                    val rr = if (i % 2 == 0) 4.6f else 2f
                    val x = 12f + rr * cos(a).toFloat(); val y = 10.6f + rr * sin(a).toFloat()
                    if (i == 0) moveTo(x, y) else lineTo(x, y)
                }
                close()
            }
            drawPath(star, c)
        }
        // The hand is one open path built from lineTo and cubic steps, with a separate short wave
        // stroke at the upper left.
        SF.handDraw -> { // hand.draw
            val hand = Path().apply {
                moveTo(9.5f, 21.5f); lineTo(6.5f, 15.5f); cubicTo(5.8f, 14.2f, 7.6f, 13.2f, 8.5f, 14.4f); lineTo(9.8f, 16f); lineTo(9.8f, 6.5f)
                cubicTo(9.8f, 5f, 12.2f, 5f, 12.2f, 6.5f); lineTo(12.2f, 12f)
                cubicTo(12.2f, 10.6f, 14.6f, 10.6f, 14.6f, 12.2f); cubicTo(14.6f, 10.9f, 17f, 10.9f, 17f, 12.6f)
                cubicTo(17f, 11.5f, 19.2f, 11.5f, 19.2f, 13f); lineTo(19.2f, 16.5f)
                cubicTo(19.2f, 19f, 18f, 20.5f, 17.5f, 21.5f)
            }
            drawPath(hand, c, style = st)
            val wave = Path().apply { moveTo(2.5f, 6f); cubicTo(4f, 3f, 6f, 3f, 7.5f, 4.5f) }
            drawPath(wave, c, style = st)
        }
        // A bar at x 4–7.2 and a left-pointing triangle whose tip at x 8.5 leaves a small gap from
        // it. The triangle's stroke uses 80% of the stroke width to round its corners.
        SF.backwardEndFill -> { // backward.end.fill
            drawRoundRect(c, Offset(4f, 4.5f), androidx.compose.ui.geometry.Size(3.2f, 15f), CornerRadius(1f))
            drawPath(pts(20f, 4.5f, 8.5f, 12f, 20f, 19.5f).apply { close() }, c)
            drawPath(pts(20f, 4.5f, 8.5f, 12f, 20f, 19.5f).apply { close() }, c, style = Stroke(sw * .8f, join = StrokeJoin.Round))
        }
        // The ring uses 85% of the stroke width, and the triangle inside it is filled without a
        // rounding stroke.
        SF.playCircle -> { // play.circle
            drawCircle(c, 10.2f, Offset(12f, 12f), style = Stroke(sw * .85f))
            drawPath(pts(9.6f, 7.6f, 16.4f, 12f, 9.6f, 16.4f).apply { close() }, c)
        }
        // The four fingers all end at y 14, inside the palm, which starts at y 11. Their heights
        // are 14 − top, so for example the finger topped at 3 is 11 units tall. The thumb is a
        // fixed 2.8-unit line.
        SF.handRaisedFill -> { // hand.raised.fill
            drawRoundRect(c, Offset(6.5f, 11f), androidx.compose.ui.geometry.Size(11.5f, 11f), CornerRadius(5f))
            for ((fx, toY) in listOf(7.4f to 5.5f, 10.4f to 3f, 13.4f to 3.5f, 16.4f to 6f)) {
                drawRoundRect(c, Offset(fx - 1.3f, toY), androidx.compose.ui.geometry.Size(2.6f, 14f - toY), CornerRadius(1.3f))
            }
            // Unlike most strokes here, this width does not follow the weight.
            drawLine(c, Offset(7.5f, 16f), Offset(3.6f, 11.8f), strokeWidth = 2.8f, cap = StrokeCap.Round)
        }
        // A filled disc of radius 8.2 with a radius-7 disc cleared at (15, 9.2) leaves a crescent.
        // The two sparkle crosses come after the clear, so they are not erased.
        SF.moonStars -> { // moon.stars
            drawCircle(c, 8.2f, Offset(10.5f, 13.5f))
            drawCircle(Color.Black, 7f, Offset(15f, 9.2f), blendMode = BlendMode.Clear)
            strokeLine(c, st, 18.5f, 2.5f, 18.5f, 7.5f)
            strokeLine(c, st, 16f, 5f, 21f, 5f)
            strokeLine(c, st, 21f, 10f, 21f, 13f)
            strokeLine(c, st, 19.5f, 11.5f, 22.5f, 11.5f)
        }
        // Four ticks extend from radius 5.5 out to 10.5 along the axes, slightly past the radius-8
        // ring on both sides, with a centre dot.
        SF.scope -> { // scope
            drawCircle(c, 8f, Offset(12f, 12f), style = st)
            strokeLine(c, st, 12f, 1.5f, 12f, 6.5f)
            strokeLine(c, st, 12f, 17.5f, 12f, 22.5f)
            strokeLine(c, st, 1.5f, 12f, 6.5f, 12f)
            strokeLine(c, st, 17.5f, 12f, 22.5f, 12f)
            dot(c, 12f, 12f, 1.6f)
        }
        SF.snowflake -> { // snowflake
            for (i in 0 until 6) {
                val a = Math.toRadians(i * 60.0 - 90)
                // a and ang are both in radians, so the 0.42 offset tilts each barb point off its
                // arm by that many radians.
                fun pt(rad: Float, ang: Double = 0.0): Offset { val aa = a + ang; return Offset(12f + cos(aa).toFloat() * rad, 12f + sin(aa).toFloat() * rad) }
                val tip = pt(10f)
                strokeLine(c, st, 12f, 12f, tip.x, tip.y)
                // Each barb is a V whose point sits on the arm at radius 6.6, with arms reaching
                // out to radius 9 on either side of it.
                val barbBase = pt(6.6f)
                val barbUp = pt(9f, 0.42)
                val barbDown = pt(9f, -0.42)
                strokeLine(c, st, barbUp.x, barbUp.y, barbBase.x, barbBase.y, barbDown.x, barbDown.y)
            }
        }
        SF.sliderHorizontal3 -> { // slider.horizontal.3
            // The pairs are (track y, knob x), and they are destructured in that order below.
            val knobs = listOf(6f to 15.5f, 12f to 8.5f, 18f to 13.5f)
            for ((yy, kx) in knobs) {
                strokeLine(c, st, 3f, yy, 21f, yy)
                // A radius-2.9 disc is cleared from the track line under each knob, then a
                // radius-2.2 ring is drawn. The gap between them keeps the track from touching the
                // ring.
                drawCircle(Color.Black, 2.9f, Offset(kx, yy), blendMode = BlendMode.Clear)
                drawCircle(c, 2.2f, Offset(kx, yy), style = Stroke(sw * .85f))
            }
        }
        // The bubble and tail are built the same way as starBubble. The question mark's hook is an
        // arc around (12, 8.4) from 180° sweeping 250° to 70°, ending at about (12.89, 10.84),
        // close to where the stem polyline starts at (12.6, 10.6).
        SF.questionmarkBubble -> { // questionmark.bubble
            drawPath(Path().apply { addRoundRect(androidx.compose.ui.geometry.RoundRect(2.5f, 3f, 21.5f, 17.5f, CornerRadius(4.5f))) }, c, style = st)
            cut(pts(6.5f, 17.5f, 10.5f, 17.5f), sw * 1f)
            strokeLine(c, st, 6.8f, 17.2f, 6.2f, 21.5f, 11.2f, 17.4f)
            drawArc(c, 180f, 250f, false, Offset(9.4f, 5.8f), androidx.compose.ui.geometry.Size(5.2f, 5.2f), style = Stroke(sw * .85f, cap = StrokeCap.Round))
            strokeLine(c, st, 12.6f, 10.6f, 12f, 11.6f, 12f, 12.4f)
            dot(c, 12f, 14.6f, sw * .6f)
        }
        // The spine line is at x 8.5 inside the outlined cover, and it stops 0.3 units short of
        // the top and bottom edges.
        SF.bookClosed -> { // book.closed
            drawRoundRect(c, Offset(4.5f, 2.5f), androidx.compose.ui.geometry.Size(15f, 19f), CornerRadius(2.2f), style = st)
            strokeLine(c, st, 8.5f, 2.8f, 8.5f, 21.2f)
        }
        // The three dots are 4.4 units apart and centred on the ring's centre. Their radius is
        // fixed, so they do not follow the weight.
        SF.ellipsisCircle -> { // ellipsis.circle
            drawCircle(c, 10f, Offset(12f, 12f), style = Stroke(sw * .8f))
            dot(c, 7.6f, 12f, 1.45f)
            dot(c, 12f, 12f, 1.45f)
            dot(c, 16.4f, 12f, 1.45f)
        }
        // A closed tray outline, plus an inner polyline along y 13 that dips to 15.5 between x 9.5
        // and 14.5 to form the slot.
        SF.tray -> {
            val tray = Path().apply {
                moveTo(3f, 13f)
                lineTo(6f, 4.5f); lineTo(18f, 4.5f); lineTo(21f, 13f)
                lineTo(21f, 19.5f); lineTo(3f, 19.5f); close()
            }
            drawPath(tray, c, style = st)
            strokeLine(c, st, 3f, 13f, 8f, 13f, 9.5f, 15.5f, 14.5f, 15.5f, 16f, 13f, 21f, 13f)
        }
        // An italic f from one open path, with its crossbar at y 9.4 and a small x drawn from two
        // crossing strokes to its right.
        SF.function -> {
            drawPath(Path().apply {
                moveTo(13.5f, 3.8f)
                cubicTo(10.5f, 2.8f, 10f, 5.5f, 9.6f, 9f)
                lineTo(8.6f, 17f)
                cubicTo(8.2f, 20.5f, 7.2f, 21.6f, 4.5f, 20.6f)
            }, c, style = st)
            strokeLine(c, st, 6.5f, 9.4f, 12.5f, 9.4f)
            strokeLine(c, st, 14f, 11.5f, 20.5f, 19f)
            strokeLine(c, st, 20.5f, 11.5f, 14f, 19f)
        }
    }
}

// ---------- progress ----------

/** Small indeterminate progress spinner in [tint]. */
@Composable
fun SageProgress(tint: Color, modifier: Modifier = Modifier) {
    // The size is fixed at 16dp with a 2dp track. The caller's modifier comes first in the chain,
    // so a size it sets earlier constrains this one.
    CircularProgressIndicator(
        modifier = modifier.size(16.dp), color = tint, strokeWidth = 2.dp,
    )
}
