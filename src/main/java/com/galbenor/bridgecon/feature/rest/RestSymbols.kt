/*
 * Draws a fixed set of symbols with a Compose Canvas on a 24×24 design grid, either alone or next
 * to a line of text. RestIcon sizes the canvas, puts it on an offscreen layer, scales the grid to
 * the canvas and calls the private draw extension, which picks each symbol's drawing in a when.
 * The helpers pts, bell and bubble supply shared geometry. Filled variants punch detail out with
 * DstOut blending, which clears only the symbol's own layer because RestIcon composites offscreen.
 * RestLabel sizes the icon from the text style's font size.
 */
package com.galbenor.bridgecon.feature.rest

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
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
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws [symbol] in a single [tint]. Outline symbols are drawn as linework at [weight]
 * (in units of the 24×24 grid); the `.fill` variants fill the shape and cut the
 * contrasting detail out.
 */
@Composable
fun RestIcon(
    symbol: RestSymbol,
    size: Dp,
    tint: Color,
    modifier: Modifier = Modifier,
    weight: Float = 2f,
) {
    // The canvas is 1.18 times the requested size, so size = 20.dp gives a 23.6.dp box and the
    // layout reserves that larger box.
    val grid = size * 1.18f
    // Offscreen, so the cut-outs only clear the symbol's own layer.
    val icon = modifier.size(grid).graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
    Canvas(icon) {
        // The symbols are drawn on a 24×24 grid, scaled to fill the canvas.
        val sx = this@Canvas.size.width / 24f
        // The two factors are computed separately, so a non-square canvas from tighter layout
        // constraints stretches the symbol instead of letterboxing it.
        val sy = this@Canvas.size.height / 24f
        // Scaling from Offset.Zero maps grid (0,0) to the canvas corner, and it scales stroke
        // widths too: weight 2 on a 23.6.dp canvas draws about 1.97.dp.
        scale(sx, sy, pivot = Offset.Zero) { draw(symbol, weight, tint) }
    }
}

/**
 * A symbol followed by a single line of text, both in [color].
 */
@Composable
fun RestLabel(
    text: String,
    symbol: RestSymbol,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(7.dp)) {
        // Sized from the label's font size.
        RestIcon(symbol, size = style.fontSize.value.dp, tint = color)
        Text(text, style = style, color = color, maxLines = 1)
    }
}

/**
 * Reads x,y pairs: the first pair starts the path and each later pair adds a straight segment. It
 * needs an even count of at least two, and the path is left open unless the caller closes it.
 */
private fun pts(vararg c: Float) = Path().apply {
    moveTo(c[0], c[1])
    var i = 2
    while (i < c.size) { lineTo(c[i], c[i + 1]); i += 2 }
}

/**
 * Closed outline, symmetric about x = 12, running from the dome top at y = 3 to the brim at y =
 * 17.5; the clapper is drawn separately below it.
 */
private fun bell() = Path().apply {
    // Dome, sides, and a brim that flares out at the bottom.
    moveTo(12f, 3f)
    cubicTo(8f, 3f, 6.5f, 6f, 6.5f, 9.5f)
    lineTo(6.5f, 14f)
    lineTo(4f, 17.5f)
    lineTo(20f, 17.5f)
    lineTo(17.5f, 14f)
    lineTo(17.5f, 9.5f)
    cubicTo(17.5f, 6f, 16f, 3f, 12f, 3f)
    close()
}

/**
 * Closed rounded box from (3,4) to (21,17) with corners of radius 2 made by quadratic curves, plus
 * a tail reaching down to (5.5,21).
 */
private fun bubble() = Path().apply {
    // A rounded body with a small tail at the lower left.
    moveTo(5f, 4f)
    lineTo(19f, 4f)
    quadraticTo(21f, 4f, 21f, 6f)
    lineTo(21f, 15f)
    quadraticTo(21f, 17f, 19f, 17f)
    lineTo(10f, 17f)
    lineTo(5.5f, 21f)
    lineTo(6.5f, 17f)
    lineTo(5f, 17f)
    quadraticTo(3f, 17f, 3f, 15f)
    lineTo(3f, 6f)
    quadraticTo(3f, 4f, 5f, 4f)
    close()
}

