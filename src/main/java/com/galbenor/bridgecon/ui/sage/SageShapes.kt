/*
 * Draws the paper look behind Compose content: modifiers for cards, bases, wells, fields, discs
 * and grained paper, plus a ribbon, a status-bar strip and rounded-corner path building. Each
 * modifier reads the current Sage colors inside composed and remembers a draw lambda keyed on
 * those colors and its shape, so the lambda is rebuilt only when an input changes, then hands it
 * to drawBehind. The shared painters do the work: drawShadow paints a blurred shadow through a
 * native shadow layer, and fillAndEdge fills an outline and strokes an edge kept inside the
 * bounds. The card and disc modifiers call drawShadow before fillAndEdge so the fill covers the
 * shadow's inner part.
 */
package com.galbenor.bridgecon.ui.sage

import android.graphics.Paint

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.tan

/**
 * Rounds the corner at [p1] with an arc of radius [r]: draws a line to where the arc
 * touches p0→p1, then the arc itself, and returns where the arc meets p1→p2.
 * A zero radius, a zero-length side or a straight/folded corner just draws a line to [p1].
 */
fun Path.arcTangent(p0: Offset, p1: Offset, p2: Offset, r: Float): Offset {
    // Vectors from the corner p1 back to p0 and on to p2; their lengths are checked before either
    // is normalised.
    val ax = p0.x - p1.x
    val ay = p0.y - p1.y
    val bx = p2.x - p1.x
    val by = p2.y - p1.y
    val lenA = hypot(ax, ay)
    val lenB = hypot(bx, by)
    if (r <= 0f || lenA == 0f || lenB == 0f) {
        lineTo(p1.x, p1.y)
        return p1
    }
    val ux = ax / lenA
    val uy = ay / lenA
    val vx = bx / lenB
    val vy = by / lenB
    // Angle between the two unit sides; the dot product is clamped because rounding can push it
    // just past ±1, where acos returns NaN.
    val theta = acos((ux * vx + uy * vy).coerceIn(-1f, 1f))
    // Near 0 the sides fold back and tan(half) tends to 0, so the tangent length blows up; near π
    // the sides are collinear and the bisector length below tends to 0. Both cases fall back to a
    // plain line.
    if (theta < 0.0001f || abs(theta - PI.toFloat()) < 0.0001f) {
        lineTo(p1.x, p1.y)
        return p1
    }
    val half = theta / 2f
    // Distance from the corner to each tangent point; for a right angle half is π/4 and tan is 1,
    // so r = 10 puts both points 10 along each side.
    val tangentLength = r / tan(half)
    val start = Offset(p1.x + ux * tangentLength, p1.y + uy * tangentLength)
    val end = Offset(p1.x + vx * tangentLength, p1.y + vy * tangentLength)
    // The arc's centre lies on the corner's bisector.
    val bisX = ux + vx
    val bisY = uy + vy
    val bisLength = hypot(bisX, bisY)
    // For the same right angle sin(π/4) ≈ 0.707, so the centre sits about 14.14 along the bisector
    // for r = 10.
    val centerDistance = r / sin(half)
    val center = Offset(p1.x + bisX / bisLength * centerDistance, p1.y + bisY / bisLength * centerDistance)

    lineTo(start.x, start.y)
    val startAngle = Math.toDegrees(
        atan2((start.y - center.y).toDouble(), (start.x - center.x).toDouble())
    ).toFloat()
    var sweep = Math.toDegrees(
        atan2((end.y - center.y).toDouble(), (end.x - center.x).toDouble())
    ).toFloat() - startAngle
    // Brings the sweep into −180..180 so the arc takes the short way round, bending the same way
    // as the corner.
    while (sweep > 180f) sweep -= 360f
    while (sweep < -180f) sweep += 360f
    // forceMoveTo is false, so the arc joins the line just drawn to start instead of opening a new
    // contour.
    arcTo(
        Rect(center.x - r, center.y - r, center.x + r, center.y + r),
        startAngle,
        sweep,
        false,
    )
    // Returning the far tangent point lets the caller chain the next corner from it.
    return end
}

