package com.galbenor.bridgecon.feature.iamsar

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect

import com.galbenor.bridgecon.core.iamsar.Point

/** Converts a scene point to a canvas offset. */
internal fun Point.o(): Offset = Offset(x.toFloat(), y.toFloat())

/** Polyline through [pts], optionally closed. */
internal fun lines(pts: List<Offset>, close: Boolean = false): Path {
    val path = Path()
    // The first point starts the path, and each later point extends it. An empty list yields an
    // empty path.
    pts.forEachIndexed { i, p ->
        if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
    }
    if (close) path.close()
    return path
}

/**
 * Values alternate on and off lengths. For example, dash(6f, 4f) draws 6 on, then 4 off.
 */
internal fun dash(vararg a: Float): PathEffect = PathEffect.dashPathEffect(a)
