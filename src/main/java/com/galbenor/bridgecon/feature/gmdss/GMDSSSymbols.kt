/*
 * Renders a named GMDSS glyph as a composable. GmdssSymbol first asks SF.named for an asset and
 * hands it to SfIcon. Only when no asset comes back, or the name is in drawnHere, does it draw the
 * glyph itself on a Canvas. That path maps the weight to a stroke width, scales the Canvas so
 * every coordinate lies on a 24×24 grid, and calls the private draw extension, which picks a glyph
 * by name. draw's local helpers all close over one stroke width and colour, and its erasing
 * helpers depend on the offscreen layer GmdssSymbol sets up. Names with no branch fall back to a
 * small filled dot at the centre.
 */
package com.galbenor.bridgecon.feature.gmdss

import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Dp
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import kotlin.math.cos
import kotlin.math.sin

// Names that always use the Canvas drawing below, even when an SF asset exists.
private val drawnHere = emptySet<String>()

/**
 * Draws one of the GMDSS glyphs. Uses the SF symbol asset when one exists for
 * [name]; otherwise falls back to the geometric Canvas drawing below, authored
 * on a 24×24 grid.
 */
@Composable
fun GmdssSymbol(
    name: String,
    size: Dp,
    tint: Color,
    modifier: Modifier = Modifier,
    weight: SageWeight = SageWeight.semibold,
) {
    // When an asset is returned and the name is not in drawnHere, the weight is passed straight to
    // SfIcon and none of the Canvas code below runs.
    val asset = SF.named(name)
    if (asset != null && name !in drawnHere) {
        SfIcon(asset, size, weight, tint, modifier)
        return
    }

    // The width is in 24-grid units, not pixels, because draw runs inside the scale below. For
    // example, on a 48 px canvas the factor is 2, so semibold's 2.2 becomes a 4.4 px stroke.
    // Weights not listed here get the heaviest value, 2.6.
    val strokePx = when (weight) {
        SageWeight.ultraLight, SageWeight.thin, SageWeight.light -> 1.4f
        SageWeight.regular -> 1.7f
        SageWeight.medium -> 2.0f
        SageWeight.semibold -> 2.2f
        else -> 2.6f
    }
    // requiredSize ignores the incoming constraints and makes the canvas 1.18 times the requested
    // size on both sides, so a 20.dp request takes 23.6.dp.
    Canvas(
        modifier
            .requiredSize(size * 1.18f)
            // Offscreen so the BlendMode.Clear cut-outs only erase the glyph itself.
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
    ) {
        // With the pivot at the origin, grid point (0, 0) stays top-left and (24, 24) maps to the
        // bottom-right corner. On a 48 px square both factors are 2, so (12, 12) lands at the
        // pixel centre (24, 24).
        scale(this.size.width / 24f, this.size.height / 24f, pivot = Offset.Zero) {
            draw(name, strokePx, tint)
        }
    }
}

/**
 * Reads the arguments as flat x,y pairs: the first pair is a moveTo and each later pair a lineTo.
 * pts(1f, 2f, 3f, 4f, 5f, 6f) moves to (1, 2), then lines to (3, 4) and (5, 6). The path is left
 * open, so callers call close() when they need a closed outline. An empty or odd-length argument
 * list throws an index exception at p[1] or p[i + 1].
 */
private fun pts(vararg p: Float): Path = Path().apply {
    moveTo(p[0], p[1])
    var i = 2
    while (i < p.size) { lineTo(p[i], p[i + 1]); i += 2 }
}

/**
 * w is the stroke width in grid units and c is the tint. Every coordinate below assumes the 24×24
 * space set up by the caller's scale.
 */
