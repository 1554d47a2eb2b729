/*
 * Renders one moment of an SARScene into a DrawScope whose units are dp. Small helpers turn scene
 * points into offsets, build polylines and make dash effects. plan asks SARPlayerMath once for a
 * Frame, whose v maps scene points to view points and whose scale converts scene distances. It
 * then draws the layers in a fixed order, so later layers sit over earlier ones. Time t drives the
 * sea animation, the travelled part of each trail and where each unit sits. Text goes through the
 * shared measurer with sizes divided by density to offset the outer scale.
 */
package com.galbenor.bridgecon.feature.iamsar

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText

import com.galbenor.bridgecon.core.iamsar.Point
import com.galbenor.bridgecon.core.iamsar.SARPlayerMath
import com.galbenor.bridgecon.core.iamsar.SARScene
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.sin

/** Converts a scene point to a canvas offset. */
internal fun Point.o(): Offset = Offset(x.toFloat(), y.toFloat())

/** Polyline through [pts], optionally closed. */
internal fun lines(pts: List<Offset>, close: Boolean = false): Path {
    val path = Path()
    // The first point starts the path and each later one extends it, so an empty list gives an
    // empty path and a single point draws nothing.
    pts.forEachIndexed { i, p ->
        if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
    }
    if (close) path.close()
    return path
}

/**
 * Arguments are on and off lengths in pairs; dash(5f, 4f) draws 5 units, skips 4 and repeats.
 */
internal fun dash(vararg a: Float): PathEffect = PathEffect.dashPathEffect(a)

/**
 * Draws a scene into a [DrawScope], layer by layer: grid and sea
 * patterns, areas, guides and rings, marks, arrows, unit trails,
 * labels, the units themselves, mark callouts and finally the
 * reference furniture.
 */
