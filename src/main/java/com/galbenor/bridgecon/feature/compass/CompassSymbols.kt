/*
 * Draws a set of small line icons into a Compose Canvas, plus a composable that places an icon
 * beside a text label. CompassLabel sizes a CompassIcon from the text style's font size.
 * CompassIcon scales its canvas so the private draw function can use fixed 24x24 grid coordinates
 * for every symbol. That function builds one shared Stroke and uses pts and its local line helper
 * to turn coordinate pairs into paths.
 */
package com.galbenor.bridgecon.feature.compass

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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun CompassIcon(
    symbol: CompassSymbol,
    size: Dp,
    tint: Color,
    modifier: Modifier = Modifier,
    weight: Float = 1.9f,
) {
    // The canvas is 1.18 times the requested size, so size 20.dp gives a 23.6dp canvas.
    Canvas(modifier.size(size * 1.18f)) {
        // Symbols are designed on a 24x24 grid and scaled to the canvas.
        scale(this.size.width / 24f, this.size.height / 24f, Offset.Zero) {
            // Because weight is applied inside the scale, it is in grid units: weight 1.9 on a
            // 48px canvas draws as a 3.8px stroke.
            draw(symbol, weight, tint)
        }
    }
}

@Composable
fun CompassLabel(
    text: String,
    symbol: CompassSymbol,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    alignment: Alignment.Vertical = Alignment.CenterVertically,
) {
    // Icon and text are separated by a fixed 7dp gap whatever the font size.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = alignment,
    ) {
        // The icon is sized to match the text's font size.
        CompassIcon(symbol, style.fontSize.value.dp, color)
        Text(text, color = color, style = style)
    }
}

/**
 * Reads the values as x/y pairs: the first pair starts the path and each later pair adds a
 * straight segment, so pts(1f, 2f, 3f, 4f) moves to (1,2) and draws to (3,4). It expects an even
 * count of at least two, and the path stays open unless the caller closes it.
 */
private fun pts(vararg xy: Float): Path =
    Path().apply {
        moveTo(xy[0], xy[1])
        var i = 2
        while (i < xy.size) {
            lineTo(xy[i], xy[i + 1])
            i += 2
        }
    }

