/*
 * Draws a port plan in Jetpack Compose: a Canvas paints the tiles, graticule, north arrow and
 * scale bar in that order, so each later layer covers the earlier ones, and composables for pilot
 * marks and the port badge are then laid over it. The canvas helpers and the local screen mapping
 * share one framing: the view is centred on center, and scale gives dp per model unit. Draw
 * helpers work in dp and multiply by density to reach pixels. The centeredAt and topCenteredAt
 * modifiers pin overlay content at dp offsets without taking layout space. PlanPaper is a separate
 * tinted ground with a grid.
 */
package com.galbenor.bridgecon.feature.ports

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.ports.PortPlanData
import com.galbenor.bridgecon.core.ports.PortPlanMath
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.OrigamiIcon
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.sageShadow

/**
 * A port plan centred on [center], [across] model units wide: the plan's tiles, a graticule with
 * minute figures, a north arrow and a scale bar, then the pilot stations inside the view and the
 * port's badge with its [name] beneath it. [insets] keep the instruments clear of overlapping UI.
 */
@Composable
fun PortPlanCanvas(
    geometry: PortPlanGeometry,
    name: String,
    center: PortPlanData.Point,
    across: Double,
    modifier: Modifier = Modifier,
    insets: PaddingValues = PaddingValues(0.dp),
) {
    // Remembered across recompositions and shared by the graticule, north arrow and scale bar for
    // measuring text.
    val measurer = rememberTextMeasurer()
    val colors = PlanColors(
        card = Sage.card,
        accent = Sage.accent,
        sea = Sage.sea,
        seaDeep = Sage.seaDeep,
        ink = Sage.ink,
        inkMuted = Sage.inkMuted,
        tile = Sage.tile,
    )
    // Pixels per dp. The draw helpers take dp figures and multiply by this.
    val density = LocalDensity.current.density
    // Paddings are resolved as left-to-right, so left and right are taken literally whatever the
    // layout direction. The values are plain dp numbers, not Dp.
    val margins = Insets(
        insets.calculateTopPadding().value,
        insets.calculateBottomPadding().value,
        insets.calculateLeftPadding(LayoutDirection.Ltr).value,
        insets.calculateRightPadding(LayoutDirection.Ltr).value,
    )
    // The styles are built here once and passed down, because the DrawScope helpers cannot read
    // composition locals.
    val minuteStyle = SageFont.sageNum(9, SageWeight.semibold).copy(color = colors.inkMuted)
    val northStyle = SageFont.sage(10, SageWeight.bold).copy(color = colors.ink)
    val scaleStyle = SageFont.sageNum(10, SageWeight.semibold).copy(color = colors.ink)
    // Translated scale-bar captions, keyed by the untranslated caption.
    val scaleLabels = PortPlanMath.scaleChoices.associate { it.second to tr(it.second) }

    // maxWidth and maxHeight give the box's size in dp, which both the canvas and the overlays use
    // as the view size.
    BoxWithConstraints(modifier) {
        val width = maxWidth.value.toDouble()
        val height = maxHeight.value.toDouble()
        // dp per model unit. With width 360 dp and across 1800, scale is 0.2, so a point 500 units
        // right of center lands at 180 + 100 = 280 dp.
        val scale = width / across
        Canvas(Modifier.fillMaxSize()) {
            drawPlan(geometry, center, across, density, colors)
            graticule(geometry.data, center, scale, width, height, density, colors, measurer, minuteStyle, margins)
            // The arrow's centre sits 24 dp in from the right edge less the trailing inset and 30
            // dp below the top plus the top inset, converted here to pixels.
            northArrow(
                Offset(((width - 24.0 - margins.trailing) * density).toFloat(), (30f + margins.top) * density),
                density, colors, measurer, northStyle,
            )
            scaleBar(geometry.data, center, scale, height, density, colors, measurer, scaleStyle, margins, scaleLabels)
        }

        // A model point in dp within the box, the view centred on [center].
        fun screen(point: PortPlanData.Point) = Offset(
            ((point.x - center.x) * scale + width / 2.0).toFloat(),
            ((point.y - center.y) * scale + height / 2.0).toFloat(),
        )

        // Uses the same dp frame as screen(). Pilots outside it are skipped, but the port badge is
        // placed wherever it falls.
        val bounds = Rect(0f, 0f, width.toFloat(), height.toFloat())
        for (pilot in geometry.pilots) {
            val at = screen(pilot)
            // Rect.contains includes the left and top edges but excludes the right and bottom
            // ones.
            if (bounds.contains(at)) PilotMark(Modifier.centeredAt(at).size(20.dp))
        }
        // The badge comes after the pilot marks, so it is drawn over any mark that overlaps it.
        val portAt = screen(geometry.port)
        Box(
            Modifier.centeredAt(portAt).size(28.dp)
                .sageShadow(CircleShape, Sage.shadow, radius = 3.dp, y = 1.5.dp)
                .background(colors.tile, CircleShape)
                .border(1.6.dp, colors.accent, CircleShape),
        ) {
            OrigamiIcon(Glyph.ports, Modifier.align(Alignment.Center), size = 17.dp)
        }
        // The name hangs below the 28 dp badge with a 5 dp gap.
        Text(
            name,
            Modifier.topCenteredAt(Offset(portAt.x, portAt.y + 14f + 5f))
                .background(colors.card.copy(alpha = 0.9f), CircleShape)
                .border(1.dp, Sage.edge, CircleShape)
                .padding(horizontal = 7.dp, vertical = 3.dp),
            color = Sage.ink,
            maxLines = 1,
            style = SageFont.sage(11, SageWeight.bold),
        )
    }
}

