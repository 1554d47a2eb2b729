/*
 * Shows ports on a world chart whose camera can be dragged, pinched, tapped and flown.
 * PortWorldMap keeps the camera as a center in world units plus a scale in dp per world unit,
 * starting at 0. On each composition it resolves that camera for the box size with
 * PortWorldLayout.view and places the marks with PortWorldLayout.layout. drawMap then paints land,
 * graticule, ship, marks and labels from those results. Gestures, taps and the header buttons all
 * write the same center and scale state, and each new camera change cancels the running flight
 * coroutine first.
 */
package com.galbenor.bridgecon.feature.ports

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.app.LocalObserverStore
import com.galbenor.bridgecon.core.eta.Passage
import com.galbenor.bridgecon.core.ports.Port
import com.galbenor.bridgecon.core.ports.PortPlanData
import com.galbenor.bridgecon.core.ports.PortWorldLayout
import com.galbenor.bridgecon.core.ports.WorldLand
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.sageCard

import java.text.NumberFormat

import kotlin.math.floor
import kotlin.math.max

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// The whole world as one zoomable / pannable surface: ports are clustered into numbered
// marks, single ports carry a name label, and the observer's vessel is marked in red.
// Land tiles are drawn in a horizontal wrap loop so the map continues across the dateline.
@Composable
fun PortWorldMap(ports: List<Port>, filtered: Boolean, onBack: () -> Unit, onOpen: (Port) -> Unit) {
    // The observer comes from a composition local; only its latitude and longitude are read here.
    val observer = LocalObserverStore.current.observer

    // The ship position is captured once from the observer.
    val ship = remember {
        // remember has no key, so while this screen stays composed a later observer update moves
        // neither the red mark nor the target of the locate button.
        Passage.Position(observer.latitude, observer.longitude)
    }
    // Clustering reruns only when the ports argument changes, not on every pan or zoom.
    val marks = remember(ports) { PortWorldLayout.marks(ports) }

    // Camera: center is a normalized-world point; scale is dp per world unit (0 = fit).
    var center by remember { mutableStateOf(PortPlanData.Point(WorldLand.x(ship.longitude), WorldLand.y(ship.latitude))) }
    // The 0 start value goes to PortWorldLayout.view unchanged; fly reads it as 1 when it starts a
    // glide.
    var scale by remember { mutableStateOf(0.0) }
    var showCredits by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Holds the running glide so that a gesture or a newer flight can cancel it before writing the
    // camera.
    var flight by remember { mutableStateOf<Job?>(null) }

    // Cancels any running flight, then glides the camera to (target, targetScale) in 20 steps.
    fun fly(target: PortPlanData.Point, targetScale: Double) {
        // Cancelling first keeps two coroutines from writing center and scale in turn.
        flight?.cancel()
        val c0 = center
        // Interpolation never starts below 1, so a glide from the initial scale of 0 begins at 1.
        val s0 = max(scale, 1.0)
        // A target of 0 becomes 1; for example the whole-world button ends its glide at scale 1.
        val s1 = if (targetScale == 0.0) 1.0 else targetScale
        // Start values are captured before launch, so every step interpolates between the same two
        // camera states.
        flight = scope.launch {
            val steps = 20
            for (i in 1..steps) {
                // i runs 1 through 20, so the last step is i == steps; each step writes the state
                // and triggers a redraw.
                val (c, s) = PortWorldLayout.flight(c0, s0, target, s1, i, steps)
                scale = s
                center = c
                // 20 steps of at least 14 ms make a glide last about 280 ms or more.
                delay(14)
            }
            // Keep x inside the one copy [0, 1).
            center = PortPlanData.Point(center.x - floor(center.x), center.y)
        }
    }

    // Pixels per dp, used to turn pointer positions into dp and to scale drawing back to pixels.
    val density = LocalDensity.current.density
    val measurer = rememberTextMeasurer()

    val colors = MapColors(
        card = Sage.card, sea = Sage.sea, seaDeep = Sage.seaDeep,
        ink = Sage.ink, inkMuted = Sage.inkMuted, accent = Sage.accent,
        onAccent = Sage.onAccent, alert = Sage.alert,
    )
    // The same LandPaths instance survives recomposition; drawMap asks it for each visible tile's
    // fill and coast paths.
    val paths = remember { LandPaths() }

    // System back leaves the map through the same callback as the header button.
    BackHandler(onBack = onBack)

    val topBars = WindowInsets.statusBars.asPaddingValues()
    val bottomBars = WindowInsets.navigationBars.asPaddingValues()
    // Area of the map left free by the header card and the bottom controls.
    val insets = PaddingValues(
        top = topBars.calculateTopPadding() + 78.dp,
        bottom = bottomBars.calculateBottomPadding() + 34.dp,
    )
    // A locale-aware integer format for cluster counts, following the app's L10n locale.
    val numbers = NumberFormat.getIntegerInstance(L10n.locale)
    // Two bold numeric styles on the accent color, a semibold ink label style, and a muted numeric
    // style at 80% of its alpha.
    val styles = MapStyles(
        SageFont.sageNum(11, SageWeight.bold).copy(color = colors.onAccent),
        SageFont.sageNum(10, SageWeight.bold).copy(color = colors.onAccent),
        SageFont.sage(12, SageWeight.semibold).copy(color = colors.ink),
        SageFont.sageNum(10, SageWeight.medium).copy(color = colors.inkMuted.copy(alpha = colors.inkMuted.alpha * 0.8f)),
    )

    Box(Modifier.fillMaxSize().background(Sage.card)) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // The box size in dp as doubles, so all camera and layout math runs in dp rather than
            // pixels.
            val w = maxWidth.value.toDouble()
            val h = maxHeight.value.toDouble()
            // Null zoom and centroid with zero pan resolve the stored camera for this size without
            // applying any gesture.
            val (c, s) = PortWorldLayout.view(center, scale, w, h, null, null, 0.0, 0.0)
            // The placed marks are in screen dp for the resolved camera and feed drawMap.
            val placed = PortWorldLayout.layout(marks, c, s, w, h)
            Canvas(
                Modifier.fillMaxSize()
                    .pointerInput(w, h) {
                        // Centroid and pan arrive in pixels and are divided by density; the
                        // rotation argument is ignored.
                        detectTransformGestures { centroid, pan, zoom, _ ->
                            flight?.cancel()
                            // view applies the zoom about the centroid and the pan to the current
                            // camera, and returns the new center and scale.
                            val (vc, vs) = PortWorldLayout.view(
                                center, scale, w, h, zoom.toDouble(),
                                PortPlanData.Point(centroid.x / density.toDouble(), centroid.y / density.toDouble()),
                                pan.x / density.toDouble(), pan.y / density.toDouble(),
                            )
                            // The wrap keeps x in [0, 1).
                            center = PortPlanData.Point(vc.x - floor(vc.x), vc.y)
                            // Scale is written after center, and both come from the same view
                            // result.
                            scale = vs
                        }
                    }
                    .pointerInput(w, h, marks) {
                        // The tap handler recomputes view and layout from the live center and
                        // scale. This block is keyed only on w, h and marks, so a captured placed
                        // list would go stale after a pan.
                        detectTapGestures { tap ->
                            val (vc, vs) = PortWorldLayout.view(center, scale, w, h, null, null, 0.0, 0.0)
                            // A tap that hits no mark returns null and does nothing.
                            val hit = PortWorldLayout.hit(
                                PortWorldLayout.layout(marks, vc, vs, w, h),
                                PortPlanData.Point(tap.x / density.toDouble(), tap.y / density.toDouble()),
                            ) ?: return@detectTapGestures
                            // A single port opens; a cluster zooms in on itself.
                            if (hit.count == 1) onOpen(hit.port)
                            else fly(hit.world, PortWorldLayout.clampScale(vs * 3.5, w))
                        }
                    },
            ) {
                // The drawing uses the c, s and placed values from this composition, the same ones
                // the tap handler recomputes.
                drawMap(c, s, placed, ship, paths, density, colors, styles, measurer, insets, numbers)
            }
        }

        // The header card sits under the status bar and inside the 78 dp top band kept in insets.
        Row(
            Modifier.statusBarsPadding()
                .padding(horizontal = 14.dp)
                .padding(top = 4.dp)
                .fillMaxWidth()
                .sageCard()
                .padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircleIconButton(SF.chevronLeft, size = 40.dp, contentDescription = tr("Back"), onClick = onBack)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(tr("World map"), color = Sage.ink, maxLines = 1, style = SageFont.sage(17, SageWeight.bold))
                // The subtitle shows the number of ports given to this screen, with a different
                // wording when the list is filtered.
                Text(
                    if (filtered) tr("%lld ports, as filtered", ports.size)
                    else tr("%lld ports", ports.size),
                    color = Sage.inkMuted,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = SageFont.sage(13, SageWeight.medium),
                )
            }
            // Glide to the ship and zoom in to at least a close-up scale.
            CircleIconButton(SF.location, size = 40.dp, contentDescription = tr("To the ship")) {
                // max keeps a closer zoom: at 5000 the glide stays at 5000, while at 0 or 300 it
                // goes to 2160.
                fly(
                    PortPlanData.Point(WorldLand.x(ship.longitude), WorldLand.y(ship.latitude)),
                    max(scale, 2160.0),
                )
            }
            // Glide back to the whole-world view at the current longitude.
            CircleIconButton(SF.globe, size = 40.dp, contentDescription = tr("Whole world")) {
                // This keeps the current longitude, centers vertically at 0.5, and passes 0, which
                // fly turns into scale 1.
                fly(PortPlanData.Point(center.x, 0.5), 0.0)
            }
        }

        // The credits button is anchored bottom-end above the navigation bar.
        CreditsButton(
            { showCredits = true },
            Modifier.align(Alignment.BottomEnd)
                .padding(end = 14.dp, bottom = 30.dp)
                .padding(bottomBars),
        )
    }

    if (showCredits) {
        // The view's dismiss callback clears the flag that shows it.
        PortInfoAboutView { showCredits = false }
    }
}