/** Fills [shape] with the block color and outlines it with the edge color. */
fun Modifier.swellSheet(shape: SwellShape): Modifier = composed {
    val block = Sage.block
    val edge = Sage.edge
    val onDraw: DrawScope.() -> Unit = remember(shape, block, edge) {
        {
            val path = shape.path(size, this)
            drawPath(path, block)
            // The stroke is centred on the path, so half its width falls outside the filled area.
            drawPath(path, edge, style = Stroke(width = 1.dp.toPx()))
        }
    }
    drawBehind(onDraw)
}

fun rounded(radius: Dp): Shape = RoundedCornerShape(radius)

/** Draws a blurred [color] shadow of [shape] behind the content; a transparent color draws nothing. */
fun Modifier.sageShadow(
    shape: Shape,
    color: Color,
    radius: Dp,
    x: Dp = 0.dp,
    y: Dp = 0.dp,
): Modifier {
    // A fully transparent color adds no draw modifier at all.
    if (color.alpha == 0f) {
        return this
    }
    return drawBehind { drawShadow(shape, color, radius, x, y) }
}

/**
 * Draws the shadow of [shape] through a native shadow layer. The path itself is painted
 * almost transparent so that only the shadow shows.
 */
fun DrawScope.drawShadow(
    shape: Shape,
    color: Color,
    radius: Dp,
    x: Dp = 0.dp,
    y: Dp = 0.dp,
    sizeOverride: Size? = null,
) {
    if (color.alpha == 0f) return
    // sizeOverride lets a caller shadow an outline of another size than the current draw area.
    val outline = shape.createOutline(sizeOverride ?: size, layoutDirection, this)
    val path = Path().apply { addOutline(outline) }
    val canvas = drawContext.canvas
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    // Alpha 1 of 255 makes the path itself all but invisible while the shadow layer still draws.
    paint.color = android.graphics.Color.argb(1, 0, 0, 0)
    // The blur radius is kept at least 0.5 px, since a zero radius removes the shadow layer in
    // Android's Paint.
    paint.setShadowLayer(max(radius.toPx(), 0.5f), x.toPx(), y.toPx(), color.toArgb())
    canvas.nativeCanvas.drawPath(path.asAndroidPath(), paint)
}

/**
 * Fills [shape] with [fill] and, if [edge] is visible, strokes an outline of width
 * [lineWidth] kept inside the shape's bounds.
 */
fun DrawScope.fillAndEdge(
    shape: Shape,
    fill: Color,
    edge: Color?,
    lineWidth: Dp = 1.dp,
) {
    val outline = shape.createOutline(size, layoutDirection, this)
    val path = Path().apply { addOutline(outline) }
    drawPath(path, fill)
    if (edge != null && edge.alpha > 0f) {
        val width = lineWidth.toPx()
        // For PaperShape the shape's own inset path by half the line width is stroked.
        val edgePath = if (shape is PaperShape) {
            shape.inset(lineWidth / 2f).path(size, this)
        } else {
            // Other shapes get an outline built for a size shrunk by the line width and shifted by
            // half of it, so the centred stroke ends exactly at the edges; at 2 px width a 100×40
            // box strokes a 98×38 outline starting at (1, 1).
            val inner = shape.createOutline(Size(size.width - width, size.height - width), layoutDirection, this)
            Path().apply {
                addOutline(inner)
                translate(Offset(width / 2f, width / 2f))
            }
        }
        drawPath(edgePath, edge, style = Stroke(width = width))
    }
}

/** A right triangle of side [s] hanging down from ([x], [y]). */
private fun earFlap(x: Float, y: Float, s: Float): Path = Path().apply {
    // Vertices (x, y), (x, y+s), (x+s, y+s) make the lower-left half of the s-by-s square, its
    // long side running from the top-left to the bottom-right corner.
    moveTo(x, y)
    lineTo(x, y + s)
    lineTo(x + s, y + s)
    close()
}

