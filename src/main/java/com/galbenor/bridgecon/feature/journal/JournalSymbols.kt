/*
 * Draws a fixed set of journal icons as vector strokes and fills on a Compose Canvas, and pairs an
 * icon with text in a label. JournalSymbol lists the icons and maps a stored name back to an
 * entry. JournalIcon sizes a canvas, scales a 24×24 coordinate space onto it and hands off to the
 * private draw routine. That routine picks shapes per symbol, using pts and its local helpers
 * line, fill and cut. The cut-outs depend on the offscreen layer set up in JournalIcon, so
 * clearing only removes pixels of the glyph. JournalLabel sizes its icon from the text style's
 * font size.
 */
package com.galbenor.bridgecon.feature.journal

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
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The journal's stroke icons, drawn by [JournalIcon]. */
enum class JournalSymbol {
    /**
     * Entry names are compared exactly, case included, by named, so renaming an entry makes stored
     * data that uses the old spelling resolve to circle.
     */
    pencil, trash, textBubble, exclamationCircle, figureIndoorCycle, chevronRight, plus, plusCircleFill, xmark,
    xmarkCircleFill, magnifyingglass, exclamationTriangleFill, ferryFill, lock, lockFill, wifiSlash, cupAndSaucer,
    globe, keyboardDown, micFill, dumbbell, figureFlexibility, figureWalk, dropFill, stopFill, playFill, circle,
    checkmarkCircleFill;

    companion object {
        /** The symbol of that name (as kept in the data); a plain circle for an unknown one. */
        fun named(name: String): JournalSymbol = entries.firstOrNull { it.name == name } ?: circle
    }
}

// ---------- Stroke icon (Canvas) ----------

/**
 * Draws [symbol] on a canvas 1.18× [size]. The 24×24 vector paths are scaled to the canvas,
 * so they stay crisp at any size (no bitmap). [weight] is the stroke width in 24×24 units.
 * [fill] paints the marks cut out of a filled symbol; null leaves them clear.
 */
@Composable
fun JournalIcon(
    symbol: JournalSymbol,
    size: Dp,
    tint: Color,
    fill: Color? = null,
    weight: Float = 1.9f,
    modifier: Modifier = Modifier,
) {
    // Offscreen layer so the BlendMode.Clear cut-outs only clear the glyph itself.
    Canvas(modifier = modifier.size(size * 1.18f).graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)) {
        // Dividing the canvas size by 24 maps path units to pixels, with the origin kept top-left.
        // Strokes drawn inside are scaled too, so a 20dp icon gives a 23.6dp canvas, about 0.98dp
        // per unit, and a 1.9 weight draws about 1.87dp wide.
        scale(scaleX = this@Canvas.size.width / 24f, scaleY = this@Canvas.size.height / 24f, pivot = Offset.Zero) {
            draw(symbol, weight, tint, fill)
        }
    }
}

/**
 * Takes x,y pairs, so it needs an even count of at least two values. For example, pts(1f, 2f, 3f,
 * 4f) moves to (1,2) and draws one segment to (3,4). The path is left open, and callers close it
 * when needed.
 */
private fun pts(vararg v: Float): Path = Path().apply {
    moveTo(v[0], v[1])
    var i = 2
    while (i < v.size) { lineTo(v[i], v[i + 1]); i += 2 }
}

/**
 * sw is in 24×24 units, as are all the coordinates below.
 */
