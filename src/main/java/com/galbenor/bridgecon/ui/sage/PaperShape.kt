/*
 * Builds an outline for a rounded rectangle that can shrink on all sides and can swap its
 * top-right corner for a straight diagonal cut. createOutline wraps path() in a generic outline,
 * and inset() returns a copy with a larger inset.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * A rounded sheet whose top-right corner can be cut off diagonally.
 * [ear] is how far the cut runs along the top edge (in dp).
 */
class PaperShape(
    val cornerRadius: Dp = Sage.cardRadius,
    val ear: Dp = 0.dp,
    val insetAmount: Dp = 0.dp,
) : Shape {

    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline =
        Outline.Generic(path(size, density))

    fun path(size: Size, density: Density): Path {
        val inset = with(density) { insetAmount.toPx() }
        val rect = Rect(inset, inset, size.width - inset, size.height - inset)
        // Radius shrinks with the inset, then is capped at half the smaller side and floored at
        // zero, e.g. 12 dp at density 2 with a 1 dp inset gives 24 − 2 = 22 px.
        val radius = with(density) { cornerRadius.toPx() }.minus(inset)
            .coerceAtMost(minOf((rect.width) / 2f, (rect.height) / 2f)).coerceAtLeast(0f)
        val earLen = (with(density) { ear.toPx() } - inset).coerceAtLeast(0f)

        val path = Path()
        path.moveTo(rect.left + radius, rect.top)
        var previous: Offset
        // With an ear the top-right corner gets no arc, and the cut's lower end becomes the start
        // point for the next corner.
        if (earLen > 0f) {
            // Cut the top-right corner diagonally for the ear.
            path.lineTo(rect.right - earLen, rect.top)
            path.lineTo(rect.right, rect.top + earLen)
            previous = Offset(rect.right, rect.top + earLen)
        } else {
            previous = path.arcTangent(Offset(rect.left + radius, rect.top), Offset(rect.right, rect.top), Offset(rect.right, rect.bottom), radius)
        }
        // Each arcTangent result feeds the next call, chaining the corners clockwise; the last
        // result is unused because close() returns to the start.
        previous = path.arcTangent(previous, Offset(rect.right, rect.bottom), Offset(rect.left, rect.bottom), radius)
        previous = path.arcTangent(previous, Offset(rect.left, rect.bottom), Offset(rect.left, rect.top), radius)
        path.arcTangent(previous, Offset(rect.left, rect.top), Offset(rect.right, rect.top), radius)
        path.close()
        return path
    }

    /**
     * Insets accumulate: inset(2.dp).inset(1.dp) on a fresh shape yields insetAmount 3 dp.
     */
    fun inset(by: Dp): PaperShape = PaperShape(cornerRadius, ear, insetAmount + by)
}