/** A paper card with optional drop shadow and a folded top-right corner. */
fun Modifier.sageCard(
    cornerRadius: Dp = Sage.cardRadius,
    fill: Color? = null,
    shadow: Boolean = true,
    dogEar: Boolean = false,
): Modifier = composed {
    val card = fill ?: Sage.card
    val edge = Sage.edge
    val shadowTone = Sage.shadow
    val well = Sage.well
    // Ear size handed to PaperShape and to the flap; 0 dp when there is no dog-ear.
    val ear = if (dogEar) 18.dp else 0.dp
    val shape = remember(cornerRadius, ear) { PaperShape(cornerRadius, ear) }
    val onDraw: DrawScope.() -> Unit = remember(shadow, shape, shadowTone, card, edge, dogEar, ear, well) {
        {
            if (shadow) {
                // Drawn first so the card fill laid over it leaves only the spill outside the
                // shape.
                drawShadow(shape, shadowTone, 4.dp, y = 2.dp)
            }
            fillAndEdge(shape, card, edge)
            if (dogEar) {
                val earPx = ear.toPx()
                // The flap sits in the top-right ear-sized square of the card.
                val flap = earFlap(size.width - earPx, 0f, earPx)
                val canvas = drawContext.canvas
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.color = android.graphics.Color.argb(1, 0, 0, 0)
                // The flap's own small shadow falls left and down; it is drawn before the well
                // fill and edge so those cover the flap area itself.
                paint.setShadowLayer(1.5.dp.toPx(), -1.dp.toPx(), 1.dp.toPx(), shadowTone.toArgb())
                canvas.nativeCanvas.drawPath(flap.asAndroidPath(), paint)
                drawPath(flap, well)
                drawPath(flap, edge, style = Stroke(width = 1.dp.toPx()))
            }
        }
    }
    drawBehind(onDraw)
}

/**
 * A rounded base filled with the canvas color and edged, with no shadow.
 */
fun Modifier.sageBase(cornerRadius: Dp = Sage.cardRadius): Modifier = composed {
    val canvas = Sage.canvas
    val edge = Sage.edge
    val onDraw: DrawScope.() -> Unit = remember(cornerRadius, canvas, edge) {
        {
            fillAndEdge(RoundedCornerShape(cornerRadius), canvas, edge)
        }
    }
    drawBehind(onDraw)
}

/**
 * A recessed well: the well color, or fill, with the usual edge.
 */
fun Modifier.sageInset(
    cornerRadius: Dp = Sage.tileRadius,
    fill: Color? = null,
): Modifier = composed {
    val well = fill ?: Sage.well
    val edge = Sage.edge
    val onDraw: DrawScope.() -> Unit = remember(cornerRadius, well, edge) {
        {
            fillAndEdge(RoundedCornerShape(cornerRadius), well, edge)
        }
    }
    drawBehind(onDraw)
}

/** Input-field background; the edge turns alert on [error], accent on [focused], and thickens. */
fun Modifier.sageField(
    focused: Boolean = false,
    error: Boolean = false,
): Modifier = composed {
    val field = Sage.field
    val line = when {
        error -> Sage.alert
        focused -> Sage.accent
        else -> Sage.edge
    }
    // The edge is 1 dp at rest and 1.5 dp when the field is focused or in error.
    val width = if (!error && !focused) 1.dp else 1.5.dp
    val onDraw: DrawScope.() -> Unit = remember(field, line, width) {
        {
            fillAndEdge(RoundedCornerShape(Sage.tileRadius), field, line, width)
        }
    }
    drawBehind(onDraw)
}

/**
 * A circular card, with the same shadow offset and blur as sageCard.
 */
fun Modifier.sageDisc(
    fill: Color? = null,
    shadow: Boolean = true,
): Modifier = composed {
    val card = fill ?: Sage.card
    val edge = Sage.edge
    val shadowTone = Sage.shadow
    val onDraw: DrawScope.() -> Unit = remember(shadow, shadowTone, card, edge) {
        {
            if (shadow) {
                drawShadow(CircleShape, shadowTone, 4.dp, y = 2.dp)
            }
            fillAndEdge(CircleShape, card, edge)
        }
    }
    drawBehind(onDraw)
}

