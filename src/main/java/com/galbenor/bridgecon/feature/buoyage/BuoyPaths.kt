/*
 * Converts the geometry core's rectangles, points and outline variants into Compose paths, with
 * their coordinates converted to Float. It also provides helpers for closed polygons, rounded
 * rectangles and blurred drawing on the platform canvas.
 */
package com.galbenor.bridgecon.feature.buoyage

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asComposePath
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import com.galbenor.bridgecon.core.buoyage.GPoint
import com.galbenor.bridgecon.core.buoyage.GRect
import com.galbenor.bridgecon.core.buoyage.Outline

/**
 * x and y become left and top, and maxX and maxY become right and bottom.
 */
internal fun GRect.toRect(): Rect = Rect(x.toFloat(), y.toFloat(), maxX.toFloat(), maxY.toFloat())
internal fun GPoint.toOffset(): Offset = Offset(x.toFloat(), y.toFloat())

internal fun Outline.toPath(): Path = when (this) {
    is Outline.Rect -> Path().apply { addRect(rect.toRect()) }
    is Outline.RoundRect -> {
        // The rounded rectangle is built as a platform path. It is rotated with a platform Matrix
        // about the pivot only when degrees is nonzero and a pivot exists, then wrapped as a
        // Compose path.
        val p = android.graphics.Path()
        p.addRoundRect(RectF(rect.x.toFloat(), rect.y.toFloat(), rect.maxX.toFloat(), rect.maxY.toFloat()), radius.toFloat(), radius.toFloat(), android.graphics.Path.Direction.CW)
        val pv = pivot
        if (degrees != 0.0 && pv != null) {
            p.transform(android.graphics.Matrix().apply { setRotate(degrees.toFloat(), pv.x.toFloat(), pv.y.toFloat()) })
        }
        p.asComposePath()
    }
    is Outline.Ellipse -> Path().apply { addOval(rect.toRect()) }
    is Outline.Poly -> Path().apply {
        // The first point starts the contour and each later point adds a straight segment, so an
        // empty list gives an empty path.
        points.forEachIndexed { i, pt -> if (i == 0) moveTo(pt.x.toFloat(), pt.y.toFloat()) else lineTo(pt.x.toFloat(), pt.y.toFloat()) }
        if (closed) close()
    }
    is Outline.Ops -> Path().apply {
        // Ops are replayed in list order, each as the matching path call.
        ops.forEach { op -> when (op) {
            is Outline.Ops.Op.Move -> moveTo(op.to.x.toFloat(), op.to.y.toFloat())
            is Outline.Ops.Op.Line -> lineTo(op.to.x.toFloat(), op.to.y.toFloat())
            is Outline.Ops.Op.Quad -> quadraticBezierTo(op.control.x.toFloat(), op.control.y.toFloat(), op.to.x.toFloat(), op.to.y.toFloat())
            Outline.Ops.Op.Close -> close()
        } }
    }
}

/**
 * Unlike Outline.Poly, this always closes the contour.
 */
internal fun polygon(points: List<GPoint>): Path = Path().apply {
    points.forEachIndexed { i, pt -> if (i == 0) moveTo(pt.x.toFloat(), pt.y.toFloat()) else lineTo(pt.x.toFloat(), pt.y.toFloat()) }
    close()
}

/**
 * Each call builds a fresh anti-aliased paint in the given colour with a normal blur, which
 * softens both sides of the edge. It hands that paint and the native canvas to draw. Android
 * requires the blur radius to be above zero.
 */
internal fun DrawScope.blurred(radius: Float, color: Color, draw: (Canvas, Paint) -> Unit) {
    drawIntoCanvas { c ->
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color.toArgb()
            maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
        }
        draw(c.nativeCanvas, paint)
    }
}

/**
 * All four corners get the same radius on both axes.
 */
internal fun roundRectPath(r: GRect, radius: Float): Path = Path().apply { addRoundRect(RoundRect(r.toRect(), CornerRadius(radius))) }