/** Places the content with its centre at [at], given in dp, without taking up any space. */
fun Modifier.centeredAt(at: Offset): Modifier =
    layout { m, _ ->
        val p = m.measure(Constraints())
        // Reporting a 0×0 size keeps the overlay from moving its siblings. The content is measured
        // with unbounded Constraints, so the parent's limits are ignored.
        layout(0, 0) {
            // The dp position becomes pixels here, minus half the measured size. At density 2, at
            // = (100, 50) dp and a 56 px child gives a placement of (172, 72) px.
            p.place(IntOffset(at.x.dp.roundToPx() - p.width / 2, at.y.dp.roundToPx() - p.height / 2))
        }
    }

/** [centeredAt], but with the content's top edge at [at]. */
fun Modifier.topCenteredAt(at: Offset): Modifier =
    layout { m, _ ->
        val p = m.measure(Constraints())
        layout(0, 0) {
            // Only the horizontal position is centred. The content's top edge goes exactly at
            // at.y.
            p.place(IntOffset(at.x.dp.roundToPx() - p.width / 2, at.y.dp.roundToPx()))
        }
    }

/** The plan's tiles, in model coordinates scaled so that [across] units span the width. */
private fun DrawScope.drawPlan(
    geometry: PortPlanGeometry,
    center: PortPlanData.Point,
    across: Double,
    density: Float,
    colors: PlanColors,
) {
    // The card colour covers the whole canvas before any tile is drawn.
    drawRect(colors.card)
    // Pixels per model unit, because size.width is in pixels, unlike the caller's dp scale. At
    // density 2, 720 px and across 1800, zoom is 0.4.
    val zoom = (size.width / across).toFloat()
    // Model units per dp, so stroke widths stay in dp under the transform.
    val unitsPerDp = density / zoom
    // The visible area in model coordinates, for culling tiles.
    val viewport = Rect(
        (center.x - size.width / 2f / zoom).toFloat(),
        (center.y - size.height / 2f / zoom).toFloat(),
        (center.x + size.width / 2f / zoom).toFloat(),
        (center.y + size.height / 2f / zoom).toFloat(),
    )
    // Read in order, these steps map a model point p to (p − center) × zoom + size/2, so center
    // lands in the middle of the canvas.
    withTransform({
        translate(size.width / 2f, size.height / 2f)
        scale(zoom, zoom, Offset.Zero)
        translate(-center.x.toFloat(), -center.y.toFloat())
    }) {
        // Each tile pairs a model-space rect with paths keyed by kind.
        for ((rect, paths) in geometry.tiles) {
            // Tiles that do not intersect the visible model area are skipped entirely.
            if (rect.overlaps(viewport)) {
                // Each tile's paths are clipped to its own rect, so nothing a tile holds draws
                // outside that rect.
                clipRect(rect.left, rect.top, rect.right, rect.bottom) {
                    fun fill(kind: PortPlanData.Kind, color: Color) {
                        // A kind absent from this tile draws nothing.
                        paths[kind]?.let { drawPath(it, color) }
                    }

                    fun stroke(kind: PortPlanData.Kind, color: Color, width: Float, dash: FloatArray? = null) {
                        val path = paths[kind] ?: return
                        // Converts a dp width into model units so it comes out in dp after
                        // scaling. With unitsPerDp 5, 1.8 dp becomes 9 units, which zoom 0.4 turns
                        // into 3.6 px, or 1.8 dp.
                        val strokeWidth = width * unitsPerDp
                        // Dashed strokes get butt caps, because round caps would stretch each dash
                        // by half the stroke width into its gaps.
                        val cap = if (dash == null) StrokeCap.Round else StrokeCap.Butt
                        // Dash lengths are scaled the same way, so 2 and 3 dp become 10 and 15
                        // model units at unitsPerDp 5.
                        val effect = dash?.let { d ->
                            PathEffect.dashPathEffect(FloatArray(d.size) { i -> d[i] * unitsPerDp })
                        }
                        drawPath(
                            path, color,
                            style = Stroke(strokeWidth, cap = cap, join = StrokeJoin.Round, pathEffect = effect),
                        )
                    }

                    // Fills go before the strokes that sit on them. Pier areas are filled with the
                    // card colour after the water layers, so they cover the water beneath, and
                    // pier lines come last.
                    fill(PortPlanData.Kind.industrial, colors.accent.copy(alpha = 0.05f))
                    fill(PortPlanData.Kind.water, colors.sea.copy(alpha = 0.2f))
                    stroke(PortPlanData.Kind.river, colors.sea.copy(alpha = 0.45f), 1.8f)
                    stroke(PortPlanData.Kind.water, colors.seaDeep.copy(alpha = 0.85f), 0.9f)
                    stroke(PortPlanData.Kind.ferry, colors.seaDeep.copy(alpha = 0.75f), 0.8f, floatArrayOf(2f, 3f))
                    fill(PortPlanData.Kind.pierArea, colors.card)
                    stroke(PortPlanData.Kind.pierArea, colors.ink.copy(alpha = 0.75f), 0.8f)
                    stroke(PortPlanData.Kind.pierLine, colors.ink.copy(alpha = 0.75f), 1.8f)
                }
            }
        }
    }
}