class SARDraw(
    val scope: DrawScope,
    val scene: SARScene,
    val t: Double,
    val c: SARColors,
    val words: SARWords,
    val measurer: TextMeasurer,
    val density: Float,
    val w: Double,
    val h: Double,
    val tr: (String, List<Any>) -> String,
) {

    fun plan() {
        // One frame serves every layer, so all shapes share the same mapping and scale for this
        // draw.
        val frame = SARPlayerMath.frame(scene, w, h)

        grid(frame)
        scene.swellFrom?.let { crests(frame, it) }
        // Scrolling sea streaks are drawn only for ship-frame scenes, over the grid and crests.
        if (scene.style == SARScene.Style.shipFrame) seaRunning()

        // Areas, guides and rings
        scene.areas.forEach { polygon ->
            val path = lines(polygon.map { frame.v(it).o() }, close = true)
            // Each area is filled very faintly and then outlined with a dashed stroke, both in the
            // sea colour.
            scope.drawPath(path, c.sea.copy(alpha = 0.08f))
            scope.drawPath(path, c.sea.copy(alpha = 0.6f),
                style = Stroke(width = 1.2f, pathEffect = dash(5f, 4f)))
        }
        scene.guides.forEach { line ->
            val path = lines(line.map { frame.v(it).o() })
            scope.drawPath(path, c.inkMuted.copy(alpha = 0.55f),
                style = Stroke(width = 1.2f, pathEffect = dash(7f, 5f)))
        }
        scene.rings.forEach { ring ->
            val centre = frame.v(ring.centre).o()
            val radius = (ring.radius * frame.scale).toFloat()
            scope.drawCircle(c.inkMuted.copy(alpha = 0.5f), radius = radius, center = centre,
                style = Stroke(width = 1f, pathEffect = dash(4f, 4f)))
        }

        // POI marks (drawn small here; their callouts come last)
        scene.marks.forEach { mark(it, frame) }

        // Arrows, labelled away from the centre of all arrow ends
        val middle = scene.arrows.flatMap { listOf(frame.v(it.from), frame.v(it.to)) }
            .let { v -> if (v.isEmpty()) Point.zero else Point(v.sumOf { p -> p.x } / v.size, v.sumOf { p -> p.y } / v.size) }
        // middle is the mean of all arrow ends in view coordinates, or the zero point when there
        // are no arrows. Even-indexed arrows get turn +1 and odd ones -1, so labels that sit right
        // on that centre split between the two sides.
        scene.arrows.forEachIndexed { index, arrow ->
            arrow(arrow, frame, middle, if (index % 2 == 0) 1.0 else -1.0)
        }

        // Unit trails: the whole track faint, the part travelled so far in the unit's tint
        scene.units.forEach { unit ->
            if (unit.trail && unit.fixes.size > 1) {
                val faint = lines(unit.fixes.map { frame.v(it.p).o() })
                scope.drawPath(faint, c.inkMuted.copy(alpha = 0.32f),
                    style = Stroke(width = 1.2f, join = StrokeJoin.Round,
                        pathEffect = dash(3f, 4f)))
                // The tinted part includes every fix at or before t, plus the unit's current fix
                // once t is past the first fix. With fixes at 0, 10 and 20 and t = 15, it runs
                // through the first two fixes and ends at fix(15).
                val travelled = unit.fixes.filter { it.t <= t }.map { frame.v(it.p).o() }.toMutableList()
                unit.fix(t)?.let { if (t > unit.fixes[0].t) travelled.add(frame.v(it.p).o()) }
                // At least two points are needed for a visible line, so before the second fix
                // nothing tinted is drawn.
                if (travelled.size > 1)
                    scope.drawPath(lines(travelled), colour(unit.tint),
                        style = Stroke(width = 2.4f, cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
        }

        // Free-standing labels
        scene.labels.forEach { label ->
            text(label.text, 12, SageWeight.bold, c.inkMuted, frame.v(label.p).o())
        }

        // The units themselves, with their range circles
        scene.units.forEach { unit ->
            if (!unit.visible(t)) return@forEach
            // Units that are not visible at t, or have no fix at t, draw neither range circle nor
            // body.
            val fix = unit.fix(t) ?: return@forEach

            unit.range?.let { r ->
                val centre = frame.v(fix.p).o()
                // The range is a scene distance, so it is multiplied by frame.scale; the circle
                // gets a faint fill and then a thin outline.
                val radius = (r * frame.scale).toFloat()
                scope.drawCircle(colour(unit.tint).copy(alpha = 0.08f), radius, centre)
                scope.drawCircle(colour(unit.tint).copy(alpha = 0.4f), radius, centre, style = Stroke(width = 1f))
            }
            body(unit, fix, frame)
        }

        // Callouts over the bodies
        scene.marks.forEach { markLabel(it, frame) }

        // The reference furniture
        scene.windFrom?.let { wind(it) }
        // The compass is always drawn, while the wind vane and scale bar appear only when the
        // scene sets windFrom or measure.
        compass()
        scene.measure?.let { scaleBar(frame, it) }
    }

    fun colour(tint: SARScene.Tint): Color = when (tint) {
        SARScene.Tint.primary -> c.accentText
        SARScene.Tint.second -> c.go
        SARScene.Tint.person -> c.alert
    }

    // Grid and patterns

    private fun grid(frame: SARPlayerMath.Frame) {
        // Starting at floor(minX / step) * step puts lines on whole multiples of step. With minX =
        // -3.5 and step 2, the first line is at -4. Lines continue one step past each edge so the
        // grid reaches beyond the bounds.
        val step = SARPlayerMath.gridStep(frame.bounds)
        val path = Path()
        var x = floor(frame.bounds.minX / step) * step
        while (x <= frame.bounds.maxX + step) {
            val a = frame.v(Point(x, frame.bounds.minY - step)).o()
            val b = frame.v(Point(x, frame.bounds.maxY + step)).o()
            path.moveTo(a.x, a.y); path.lineTo(b.x, b.y); x += step
        }
        var y = floor(frame.bounds.minY / step) * step
        while (y <= frame.bounds.maxY + step) {
            val a = frame.v(Point(frame.bounds.minX - step, y)).o()
            val b = frame.v(Point(frame.bounds.maxX + step, y)).o()
            path.moveTo(a.x, a.y); path.lineTo(b.x, b.y); y += step
        }
        // All grid lines go into one path and are stroked with a single draw call.
        scope.drawPath(path, c.hairline, style = Stroke(width = 1f))
    }

    // Draws 13 crest lines, at offsets -6 to 6 spacings from the bounds' centre along towardHim,
    // each running across the swell.
    private fun crests(frame: SARPlayerMath.Frame, from: Double) {
        val across = SARScene.dir(from + 90)
        val towardHim = SARScene.dir(from + 180)
        val centre = Point(frame.bounds.midX, frame.bounds.midY)
        val extent = max(frame.bounds.width, frame.bounds.height)
        // Spacing is a ninth of the larger bounds side, so the crest count on screen stays similar
        // at any zoom.
        val spacing = extent / 9.0
        // Drift grows with t and wraps after one spacing, so crests advance smoothly. With spacing
        // 2 and t = 10, the drift is 2.5 mod 2 = 0.5.
        val drift = (t * 0.25) % spacing
        for (i in -6..6) {
            val path = Path()
            val origin = SARScene.add(centre, towardHim, i * spacing + drift)
            for (step in 0..40) {
                // Each crest has 41 points, running from -0.8 to +0.8 times extent along `across`.
                val along = (step / 40.0 - 0.5) * extent * 1.6
                // Each point is nudged along towardHim by a sine whose amplitude is 6% of spacing,
                // which gives the crest a gentle wave.
                val local = SARScene.add(
                    SARScene.add(origin, across, along),
                    towardHim,
                    sin(along / spacing * 2.4) * spacing * 0.06,
                )
                val p = frame.v(local).o()
                if (step == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y)
            }
            scope.drawPath(path, c.sea.copy(alpha = 0.28f), style = Stroke(width = 1.1f))
        }
    }

    private fun seaRunning() {
        // Short streaks scrolling down the view over time.
        val path = Path()
        for (i in 0 until 26) {
            // Multiplying the index by 73 and 37 modulo 100 scatters the 26 streaks over fixed
            // fractions of the view; streak 1 sits at 0.73 w, 0.37 h.
            val x = ((i * 73) % 100) / 100.0 * w
            val y = ((i * 37) % 100) / 100.0 * h
            // Each streak moves down 22 units per unit of t and wraps at h; its 10 unit length can
            // hang below the bottom edge just before it wraps.
            val run = ((y + t * 22) % h)
            path.moveTo(x.toFloat(), run.toFloat())
            path.lineTo(x.toFloat(), (run + 10).toFloat())
        }
        scope.drawPath(path, c.sea.copy(alpha = 0.35f), style = Stroke(width = 1.4f, cap = StrokeCap.Round))
    }

    // Marks and callouts

    private fun mark(mark: SARScene.Mark, frame: SARPlayerMath.Frame) {
        val p = frame.v(mark.p).o()
        when (mark.style) {
            SARScene.Mark.Style.pickup -> {
                // Only the pickup mark scales with the frame; every other mark uses fixed dp
                // sizes.
                val r = (frame.scale * 0.07).toFloat()
                scope.drawCircle(c.onAccent, r, p, style = Stroke(width = 1.5f))
                scope.drawCircle(c.onAccent.copy(alpha = 0.85f), r * 0.45f, p)
            }
            SARScene.Mark.Style.datum -> {
                // The datum mark is a filled diamond reaching 7 units from the point in each
                // direction.
                val path = lines(
                    listOf(Offset(p.x, p.y - 7f), Offset(p.x + 7f, p.y),
                        Offset(p.x, p.y + 7f), Offset(p.x - 7f, p.y)), close = true,
                )
                scope.drawPath(path, c.alert)
            }
            SARScene.Mark.Style.light ->
                scope.drawCircle(c.alert.copy(alpha = 0.9f), 3.5f, p)
                    .also { scope.drawCircle(c.alert.copy(alpha = 0.35f), 6f, p, style = Stroke(width = 1f)) }
            SARScene.Mark.Style.start -> scope.drawRect(c.accentText,
                topLeft = Offset(p.x - 4.5f, p.y - 4.5f), size = Size(9f, 9f))
            SARScene.Mark.Style.lkp -> scope.drawCircle(c.ink, 5f, p, style = Stroke(width = 1.6f))
        }
    }

    private fun markLabel(mark: SARScene.Mark, frame: SARPlayerMath.Frame) {
        // Marks without a label get no callout.
        val label = mark.label ?: return
        val p = frame.v(mark.p).o()
        val size = textSize(label, 11, SageWeight.bold)
        // The callout box goes 8 right of the mark and 10 above it. It flips to the left if it
        // would pass w - 4, and below the mark if its top would be above 4. With w = 360, p.x =
        // 340 and a box 40 wide, 348 + 40 exceeds 356, so x becomes 292.
        var x = p.x + 8
        var y = p.y - 10 - size.height
        val pad = 4f
        val rect = Size(size.width + pad * 2, size.height + 2)
        if (x + rect.width > w - 4) x = p.x - 8 - rect.width
        if (y < 4) y = p.y + 10
        scope.drawRoundRect(c.well.copy(alpha = 0.88f), topLeft = Offset(x, y), size = rect, cornerRadius = CornerRadius(3f))
        // Datum callouts use the alert colour, and the text is centred in the box.
        text(label, 11, SageWeight.bold, if (mark.style == SARScene.Mark.Style.datum) c.alert else c.ink,
            Offset(x + rect.width / 2, y + rect.height / 2))
    }

    // Arrows with labels placed on the side away from the centre of all
    // arrows, alternating sides when a label sits right on that centre.
    private fun arrow(arrow: SARScene.Arrow, frame: SARPlayerMath.Frame, middle: Point, turn: Double) {
        val a = frame.v(arrow.from)
        val b = frame.v(arrow.to)
        // Arrows 4 units long or shorter are skipped. This also keeps the length used below to
        // build the unit perpendicular above 4.
        if (hypot(b.x - a.x, b.y - a.y) <= 4) return
        val colour = when (arrow.style) {
            SARScene.Arrow.Style.wind -> c.inkMuted
            SARScene.Arrow.Style.leeway -> c.sea
            SARScene.Arrow.Style.current -> c.seaDeep
            SARScene.Arrow.Style.drift -> c.alert
        }
        // Drift arrows are drawn thicker than wind, leeway and current arrows.
        arrowPath(a.o(), b.o(), colour, if (arrow.style == SARScene.Arrow.Style.drift) 2.6f else 2f)

        arrow.label?.let { note ->
            val pointAt = Point(a.x + (b.x - a.x) * 0.6, a.y + (b.y - a.y) * 0.6)
            // The label anchor is 60% of the way from tail to head.
            val length = hypot(b.x - a.x, b.y - a.y)
            var out = Point((b.y - a.y) / length, -(b.x - a.x) / length)   // perpendicular to the direction of travel
            // Decide the side against the centre of all the arrows.
            val dot = (pointAt.x - middle.x) * out.x + (pointAt.y - middle.y) * out.y
            // dot is how far the anchor lies from middle along `out`. If dot is below -1, `out` is
            // flipped so the label faces away from the centre. Within ±1, turn decides. With out =
            // (0, -1) and the anchor 5 below middle, dot = -5, so out becomes (0, 1).
            if (dot < -1 || (abs(dot) <= 1 && turn < 0)) out = Point(-out.x, -out.y)
            // The label sits 7 units off the arrow on the chosen side.
            val px = (pointAt.x + out.x * 7).toFloat()
            val py = (pointAt.y + out.y * 7).toFloat()
            // Anchor fractions follow `out`. With out.x = 1, ax = 0 and the text grows outward
            // from the point; with out.x = -1, ax = 1.
            text(note, 11, SageWeight.semibold, colour, Offset(px, py),
                ax = (0.5 - out.x * 0.5).toFloat(),
                ay = (0.5 - out.y * 0.5).toFloat())
        }
    }

    // Draws the shaft, then a filled triangular head whose two back corners are 9 units behind p1
    // at ±0.45 radians from the shaft direction.
    fun arrowPath(p0: Offset, p1: Offset, col: Color, width: Float) {
        scope.drawLine(col, p0, p1, strokeWidth = width, cap = StrokeCap.Round)
        val angle = atan2((p1.y - p0.y).toDouble(), (p1.x - p0.x).toDouble())
        val barb = 9.0
        val back1 = Offset((p1.x - cos(angle - 0.45) * barb).toFloat(), (p1.y - sin(angle - 0.45) * barb).toFloat())
        val back2 = Offset((p1.x - cos(angle + 0.45) * barb).toFloat(), (p1.y - sin(angle + 0.45) * barb).toFloat())
        scope.drawPath(lines(listOf(p1, back1, back2), close = true), col)
    }

    // The reference furniture: a wind vane, a north arrow, a bar
    private fun wind(direction: Double) {
        // The vane sits at a fixed spot near the top-right corner, 34 in from the right edge and
        // 32 down.
        val vane = Offset((w - 34).toFloat(), 32f)
        val bowAngle = SARScene.dir(direction)
        // The y component is negated before use, because canvas y grows downward.
        val toward = Offset(bowAngle.x.toFloat(), (-bowAngle.y).toFloat())
        // The 32-unit arrow crosses the vane centre from the `toward` side to the opposite side,
        // so its head lies opposite `toward`.
        val start = Offset(vane.x + toward.x * 16, vane.y + toward.y * 16)
        val end = Offset(vane.x - toward.x * 16, vane.y - toward.y * 16)
        scope.drawCircle(c.card.copy(alpha = 0.9f), 22f, vane)
        arrowPath(start, end, c.sea, 2.2f)
        // The label is top-aligned 25 below the vane centre, just under the 22-unit backdrop
        // circle.
        text(if (scene.style == SARScene.Style.shipFrame) words.relativeWind else words.wind,
            10, SageWeight.semibold, c.inkMuted, Offset(vane.x, vane.y + 25), ay = 0f)
    }

    private fun compass() {
        val x = 22f
        // The compass moves down to y = 58 when the scene is both toScale and clock.
        val y = if (scene.toScale && scene.clock) 58f else 24f
        val letter = if (scene.style == SARScene.Style.shipFrame) words.shipsHead else "N"
        // The needle is a closed kite with its tip 9 units above y; the letter sits to its right,
        // left-aligned.
        val needle = lines(listOf(Offset(x, y - 9), Offset(x + 5, y + 5), Offset(x, y + 2), Offset(x - 5, y + 5)), close = true)
        scope.drawPath(needle, c.inkMuted)
        text(letter, 10, SageWeight.bold, c.inkMuted, Offset(x + 9, y - 2), ax = 0f)
    }

    private fun scaleBar(frame: SARPlayerMath.Frame, measure: SARScene.Measure) {
        // scaleStep gives the bar length in scene units, and frame.scale turns it into view units.
        // The bar is right-aligned 16 in from the right edge and sits 12 above the bottom.
        val d = SARPlayerMath.scaleStep(frame.scale, measure)
        val widthPt = (d * frame.scale).toFloat()
        val x = (w - 16).toFloat() - widthPt
        val y = (h - 12).toFloat()
        // The bar is skipped when h is 72 or less.
        if (y <= 60) return
        // The bar is an open bracket with 4-unit end ticks pointing up.
        val path = lines(listOf(Offset(x, y - 4), Offset(x, y), Offset(x + widthPt, y), Offset(x + widthPt, y - 4)))
        scope.drawPath(path, c.inkMuted, style = Stroke(width = 1.4f))
        // The label is aligned by its bottom-right corner just above the right end of the bar.
        text(SARPlayerMath.scaleLabel(d, measure, tr), 10, SageWeight.semibold, c.inkMuted,
            Offset(x + widthPt, y - 5), ax = 1f, ay = 1f)
    }

    // Text helpers
    fun text(s: String, size: Int, weight: SageWeight, color: Color, at: Offset, ax: Float = 0.5f, ay: Float = 0.5f) {
        // ax and ay give the point of the text, as fractions of its size,
        // that is placed on `at`.
        val result = measurer.measure(s, SageFont.sage((size).toFloat() / density, weight).copy(color = color))
        // The font size is divided by density to offset the density scale applied around the
        // drawing. ax and ay are subtracted as fractions of the measured size, so 0.5 and 0.5
        // centre the text on `at`.
        scope.drawText(result, topLeft = Offset(at.x - result.size.width * ax, at.y - result.size.height * ay))
    }

    fun textSize(s: String, size: Int, weight: SageWeight): Size {
        // The size is measured the same way as in text but without colour; markLabel uses it to
        // size the callout box before drawing.
        val result = measurer.measure(s, SageFont.sage(size.toFloat() / density, weight))
        return Size(result.size.width.toFloat(), result.size.height.toFloat())
    }

    // Returns the square bounding box of a circle of radius r centred at `at`.
    fun circle(at: Offset, r: Float): Rect =
        Rect(at.x - r, at.y - r, at.x + r, at.y + r)

}