private fun DrawScope.draw(name: String, w: Float, c: Color) {
    // Round caps and joins, shared by line, ring, arc and unfilled box, so all strokes of one
    // glyph match.
    val stroke = Stroke(w, cap = StrokeCap.Round, join = StrokeJoin.Round)

    // Strokes the polyline pts builds, so it takes the same even-length x,y list.
    fun line(vararg xy: Float) = drawPath(pts(*xy), c, style = stroke)
    fun ring(x: Float, y: Float, r: Float) = drawCircle(c, r, Offset(x, y), style = stroke)
    // Uses the default Fill style, so unlike ring this gives a solid disc.
    fun dot(x: Float, y: Float, r: Float) = drawCircle(c, r, Offset(x, y))
    // r is the corner radius, 2 units by default. filled switches from the shared stroke to Fill.
    fun box(x: Float, y: Float, bw: Float, bh: Float, r: Float = 2f, filled: Boolean = false) =
        drawRoundRect(c, Offset(x, y), Size(bw, bh), CornerRadius(r, r), style = if (filled) Fill else stroke)

    // Angles are in degrees, with 0 pointing right and positive sweeps turning clockwise on
    // screen. useCenter is false, so only the curve is stroked. The bounding square of side 2r is
    // centred on (cx, cy).
    fun arc(cx: Float, cy: Float, r: Float, start: Float, sweep: Float) =
        drawArc(c, start, sweep, false, Offset(cx - r, cy - r), Size(2f * r, 2f * r), style = stroke)

    // Erases a stroked path out of what is already drawn.
    fun cut(p: Path, width: Float = w) =
        drawPath(
            p, Color.Black,
            style = Stroke(width, cap = StrokeCap.Round, join = StrokeJoin.Round),
            blendMode = BlendMode.Clear,
        )

    // The paint colour has no effect here: BlendMode.Clear zeroes the covered pixels of the
    // offscreen layer, leaving a transparent hole.
    fun cutDot(x: Float, y: Float, r: Float) =
        drawCircle(Color.Black, r, Offset(x, y), blendMode = BlendMode.Clear)

    // Draws n concentric arcs around (x, y) with radius i * 3.3 + 3.2, which is 6.5 for i = 1 and
    // 9.8 for i = 2. Each arc spans from -40° to +40° on the right. With both set, a mirrored arc
    // from 140° to 220° is added on the left.
    fun waves(x: Float, y: Float, both: Boolean, n: Int = 2) {
        for (i in 1..n) {
            val r = i * 3.3f + 3.2f
            arc(x, y, r, -40f, 80f)
            if (both) arc(x, y, r, 140f, 80f)
        }
    }

    // Filled disc with the digit knocked out of it.
    fun numberIn(text: String) {
        // A radius of 10.5 about the centre leaves 1.5 units of margin on a 24-unit grid.
        dot(12f, 12f, 10.5f)
        // The native canvas carries the same scale, so textSize and the coordinates below are grid
        // units too.
        val canvas = drawContext.canvas
        // The CLEAR xfermode makes the text erase pixels from the disc instead of painting on it.
        // A new Paint is built on each call.
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 14f
            typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.CENTER
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        // Align.CENTER centres the text horizontally on x = 12. The y of 17 is the text baseline,
        // not its vertical centre.
        canvas.nativeCanvas.drawText(text, 12f, 17f, p)
    }

    // Head ring plus shoulder curve, scaled by s around (x, y).
    fun person(x: Float, y: Float, s: Float = 1f) {
        // The head has radius 3s, centred 4.5s above y. For example, person(9f, 11f) puts a
        // radius-3 head at (9, 6.5).
        ring(x, y - 4.5f * s, s * 3f)
        val body = Path()
        val dx = 6f * s
        val left = x - dx
        val bottom = y + 7f * s
        body.moveTo(left, bottom)
        val top = y + 1f * s
        val right = x + dx
        // Both control points sit at the shoulder line y + s, so the curve rises from the
        // bottom-left corner into an arch and drops to the bottom-right. The figure is 12s wide
        // and 7s below y. The path is not closed, so no bottom edge is drawn.
        body.cubicTo(left, top, right, top, right, bottom)
        drawPath(body, c, style = stroke)
    }

    fun speaker() {
        // A closed, filled polygon: a rectangle from x 3 to 7 joined to a cone that flares out to
        // x 12.
        val body = pts(3f, 9f, 7f, 9f, 12f, 4.5f, 12f, 19.5f, 7f, 15f, 3f, 15f)
        body.close()
        drawPath(body, c)
    }

    when (name) {
        "wrench.and.screwdriver", "wrench.adjustable" -> {
            // Both wrench names share this outline.
            val head = Path().apply {
                moveTo(14.5f, 3.2f)
                cubicTo(11.5f, 3.6f, 10f, 6.8f, 11.2f, 9.6f)
                lineTo(3.5f, 17.3f)
                quadraticBezierTo(3f, 19.5f, 5.2f, 20.5f)
                lineTo(13f, 12.8f)
                cubicTo(15.8f, 14f, 19f, 12.5f, 19.5f, 9.5f)
                lineTo(16.5f, 10f)
                lineTo(14.2f, 7.8f)
                close()
            }
            drawPath(head, c, style = stroke)
            // Only the screwdriver variant adds the two extra segments at opposite corners.
            if (name == "wrench.and.screwdriver") {
                line(4f, 4f, 7f, 7f)
                line(13.5f, 14.5f, 20f, 21f)
            }
        }
        "calendar.badge.exclamationmark" -> {
            // The outline stops at (15, 20) and at (21, 12), leaving the lower-right corner open
            // for the exclamation mark at x = 19.
            drawPath(pts(15f, 20f, 5f, 20f, 3f, 18f, 3f, 6.5f, 5f, 4.5f, 19f, 4.5f, 21f, 6.5f, 21f, 12f), c, style = stroke)
            // A filled header band laid inside the top of the outline.
            drawRect(c, Offset(3.2f, 4.7f), Size(17.6f, 4f))
            line(19f, 14.5f, 19f, 18f)
            // The dot radius follows the weight: 0.6 * w is 1.32 at semibold.
            dot(19f, 21f, 0.6f * w)
        }
        "square.and.pencil" -> {
            drawPath(pts(11f, 4f, 4f, 4f, 4f, 20f, 20f, 20f, 20f, 13f), c, style = stroke)
            line(10f, 14f, 10.5f, 11f, 18.5f, 3f, 21f, 5.5f, 13f, 13.5f, 10f, 14f)
        }
        "arrow.left" -> { line(20.5f, 12f, 4f, 12f); line(10f, 5.5f, 3.5f, 12f, 10f, 18.5f) }
        "text.bubble", "exclamationmark.bubble", "questionmark.bubble" -> {
            // All three bubble names share this body and the tail below it.
            val bubble = Path().apply {
                addRoundRect(RoundRect(Rect(2.5f, 3.5f, 21.5f, 16.5f), CornerRadius(3f, 3f)))
            }
            drawPath(bubble, c, style = stroke)
            line(7f, 16.5f, 6f, 21f, 11f, 16.5f)
            // text.bubble gets two lines of different lengths to suggest text.
            if (name == "text.bubble") {
                line(7f, 8f, 17f, 8f)
                line(7f, 12f, 14f, 12f)
            } else {
                line(12f, 6.5f, 12f, 10.5f)
                dot(12f, 13.5f, 0.6f * w)
            }
        }
        "light.beacon.max" -> {
            val tower = pts(8f, 21f, 9.5f, 9f, 14.5f, 9f, 16f, 21f)
            tower.close()
            drawPath(tower, c, style = stroke)
            line(9f, 9f, 9f, 7f, 15f, 7f, 15f, 9f)
            line(6f, 21f, 18f, 21f)
            line(4f, 8f, 1.5f, 7f)
            line(4f, 4f, 2f, 2f)
            line(20f, 8f, 22.5f, 7f)
            line(20f, 4f, 22f, 2f)
            line(12f, 4f, 12f, 1.5f)
        }
        "checkmark.seal" -> {
            // 24-point rosette alternating between outer and inner radius around (12, 12).
            val p = Path()
            for (i in 0 until 24) {
                // Subtracting 90° puts i = 0 straight up: sin gives -1, so y = 12 - 10.8 = 1.2.
                // Each step adds 15°, so 24 steps close the full circle.
                val a = Math.toRadians(i * 15.0 - 90.0)
                // Even indices use the outer radius and odd ones the inner, giving 12 points and
                // 12 notches.
                val r = if (i % 2 == 0) 10.8f else 9.2f
                val x = cos(a).toFloat() * r + 12f
                val y = r * sin(a).toFloat() + 12f
                if (i == 0) p.moveTo(x, y) else p.lineTo(x, y)
            }
            p.close()
            // Drawn at 0.8 of the normal width. No cap is set, but the path is closed, so it has
            // no open ends for a cap to apply to.
            drawPath(p, c, style = Stroke(0.8f * w, join = StrokeJoin.Round))
            line(7.8f, 12.3f, 10.8f, 15.2f, 16.4f, 9f)
        }
        "pencil" -> {
            line(4f, 20f, 5f, 15.5f, 16f, 4.5f, 19.5f, 8f, 8.5f, 19f, 4f, 20f)
            line(13.5f, 7f, 17f, 10.5f)
        }
        "location.circle" -> {
            ring(12f, 12f, 10f)
            val arrow = pts(6.5f, 11.5f, 17f, 7f, 12.5f, 17.5f, 11.5f, 12.5f)
            arrow.close()
            // The pointer is filled, not stroked, inside the stroked ring.
            drawPath(arrow, c)
        }
        "repeat" -> {
            line(4f, 11f, 4f, 9f, 6f, 7f, 19f, 7f)
            line(16f, 4f, 19f, 7f, 16f, 10f)
            line(20f, 13f, 20f, 15f, 18f, 17f, 5f, 17f)
            line(8f, 14f, 5f, 17f, 8f, 20f)
        }
        "arrow.triangle.branch" -> {
            line(12f, 21f, 12f, 12f, 6f, 6f, 6f, 3.5f)
            line(12f, 12f, 18f, 6f, 18f, 3.5f)
            line(3.5f, 6f, 6f, 3.5f, 8.5f, 6f)
            line(15.5f, 6f, 18f, 3.5f, 20.5f, 6f)
        }
        "1.circle.fill" -> numberIn("1")
        "2.circle.fill" -> numberIn("2")
        "3.circle.fill" -> numberIn("3")
        "4.circle.fill" -> numberIn("4")
        "book.closed" -> {
            drawPath(pts(5f, 19f, 5f, 4.5f, 6.5f, 3f, 19f, 3f, 19f, 18f, 6.5f, 18f, 5f, 19.5f, 6.5f, 21f, 19f, 21f), c, style = stroke)
            line(9f, 3f, 9f, 18f)
        }
        "phone.arrow.up.right" -> {
            drawPath(Path().apply {
                moveTo(5f, 3.5f); lineTo(8.5f, 3.5f); lineTo(10f, 8f)
                lineTo(7.8f, 9.8f)
                cubicTo(9f, 12.5f, 11.5f, 15f, 14.2f, 16.2f)
                lineTo(16f, 14f); lineTo(20.5f, 15.5f); lineTo(20.5f, 19f)
                quadraticBezierTo(20.5f, 21f, 18.5f, 21f)
                cubicTo(10f, 20f, 4f, 14f, 3f, 5.5f)
                quadraticBezierTo(3f, 3.5f, 5f, 3.5f); close()
            }, c)
            line(14f, 10f, 20f, 4f)
            line(15.5f, 4f, 20f, 4f, 20f, 8.5f)
        }
        "list.bullet", "list.bullet.rectangle" -> {
            if (name == "list.bullet.rectangle") box(1.5f, 3.5f, 21f, 17f)
            // Destructures four floats: bullet x, line end, first row y and row spacing.
            // list.bullet gives rows at y 6, 12 and 18. The rectangle variant gives rows at 8, 12
            // and 16, which fit inside its box from 3.5 to 20.5.
            val (x, end, top, gap) =
                if (name == "list.bullet") listOf(4.5f, 20f, 6f, 6f) else listOf(6f, 18f, 8f, 4f)
            for (i in 0 until 3) {
                val y = top + i * gap
                dot(x, y, w * 0.6f)
                // Each text line starts 3.5 units right of its bullet.
                line(x + 3.5f, y, end, y)
            }
        }
        "person.2.wave.2" -> {
            // Two heads at 0.9 scale, 7.5 units apart, overlap slightly at the shoulders.
            person(8f, 12f, 0.9f); person(15.5f, 12f, 0.9f)
            // Both short arcs lie on one circle of radius 9.5 around (12, 7). They run 200° to
            // 230° and 310° to 340°, which places them above the centre on the left and right
            // sides.
            arc(12f, 7f, 9.5f, 200f, 30f)
            arc(12f, 7f, 9.5f, 310f, 30f)
        }
        "person.badge.shield.checkmark" -> {
            person(9f, 11f)
            val shield = pts(18f, 10f, 22.5f, 11.5f, 22.5f, 15.5f, 18f, 20f, 13.5f, 15.5f, 13.5f, 11.5f)
            shield.close()
            // The shield is filled so that the cut below can show through it.
            drawPath(shield, c)
            // Erases a 1.5-wide check from the filled shield. Because of the offscreen layer,
            // whatever lies behind the icon shows through the cut.
            cut(pts(16f, 15f, 17.6f, 16.6f, 20.4f, 13.4f), 1.5f)
        }
        "circle.circle" -> { ring(12f, 12f, 9.5f); ring(12f, 12f, 4.5f) }
        "checkmark.circle" -> {
            ring(12f, 12f, 10f)
            line(7.5f, 12.5f, 10.8f, 15.8f, 16.8f, 8.5f)
        }
        "speaker.wave.3.fill", "speaker.wave.2" -> {
            speaker()
            val n = if (name == "speaker.wave.2") 2 else 3
            // Radius i * 3 + 2.8 gives 5.8, 8.8 and 11.8. Each arc spans ±45° to the right of the
            // speaker, and speaker.wave.2 stops after the first two.
            for (i in 1..n) arc(12f, 12f, i * 3f + 2.8f, -45f, 90f)
        }
        "globe", "globe.europe.africa" -> {
            ring(12f, 12f, 9.5f)
            if (name == "globe") {
                // An 8 × 19 oval is the meridian, and three horizontal lines are the parallels.
                // The other name draws two coastline polylines instead.
                drawOval(c, Offset(8f, 2.5f), Size(8f, 19f), style = stroke)
                line(2.5f, 12f, 21.5f, 12f)
                line(4f, 7.5f, 20f, 7.5f)
                line(4f, 16.5f, 20f, 16.5f)
            } else {
                drawPath(pts(8f, 4f, 11f, 6f, 10f, 9f, 13f, 10f, 14f, 14f, 12f, 17f, 13f, 20.5f), c, style = stroke)
                drawPath(pts(16f, 4.5f, 15.5f, 7f, 18f, 8f, 20.5f, 9f), c, style = stroke)
            }
        }
        "printer" -> {
            drawPath(pts(6f, 8f, 6f, 3f, 18f, 3f, 18f, 8f), c, style = stroke)
            drawPath(pts(6f, 17f, 3f, 17f, 3f, 8f, 21f, 8f, 21f, 17f, 18f, 17f), c, style = stroke)
            // The sheet box has a small 0.5 corner radius and is drawn after the housing,
            // overlapping its lower part.
            box(6f, 13f, 12f, 8f, 0.5f)
            dot(17.5f, 11f, w * 0.45f)
        }
        "questionmark" -> {
            drawPath(Path().apply {
                moveTo(7.5f, 8f)
                cubicTo(7.5f, 2f, 16.5f, 2f, 16.5f, 7.5f)
                cubicTo(16.5f, 11f, 12f, 11.5f, 12f, 15f)
            }, c, style = stroke)
            // This dot scales with weight too, at 0.75 * w.
            dot(12f, 20f, w * 0.75f)
        }
        "dot.radiowaves.left.and.right" -> { dot(12f, 12f, 2.2f); waves(12f, 12f, true) }
        "cpu" -> {
            box(5.5f, 5.5f, 13f, 13f)
            box(9f, 9f, 6f, 6f, 1f, true)
            for (i in 0 until 3) {
                // p takes the values 8.5, 12 and 15.5, so each side of the chip gets three pins.
                // Each pin runs from the grid edge at 2 or 22 to the box edge at 5.5 or 18.5.
                val p = i * 3.5f + 8.5f
                line(p, 2f, p, 5.5f); line(p, 18.5f, p, 22f)
                line(2f, p, 5.5f, p); line(18.5f, p, 22f, p)
            }
        }
        "ear" -> {
            drawPath(Path().apply {
                moveTo(7f, 9f)
                cubicTo(7f, 1.5f, 19f, 1.5f, 19f, 9f)
                cubicTo(19f, 13f, 15f, 14f, 14.5f, 17f)
                cubicTo(14f, 21f, 9f, 22f, 8f, 18f)
            }, c, style = stroke) // outer ear
            drawPath(Path().apply {
                moveTo(10.5f, 9f)
                cubicTo(10.5f, 5f, 15.5f, 5f, 15.5f, 9f)
                cubicTo(15.5f, 11f, 13f, 11f, 13f, 13f)
            }, c, style = stroke) // inner
        }
        "map" -> {
            val sheet = pts(2.5f, 5.5f, 8.5f, 3f, 15.5f, 5.5f, 21.5f, 3f, 21.5f, 18.5f, 15.5f, 21f, 8.5f, 18.5f, 2.5f, 21f)
            sheet.close()
            drawPath(sheet, c, style = stroke)
            line(8.5f, 3f, 8.5f, 18.5f)
            line(15.5f, 5.5f, 15.5f, 21f)
        }
        "bolt" -> {
            val bolt = pts(13.5f, 2f, 4.5f, 13.5f, 11.5f, 13.5f, 10.5f, 22f, 19.5f, 10.5f, 12.5f, 10.5f)
            bolt.close()
            drawPath(bolt, c, style = stroke)
        }
        "link" -> {
            drawRoundRect(c, Offset(2.5f, 8.5f), Size(11f, 7f), CornerRadius(3.5f, 3.5f), style = stroke)
            drawRoundRect(c, Offset(10.5f, 8.5f), Size(11f, 7f), CornerRadius(3.5f, 3.5f), style = stroke)
        }
        "flame" -> {
            val flame = Path()
            flame.moveTo(12f, 2f)
            flame.cubicTo(13f, 6f, 19f, 9f, 19f, 15f)
            flame.cubicTo(19f, 19.5f, 16f, 22f, 12f, 22f)
            flame.cubicTo(8f, 22f, 5f, 19.5f, 5f, 15f)
            flame.cubicTo(5f, 11.5f, 7.5f, 10f, 8.5f, 8f)
            flame.cubicTo(9.5f, 10f, 10f, 11f, 11f, 11.5f)
            flame.cubicTo(11f, 8f, 10.5f, 5f, 12f, 2f)
            flame.close()
            drawPath(flame, c, style = stroke)
        }
        "power" -> {
            // Starting at -60° and sweeping 300° ends at 240°. This leaves a 60° gap centred
            // straight up, where the vertical line is drawn.
            arc(12f, 13f, 8f, -60f, 300f)
            line(12f, 3f, 12f, 12f)
        }
        "radio" -> {
            box(3f, 8f, 18f, 13f)
            line(5f, 8f, 18f, 2.5f)
            ring(15.5f, 14.5f, 3.2f)
            line(6f, 12f, 10f, 12f); line(6f, 15f, 10f, 15f); line(6f, 18f, 10f, 18f)
        }
        "timer" -> {
            ring(12f, 13f, 8.5f)
            line(12f, 13f, 15f, 9.5f); line(10f, 2.5f, 14f, 2.5f); line(12f, 2.5f, 12f, 4.5f)
        }
        "arrow.left.arrow.right" -> {
            line(4f, 8f, 20f, 8f); line(16f, 4f, 20f, 8f, 16f, 12f)
            line(20f, 16f, 4f, 16f); line(8f, 12f, 4f, 16f, 8f, 20f)
        }
        "smallcircle.filled.circle" -> {
            ring(12f, 12f, 9.5f); dot(12f, 12f, 4f)
        }
        "cross.case" -> {
            box(2.5f, 7f, 19f, 13.5f)
            drawPath(pts(9f, 7f, 9f, 4f, 15f, 4f, 15f, 7f), c, style = stroke)
            line(12f, 10.5f, 12f, 17f); line(8.8f, 13.8f, 15.2f, 13.8f)
        }
        "arrow.uturn.backward" -> {
            drawPath(Path().apply {
                moveTo(5f, 9f)
                lineTo(15f, 9f)
                cubicTo(22f, 9f, 22f, 20f, 15f, 20f)
                lineTo(10f, 20f)
            }, c, style = stroke)
            line(9f, 4.5f, 4.5f, 9f, 9f, 13.5f)
        }
        "person.fill.badge.plus" -> {
            dot(9f, 7f, 3.6f)
            drawPath(Path().apply {
                moveTo(2f, 21f)
                cubicTo(2f, 12f, 16f, 12f, 16f, 21f)
                close()
            }, c)
            line(19.5f, 6f, 19.5f, 12f); line(16.5f, 9f, 22.5f, 9f)
        }
        "keyboard" -> {
            box(2f, 6f, 20f, 13f)
            // Two rows of five dots, at x 5.5, 8.75, 12, 15.25 and 18.5 and at y 9.5 and 12.5. The
            // line below is the space bar.
            for (r in 0 until 2) for (q in 0 until 5) dot(q * 3.25f + 5.5f, r * 3f + 9.5f, w * 0.45f)
            line(7.5f, 15.8f, 16.5f, 15.8f)
        }
        "figure.walk.departure" -> {
            dot(9f, 4f, 2f)
            line(9f, 7f, 8f, 13f, 11f, 16f, 11f, 21f)
            line(8f, 13f, 5f, 21f)
            line(5f, 10f, 9f, 8f, 12f, 11f)
            line(15f, 12f, 21f, 12f)
            line(18f, 9f, 21f, 12f, 18f, 15f)
        }
        "waveform" -> listOf(4f, 10f, 16f, 8f, 13f, 6f, 11f, 3f).forEachIndexed { i, h ->
            val x = i * 2.55f + 3f
            // Each bar is centred on y = 12 with length h. For example, h = 16 runs from 4 to 20.
            // Bars are placed at x = 3 + 2.55 * i, so the eighth bar is at 20.85.
            val half = h / 2f
            line(x, 12f - half, x, half + 12f)
        }
        "hand.raised.fill" -> {
            // Fingers as filled capsules, then the palm block and the thumb.
            for ((x, y) in listOf(6.5f to 7f, 10f to 3.5f, 13.5f to 3f, 17f to 5f)) {
                // Each capsule is 3.2 wide and 12 tall, centred on x, with its top at y. A radius
                // of half the width fully rounds both ends.
                drawRoundRect(c, Offset(x - 1.6f, y), Size(3.2f, 12f), CornerRadius(1.6f, 1.6f))
            }
            drawPath(Path().apply {
                moveTo(4.9f, 12f); lineTo(18.6f, 12f); lineTo(18.6f, 16f)
                quadraticBezierTo(18.6f, 22f, 12f, 22f)
                quadraticBezierTo(7f, 22f, 4.9f, 17f); close()
            }, c)
            // The thumb's width is a fixed 3 units, so it does not change with weight.
            drawPath(pts(5f, 15f, 2.5f, 11.5f), c, style = Stroke(3f, cap = StrokeCap.Round))
        }
        "arrow.right" -> { line(3.5f, 12f, 20f, 12f); line(14f, 5.5f, 20.5f, 12f, 14f, 18.5f) }
        "hand.point.up.left.fill" -> {
            drawPath(Path().apply {
                moveTo(7f, 3f); lineTo(10f, 3f); lineTo(10f, 10f); lineTo(19f, 10f)
                quadraticBezierTo(21f, 10f, 21f, 12f); lineTo(21f, 17f)
                quadraticBezierTo(21f, 21.5f, 16f, 21.5f); lineTo(11f, 21.5f)
                quadraticBezierTo(7f, 21.5f, 7f, 17f); close()
            }, c)
            // Two thin erasures split the fingers on the filled hand shape.
            cut(pts(13.5f, 10.5f, 13.5f, 13f), 1f)
            cut(pts(17f, 10.5f, 17f, 13f), 1f)
        }
        "battery.50percent", "battery.75percent", "battery.100percent" -> {
            // The body outline. The small filled rectangle on the next line is the terminal nub on
            // its right edge.
            box(1.5f, 7f, 18.5f, 10f, 2.5f)
            drawRoundRect(c, Offset(20.8f, 10f), Size(1.8f, 4f), CornerRadius(0.8f, 0.8f))
            // Only the three names routed here can reach this switch, so the else case is the 50
            // percent glyph.
            val fill = when (name) {
                "battery.100percent" -> 1.0f
                "battery.75percent" -> 0.75f
                else -> 0.5f
            }
            // The fill scales only the width: 0.5 gives 7.15, 0.75 gives 10.725 and 1.0 gives
            // 14.3, all starting at x 3.6 inside the outline.
            drawRoundRect(c, Offset(3.6f, 9.1f), Size(fill * 14.3f, 5.8f), CornerRadius(1f, 1f))
        }
        "hourglass" -> {
            line(6f, 3f, 18f, 3f); line(6f, 21f, 18f, 21f)
            drawPath(pts(7.5f, 3f, 7.5f, 6f, 12f, 12f, 7.5f, 18f, 7.5f, 21f), c, style = stroke)
            drawPath(pts(16.5f, 3f, 16.5f, 6f, 12f, 12f, 16.5f, 18f, 16.5f, 21f), c, style = stroke)
        }
        "signature" -> {
            drawPath(Path().apply {
                moveTo(2.5f, 15f)
                cubicTo(5f, 6f, 9f, 3f, 8f, 9f)
                cubicTo(7f, 15f, 5f, 18f, 6f, 18f)
                cubicTo(8f, 18f, 10f, 11f, 11.5f, 12f)
                cubicTo(13f, 13f, 11.5f, 16f, 13.5f, 15.5f)
                cubicTo(15.5f, 15f, 16f, 13f, 21.5f, 13.5f)
            }, c, style = stroke)
            line(2.5f, 21f, 21.5f, 21f)
        }
        "lifepreserver" -> {
            // A stroke of width 5.5 at radius 7.5 fills the ring from radius 4.75 to 10.25.
            drawCircle(c, 7.5f, Offset(12f, 12f), style = Stroke(5.5f))
            for (ang in listOf(45f, 135f, 225f, 315f)) {
                val rad = Math.toRadians(ang.toDouble())
                // Each diagonal cut runs from radius 4.6 to 10.4, just past both edges of the
                // ring, so each stripe crosses the full ring. At 45° the cut goes from about
                // (15.25, 15.25) to (19.35, 19.35).
                cut(
                    pts(
                        cos(rad).toFloat() * 4.6f + 12f, sin(rad).toFloat() * 4.6f + 12f,
                        cos(rad).toFloat() * 10.4f + 12f, sin(rad).toFloat() * 10.4f + 12f,
                    ),
                    1.4f,
                )
            }
        }
        "dot.radiowaves.up.forward" -> {
            dot(7f, 17f, 2.2f)
            // The radii are 6.1, 9.7 and 13.3, each spanning -90° to 0°. This puts the waves in
            // the upper-right quarter around the dot at (7, 17).
            for (i in 1 until 4) arc(7f, 17f, i * 3.6f + 2.5f, -90f, 90f)
        }
        "arrow.up.left.and.arrow.down.right" -> {
            line(4f, 4f, 10f, 10f); line(4f, 10f, 4f, 4f, 10f, 4f)
            line(20f, 20f, 14f, 14f); line(14f, 20f, 20f, 20f, 20f, 14f)
        }
        "stethoscope" -> {
            drawPath(Path().apply {
                moveTo(5f, 3f); lineTo(5f, 9f); cubicTo(5f, 14f, 12f, 14f, 12f, 9f); lineTo(12f, 3f)
            }, c, style = stroke)
            drawPath(Path().apply {
                moveTo(8.5f, 13f); lineTo(8.5f, 16f); cubicTo(8.5f, 22f, 18f, 22f, 18f, 16f); lineTo(18f, 13.5f)
            }, c, style = stroke)
            // The chest piece is a small ring at the top of the second tube.
            ring(18f, 11f, 2.3f)
        }
        "location" -> {
            val arrow = pts(3f, 11f, 21f, 3f, 13f, 21f, 11f, 13f)
            arrow.close()
            drawPath(arrow, c, style = stroke)
        }
        "questionmark.circle" -> {
            ring(12f, 12f, 10f)
            drawPath(Path().apply {
                moveTo(9f, 9.5f); cubicTo(9f, 5.5f, 15f, 5.5f, 15f, 9.2f)
                cubicTo(15f, 11.5f, 12f, 11.5f, 12f, 14f)
            }, c, style = stroke)
            dot(12f, 17.2f, w * 0.6f)
        }
        "ferry.fill" -> {
            val hull = pts(2f, 13f, 22f, 13f, 19f, 18.5f, 5f, 18.5f)
            hull.close()
            // The hull, cabin and bridge are all filled, so that the windows below can be erased
            // from them.
            drawPath(hull, c)
            drawRect(c, Offset(6f, 8f), Size(12f, 5f))
            drawRect(c, Offset(9f, 4f), Size(5f, 4f))
            // The three windows are round holes cleared along the cabin's midline at y 10.5.
            cutDot(9f, 10.5f, 1f)
            cutDot(12f, 10.5f, 1f)
            cutDot(15f, 10.5f, 1f)
            // The water line is a fixed 1.6 stroke, made of three quadratic humps under the hull.
            drawPath(Path().apply {
                moveTo(2f, 21.5f)
                quadraticBezierTo(5f, 19.5f, 8f, 21.5f)
                quadraticBezierTo(11f, 23.5f, 14f, 21.5f)
                quadraticBezierTo(17f, 19.5f, 20f, 21.5f)
            }, c, style = Stroke(1.6f, cap = StrokeCap.Round))
        }
        "tray.and.arrow.down" -> {
            drawPath(pts(2.5f, 13f, 2.5f, 20.5f, 21.5f, 20.5f, 21.5f, 13f), c, style = stroke)
            // The tray's inner floor dips between x 8 and 16 to form the slot under the arrow.
            line(2.5f, 15f, 8f, 15f, 9.5f, 17.5f, 14.5f, 17.5f, 16f, 15f, 21.5f, 15f)
            line(12f, 2.5f, 12f, 12f)
            line(8.5f, 8.5f, 12f, 12f, 15.5f, 8.5f)
        }
        else -> dot(12f, 12f, 3f)
    }
}