/**
 * The graticule: grid lines at the minute step, a card-coloured border with inked bands for
 * alternate steps, and minute figures along the left and top edges.
 */
private fun DrawScope.graticule(
    data: PortPlanData,
    center: PortPlanData.Point,
    scale: Double,
    width: Double,
    height: Double,
    density: Float,
    colors: PlanColors,
    measurer: TextMeasurer,
    style: TextStyle,
    insets: Insets,
) {
    // The view's edges in model coordinates and in degrees.
    val left = center.x - width / 2.0 / scale
    val top = center.y - height / 2.0 / scale
    // The bottom edge is top plus the view height in model units. The right edge is found the same
    // way from left.
    val latitudeTop = data.latitude(top)
    val latitudeBottom = data.latitude(top + height / scale)
    val longitudeLeft = data.longitude(left)
    val longitudeRight = data.longitude(left + width / scale)
    // Steps and ticks in minutes.
    val latStep = PortPlanMath.step((latitudeTop - latitudeBottom) * 60.0)
    // The upper bound is left plus span rather than longitudeRight, so tick values continue from
    // longitudeLeft's numbering. The labels below pass them through wrap.
    val lonStep = PortPlanMath.step(PortPlanMath.span(longitudeLeft, longitudeRight) * 60.0)
    val latTicks = PortPlanMath.ticks(latitudeBottom * 60.0, latitudeTop * 60.0, latStep)
    val lonTicks = PortPlanMath.ticks(
        longitudeLeft * 60.0,
        longitudeLeft * 60.0 + PortPlanMath.span(longitudeLeft, longitudeRight) * 60.0,
        lonStep,
    )

    // The dp position of a latitude or longitude in degrees.
    fun sy(lat: Double) = (data.y(lat) - top) * scale
    // sy and sx give dp offsets from the view's top-left corner.
    fun sx(lon: Double) = (data.x(lon) - left) * scale
    // Converts a dp figure to pixels.
    fun px(v: Double) = (v * density).toFloat()

    // Grid lines are 0.5 dp hairlines drawn at every tick, before the border that covers their
    // ends.
    val gridColour = colors.accent.copy(alpha = 0.13f)
    for (tick in latTicks) {
        val y = px(sy(tick / 60.0))
        drawLine(gridColour, Offset(0f, y), Offset(size.width, y), strokeWidth = density * 0.5f)
    }
    for (tick in lonTicks) {
        val x = px(sx(tick / 60.0))
        drawLine(gridColour, Offset(x, 0f), Offset(x, size.height), strokeWidth = density * 0.5f)
    }

    // A 5 dp card-coloured band on all four edges, painted over the grid lines.
    val border = px(5.0)
    drawRect(colors.card, Offset.Zero, Size(size.width, border))
    drawRect(colors.card, Offset(0f, size.height - border), Size(size.width, border))
    drawRect(colors.card, Offset.Zero, Size(border, size.height))
    drawRect(colors.card, Offset(size.width - border, 0f), Size(border, size.height))

    // Inked bands in the border, one tick beyond each end so the bands reach the corners.
    val ink = colors.ink.copy(alpha = 0.75f)
    // Consecutive ticks form a band. Which bands get ink is decided by inkBand from the lower tick
    // and the step.
    val bandLatTicks = PortPlanMath.ticks(latitudeBottom * 60.0 - latStep, latitudeTop * 60.0 + latStep, latStep)
    for (index in 0 until bandLatTicks.size - 1) {
        val a = bandLatTicks[index]
        if (PortPlanMath.inkBand(a, latStep)) {
            // The next, larger tick gives the top edge. The height to − from is positive only when
            // y falls as latitude rises.
            val from = px(sy(bandLatTicks[index + 1] / 60.0))
            val to = px(sy(a / 60.0))
            drawRect(ink, Offset(0f, from), Size(border, to - from))
            drawRect(ink, Offset(size.width - border, from), Size(border, to - from))
        }
    }
    val bandLonTicks = PortPlanMath.ticks(
        longitudeLeft * 60.0 - lonStep,
        longitudeLeft * 60.0 + PortPlanMath.span(longitudeLeft, longitudeRight) * 60.0 + lonStep,
        lonStep,
    )
    for (index in 0 until bandLonTicks.size - 1) {
        val a = bandLonTicks[index]
        if (PortPlanMath.inkBand(a, lonStep)) {
            // Longitude bands run left to right, from tick a to the next tick.
            val from = px(sx(a / 60.0))
            val to = px(sx(bandLonTicks[index + 1] / 60.0))
            drawRect(ink, Offset(from, 0f), Size(to - from, border))
            drawRect(ink, Offset(from, size.height - border), Size(to - from, border))
        }
    }
    // A 0.6 dp ink rule along the inner edge of the border band.
    drawRect(
        ink, Offset(border, border), Size(size.width - 2f * border, size.height - 2f * border),
        style = Stroke(density * 0.6f),
    )

    // Each figure sits at the left, with its bottom 2 dp above its grid line.
    for (tick in latTicks) {
        val y = sy(tick / 60.0)
        // Kept clear of the top figures and the bottom edge.
        if (y > 28f + insets.top && y < height - 36.0 - insets.bottom) {
            // Formatted from the tick in minutes and the step, with N or S as the hemisphere
            // letters.
            val text = measurer.measure(PortPlanMath.minutes(tick, latStep, "N", "S"), style)
            drawText(text, topLeft = Offset(px(9.0), px(y - 2.0) - text.size.height))
        }
    }
    for (tick in lonTicks) {
        val lon = tick / 60.0
        val x = sx(lon)
        // Fixed dp margins at both ends. Unlike the latitude check, this one ignores the insets.
        if (x > 40.0 && x < width - 70.0) {
            val text = measurer.measure(PortPlanMath.minutes(PortPlanMath.wrap(lon) * 60.0, lonStep, "E", "W"), style)
            // Figures sit 3 dp right of the line and 8 dp below the top inset.
            drawText(text, topLeft = Offset(px(x + 3.0), px(8.0 + insets.top)))
        }
    }
}

