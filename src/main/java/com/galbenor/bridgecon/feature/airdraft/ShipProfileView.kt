package com.galbenor.bridgecon.feature.airdraft

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer

import com.galbenor.bridgecon.core.airdraft.AirDraftStore
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.rememberAnimationSeconds
import com.galbenor.bridgecon.ui.sage.stiffness

import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Side view of the vessel in the water:
 *  - sky above and a swelling sea below the waterline
 *  - the hull, pitched by the difference of the animated aft/forward drafts
 *  - a house at the superstructure position with an accent mast line up to the
 *    profile height, and dashed accent ticks marking that height above the water
 *  - when a bridge height is given, a band at that height and a line from the mast
 *    top to it, green when the bridge is marked passable and red otherwise
 * Horizontal scale from the LOA, vertical from the larger of profile and bridge height.
 */
@Composable
internal fun ShipProfileView(
    p: AirDraftStore.Profile,
    label: String,
    modifier: Modifier = Modifier,
) {
    // Draft changes glide to new values, so the hull pitch and sinkage animate rather than jump.
    val aft by animateFloatAsState(
        targetValue = p.draftAft.toFloat(),
        animationSpec = spring(
            dampingRatio = 0.8f,
            stiffness = stiffness(0.55f),
        ),
        label = "aft",
    )
    val fwd by animateFloatAsState(
        targetValue = p.draftForward.toFloat(),
        animationSpec = spring(
            dampingRatio = 0.8f,
            stiffness = stiffness(0.55f),
        ),
        label = "fwd",
    )
    // Animation time driving the swell; it is read inside the draw block, so only
    // drawing re-runs.
    val seaSeconds by rememberAnimationSeconds()
    val labels = rememberTextMeasurer()
    val scene = ShipScene(isDark = Sage.isDark)
    val draftColor = Sage.accentText
    val greenColor = Sage.go
    val redColor = Sage.alert
    val waterLabelStyle = SageFont.sage(10, SageWeight.bold)

    Canvas(
        modifier = modifier.semantics { contentDescription = label },
    ) {
        val pxPerDp = density
        // Canvas extent in dp.
        val w = (size.width / pxPerDp).toDouble()
        val h = (size.height / pxPerDp).toDouble()

        val seconds = seaSeconds
        val length = p.loa
        val height = p.height
        val fromAft = p.fromAft
        val aftM = aft.toDouble()
        val fwdM = fwd.toDouble()
        // A null bridgeGo counts as not passable, so the band is red.
        val bridge = p.bridgeHeight?.let { it to (p.bridgeGo == true) }
        // The bridge height is part of the vertical extent so its band stays on the canvas when it
        // exceeds the ship.
        val vertical = maxOf(height, bridge?.first ?: 0.0)
        // Scale: length to the width minus 40 dp; the vertical extent to 62% of height.
        val scale = minOf(
            (w - 40.0) / length.coerceAtLeast(1.0),
            0.62 * h / vertical.coerceAtLeast(1.0),
        )
        // The waterline sits at 80% of the height, leaving the bottom fifth for sea and labels.
        // Example: a 400×300 dp canvas, 200 m LOA and 50 m vertical gives scale min(360/200,
        // 186/50) = 1.8 dp per metre.
        val waterlineDp = h * 0.8

        // Pitch from the draft difference (clamped), waterline at the mean draft,
        // and a slow swell heave.
        val trimRad = max(-0.14, min(0.14, -atan((aftM - fwdM) / length.coerceAtLeast(1.0)) * 4.0))
        // The pitch above is four times the true draft slope: aft 8 m, fwd 6 m over 200 m gives
        // about −0.04 rad, and the clamp caps it near 8°. The ship pivots about this mean draft.
        val meanDraft = (aftM + fwdM) / 2.0
        // Wrapping every 20π s (a whole number of swell and wave cycles) keeps the sine arguments
        // small however long the view runs; the time is used only through this phase.
        val phase = seconds % (20.0 * PI)
        // Swell lifts the whole ship by at most ±1.2 dp, one cycle about every 5.7 s (2π / 1.1);
        // the sea surface is not heaved.
        val heave = sin(1.1 * phase) * 1.2

        // Dp coordinates to pixels.
        fun pointAt(x: Double, y: Double): Offset =
            Offset((x * pxPerDp).toFloat(), (y * pxPerDp).toFloat())

        // Ship coordinates (metres from the stern, metres above the keel) to pixels:
        // centred horizontally, rotated by the pitch about amidships at the mean draft,
        // and lifted by the swell.
        fun projectPoint(along: Double, up: Double): Offset {
            val dx = (along - length / 2.0) * scale
            // Negated because screen y grows downward; a point at the mean draft lands on the
            // waterline.
            val dy = -(up - meanDraft) * scale
            return pointAt(
                w / 2.0 + cos(trimRad) * dx - sin(trimRad) * dy,
                waterlineDp + heave + dx * sin(trimRad) + dy * cos(trimRad),
            )
        }

        fun Path.lineToPacked(point: Offset) = lineTo(point.x, point.y)

        // --- drawing ---
        val waterY = (waterlineDp * pxPerDp).toFloat()
        drawRect(
            brush = Brush.verticalGradient(listOf(scene.skyTop, scene.skyLow), endY = waterY),
        )

        // Bridge reference band at the bridge height above the water: green when the
        // bridge is marked passable, red otherwise.
        bridge?.let { (bridgeHeightM, canPass) ->
            val lineDp = waterlineDp - bridgeHeightM * scale
            // The band fills the 7 dp just above the bridge height and is drawn before the hull,
            // so the ship covers it.
            drawRect(
                color = (if (canPass) greenColor else redColor).copy(alpha = 0.85f),
                topLeft = pointAt(0.0, lineDp - 7.0),
                size = Size(size.width, 7f * pxPerDp),
            )
        }

        // --- hull ---
        val bodyDepth = maxOf(aftM, fwdM) + maxOf(4.0, length * 0.035)
        val hullPath = Path().apply {
            // Stern down to the keel, along the keel, then up the bow.
            val sternTop = projectPoint(0.0, bodyDepth)
            moveTo(sternTop.x, sternTop.y)
            lineToPacked(projectPoint(0.0, bodyDepth * 0.35))
            val sternKeel = projectPoint(0.0, 0.0)
            val keelAft = projectPoint(length * 0.06, 0.0)
            quadraticTo(sternKeel.x, sternKeel.y, keelAft.x, keelAft.y)
            lineToPacked(projectPoint(length * 0.9, 0.0))
            // A control point past the bow at 102% of the length makes the stem bulge forward.
            val bowLow = projectPoint(length * 1.02, bodyDepth * 0.25)
            val bowTop = projectPoint(length, bodyDepth * 1.08)
            quadraticTo(bowLow.x, bowLow.y, bowTop.x, bowTop.y)
            close()
        }
        drawPath(path = hullPath, color = scene.hull)
        drawPath(
            path = hullPath,
            color = scene.outline,
            style = Stroke(width = pxPerDp * 1f),
        )

        // --- superstructure: a house centred on the from-aft position ---
        val boxLen = maxOf(length * 0.07, 6.0)
        // The house top stays at least 4 m above the hull top even when 72% of the height is
        // lower.
        val boxH = maxOf(bodyDepth + 4.0, 0.72 * height)
        val housePath = Path().apply {
            val boxLeft = fromAft - boxLen / 2.0
            val a = projectPoint(boxLeft, bodyDepth)
            moveTo(a.x, a.y)
            lineToPacked(projectPoint(boxLeft, boxH))
            val boxRight = fromAft + boxLen / 2.0
            lineToPacked(projectPoint(boxRight, boxH))
            lineToPacked(projectPoint(boxRight, bodyDepth))
            close()
        }
        drawPath(path = housePath, color = scene.house)
        drawPath(path = housePath, color = scene.outline, style = Stroke(width = pxPerDp * 1f))

        // Mast line from the house roof up to the profile height, with a dot on top.
        drawLine(
            color = draftColor,
            start = projectPoint(fromAft, boxH),
            end = projectPoint(fromAft, height),
            strokeWidth = pxPerDp * 2.5f,
        )
        // This point also anchors the height ticks and the bridge gap line.
        val mastTop = projectPoint(fromAft, height)
        val dotRadius = pxPerDp * 4f
        drawCircle(color = draftColor, radius = dotRadius, center = mastTop)

        // --- sea surface after the hull so it covers the underwater part ---
        val wave = Path().apply {
            moveTo(0f, waterY)
            var x = 0.0
            // Sampled every 4 dp, so the last sample can fall short of w; the closing corners
            // below finish the shape.
            while (x <= w) {
                lineToPacked(pointAt(x, waterlineDp + sin(x / 22.0 + phase * 1.6) * 1.6))
                x += 4.0
            }
            lineToPacked(pointAt(w, h))
            lineToPacked(pointAt(0.0, h))
            close()
        }
        drawPath(
            path = wave,
            brush = Brush.verticalGradient(listOf(scene.waterTop, scene.waterLow), waterY, size.height),
        )

        // Height marker beside the mast: a dashed line from the water up to the mast
        // top with a tick at each end.
        val tickX = mastTop.x + 14f * pxPerDp
        val tickWidth = pxPerDp * 1.5f
        // Dashes are 5 dp on and one dot radius (4 dp) off.
        drawLine(
            color = draftColor,
            start = Offset(tickX, waterY),
            end = Offset(tickX, mastTop.y),
            strokeWidth = tickWidth,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(5f * pxPerDp, dotRadius)),
        )
        // Drawn after the sea so the ticks stay visible at the waterline.
        listOf(waterY, mastTop.y).forEach { lineY ->
            val tickHalf = 6f * pxPerDp
            drawLine(
                color = draftColor,
                start = Offset(tickX - tickHalf, lineY),
                end = Offset(tickHalf + tickX, lineY),
                strokeWidth = tickWidth,
            )
        }
        // Gap from the mast top to the bridge height.
        bridge?.let { (bridgeHeightM, canPass) ->
            val lineY = ((waterlineDp - bridgeHeightM * scale) * pxPerDp).toFloat()
            val color = if (canPass) greenColor else redColor
            // From the mast top to the bridge height; it runs downward when the mast is above the
            // bridge.
            drawLine(
                color = color.copy(alpha = 0.9f),
                start = Offset(tickX, mastTop.y),
                end = Offset(tickX, lineY),
                strokeWidth = pxPerDp * 2f,
            )
        }

        // --- end labels near the bottom edge ---
        val aftResult = labels.measure(tr("AFT"), waterLabelStyle.copy(color = scene.onWater))
        // Both end labels are centred vertically 10 dp above the bottom edge.
        val labelCenterY = ((h - 10.0) * pxPerDp).toFloat()
        drawText(
            aftResult,
            topLeft = Offset(pxPerDp * 6f, labelCenterY - aftResult.size.height / 2f),
        )
        val fwdLabel = tr("FWD")
        val fwdResult = labels.measure(fwdLabel, waterLabelStyle.copy(color = scene.onWater))
        // Right-aligned so the label ends 6 dp from the right edge whatever its translated width.
        drawText(
            fwdResult,
            topLeft = Offset(
                ((w - 6.0) * pxPerDp).toFloat() - fwdResult.size.width,
                labelCenterY - fwdResult.size.height / 2f,
            ),
        )
    }
}