private fun DrawScope.draw(symbol: RestSymbol, weight: Float, tint: Color) {
    // Everything strokes the same way: round caps and joins.
    val stroke = Stroke(
        width = weight,
        cap = StrokeCap.Round,
        join = StrokeJoin.Round,
    )
    // Strokes an open polyline built by pts in the tint, with the shared stroke.
    fun line(vararg c: Float) = drawPath(pts(*c), tint, style = stroke)
    // Clears the path's stroke out of whatever has already been drawn.
    fun Path.cut(width: Float = weight) = drawPath(this, Color.Black,
        style = Stroke(width = width, cap = StrokeCap.Round, join = StrokeJoin.Round),
        blendMode = BlendMode.DstOut)

    // Each branch draws in grid units, and later calls paint over earlier ones, so the order of
    // fills and cuts inside a branch decides what stays visible.
    when (symbol) {
        RestSymbol.hourglass -> {
            line(6f, 3f,  18f, 3f)
            line(6f, 21f, 18f, 21f)
            // Each side runs from top to bottom as one path pinching in to (12,12), so the waist
            // gets a round join rather than two separate caps.
            drawPath(pts(7.5f, 3f, 7.5f, 6f, 12f, 12f, 7.5f, 18f, 7.5f, 21f),
                tint, style = stroke)
            drawPath(pts(16.5f, 3f, 16.5f, 6f, 12f, 12f, 16.5f, 18f, 16.5f, 21f),
                tint, style = stroke)
        }

        RestSymbol.xmarkOctagonFill -> {
            val octagon = Path().apply {
                for (i in 0..7) {
                    // Vertices sit at 22.5° plus multiples of 45°, so the edges are flat on all
                    // four sides. For example, i = 0 gives (21.70, 16.02) and i = 7 gives (21.70,
                    // 7.98), a vertical right edge.
                    val a = Math.toRadians(22.5 + i * 45.0)
                    val x = 12f + cos(a).toFloat() * 10.5f
                    val y = 12f + sin(a).toFloat() * 10.5f
                    if (i == 0) moveTo(x, y) else lineTo(x, y)
                }
                close()
            }
            drawPath(octagon, tint, style = Fill)
            // The two diagonals cut an X through the fill, so whatever lies behind the icon shows
            // through.
            pts(8.5f, 8.5f, 15.5f, 15.5f).cut()
            pts(15.5f, 8.5f, 8.5f, 15.5f).cut()
        }

        RestSymbol.gearshape -> {
            drawCircle(tint, radius = 6.5f, center = Offset(12f, 12f), style = stroke)
            drawCircle(tint, radius = 2.6f, center = Offset(12f, 12f), style = stroke)
            // Eight teeth, each a radial stroke from radius 6.5 out to 9.5. For i = 1, dx = dy ≈
            // 0.707, which runs from about (16.6,16.6) to (18.7,18.7).
            for (i in 0..7) {
                val a = Math.toRadians(i * 45.0)
                val dx = cos(a).toFloat()
                val dy = sin(a).toFloat()
                line(12f + dx * 6.5f, 12f + dy * 6.5f,
                     12f + dx * 9.5f, 12f + dy * 9.5f)
            }
        }

        RestSymbol.docRichtext -> {
            // Sheet with a folded corner and three lines of text.
            drawPath(pts(14f, 2.5f, 6f, 2.5f, 4.5f, 4f, 4.5f, 20f, 6f, 21.5f,
                18f, 21.5f, 19.5f, 20f, 19.5f, 8f, 14f, 2.5f), tint, style = stroke)
            // The fold drops from the sheet's top edge to y = 8 and then runs right to the
            // diagonal's lower end at (19.5,8).
            line(14f, 2.5f, 14f, 8f, 19.5f, 8f)
            line(8f, 12f,   16f, 12f)
            line(8f, 15.5f, 16f, 15.5f)
            line(8f, 19f,   13f, 19f)
        }

        RestSymbol.tablecells -> {
            // The frame spans (3,4.5) to (21,19.5). The dividers at y = 9.5 and 14.5 make three
            // 5-unit rows, and x = 12 splits the frame into two columns.
            drawRoundRect(tint,
                topLeft = Offset(3f, 4.5f), size = Size(18f, 15f),
                cornerRadius = CornerRadius(2f), style = stroke)
            line(3f, 9.5f, 21f, 9.5f)
            line(3f, 14.5f, 21f, 14.5f)
            line(12f, 4.5f, 12f, 19.5f)
        }

        RestSymbol.squareAndArrowUp -> {
            // The tray is left open between x = 8.5 and 15.5 at the top, which leaves room for the
            // arrow shaft.
            drawPath(pts(8.5f, 9f, 5.5f, 9f, 5.5f, 21f, 18.5f, 21f, 18.5f, 9f, 15.5f, 9f),
                tint, style = stroke)
            line(12f, 2.5f, 12f, 14.5f)
            line(8f, 6.3f, 12f, 2.5f, 16f, 6.3f)
        }

        RestSymbol.arrowUturnBackward -> {
            drawPath(Path().apply {
                moveTo(5f, 9f)
                lineTo(15f, 9f)
                // Both control points at x = 22 bend the line into a right-hand U-turn from y = 9
                // down to y = 20.
                cubicTo(22f, 9f, 22f, 20f, 15f, 20f)
                lineTo(9f, 20f)
            }, tint, style = stroke)
            line(9.5f, 4.5f, 5f, 9f, 9.5f, 13.5f)
        }

        RestSymbol.textBubble -> { drawPath(bubble(), tint, style = stroke); line(7.5f, 9f, 16.5f, 9f); line(7.5f, 12.5f, 13.5f, 12.5f) }
        // Draws the same two text lines as the outline bubble, but as cuts through the filled
        // body.
        RestSymbol.textBubbleFill -> { drawPath(bubble(), tint, style = Fill); pts(7.5f, 9f, 16.5f, 9f).cut(); pts(7.5f, 12.5f, 13.5f, 12.5f).cut() }

        RestSymbol.paintbrushPointedFill -> {
            // The closed triangle is stroked while the tip below it is filled.
            val brush = pts(20.5f, 3.5f, 11f, 13.5f, 13.5f, 16f, 20.5f, 3.5f).apply { close() }
            drawPath(brush, tint, style = stroke)
            val tip = Path().apply { moveTo(10f, 14.5f); cubicTo(6f, 14f, 5.5f, 18f, 3f, 20.5f)
                cubicTo(8f, 21f, 12f, 19f, 12.5f, 17f); close() }
            drawPath(tip, tint, style = Fill)
        }

        RestSymbol.eraserFill -> {
            val body = pts(14f, 3.5f, 21f, 10.5f, 11f, 20.5f, 6.5f, 20.5f, 3f, 17f, 3f, 14.5f).apply { close() }
            drawPath(body, tint, style = Fill)
            // The cut is narrower than the outline weight and leaves a diagonal band across the
            // filled body.
            pts(8.5f, 9f, 15.5f, 16f).cut(0.8f * weight)
            // The base line is drawn after the cut, so the cut does not reach it.
            line(11f, 20.5f, 21f, 20.5f)
        }

        RestSymbol.clock -> {
            drawCircle(tint, radius = 9.5f, center = Offset(12f, 12f), style = stroke)
            // The hands run from twelve o'clock into the centre and then out to (16,14).
            line(12f, 6.5f, 12f, 12f, 16f, 14f)
        }

        RestSymbol.bedDoubleFill -> {
            // Mattress and two pillows, with the head and foot posts.
            drawRoundRect(tint, topLeft = Offset(2.5f, 12f), size = Size(19f, 5f),
                cornerRadius = CornerRadius(1.5f), style = Fill)
            drawRoundRect(tint, topLeft = Offset(4f, 7.5f), size = Size(6.5f, 4f),
                cornerRadius = CornerRadius(1.5f), style = Fill)
            drawRoundRect(tint, topLeft = Offset(13.5f, 7.5f), size = Size(6.5f, 4f),
                cornerRadius = CornerRadius(1.5f), style = Fill)
            line(3.5f, 4.5f, 3.5f, 20f)
            line(20.5f, 17f, 20.5f, 20f)
        }

        RestSymbol.grid3x3Fill -> {
            // Cells are 5.2 wide at a 6.4 pitch, which leaves 1.2-unit gaps; the last cell ends at
            // 3 + 12.8 + 5.2 = 21.
            for (col in 0..2) for (row in 0..2) {
                drawRoundRect(tint,
                    topLeft = Offset(3f + col * 6.4f, 3f + row * 6.4f),
                    size = Size(5.2f, 5.2f),
                    cornerRadius = CornerRadius(1f), style = Fill)
            }
        }

        RestSymbol.playFill -> drawPath(pts(6f, 3.5f, 20f, 12f, 6f, 20.5f).apply { close() }, tint, style = Fill)
        // No style is given, so the round rect is filled by default.
        RestSymbol.stopFill -> drawRoundRect(tint, topLeft = Offset(4.5f, 4.5f), size = Size(15f, 15f),
            cornerRadius = CornerRadius(2.5f))

        RestSymbol.bellFill -> {
            drawPath(bell(), tint, style = Fill)
            drawCircle(tint, radius = 2.2f, center = Offset(12f, 19.5f), style = Fill)
        }

        RestSymbol.bellBadgeFill -> {
            drawPath(bell(), tint, style = Fill)
            drawCircle(tint, radius = 2.2f, center = Offset(12f, 19.5f), style = Fill)
            // Badge punched out with a ring of clearance around it.
            drawCircle(Color.Black, radius = 5f, center = Offset(18.5f, 5f), blendMode = BlendMode.DstOut)
            drawCircle(tint, radius = 3.6f, center = Offset(18.5f, 5f), style = Fill)
        }

        RestSymbol.bellSlashFill -> {
            drawPath(bell(), tint, style = Fill)
            drawCircle(tint, radius = 2.2f, center = Offset(12f, 19.5f), style = Fill)
            // Slash bar with a clearance halo cut out of the bell.
            pts(3f, 3f, 21f, 21f).cut(2.4f * weight)
            line(3f, 3f, 21f, 21f)
        }

        RestSymbol.docOnClipboard -> {
            drawRoundRect(tint, topLeft = Offset(4f, 4f), size = Size(14f, 18f),
                cornerRadius = CornerRadius(2f), style = stroke)
            drawRoundRect(tint, topLeft = Offset(7.5f, 2.5f), size = Size(7f, 3.4f),
                cornerRadius = CornerRadius(1.4f), style = Fill)
            // The cleared area spans (11,10) to (22,23), one unit larger on every side than the
            // front sheet drawn next, which erases the back sheet's lines under it.
            drawRoundRect(Color.Black, topLeft = Offset(11f, 10f), size = Size(11f, 13f),
                cornerRadius = CornerRadius(2f), blendMode = BlendMode.DstOut)
            drawRoundRect(tint, topLeft = Offset(12f, 11f), size = Size(9f, 11f),
                cornerRadius = CornerRadius(1.5f), style = stroke)
        }

        RestSymbol.docOnDoc -> {
            drawRoundRect(tint, topLeft = Offset(8f, 7f), size = Size(12f, 15f),
                cornerRadius = CornerRadius(2f), style = stroke)
            // The back sheet is only an L that peeks out above and to the left of the front sheet
            // at (8,7).
            drawPath(pts(5f, 17f, 4f, 17f, 4f, 3f, 15f, 3f, 15f, 4f), tint, style = stroke)
        }

        RestSymbol.clockArrow2 -> {
            // Angles are in degrees clockwise from three o'clock. The arcs cover -60..90 and
            // 120..270, which leaves 30° gaps near the lower left and upper right for the
            // arrowheads.
            drawArc(tint, -60f, 150f, false, topLeft = Offset(3f, 3f), size = Size(18f, 18f), style = stroke)
            drawArc(tint, 120f, 150f, false, topLeft = Offset(3f, 3f), size = Size(18f, 18f), style = stroke)
            line(12f, 8f,   12f, 12f, 15f, 14f)
            // Arrowheads at the two ends of the open arc.
            line(18f, 1.5f, 16.5f, 4.2f, 19.3f, 5.5f)
            line(6f, 22.5f, 7.5f, 19.8f, 4.7f, 18.5f)
        }

        RestSymbol.trash -> {
            // The lid is a full-width line, and the handle is drawn above it as a three-sided
            // path.
            line(3.5f, 6f, 20.5f, 6f)
            drawPath(pts(9f, 6f, 9f, 3.5f, 15f, 3.5f, 15f, 6f), tint, style = stroke)
            drawPath(pts(5.5f, 6f, 6.6f, 20.5f, 17.4f, 20.5f, 18.5f, 6f), tint, style = stroke)
            // Two vertical ribs sit inside the tapered body, which narrows from 5.5..18.5 at the
            // lid to 6.6..17.4 at the base.
            line(10f, 10f, 10f, 17f)
            line(14f, 10f, 14f, 17f)
        }

    }
}