/** A two-tone north arrow centred on [at], with an "N" above its tip. */
private fun DrawScope.northArrow(
    at: Offset,
    density: Float,
    colors: PlanColors,
    measurer: TextMeasurer,
    bold: TextStyle,
) {
    // The tip is 8 dp above at, the outer corners 8 dp below it, and the inner notch 4 dp below
    // it. At density 2 the tip sits 16 px above at.
    val length = 16f * density
    val half = 6f * density
    val arrow = Path().apply {
        moveTo(at.x, at.y - length / 2f)
        lineTo(at.x - half, at.y + length / 2f)
        lineTo(at.x, at.y + length / 4f)
        close()
    }
    val mirror = Path().apply {
        moveTo(at.x, at.y - length / 2f)
        lineTo(at.x + half, at.y + length / 2f)
        lineTo(at.x, at.y + length / 4f)
        close()
    }
    val dim = colors.ink.copy(alpha = 0.8f)
    drawPath(arrow, dim)
    // The left half is inked and the right half card-filled. Both outlines are stroked afterwards,
    // so the shared centre edge stays inked.
    drawPath(mirror, colors.card)
    drawPath(arrow, dim, style = Stroke(density * 0.8f))
    drawPath(mirror, dim, style = Stroke(density * 0.8f))
    // The letter is centred on the tip's x and sits 2 dp above it.
    val letter = measurer.measure("N", bold)
    drawText(
        letter,
        topLeft = Offset(at.x - letter.size.width / 2, at.y - length / 2f - 2f * density - letter.size.height),
    )
}

