package com.galbenor.bridgecon.feature.buoyage

import android.graphics.Color as AndroidColor

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath

import com.galbenor.bridgecon.core.buoyage.BuoyGeometry
import com.galbenor.bridgecon.core.buoyage.IALA

/**
 * Draws a buoy mark: the day figure, the night figure, the sea and the light.
 * Geometry comes from [BuoyGeometry]; this only renders it.
 *
 * Paths are built once at construction and only drawn per frame.
 */
class BuoyPainter(
    val mark: IALA.Mark,
    shape: IALA.Shape,
) {
    /** The mark's geometry, with a topmark only where the shape carries one. */
    val geometry = BuoyGeometry(shape, if (mark.carriesTopmark(shape)) mark.topmark else null)

    private val body = geometry.body.map { Part(it) }
    private val topmark = geometry.topmark.map { Part(it) }
    private val mast = geometry.mast?.toPath()
    private val lantern = geometry.lantern?.let { roundRectPath(it, 1.5f) }
    /**
     * This is the union of body, topmark and lantern box. The mast is left out, so it casts no
     * shadow and gets no card fill.
     */
    private val silhouette = Path().also { p ->
        (body + topmark).forEach { p.addPath(it.path) }
        geometry.lantern?.let { p.addRect(it.toRect()) }
    }

    /** Day topside: cast shadow, body with livery, finder lantern, topmark. */
    fun drawDay(scope: DrawScope, ink: BuoyInk, hair: Float) {
        // The shadow: the silhouette blurred and dropped 1.5 below.
        scope.blurred(2.5f, ink.shadow) { canvas, paint ->
            canvas.save()
            // Save and restore keep the 1.5 drop from shifting anything drawn later in the same
            // canvas.
            canvas.translate(0f, 1.5f)
            canvas.drawPath(silhouette.asAndroidPath(), paint)
            canvas.restore()
        }
        // The card fill behind the whole figure.
        scope.drawPath(silhouette, ink.card)

        // The mast, as a line with round ends.
        mast?.let { scope.drawPath(it, ink.buoyLine, style = Stroke(width = 1.8f, cap = StrokeCap.Round)) }

        for (p in body) {
            scope.paint(
                p, mark.livery,
                geometry.paintedSpan.lowerBound.toFloat(), geometry.paintedSpan.upperBound.toFloat(),
                ink, hair,
            )
        }

        lantern?.let { l ->
            scope.drawPath(l, ink.lantern)
            scope.drawRect(ink.lens, geometry.lens.toRect().topLeft, geometry.lens.toRect().size)
            // The lantern's rim.
            scope.drawPath(l, ink.buoyLine, style = Stroke(width = hair))
        }

        // Topmark parts come after the lantern, so they draw over it. Each is one band spanning
        // its own vertical range.
        for (p in topmark) {
            scope.paint(
                p, IALA.Livery.Bands(listOf(topmarkPaint)),
                p.piece.yRange.lowerBound.toFloat(), p.piece.yRange.upperBound.toFloat(),
                ink, hair,
            )
        }
    }

    /**
     * One part: the livery clipped to the part's outline, then its shade or
     * highlight, then the rim every part carries.
     */
    private fun DrawScope.paint(p: Part, livery: IALA.Livery, span0: Float, span1: Float, ink: BuoyInk, hair: Float) {
        clipPath(p.path) {
            when (livery) {
                is IALA.Livery.Bands -> {
                    val bands = livery.paints
                    // Bands share the painted span evenly: a span of 20 to 80 with three paints
                    // gives 20 each, so the band edges fall at 40 and 60.
                    val width = (span1 - span0) / bands.size
                    bands.forEachIndexed { i, paint ->
                        // Open-ended at the ends: the clip decides where the
                        // part stops, not the livery.
                        val top = if (i == 0) -100f else span0 + i * width
                        // With the ends open, that example paints -100 to 40, 40 to 60 and 60 to
                        // 400, so the clip alone decides where the part stops.
                        val bottom = if (i == bands.size - 1) 400f else span0 + (i + 1) * width
                        drawRect(ink.colour(paint), Offset(-100f, top), Size(300f, bottom - top))
                    }
                }

                is IALA.Livery.Stripes -> {
                    // One slice of the piece per stripe, the paints cycling.
                    repeat(livery.count) { i ->
                        drawPath(p.piece.stripe(i, livery.count).toPath(), ink.colour(livery.paints[i % livery.paints.size]))
                    }
                }
            }
            // This runs inside the clip, after the livery, so the shade or highlight lies over the
            // paint and never spills past the part's outline.
            when (p.piece.face) {
                // Shade toward the right.
                BuoyGeometry.Face.side -> drawRect(Color.Black.copy(alpha = 0.17f), Offset(BuoyGeometry.axis.toFloat(), -100f), Size(200f, 500f))
                // The top catches the light.
                BuoyGeometry.Face.top -> drawPath(p.path, Color.White.copy(alpha = 0.26f))
            }
        }
        // The rim: the outline itself, stroked with round joins.
        drawPath(p.path, ink.buoyLine, style = Stroke(width = hair, join = StrokeJoin.Round))
    }

    private val topmarkPaint: IALA.Paint
        get() = when (val t = mark.topmark) {
            is IALA.Topmark.Can -> t.paint
            is IALA.Topmark.Cone -> t.paint
            is IALA.Topmark.Sphere -> t.paint
            is IALA.Topmark.Saltire -> t.paint
            is IALA.Topmark.Cross -> t.paint
            // Paired cones and spheres are always black.
            is IALA.Topmark.Cones, IALA.Topmark.Spheres -> IALA.Paint.black
        }

    /** The day sea: two wave bands, the far one first, then the near one. */
    fun drawSea(scope: DrawScope, ink: BuoyInk, x0: Float, x1: Float) {
        // Wave paths are rebuilt on every call, because the horizontal extent is passed in per
        // call.
        fun water(level: Float, phase: Double) =
            polygon(BuoyGeometry.wave(level.toDouble(), x0.toDouble(), x1.toDouble(), phase))
        // Back to foreground.
        scope.drawPath(water(BuoyGeometry.waterline.toFloat(), 0.0), ink.sea.copy(alpha = 0.34f))
        scope.drawPath(water(134f, 1.8849555921538759), ink.seaDeep.copy(alpha = 0.42f))
    }

    /** Night: the buoy as a dark figure with a faint rim. */
    fun drawNight(scope: DrawScope, hair: Float) {
        val water = Color(0xFF0A1322)
        val rim = Color.White.copy(alpha = 0.14f)
        mast?.let { scope.drawPath(it, Color(0xFF1B2A40), style = Stroke(width = 1.8f, cap = StrokeCap.Round)) }
        // Parts come after the mast, so they cover its base. Each part gets its dark fill before
        // its rim.
        for (p in body + topmark) {
            scope.drawPath(p.path, water)
            scope.drawPath(p.path, rim, style = Stroke(width = hair))
        }
        lantern?.let { scope.drawPath(it, water); scope.drawPath(it, rim, style = Stroke(width = hair)) }
    }

    /** The lamp: the radial falloff, the bulb and the bars below it. */
    fun drawLight(scope: DrawScope, lamp: IALA.Lamp) {
        val color = lamp.glow
        val c = geometry.lampPoint.toOffset()

        // The radial falloff: the glow fading to nothing at radius 36.
        scope.drawCircle(
            Brush.radialGradient(
                0f to color.copy(alpha = 0.55f),
                0.3f to color.copy(alpha = 0.18f),
                1f to color.copy(alpha = 0f),
                center = c,
                radius = 36f,
            ),
            radius = 36f,
            center = c,
        )

        // The bulb: a blurred disc with a white core.
        scope.blurred(1.2f, color) { canvas, paint ->
            canvas.drawOval(c.x - 3.6f, c.y - 3.6f, c.x + 3.6f, c.y + 3.6f, paint)
            // The same paint and blur are reused, so the smaller near-white core sits over the
            // coloured disc.
            paint.color = AndroidColor.argb(0xE6, 0xFF, 0xFF, 0xFF) // rgba(255,255,255,0.9)
            canvas.drawOval(c.x - 1.8f, c.y - 1.8f, c.x + 1.8f, c.y + 1.8f, paint)
        }

        // Six bars at 3.4 apart, each narrower and fainter than the last,
        // under one blur.
        scope.blurred(2.5f, color) { canvas, paint ->
            repeat(6) { i ->
                val top = 131f + i * 3.4f
                // Alpha drops 0.07 per bar, from 0.5 on the first to 0.15 on the sixth.
                val bar = color.copy(alpha = 0.5f - i * 0.07f)
                // The blurred paint takes a packed ARGB int, so each channel is scaled to 0..255.
                // An alpha of 0.5 becomes 127.
                paint.color = AndroidColor.argb(
                    (bar.alpha * 255f).toInt(),
                    (bar.red * 255f).toInt(),
                    (bar.green * 255f).toInt(),
                    (bar.blue * 255f).toInt(),
                )
                // The width shrinks 2.2 per bar, from 16 to 5, and stays centred on the lamp's x.
                // Tops run from 131 to 148.
                canvas.drawRect(c.x - (16f - i * 2.2f) / 2f, top, c.x + (16f - i * 2.2f) / 2f, top + 1.4f, paint)
            }
        }
    }

    private class Part(val piece: BuoyGeometry.Piece) {
        val path = piece.path.toPath()
    }
}