/**
 * Draws the world chart: land tiles (repeated one world to each side for the dateline
 * wrap), the graticule, the ship, the port marks with their counts, and name labels for
 * single ports that fit without overlapping anything drawn before them.
 * Positions are in dp and multiplied by [d] (the density) to get pixels.
 */
private fun DrawScope.drawMap(
    c: PortPlanData.Point,
    s: Double,
    placed: List<PortWorldLayout.Placed>,
    ship: Passage.Position,
    landPaths: LandPaths,
    d: Float,
    colors: MapColors,
    styles: MapStyles,
    measurer: TextMeasurer,
    insets: PaddingValues,
    count: NumberFormat,
) {
    // The canvas size is converted from pixels to dp so it matches the units used by
    // PortWorldLayout.
    val w = size.width / d
    val h = size.height / d
    val top = insets.calculateTopPadding().value
    val bottom = insets.calculateBottomPadding().value

    // An opaque card base under a 26% sea tint gives the water color; land is filled with card
    // color on top.
    drawRect(colors.card)
    drawRect(colors.sea.copy(alpha = 0.26f))

    // Visible window in world units.
    val halfW = w / 2f
    // For example, w = 400 dp, s = 800 and c.x = 0.5 give vx = 0.25 and vw = 0.5.
    val vx = c.x - halfW / s
    val halfH = h / 2f
    val vy = c.y - halfH / s
    val vw = w / s
    val vh = h / s

    // Without loaded land data, only the tint, grid, ship and marks are drawn.
    WorldLand.shared?.let { land ->
        val level = WorldLand.level(s / 360.0)
        for (k in -1..1) {
            // ox is the window in the coordinates of copy k. With vx = -0.1 and vw = 0.5, k = 0
            // gives -0.1 and k = -1 gives 0.9, so both copies overlap [0, 1) and are drawn.
            val ox = vx - k
            if (ox + vw > 0.0 && ox < 1.0) {
                // This maps world points to pixels: the screen middle becomes c, one world unit
                // spans d*s pixels, and the k shift moves the copy by whole worlds.
                withTransform({
                    translate(size.width / 2f, size.height / 2f)
                    val z = (d * s).toFloat()
                    scale(z, z, Offset.Zero)
                    translate((-c.x + k).toFloat(), (-c.y).toFloat())
                }) {
                    land.levels[level].forEachIndexed { i, tile ->
                        if (tile.intersects(ox, vy, vw, vh)) {
                            val (fill, coast) = landPaths.get(land, level, i)
                            drawPath(fill, colors.card)
                            drawPath(
                                coast, colors.seaDeep.copy(alpha = 0.7f),
                                style = Stroke((0.8 / s).toFloat()),
                            )
                        }
                    }
                }
            }
        }
    }

    graticule(c, s, vx, vy, vw, vh, d, colors, styles, measurer, top, bottom)

    // The ship, in whichever wrap copy is on screen.
    val sx = WorldLand.x(ship.longitude)
    val sy = WorldLand.y(ship.latitude)
    // Drawing the ship in each of the three wrap copies keeps it visible after panning across the
    // dateline.
    for (k in -1..1) {
        val px = (k + sx - c.x) * s + halfW
        val py = (sy - c.y) * s + halfH
        // The 10 dp margin still draws a circle whose 7 dp halo is partly on screen.
        if (px < -10.0 || px > w + 10f || py < -10.0 || py > h + 10f) continue
        val at = Offset((px * d).toFloat(), (py * d).toFloat())
        drawCircle(colors.alert.copy(alpha = 0.2f), 7f * d, at)
        drawCircle(colors.alert, 4f * d, at)
    }

    // Areas already taken by marks; labels may not overlap them or each other.
    val taken = ArrayList<Rect>()
    for (p in placed) {
        // size(count) is used as the half-extent of each mark's square.
        val r = PortWorldLayout.size(p.count).toFloat()
        taken.add(
            Rect(
                (p.point.x - r).toFloat(),
                (p.point.y - r).toFloat(),
                (p.point.x + r).toFloat(),
                (p.point.y + r).toFloat(),
            )
        )
    }

    for (p in placed) {
        val at = Offset((p.point.x * d).toFloat(), (p.point.y * d).toFloat())
        // Single ports use a fixed 4.5 dp dot, and clusters use a radius that grows with count.
        val r = if (p.count > 1) PortWorldLayout.radius(p.count).toFloat() else 4.5f
        val rp = r * d
        drawCircle(colors.accent, rp, at)
        // A 1.5 dp card-colored ring separates touching marks.
        drawCircle(colors.card, rp, at, style = Stroke(d * 1.5f))
        if (p.count > 1) {
            val text = measurer.measure(
                count.format(p.count),
                if (p.count > 99) styles.smallNumber else styles.number,
            )
            // The text size is in pixels and is centered on the mark's pixel position.
            drawText(text, topLeft = Offset(at.x - text.size.width / 2, at.y - text.size.height / 2))
        }
    }

    // Labels are capped at 180 dp wide and 30 dp tall, and are ellipsized to one line.
    val maxLabel = (180f * d).toInt()
    for (p in placed) {
        if (p.count == 1) {
            val text = measurer.measure(
                p.port.name,
                styles.label,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                constraints = Constraints(maxWidth = maxLabel, maxHeight = (30f * d).toInt()),
            )
            // The measured size is converted back to dp for the overlap tests.
            val tw = text.size.width / d
            val th = text.size.height / d
            val half = th / 2f
            // The pill starts 8 dp right of the dot, adds 5 dp padding on each side of the text,
            // and 2 dp above and below it.
            val box = Rect(
                (p.point.x + 8.0).toFloat(),
                (p.point.y - half - 2.0).toFloat(),
                (p.point.x + 8.0 + tw + 10.0).toFloat(),
                (p.point.y + half + 2.0).toFloat(),
            )
            // A label is drawn only if it stays left of the right edge and between the header band
            // and the bottom controls.
            if (box.right < w && box.top > top && box.bottom < h - bottom) {
                // Labels are placed first come, first served in list order, so an earlier port
                // wins any overlap.
                if (taken.any { it.overlaps(box) }) continue
                taken.add(box)
                // The rounded pill has an 88% opaque background, and its corner radius is half its
                // height.
                drawRoundRect(
                    color = colors.card.copy(alpha = 0.88f),
                    topLeft = Offset(box.left * d, box.top * d),
                    size = Size(box.width * d, box.height * d),
                    cornerRadius = CornerRadius(box.height / 2f * d),
                )
                drawText(
                    text,
                    topLeft = Offset(
                        box.center.x * d - text.size.width / 2,
                        box.center.y * d - text.size.height / 2,
                    ),
                )
            }
        }
    }
}