/** A four-segment scale bar in the bottom-left corner with its caption above it. */
private fun DrawScope.scaleBar(
    data: PortPlanData,
    center: PortPlanData.Point,
    scale: Double,
    height: Double,
    density: Float,
    colors: PlanColors,
    measurer: TextMeasurer,
    label: TextStyle,
    insets: Insets,
    labels: Map<String, String>,
) {
    // When scaleBar returns null, nothing is drawn. Otherwise it gives the bar length in dp and an
    // untranslated caption.
    val (length, caption) = PortPlanMath.scaleBar(data, center.y, scale) ?: return
    val barLength = (length * density).toFloat()
    // The bar's top-left corner: 14 dp from the left plus the leading inset, and 18 dp above the
    // bottom plus the bottom inset.
    val origin = Offset(
        (14f + insets.leading) * density,
        ((height - 18.0 - insets.bottom) * density).toFloat(),
    )
    val ink = colors.ink.copy(alpha = 0.8f)
    // Segments alternate ink, card, ink, card. A 100 dp bar gives four 25 dp segments.
    for (index in 0 until 4) {
        val segment = barLength / 4f
        drawRect(
            if (index % 2 == 0) ink else colors.card,
            Offset(origin.x + index * segment, origin.y),
            Size(segment, 4f * density),
        )
    }
    // One outline around the whole bar frames the card-coloured segments.
    drawRect(ink, origin, Size(barLength, 4f * density), style = Stroke(density * 0.7f))
    // Falls back to the raw caption when it is not among scaleChoices.
    val text = measurer.measure(labels[caption] ?: caption, label)
    // The caption sits 3 dp above the bar.
    drawText(text, topLeft = Offset(origin.x, origin.y - 3f * density - text.size.height))
}

/** A tinted ground with a faint 24 dp grid. */
@Composable
fun PlanPaper(modifier: Modifier = Modifier) {
    val faint = Sage.accent.copy(alpha = 0.08f)
    val ground = Sage.well.copy(alpha = 0.5f)
    Canvas(modifier.fillMaxSize()) {
        drawRect(ground)
        // The grid step in pixels. At density 2 it is 48 px, so a 1080 px width gets vertical
        // lines at 0 through 1056, 23 in all.
        val step = 24.dp.toPx()
        var x = 0f
        // A line lands on the far edge only when the size is an exact multiple of the step.
        while (x <= size.width) { drawLine(faint, Offset(x, 0f), Offset(x, size.height), strokeWidth = 0.5.dp.toPx()); x += step }
        var y = 0f
        while (y <= size.height) { drawLine(faint, Offset(0f, y), Offset(size.width, y), strokeWidth = 0.5.dp.toPx()); y += step }
    }
}