/** Fills with the canvas color and lays the paper grain over it, fainter in dark mode. */
fun Modifier.sagePaper(fill: Color? = null): Modifier = composed {
    val canvas = fill ?: Sage.canvas
    val grain = paperGrainBrush()
    // The grain is drawn at 35% opacity in dark mode and fully in light mode.
    val grainAlpha = if (Sage.isDark) 0.35f else 1f
    val onDraw: DrawScope.() -> Unit = remember(canvas, grain, grainAlpha) {
        {
            // The solid color goes down first, then the grain tile across the same full rect.
            drawRect(canvas)
            drawRect(grain, alpha = grainAlpha)
        }
    }
    drawBehind(onDraw)
}

@Composable
fun PaperGrain(
    modifier: Modifier = Modifier,
    fill: Color = Sage.canvas,
) {
    Box(modifier.sagePaper(fill))
}

/** The paper-grain tile as a repeating brush, rebuilt when the density changes. */
@Composable
private fun paperGrainBrush(): ShaderBrush {
    // Density is the remember key, so a density change rebuilds the tile bitmap and brush.
    val density = LocalDensity.current.density
    return remember(density) {
        // Repeated in both directions tiles the bitmap over any size of area.
        ShaderBrush(
            ImageShader(
                PaperGrainTile.bitmap(density).asImageBitmap(),
                TileMode.Repeated,
                TileMode.Repeated,
            )
        )
    }
}

@Composable
fun SageRibbon(modifier: Modifier = Modifier) {
    val accent = Sage.accent
    // One shadow of the whole row's rectangle sits behind both halves.
    Row(modifier.sageShadow(RectangleShape, Sage.shadow, 3.dp, y = 1.dp)) {
        Box(Modifier.weight(1f).fillMaxHeight().background(accent))
        // The right half is the accent darkened.
        Box(
            Modifier.weight(1f).fillMaxHeight().background(accent)
                .background(Color.Black.copy(alpha = 0.14f))
        )
    }
}

/** A block-colored strip behind the system status bar, with [content] filling the rest. */
@Composable
fun SageStatusBar(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Column(modifier) {
        // The spacer's height equals the status-bar inset, so the block color fills exactly the
        // area behind the system bar.
        Spacer(
            Modifier.fillMaxWidth()
                .windowInsetsTopHeight(WindowInsets.statusBars)
                .background(Sage.block)
        )
        // weight(1f) gives the content all height left below the strip.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            content()
        }
    }
}

/**
 * The builder receives the density and the shape's size and returns the path PathShape uses.
 */
fun pathShape(build: Density.(Size) -> Path): Shape = PathShape(build)

/** A [Shape] whose outline is the path [build] makes for the size. */
class PathShape(private val build: Density.(Size) -> Path) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline =
        Outline.Generic(density.build(size))
}

/**
 * A block with a swell: the full width down to [depth] above the bottom, and a column of
 * [columnWidth] at the end edge that reaches the bottom, joined by corners of [radius] (capped to
 * what fits).
 */
data class SwellShape(val radius: Dp = 12.dp, val columnWidth: Dp = 84.dp, val depth: Dp = 18.dp) {
    fun path(size: Size, density: Density): Path = with(density) {
        val w = size.width
        val h = size.height
        val d = depth.toPx().coerceIn(0f, h)
        val cx = (w - columnWidth.toPx()).coerceIn(0f, w)
        val r = radius.toPx().coerceAtMost(minOf(d / 2f, (w - cx) / 2f, cx / 2f).coerceAtLeast(0f))
        Path().apply {
            moveTo(0f, 0f)
            lineTo(w, 0f)
            val a = arcTangent(Offset(w, 0f), Offset(w, h), Offset(cx, h), r)
            val b = arcTangent(a, Offset(cx, h), Offset(cx, h - d), r)
            arcTangent(b, Offset(cx, h - d), Offset(0f, h - d), r)
            lineTo(0f, h - d)
            close()
        }
    }
}