private fun DrawScope.draw(symbol: CompassSymbol, weight: Float, tint: Color) {
    // Every outlined shape shares this stroke; round caps soften open ends, and miter joins keep
    // polyline corners sharp.
    val stroke =
        Stroke(
            width = weight,
            cap = StrokeCap.Round,
            join = StrokeJoin.Miter,
        )

    // Strokes an open polyline through the given x/y pairs.
    fun line(vararg xy: Float) {
        drawPath(pts(*xy), tint, style = stroke)
    }

    when (symbol) {
        CompassSymbol.moonZzz -> {
            // Three cubics draw the crescent and end back at (10,5), where they started.
            drawPath(
                Path().apply {
                    moveTo(10f, 5f)
                    cubicTo(5f, 6f, 2.5f, 11f, 4.2f, 15.4f)
                    cubicTo(6f, 20f, 12.5f, 21.8f, 16.8f, 18.4f)
                    cubicTo(11.5f, 18f, 8f, 12f, 10f, 5f)
                },
                color = tint,
                style = stroke,
            )

            // Each Z is one four-point polyline of top bar, diagonal and bottom bar; this one
            // spans x 13.5 to 17 and y 3.5 to 7.5.
            line(13.5f, 3.5f, 17f, 3.5f, 13.5f, 7.5f, 17f, 7.5f)
            line(18.2f, 9.5f, 21f, 9.5f, 18.2f, 12.8f, 21f, 12.8f)
        }

        CompassSymbol.exclamationTriangle -> {
            drawPath(pts(12f, 3f, 22f, 20.5f, 2f, 20.5f).apply { close() }, tint, style = stroke)
            line(12f, 9f, 12f, 14f)
            // The dot radius follows the weight: 0.7 × 1.9 = 1.33 grid units.
            drawCircle(tint, 0.7f * weight, Offset(12f, 17.4f))
        }

        CompassSymbol.calendarBadgeExclamation -> {
            // The outline runs from (15,20) around to (21,12), leaving the lower-right corner open
            // for the exclamation mark at x = 19.
            drawPath(
                pts(
                    15f, 20f,
                    5f, 20f,
                    3f, 18f,
                    3f, 6.5f,
                    5f, 4.5f,
                    19f, 4.5f,
                    21f, 6.5f,
                    21f, 12f,
                ),
                tint,
                style = stroke,
            )

            // Passed without a style, so the header bar is filled rather than stroked.
            drawRect(
                tint,
                topLeft = Offset(3.2f, 4.7f),
                size = Size(17.6f, 4f),
            )

            line(19f, 14.5f, 19f, 18f)
            drawCircle(tint, 0.6f * weight, Offset(19f, 21f))
        }

        CompassSymbol.clipboard -> {
            drawRoundRect(
                tint,
                topLeft = Offset(4.5f, 4f),
                size = Size(15f, 18f),
                cornerRadius = CornerRadius(2.5f, 2.5f),
                style = stroke,
            )

            drawRoundRect(
                tint,
                topLeft = Offset(8.5f, 2.5f),
                size = Size(7f, 3.4f),
                cornerRadius = CornerRadius(1.4f, 1.4f),
            )

            // Three rows at y = 10.5, 14.3 and 18.1, each a dot followed by a short line.
            repeat(3) { i ->
                val y = 10.5f + i * 3.8f
                drawCircle(tint, 0.55f * weight, Offset(8.4f, y))
                line(11f, y, 16f, y)
            }
        }

        CompassSymbol.arrowCounterclockwise -> {
            // The circle has radius 8 around (12,12). Angles start at 3 o'clock and grow clockwise
            // on screen, so the arc starts at -150° near (5.1,8) and sweeps back to -450°, the top
            // point (12,4). A 60° gap is left.
            drawArc(
                tint,
                startAngle = -150f,
                sweepAngle = -300f,
                useCenter = false,
                topLeft = Offset(4f, 4f),
                size = Size(16f, 16f),
                style = stroke,
            )

            // The chevron's tip at (11.4,4) sits at the arc's end point.
            line(14.5f, 1.2f, 11.4f, 4f, 14.5f, 6.8f)
        }

        CompassSymbol.squareAndPencil -> {
            // The frame runs from (11,4.5) around to (19.5,13), leaving the top-right open where
            // the pencil crosses.
            drawPath(
                pts(
                    11f, 4.5f,
                    5f, 4.5f,
                    3.5f, 6f,
                    3.5f, 19f,
                    5f, 20.5f,
                    18f, 20.5f,
                    19.5f, 19f,
                    19.5f, 13f,
                ),
                tint,
                style = stroke,
            )

            // The pencil outline repeats its first point instead of calling close(), so the corner
            // at (10,14) gets the stroke's round caps rather than a join.
            drawPath(
                pts(
                    10f, 14f,
                    10.6f, 11f,
                    19f, 2.6f,
                    21.4f, 5f,
                    13f, 13.4f,
                    10f, 14f,
                ),
                tint,
                style = stroke,
            )
        }

        CompassSymbol.squareAndArrowUp -> {
            // The tray is open at the top between x = 8.5 and 15.5, where the arrow shaft passes
            // through.
            drawPath(
                pts(
                    8.5f, 9f,
                    5.5f, 9f,
                    5.5f, 21f,
                    18.5f, 21f,
                    18.5f, 9f,
                    15.5f, 9f,
                ),
                tint,
                style = stroke,
            )

            line(12f, 2.5f, 12f, 14.5f)
            line(8f, 6.3f, 12f, 2.5f, 16f, 6.3f)
        }

        CompassSymbol.locationNorthLine -> {
            drawPath(
                pts(
                    12f, 2.5f,
                    18f, 17f,
                    12f, 13.8f,
                    6f, 17f,
                ).apply { close() },
                tint,
                style = stroke,
            )

            line(4f, 21f, 20f, 21f)
        }

        CompassSymbol.trash -> {
            // The lid line at y = 6 also closes the tops of the open handle and body polylines.
            line(3.5f, 6f, 20.5f, 6f)

            drawPath(
                pts(9f, 6f, 9f, 3.5f, 15f, 3.5f, 15f, 6f),
                tint,
                style = stroke,
            )

            drawPath(
                pts(5.5f, 6f, 6.6f, 20.5f, 17.4f, 20.5f, 18.5f, 6f),
                tint,
                style = stroke,
            )

            line(10f, 10f, 10f, 17f)
            line(14f, 10f, 14f, 17f)
        }

        CompassSymbol.globe -> {
            drawCircle(tint, 9.5f, Offset(12f, 12f), style = stroke)
            // The oval is centred on x = 12 (7.6 + 4.4) and serves as a meridian.
            drawOval(tint, topLeft = Offset(7.6f, 2.5f), size = Size(8.8f, 19f), style = stroke)
            line(2.5f, 12f, 21.5f, 12f)
            // At y = 7.5 the circle reaches about x = 3.6 to 20.4, so the parallels stop just
            // inside it.
            line(4f, 7.5f, 20f, 7.5f)
            line(4f, 16.5f, 20f, 16.5f)
        }
    }
}
