package com.galbenor.bridgecon.feature.wind

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.hex
import com.galbenor.bridgecon.ui.sage.rememberAnimationSeconds

import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

// Animated sea for a Beaufort force, wind from the left (the "WIND →" tag).
@Composable
fun SeaStateView(force: Int, modifier: Modifier = Modifier) {
    // Held as a State and read only inside the draw block, so each new time value redraws the
    // canvas.
    val t = rememberAnimationSeconds()
    // Scene is built from Sage.isDark and supplies the sky, sea, swell, crest and label colours
    // used below.
    val scene = Scene(Sage.isDark)
    Box(
        modifier = modifier
            .background(Sage.well)
            .semantics {
                contentDescription =
                    tr("Sea at Beaufort force %lld, wind from the left", force)
            },
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The clock wraps every 3600 seconds, so the time fed into sine and modulo arithmetic
            // stays small, at the cost of one visible jump per hour.
            drawSea(force, t.value % 3600.0, scene)
        }
        // Wind direction tag.
        Row(
            modifier = Modifier.align(Alignment.TopStart).padding(10.dp).padding(top = 26.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(tr("WIND"), color = scene.label, style = SageFont.sage(11, SageWeight.heavy))
            SfIcon(SF.arrowRight, 11.dp, SageWeight.heavy, scene.label)
        }
    }
}

/**
 * Indexed by the force clamped to 0..12, so 13 entries: the crest height in model units, from 0
 * when calm to 20 at force 12.
 */
private val amplitudes = doubleArrayOf(0.0, 0.8, 1.8, 3.0, 4.5, 6.0, 8.0, 10.0, 12.0, 14.0, 16.0, 18.0, 20.0)
/**
 * The chance that a given wave in a row carries a breaker, per force; it is zero up to force 2, so
 * no breakers are drawn there.
 */
private val whiteShares = doubleArrayOf(0.0, 0.0, 0.0, 0.15, 0.35, 0.55, 0.85, 0.9, 0.95, 1.0, 1.0, 1.0, 1.0)

// Cheap deterministic hash in [0, 1).
private fun hash(i: Int, salt: Int): Double {
    // The result depends only on i and salt, so each index gets the same value on every frame, and
    // different salts give different sequences for the same index.
    val x = sin(i * 12.9898 + salt.toDouble() * 78.233) * 43758.5453
    return x - floor(x)
}

// Scale a model-space point (model units == pt) into canvas px.
private fun DrawScope.scaled(x: Double, y: Double): Offset {
    // For example, at density 2.5 the point (10, 4) lands at (25, 10) px.
    val density = this.density.toDouble()
    return Offset((x * density).toFloat(), (y * density).toFloat())
}