private fun DrawScope.draw(symbol: JournalSymbol, sw: Float, color: Color, fill: Color?) {
    // Round caps let a very short segment render as a round dot, which the warning triangle relies
    // on.
    val stroke = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round)

    fun line(vararg v: Float) = drawPath(pts(*v), color, style = stroke)

    // Closes the polygon and fills it with the tint, so no stroke outline is added.
    fun fill(vararg v: Float) {
        val p = pts(*v)
        p.close()
        drawPath(p, color)
    }
    // Clears a stroke out of what is already drawn (a knock-out mark on the fill).
    fun cut(p: Path, w: Float = sw) = drawPath(p, fill ?: Color.Black, style = Stroke(width = w, cap = StrokeCap.Round, join = StrokeJoin.Round), blendMode = if (fill == null) BlendMode.Clear else BlendMode.SrcOver)

    when (symbol) {
        // The outline returns to its start point (4,20), forming a closed pencil body. The second
        // line marks the edge near the tip.
        JournalSymbol.pencil -> { line(4f, 20f, 5f, 15.5f, 16f, 4.5f, 19.5f, 8f, 8.5f, 19f, 4f, 20f); line(13.5f, 7f, 17f, 10.5f) }
        // The handle and body are open polylines, so their top edges merge into the lid line at y
        // 6.
        JournalSymbol.trash -> { line(3.5f, 6f, 20.5f, 6f); drawPath(pts(9f, 6f, 9f, 3.5f, 15f, 3.5f, 15f, 6f), color, style = stroke); drawPath(pts(5.5f, 6f, 6.6f, 20.5f, 17.4f, 20.5f, 18.5f, 6f), color, style = stroke); line(10f, 10f, 10f, 17f); line(14f, 10f, 14f, 17f) }

        JournalSymbol.textBubble -> { val p = pts(4f, 4f, 20f, 4f, 21f, 5f, 21f, 15f, 20f, 16f, 10f, 16f, 6f, 20f, 6f, 16f, 4f, 16f, 3f, 15f, 3f, 5f); p.close(); drawPath(p, color, style = stroke); line(7f, 8.5f, 17f, 8.5f); line(7f, 12f, 14f, 12f) }
        // The dot radius follows the stroke weight: 1.9 × 0.65 ≈ 1.24 units.
        JournalSymbol.exclamationCircle -> { drawCircle(color, 10f, Offset(12f, 12f), style = stroke); line(12f, 7f, 12f, 13f); drawCircle(color, sw * 0.65f, Offset(12f, 16.6f)) }
        JournalSymbol.figureIndoorCycle -> { drawCircle(color, 2f, Offset(13f, 3.5f)); line(12f, 6.5f, 9.5f, 11.5f, 14f, 13f, 13f, 18f); line(12f, 7.5f, 16f, 10f); line(4f, 20.5f, 20f, 20.5f); line(8f, 16f, 8f, 20.5f); line(18f, 15f, 18f, 20.5f); line(6.5f, 16f, 10f, 16f) }
        JournalSymbol.chevronRight -> line(9f, 3.5f, 17f, 12f, 9f, 20.5f)
        JournalSymbol.plus -> { line(12f, 3.5f, 12f, 20.5f); line(3.5f, 12f, 20.5f, 12f) }
        JournalSymbol.xmark -> { line(5f, 5f, 19f, 19f); line(19f, 5f, 5f, 19f) }
        // The filled disc reaches within one unit of the canvas edge. The crossing cuts are
        // slightly thinner than the weight, 0.9 × 1.9 = 1.71 units.
        JournalSymbol.xmarkCircleFill -> { drawCircle(color, 11f, Offset(12f, 12f)); cut(pts(8.2f, 8.2f, 15.8f, 15.8f), sw * 0.9f); cut(pts(15.8f, 8.2f, 8.2f, 15.8f), sw * 0.9f) }
        JournalSymbol.plusCircleFill -> { drawCircle(color, 11f, Offset(12f, 12f)); cut(pts(12f, 7f, 12f, 17f), sw * 0.9f); cut(pts(7f, 12f, 17f, 12f), sw * 0.9f) }
        JournalSymbol.magnifyingglass -> { drawCircle(color, 7f, Offset(10f, 10f), style = stroke); line(15f, 15f, 21f, 21f) }
        // The second cut is only 0.01 units long, so its round caps make a dot about sw × 1.2 =
        // 2.28 units across below the bar.
        JournalSymbol.exclamationTriangleFill -> { fill(12f, 2.5f, 22.5f, 20.5f, 1.5f, 20.5f); cut(pts(12f, 8.5f, 12f, 13.5f), sw); cut(pts(12f, 17f, 12f, 17.01f), sw * 1.2f) }
        JournalSymbol.ferryFill -> { fill(2.5f, 13f, 21.5f, 13f, 19f, 18.5f, 5f, 18.5f); drawRoundRect(color, Offset(6f, 7.5f), Size(12f, 4.5f), CornerRadius(1f, 1f)); drawRect(color, Offset(10f, 4f), Size(4f, 3.5f)); line(3f, 21.2f, 21f, 21.2f) }
        // Both lock variants share the shackle below; only the body is filled or outlined.
        JournalSymbol.lock, JournalSymbol.lockFill -> { if (symbol == JournalSymbol.lockFill) { drawRoundRect(color, Offset(5f, 10.5f), Size(14f, 11f), CornerRadius(2.2f, 2.2f)) }
            else { drawRoundRect(color, Offset(5f, 10.5f), Size(14f, 11f), CornerRadius(2.2f, 2.2f), style = stroke) }
            // Control points at y 1.7 put the top of the shackle arch at about y 3.0 (0.25 × 7 +
            // 0.75 × 1.7).
            val p = Path(); p.moveTo(8f, 10.5f); p.lineTo(8f, 7f); p.cubicTo(8f, 1.7f, 16f, 1.7f, 16f, 7f); p.lineTo(16f, 10.5f); drawPath(p, color, style = stroke) }
        // Angles run clockwise from three o'clock, so -135° with a 90° sweep is the top quarter.
        // Both arcs are centered at (12,15), above the dot at (12,18.5).
        JournalSymbol.wifiSlash -> { drawArc(color, -135f, 90f, false, Offset(2f, 5f), Size(20f, 20f), style = stroke); drawArc(color, -135f, 90f, false, Offset(6f, 9f), Size(12f, 12f), style = stroke); drawCircle(color, sw * 0.8f, Offset(12f, 18.5f)); line(4f, 3f, 20f, 21f) }
        // Starting at -90° and sweeping 180° draws the right half of a circle, forming the handle
        // on the cup's right side.
        JournalSymbol.cupAndSaucer -> { val p = pts(5f, 7f, 16f, 7f, 15f, 15f, 6f, 15f); p.close(); drawPath(p, color, style = stroke); drawArc(color, -90f, 180f, false, Offset(14f, 8f), Size(5f, 5f), style = stroke); line(2.5f, 18.5f, 18.5f, 18.5f); line(8f, 2.5f, 8f, 4.5f); line(12f, 2.5f, 12f, 4.5f) }
        JournalSymbol.globe -> { drawCircle(color, 9.5f, Offset(12f, 12f), style = stroke); drawOval(color, Offset(7.6f, 2.5f), Size(8.8f, 19f), style = stroke); line(2.5f, 12f, 21.5f, 12f); line(4f, 7.5f, 20f, 7.5f); line(4f, 16.5f, 20f, 16.5f) }
        // Four dots form the key row and the line below is the space bar. The chevron under the
        // frame points down.
        JournalSymbol.keyboardDown -> { drawRoundRect(color, Offset(2.5f, 3.5f), Size(19f, 11.5f), CornerRadius(2f, 2f), style = stroke); for (kx in listOf(6f, 9.5f, 13f, 16.5f)) drawCircle(color, sw * 0.45f, Offset(kx, 7.2f)); line(7.5f, 11.4f, 16.5f, 11.4f); line(9f, 18f, 12f, 21f, 15f, 18f) }
        // Sweeping from 0° through 180° draws the lower half of the oval, the stand that cradles
        // the filled capsule.
        JournalSymbol.micFill -> { drawRoundRect(color, Offset(8.5f, 2f), Size(7f, 12.5f), CornerRadius(3.5f, 3.5f)); drawArc(color, 0f, 180f, false, Offset(5f, 6.5f), Size(14f, 11.5f), style = stroke); line(12f, 18.2f, 12f, 21.5f); line(8.5f, 21.5f, 15.5f, 21.5f) }
        JournalSymbol.dumbbell -> { line(7.5f, 12f, 16.5f, 12f); drawRoundRect(color, Offset(4f, 6.5f), Size(3.5f, 11f), CornerRadius(1f, 1f)) ; drawRoundRect(color, Offset(16.5f, 6.5f), Size(3.5f, 11f), CornerRadius(1f, 1f)); line(2f, 12f, 4f, 12f); line(20f, 12f, 22f, 12f) }
        JournalSymbol.figureFlexibility -> { drawCircle(color, 2f, Offset(12f, 4f)); line(12f, 7f, 12f, 14f); line(4f, 7.5f, 12f, 9f, 20f, 7.5f); line(6.5f, 21f, 12f, 14f, 17.5f, 21f) }
        JournalSymbol.figureWalk -> { drawCircle(color, 2f, Offset(13f, 3.5f)); line(12f, 7f, 10.5f, 13.5f, 7.5f, 21f); line(10.5f, 13.5f, 14.5f, 16.5f, 15f, 21f); line(7f, 11.5f, 11.8f, 7.5f, 14.5f, 11f, 17.5f, 12f) }
        // Four cubics trace the drop: down the right side, around the bottom and back up to the
        // point at (12,2.5).
        JournalSymbol.dropFill -> { val p = Path(); p.moveTo(12f, 2.5f); p.cubicTo(16f, 8f, 19f, 11.5f, 19f, 15f); p.cubicTo(19f, 19f, 15.8f, 21.5f, 12f, 21.5f); p.cubicTo(8.2f, 21.5f, 5f, 19f, 5f, 15f); p.cubicTo(5f, 11.5f, 8f, 8f, 12f, 2.5f); p.close(); drawPath(p, color) }
        JournalSymbol.stopFill -> { drawRoundRect(color, Offset(5f, 5f), Size(14f, 14f), CornerRadius(2.5f, 2.5f)) }
        // A fixed 2-unit round-join stroke under the fill rounds the triangle's corners, which the
        // fill alone would leave sharp.
        JournalSymbol.playFill -> { val p = pts(7f, 4f, 20f, 12f, 7f, 20f); p.close(); drawPath(p, color, style = Stroke(width = 2f, join = StrokeJoin.Round)); fill(7f, 4f, 20f, 12f, 7f, 20f) }
        // The ring is drawn thinner than the other outlines, at 0.8 × sw.
        JournalSymbol.circle -> drawCircle(color, 10f, Offset(12f, 12f), style = Stroke(width = sw * 0.8f))
        // The check is a single polyline cut; round joins soften its bend at (10.6,16).
        JournalSymbol.checkmarkCircleFill -> { drawCircle(color, 11f, Offset(12f, 12f)); cut(pts(7f, 12.3f, 10.6f, 16f, 17f, 8.2f), sw * 0.95f) }
    }
}

/**
 * The icon size takes the font size's raw number as dp, so 16.sp gives a 16dp icon on an 18.88dp
 * canvas. The user's font scale does not enlarge the icon.
 */
@Composable
fun JournalLabel(
    text: String, symbol: JournalSymbol, style: TextStyle, color: Color, modifier: Modifier = Modifier,
) {
    // The icon and text are centered vertically on each other, with 6dp between them.
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        JournalIcon(symbol = symbol, size = style.fontSize.value.dp, tint = color)
        Text(text = text, style = style, color = color)
    }
}
