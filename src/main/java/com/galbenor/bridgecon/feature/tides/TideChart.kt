package com.galbenor.bridgecon.feature.tides

import android.provider.Settings
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.tides.TideDate
import com.galbenor.bridgecon.core.tides.TideStore
import com.galbenor.bridgecon.core.tides.TidesView
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.hex
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

/**
 * Tide curve for one day: an animated draw-in, a rippling baseline, a pulsing "now"
 * marker and an optional dashed station-level line. Every x/y mapping, window clamp,
 * tick and label text comes from [TidesView].
 */
@Composable
fun TideChart(
    day: TideStore.Day,
    range: Pair<TideDate, TideDate>,
    now: TideDate,
    level: Double?,
    label: (TideDate) -> String,
    modifier: Modifier = Modifier,
) {
    // Motion is off when the system animator duration scale is 0; read once.
    val context = LocalContext.current
    val reduceMotion = remember {
        Settings.Global.getFloat(
            context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f,
        ) == 0f
    }

    // Seconds since the first frame; drives the draw-in and the ripple ([withFrameNanos]).
    val progress = remember { mutableFloatStateOf(0f) }
    LaunchedEffect(reduceMotion) {
        // Progress stays 0 here, which freezes both the ripple and the halo.
        if (reduceMotion) return@LaunchedEffect
        val start = withFrameNanos { it }
        // This runs once per frame until the effect is cancelled when the composable leaves or
        // reduceMotion changes.
        while (true) withFrameNanos { progress.floatValue = (it - start) / 1e9f }
    }

    val textMeasurer = rememberTextMeasurer()
    val ink = Sage.ink
    val inkMuted = Sage.inkMuted
    val accentText = Sage.accentText
    val sea = Sage.sea
    val seaDeep = Sage.seaDeep
    val tideColor = tideLine
    val tickStyle = SageFont.sageNum(10, SageWeight.semibold).copy(color = inkMuted)
    val extremeStyle = SageFont.sageNum(10, SageWeight.bold).copy(color = ink, textAlign = TextAlign.Center)
    val levelStyle = SageFont.sageNum(10, SageWeight.bold).copy(color = accentText)
    // The accessibility description, composed once per composition (not per frame).
    val chartDescription = TidesView.chartAccessibility(day, tideTr, label)
    val curve = day.curve
    val scale = TidesView.chartScale(curve, level)
    val ticks = TidesView.chartTicks(range)
    val tickLabels = ticks.map(label)
    val extremeLabels = day.extremes.map { TidesView.chartExtremeLabel(it, label) }

    Canvas(modifier.semantics { contentDescription = chartDescription }) {
        // With no scale nothing is drawn, but the content description still applies.
        if (scale == null) return@Canvas
        val den = density
        // Canvas size in dp; TidesView maps into dp, scaled to px here.
        val w = size.width / den; val h = size.height / den
        fun xOf(d: TideDate) = (TidesView.chartX(d, range, w) * den).toFloat()
        fun yOf(v: Double) = (TidesView.chartY(v, scale, h) * den).toFloat()

        // Ease-out cubic over 1.1 s: progress is clamped to 0..1, then reveal = 1 - (1 - t)^3. At
        // 0.55 s, t = 0.5 and reveal = 0.875. With reduced motion the full curve is drawn at once.
        val reveal = if (reduceMotion) 1.0
            else min(1.0, max(0.0, progress.floatValue / 1.1)).let { t -> 1.0 - (1.0 - t).pow(3.0) }
        // The bottom 18 dp is left free for tick labels, which are drawn 4 dp under the baseline.
        val bottom = (h - 18f) * den
        val px = den.toDouble()
        val top = (px * 4.0).toFloat()

        // Time axis: a grid line and a label per tick; the first label starts at its
        // tick, the fifth ends at it, the others are centred.
        for ((k, t) in ticks.withIndex()) {
            var x = xOf(t)
            drawLine(ink.copy(alpha = 0.08f), Offset(x, top), Offset(x, bottom), strokeWidth = 1.dp.toPx())
            val tl = textMeasurer.measure(tickLabels[k], tickStyle)
            if (k != 0) x -= if (k == 4) tl.size.width.toFloat() else tl.size.width / 2f
            drawText(tl, topLeft = Offset(x, bottom + 4.dp.toPx()))
        }

        // Datum (y = 0) reference line, only when the scale shows the datum.
        if (scale.showsDatum) {
            val datum = yOf(0.0)
            drawLine(
                ink.copy(alpha = 0.2f), Offset(0f, datum), Offset(size.width, datum),
                strokeWidth = 1.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(3.dp.toPx(), 3.dp.toPx())),
            )
        }

        // The part of the curve revealed so far, clamped to [range].
        val shown = TidesView.chartShown(curve, range, reveal)
        // A path needs at least two points. This return also skips the station level, the extremes
        // and the "now" marker, so a reveal that has shown fewer than two points draws only the
        // grid and datum.
        if (shown.size <= 1) return@Canvas

        // Filled curve down to the baseline, fading from the crest to the bottom.
        val fillPath = Path().apply {
            moveTo(xOf(shown[0].first), yOf(shown[0].second))
            for (p in shown.drop(1)) lineTo(xOf(p.first), yOf(p.second))
        }
        val closed = Path().apply {
            // The outline drops from the last point to the baseline, runs back under the first
            // point, and closes.
            addPath(fillPath); lineTo(xOf(shown.last().first), bottom); lineTo(xOf(shown[0].first), bottom); close()
        }
        // This clips the fill, ripple and curve to the canvas bounds.
        clipRect {
            drawPath(
                closed,
                brush = Brush.verticalGradient(listOf(sea.copy(alpha = 0.55f), seaDeep.copy(alpha = 0.08f)), startY = yOf(scale.hi), endY = bottom),
            )

            // Ripple just under the curve: sampled every 6 dp across the window,
            // its phase moving with the frame clock.
            val span = range.second.timeIntervalSince(range.first)
            val wavePath = Path()
            val step = 6.0
            var x = 0.0
            while (x <= w) {
                // This maps the dp x back to a time. For example, with w = 300, x = 150 samples
                // the middle of the window.
                val at = range.first.addingTimeInterval(x / w * span)
                TidesView.interp(curve, at)?.let { v ->
                    val y = yOf(v) + ((6 + 2 * sin(x / 16 + progress.floatValue * 1.4)) * px).toFloat()
                    if (x == 0.0) wavePath.moveTo((x * px).toFloat(), y) else wavePath.lineTo((x * px).toFloat(), y)
                }
                x += step
            }
            drawPath(wavePath, Color.White.copy(alpha = 0.12f), style = Stroke(1.2.dp.toPx()))

            // Tide curve on top of the fill.
            drawPath(fillPath, tideColor, style = Stroke(2.5.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
        }

        // Station level: dashed line across the chart, label at its right end.
        if (level != null) {
            val y = yOf(level)
            drawLine(
                accentText, Offset(0f, y), Offset(size.width, y), strokeWidth = 1.5.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx())),
            )
            // The label is right-aligned 2 dp from the edge and sits 3 dp above the line.
            val lvlLayout = textMeasurer.measure(TidesView.chartLevelLabel(level), levelStyle)
            drawText(
                lvlLayout,
                topLeft = Offset(
                    size.width - 2.dp.toPx() - lvlLayout.size.width,
                    y - 3.dp.toPx() - lvlLayout.size.height,
                ),
            )
        }

        // Extremes appear once the curve has drawn most of the way across. A label
        // sits above its point unless it doesn't fit there (highs) or below (lows).
        if (reveal > 0.95) {
            for ((idx, ex) in day.extremes.withIndex()) {
                val ep = Offset(xOf(ex.time), yOf(ex.height))
                drawCircle(if (ex.isHigh) accentText else tideColor, 4.5.dp.toPx(), ep)
                // Labels wider than the canvas wrap instead of overflowing.
                val exLayout = textMeasurer.measure(
                    extremeLabels[idx], extremeStyle, constraints = Constraints(maxWidth = size.width.toInt()),
                )
                val exH = exLayout.size.height
                // Highs go above their point when the label fits under the canvas top. Lows go
                // below and only move above when a label below would cross 2 dp above the
                // baseline.
                val above = if (ex.isHigh) ep.y - 7.dp.toPx() - exH >= 0f else ep.y + 7.dp.toPx() + exH > bottom - 2.dp.toPx()
                // The label centre is kept at least 22 dp from each side, so a centred label near
                // an edge mostly stays on the canvas.
                val cx = min(max(ep.x, 22.dp.toPx()), size.width - 22.dp.toPx())
                val cy = if (above) ep.y - 7.dp.toPx() - exH else 7.dp.toPx() + ep.y
                drawText(exLayout, topLeft = Offset(cx - exLayout.size.width / 2f, cy))
            }
        }

        // Live "now" marker with a pulsing halo, drawn only inside the window.
        if (now >= range.first && now < range.second) {
            TidesView.interp(curve, now)?.let { hNow ->
                val markerPoint = Offset(xOf(now), yOf(hNow))
                drawLine(ink.copy(alpha = 0.5f), Offset(markerPoint.x, top), Offset(markerPoint.x, bottom), strokeWidth = 1.dp.toPx())
                // The halo radius swings between 6 and 10 dp, with a period of 2π/3 ≈ 2.1 s.
                val haloRadius = (6.0 + 4.0 * (sin(progress.floatValue * 3.0) * 0.5 + 0.5)).toFloat().dp.toPx()
                drawCircle(ink.copy(alpha = 0.18f), haloRadius, markerPoint)
                drawCircle(ink, 5.dp.toPx(), markerPoint)
            }
        }
    }
}

/** Curve colour, lighter in the dark theme. */
private val tideLine: Color
    @Composable get() = hex(if (Sage.isDark) 0x8CCBF2 else 0x1F5A8C)