private fun DrawScope.drawSea(beaufort: Int, t: Double, scene: Scene) {
    val density = this.density.toDouble()
    // The clamp keeps the array lookups below in range for any force.
    val bf = min(max(beaufort, 0), 12)
    val bfd = bf.toDouble()
    val w = size.width.toDouble() / density // model units == pt
    val h = size.height.toDouble() / density // canvas height
    // The horizon sits at 28% of the height; for h = 200 that is 56, leaving a sea depth of 144.
    val horizon = h * 0.28
    // Sky darkens under a storm.
    drawRect(
        Brush.verticalGradient(
            listOf(scene.skyTop, if (bfd >= 9) scene.skyStorm else scene.skyLow),
            startY = 0f,
            endY = (horizon * density).toFloat(),
        ),
        size = Size(size.width, (horizon * density).toFloat()),
    )
    drawRect(
        Brush.verticalGradient(
            listOf(scene.seaTop, scene.seaLow),
            startY = (horizon * density).toFloat(),
            endY = size.height,
        ),
        topLeft = scaled(0.0, horizon),
        size = Size(size.width, ((h - horizon) * density).toFloat()),
    )
    // This test uses the raw force, not the clamped one; a calm sea gets only ripples and returns
    // before any rows are drawn.
    if (beaufort == 0) {
        // Calm: faint drifting ripple lines.
        for (i in 0 until 9) {
            val y = horizon + (i * 0.1 + 0.1) * (h - horizon)
            // Lines wrap over w + 120 and shift left by 60, so they enter off the left edge and
            // leave off the right; for w = 300, i = 2 and t = 10 this gives (106 + 40) % 420 − 60
            // = 86.
            val x0 = (i * 53 + t * 4) % (120 + w) - 60.0
            drawLine(
                Color.White.copy(alpha = 0.10f),
                scaled(x0, y),
                scaled(x0 + 50 + (i % 3) * 20, y),
                strokeWidth = this.density * 1.0f,
            )
        }
        return
    }
    val depth = h - horizon
    val amp = amplitudes[bf]
    // The wavelength grows by 8 per force, so force 4 gives 78.
    val length = 46.0 + bfd * 8.0
    val whiteShare = whiteShares[bf]
    // Five rows from far to near, growing in height, length and speed.
    for (i in 0 until 5) {
        // f runs 0, 0.25, 0.5, 0.75, 1 from the farthest row to the nearest, and it scales the
        // row's depth position (12% to 94%), height (30% to 100%), length (45% to 120%) and speed.
        val f = i / 4.0
        // Far rows are drawn first, so nearer rows paint over them.
        this.drawRow(
            bf = beaufort,
            bfd = bfd,
            w = w,
            baseline = horizon + (0.12 + 0.82 * f) * depth,
            amp = amp * (0.3 + 0.7 * f),
            length = length * (0.45 + 0.75 * f),
            shift = (14 + bfd * 4) * (0.5 + 0.6 * f) * t,
            f = f,
            seed = i,
            t = t,
            whiteShare = whiteShare,
            scene = scene,
        )
    }
    // Storm: a lighter surface under the spray, then blown spume.
    if (bf >= 10) drawRect(
        Color.White.copy(alpha = ((bfd - 9.0) * 0.07).toFloat()),
        topLeft = scaled(0.0, horizon),
        size = Size(size.width, ((h - horizon) * density).toFloat()),
    )
    if (bf >= 9) {
        // The flecks number 20 at force 9, 50 at force 10 and 110 at force 12.
        val count = (20 + (bfd - 9.0) * 30.0).toInt()
        val spumeTop = h * 0.5
        for (i in 0 until count) {
            val fy = hash(i, 303)
            val fx = hash(i, 404)
            // Flecks wrap over w + 40 and shift left by 20, so they run from just off the left
            // edge to just off the right.
            val x = (fx * (w + 40) + t * (90 + bfd * 12)) % (w + 40) - 20.0
            // (x + 20) / 60 % 1 climbs from 0 to 1 over each 60-unit stretch, so the sine lifts
            // the fleck in an arch of up to 6 + force units.
            val y = spumeTop + (h - spumeTop) * fy - sin(((x + 20.0) / 60.0 % 1.0) * PI) * (6.0 + bfd)
            // Sizes run from 0.8 to 2.2, and each oval is 3.2 times wider than it is tall.
            val size = (0.8 + fy * 1.4)
            drawOval(
                Color.White.copy(alpha = 0.45f),
                topLeft = scaled(x, y),
                size = Size((3.2 * size * density).toFloat(), (size * density).toFloat()),
            )
        }
        // This haze covers the whole canvas; its alpha is 0.05 at force 9 and 0.2 at force 12.
        drawRect(
            hex(0xC8D3DE).copy(alpha = ((bfd - 8.0) * 0.05).toFloat()),
            topLeft = Offset.Zero,
            size = this.size,
        )
    }
}