/**
 * Meridians and parallels for the visible window ([vx], [vy], [vw], [vh] in world units)
 * at a step chosen by zoom, labelled along the bottom and the left edge; labels that would
 * sit under the header ([top]) are skipped.
 */
private fun DrawScope.graticule(
    c: PortPlanData.Point,
    s: Double,
    vx: Double,
    vy: Double,
    vw: Double,
    vh: Double,
    d: Float,
    colors: MapColors,
    styles: MapStyles,
    measurer: TextMeasurer,
    top: Float,
    bottom: Float,
) {
    val w = size.width / d
    val h = size.height / d
    // The grid spacing is chosen from the same zoom measure of s/360 that selects the land level.
    val step = PortWorldLayout.graticuleStep(s / 360.0)
    val line = colors.ink.copy(alpha = 0.1f)
    val labels = ArrayList<Pair<String, Offset>>()
    for (lon in PortWorldLayout.meridians(vx, vx + vw, step)) {
        val x = ((WorldLand.x(lon) - c.x) * s + w / 2f).toFloat()
        val px = x * d
        // Each meridian is a 0.5 dp hairline across the full canvas height.
        drawLine(line, Offset(px, 0f), Offset(px, size.height), strokeWidth = d * 0.5f)
        // The meridian label's bottom edge sits 6 dp above the bottom controls, 3 dp right of its
        // line.
        labels.add(PortWorldLayout.angle(lon, "E", "W", true) to Offset(x + 3f, h - bottom - 6f))
    }
    for (lat in PortWorldLayout.parallels(vy, vy + vh, step)) {
        val y = ((WorldLand.y(lat) - c.y) * s + h / 2f).toFloat()
        val py = y * d
        drawLine(line, Offset(0f, py), Offset(size.width, py), strokeWidth = d * 0.5f)
        // The parallel label sits 6 dp from the left edge, with its bottom 2 dp above its line.
        labels.add(PortWorldLayout.angle(lat, "N", "S", false) to Offset(6f, y - 2f))
    }
    for ((text, at) in labels) {
        // A label is dropped unless its bottom edge is more than 12 dp below the header band.
        if (at.y > top + 12f) {
            val layout = measurer.measure(text, styles.grid)
            // topLeft lifts the text by its measured height, so at.y is the label's bottom edge.
            drawText(layout, topLeft = Offset(at.x * d, at.y * d - layout.size.height))
        }
    }
}
