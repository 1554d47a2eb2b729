/*
 * Draws one buoyage mark scaled into a Compose canvas. The composable picks an outline box and
 * sizes the canvas to that box's aspect ratio. On each draw it maps outline units to pixels, then
 * has a remembered BuoyPainter paint the day shape and then the sea. The sea goes through an
 * offscreen layer, so a gradient can erase part of it without touching the day shape. An extension
 * also maps each lamp colour to an opaque glow colour.
 */
package com.galbenor.bridgecon.feature.buoyage

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.buoyage.BuoyGeometry
import com.galbenor.bridgecon.core.buoyage.GRect
import com.galbenor.bridgecon.core.buoyage.IALA

@Composable
fun BuoyFigure(
    mark: IALA.Mark,
    modifier: Modifier = Modifier,
    shape: IALA.Shape? = null,
    fitted: Boolean = false,
) {
    // The painter is rebuilt only when mark or shape changes. With no shape given, the mark's
    // first shape is used, so the mark then needs at least one shape.
    val painter = remember(mark, shape) { BuoyPainter(mark, shape ?: mark.shapes[0]) }
    val box: GRect = if (fitted) painter.geometry.fittedBox else BuoyGeometry.box
    val ink = BuoyInk.current()

    fun drawBuoy(canvas: DrawScope) {
        // Uniform fit with the figure at the bottom: a 200×300 canvas and a 100×100 box give scale
        // 2, offset x 0 and offset y 100.
        val scale = kotlin.math.min(
            canvas.size.width / box.width.toFloat(),
            canvas.size.height / box.height.toFloat())
        // bottom-anchored and horizontally centred
        val offset = Offset(
            (canvas.size.width - box.width.toFloat() * scale) / 2f,
            canvas.size.height - box.height.toFloat() * scale)
        canvas.translate(offset.x, offset.y) {
            // draw in outline units
            withTransform({ scale(scale, scale, Offset.Zero) }) {
                translate(-box.minX.toFloat(), -box.minY.toFloat()) {
                    // Hair is one dp converted to outline units, so after scaling it is again one
                    // dp on screen.
                    painter.drawDay(this, ink, hair = 1.dp.toPx() / scale)
                    // sea drawn into its own layer, then masked by a gradient
                    drawContext.canvas.saveLayer(
                        Rect(-10f, box.minY.toFloat() - 10f, 110f, box.maxY.toFloat() + 410f),
                        Paint())
                    painter.drawSea(this, ink, 6f - 10f, 104f - 0f)
                    // With DstOut the layer keeps sea only where the gradient is transparent. The
                    // sea fades out between 0 and 18 outline units and back in between 82 and 100,
                    // and clamping leaves it intact above 0 and below 100.
                    drawRect(
                        brush = Brush.verticalGradient(
                            startY = 0f, endY = 100f,
                            colorStops = *arrayOf(
                                0f to Color.Transparent,
                                0.18f to Color.Black,
                                0.82f to Color.Black,
                                1f to Color.Transparent)),
                        topLeft = Offset(0f, box.minY.toFloat()),
                        size = Size(100f, box.height.toFloat() + 400f),
                        blendMode = BlendMode.DstOut)
                    // Composites the masked layer onto the figure. It must pair with the saveLayer
                    // above, or later drawing would stay inside the layer.
                    drawContext.canvas.restore()
                }
            }
        }
    }

    Box(modifier, contentAlignment = Alignment.Center) {
        Canvas(
            Modifier.aspectRatio((box.width / box.height).toFloat()).clipToBounds(),
            onDraw = { drawBuoy(this) })
    }
}

/**
 * Every lamp colour maps to a fully opaque colour.
 */
val IALA.Lamp.glow: Color
    get() = when (this) {
        IALA.Lamp.white -> Color(0xFFFFF4DC)
        IALA.Lamp.red -> Color(0xFFFF4B4B)
        IALA.Lamp.green -> Color(0xFF3BE08A)
        IALA.Lamp.yellow -> Color(0xFFFFC93C)
        IALA.Lamp.blue -> Color(0xFF5B9BFF)
    }