// One wave row: a filled face under the crest line, ridge streaks from F7
// and breakers on a share of the troughs.
private fun DrawScope.drawRow(
    bf: Int,
    bfd: Double,
    w: Double,
    baseline: Double,
    amp: Double,
    length: Double,
    shift: Double,
    f: Double,
    seed: Int,
    t: Double,
    whiteShare: Double,
    scene: Scene,
) {
    val density = this.density.toDouble()
    // The crest sharpness rises linearly with the force and reaches its maximum of 1 at force 8.
    val sharp = min(1.0, bfd / 8.0)
    // The row's profile through x: a wide flat trough and a crest that sharpens as the wind rises.
    fun rowY(x: Double): Double = waveY(x = x, length = length, sharp = sharp, baseline = baseline, amp = amp, shift = shift)

    // The crest line.
    val face = Path()
    // The crest is sampled every 3 units, so its last point is the largest multiple of 3 not
    // beyond w.
    val y0 = rowY(0.0)
    face.moveTo(0f, (y0 * density).toFloat())
    var x = 0.0
    while (x <= w) {
        val point = scaled(x, rowY(x))
        face.lineTo(point.x, point.y)
        x += 3.0
    }
    // The filled body below the crest line.
    val facePath = Path()
    facePath.addPath(face)
    // rowY never goes below baseline + amp, so the body reaches 30 units past the lowest point of
    // the wave.
    val bottom = baseline + amp + 30
    val farRight = scaled(w, bottom)
    facePath.lineTo(farRight.x, farRight.y)
    val farLeft = scaled(0.0, bottom)
    facePath.lineTo(farLeft.x, farLeft.y)
    facePath.close()
    drawPath(facePath, scene.swell.copy(alpha = (0.6 + 0.35 * f).toFloat()))
    // The stroke reuses the crest path alone, so the outline follows the top edge only.
    drawPath(face, scene.crest.copy(alpha = (0.25 + 0.3 * f).toFloat()), style = Stroke(width = ((1.0 + f) * density).toFloat()))

    // Ridge streaks from F7: more of them and brighter as the wind rises.
    if (bf >= 7) {
        // Streaks number 2 at force 7, 3 at force 8, 5 at force 9 and 9 at force 12; ridgeWhite is
        // 0.25 at force 7 and reaches 1 at force 10.
        val count = (2.0 + (bfd - 7) * 1.5).toInt()
        val ridgeWhite = min(1.0, (bfd - 6.0) / 4.0)
        for (i in 0 until count) {
            val span = (22.0 + bfd * 4.0) * (f + 0.5)
            // Each streak runs between 3 and 3 + 0.9·amp units below the crest line.
            val cap = 3 + hash(i, seed + 151) * amp * 0.9
            // Streaks move at 0.85 of the wave's shift, so they slide slowly back along the face;
            // the start is wrapped into [−span, w).
            val x0 = (hash(i, seed + 101) * (w + span) + 0.85 * shift) % (w + span) - span
            val ridgeAlpha = (0.18 + 0.3 * ridgeWhite) * (0.5 + 0.6 * f)
            val ridge = Path()
            // The streak is clipped to the canvas on the left; on the right it can overrun by up
            // to one 3-unit step.
            var xx = max(0.0, x0)
            val startP = scaled(xx, rowY(xx) + cap)
            ridge.moveTo(startP.x, startP.y)
            while (xx < min(w, x0 + span)) {
                xx += 3.0
                val p = scaled(xx, rowY(xx) + cap)
                ridge.lineTo(p.x, p.y)
            }
            drawPath(
                ridge,
                Color.White.copy(alpha = ridgeAlpha.toFloat()),
                style = Stroke(width = ((1.0 + 1.2 * f) * density).toFloat(), cap = StrokeCap.Round),
            )
        }
    }

    // Breakers on a share of the troughs, fading in and out over time.
    if (whiteShare <= 0) return
    run {
        // The loop covers every wave period whose anchor (j + 0.25)·length + shift could fall
        // within view.
        for (j in floor((0.0 - shift) / length - 1.25).toInt()..ceil((w - shift) / length).toInt()) {
            // At this x the sine argument is 2π(j + 0.25), so rowY returns baseline − amp, the
            // row's highest point.
            val trough = (j + 0.25) * length + shift
            if (trough <= -20 || trough >= w + 20) continue
            // The choice is keyed on j and the row's seed, so a wave keeps or lacks its breaker as
            // it travels.
            if (hash(j, seed) >= whiteShare) continue // this trough stays green
            // Each breaker cycles with its own period of 2.6 to 5.0 seconds, starting from its own
            // phase.
            val life = (t / (hash(j, seed + 31) * 2.4 + 2.6) + hash(j, seed + 57)) % 1.0
            val breaking = bf >= 7
            // Below force 7 a breaker shows only on the positive half of its cycle; from force 7
            // on, its strength swings between 0.4 and 1.0 and it never fully disappears.
            val appear = if (breaking) 0.7 + 0.3 * sin(life * 2.0 * PI) else max(0.0, sin(life * 2.0 * PI))
            if (appear <= 0.02) continue
            val crown = rowY(trough)
            // For example, force 4 on the nearest row gives (6 + 9.6) × 1.25 = 19.5 units.
            val reach = (6.0 + bfd * 2.4) * (0.45 + 0.8 * f)
            val height = 2.5 + 3.0 * f + bfd * 0.25
            val start = trough - reach * 0.35

            // Breaker shape: out over the crest to the tip and back.
            val breaker = Path()
            // The shape starts 0.35·reach behind the anchor, curves up and over to a tip
            // 0.65·reach ahead, then curves back to its start.
            run { val p = scaled(start, crown + 0.5); breaker.moveTo(p.x, p.y) }
            run {
                val p1 = scaled(trough + reach * 0.25, crown - height * 0.6)
                val p2 = scaled(trough + reach * 0.65, crown + height)
                breaker.quadraticTo(p1.x, p1.y, p2.x, p2.y)
            }
            run {
                val p1 = scaled(trough + reach * 0.1, crown + height * 0.9)
                val p2 = scaled(start, crown + 0.5)
                breaker.quadraticTo(p1.x, p1.y, p2.x, p2.y)
            }
            drawPath(breaker, Color.White.copy(alpha = ((0.55 + f * 0.4) * appear).toFloat()))
        }
    }
}

// Height of a wave row at model x; shift moves the wave along the row.
private fun waveY(x: Double, length: Double, sharp: Double, baseline: Double, amp: Double, shift: Double): Double {
    // p runs from 0 to 1, and raising it to the power 1 + 1.6·sharp pushes mid values down, which
    // narrows the crest; with sharp = 1 and p = 0.5, the term 2·0.5^2.6 − 1 ≈ −0.67 puts that
    // point 0.67·amp below the baseline, while the result always stays within baseline ± amp.
    val p = (sin((x - shift) * (2 * PI) / length) + 1.0) / 2.0
    return baseline - amp * (2.0 * p.pow(1.0 + 1.6 * sharp) - 1.0)
}
