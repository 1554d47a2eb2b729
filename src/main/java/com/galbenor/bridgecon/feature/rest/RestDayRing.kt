/*
 * Draws one day of rest-hours data as a ring with 48 slots, where slot 0 is at the top and slots
 * run clockwise. runs() groups consecutive work slots that share a drill flag into half-open
 * (start, end, drill) runs, and each run is drawn as an arc. An Animatable scales every arc angle
 * from 0 to 1, so the ring sweeps in on first composition. When the current slot falls inside the
 * day, a rotated marker shows it, and stacked text in the centre gives the day's rest.
 */
package com.galbenor.bridgecon.feature.rest

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.rest.RestHoursStore
import com.galbenor.bridgecon.core.rest.dayRest
import com.galbenor.bridgecon.core.rest.f1
import com.galbenor.bridgecon.core.rest.restHours
import com.galbenor.bridgecon.core.rest.two
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

import java.util.ArrayList

import kotlin.math.cos
import kotlin.math.sin

/**
 * Day ring: 48 slot arcs for work periods (drill vs regular work), split-work gaps
 * preserved, sweep entrance animation, midnight-at-top, rest-so-far count.
 */
@Composable
fun DayRing(store: RestHoursStore, day: Int, rev: Int, modifier: Modifier = Modifier) {
    // LaunchedEffect is keyed on Unit, so the 900 ms sweep runs once per composition entry and
    // does not replay when day or rev changes.
    val drawn = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        drawn.animateTo(1f, animationSpec = tween(900, easing = FastOutSlowInEasing))
    }
    val measurer = rememberTextMeasurer()
    val well = Sage.well
    val accent = Sage.accentText
    val alert = Sage.alert
    val ink = Sage.ink
    val muted = Sage.inkMuted
    val numStyle = SageFont.sageNum(10, SageWeight.semibold).copy(color = muted)

    val runs = runs(store, day)
    // The day parameter is the absolute index of the day's first slot, and slots day through
    // day+47 belong to it. For example, with day=96 and nowSlot=100, the day is today and the
    // marker sits at slot 4.
    val isToday = store.nowSlot >= day && store.nowSlot < day + 48
    val restSoFar = store.restHours(day)

    Box(
        modifier = modifier
            .padding(8.dp)
            .clearAndSetSemantics { contentDescription = tr("Today %@ hours rest so far", f1(restSoFar ?: 0.0)) },
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.fillMaxSize()) {
            // read so the ring redraws on each store revision
            rev
            val sw = 16.dp.toPx()
            val radius = size.minDimension / 2f
            val topLeft = Offset(size.width / 2f - radius, size.height / 2f - radius)
            val arcSize = Size(2f * radius, 2f * radius)
            drawCircle(color = well, radius = radius, style = Stroke(sw))
            for (run in runs) {
                // Both arc ends are scaled by drawn.value, so arcs grow from the top during the
                // entrance. For example, run (12,18) at drawn=0.5 covers 0.125 to 0.1875 of the
                // circle. The -90° offset below moves slot 0 from three o'clock to the top.
                val startA = (run.first.toFloat() / 48f) * drawn.value
                val endA = (run.second.toFloat() / 48f) * drawn.value
                drawArc(
                    color = if (run.third) alert else accent,
                    startAngle = -90f + startA * 360f,
                    sweepAngle = (endA - startA) * 360f,
                    useCenter = false,
                    topLeft = topLeft, size = arcSize,
                    style = Stroke(sw),
                )
            }
            // hour labels at 0/6/12/18
            for (h in listOf(0, 6, 12, 18)) {
                // 24 hours over 360° gives 15° per hour, so 6 maps to 90°. Using sin for x and
                // -cos for y puts 0 at the top and turns clockwise, which matches the arcs.
                val rad = Math.toRadians(h * 15.0)
                val label = measurer.measure(two(h), numStyle)
                // Labels sit on a fixed 50 dp radius that does not depend on the ring radius.
                val r = 50.dp.toPx()
                val px = center.x + sin(rad).toFloat() * r - label.size.width / 2f
                val py = center.y - cos(rad).toFloat() * r - label.size.height / 2f
                drawText(label, topLeft = Offset(px, py))
            }
            // now marker on today
            if (isToday) {
                // One slot is 7.5°, so slot 16 of the day rotates the marker by 120°.
                val angle = ((store.nowSlot - day).toFloat() / 48f) * 360f
                withTransform({ rotate(angle, center) }) {
                    val w = 3.dp.toPx(); val h = 26.dp.toPx()
                    // The marker is drawn upright, centred 66 dp above the centre, then rotated
                    // about the centre.
                    drawRoundRect(ink, topLeft = Offset(center.x - w / 2f, center.y - 66.dp.toPx() - h / 2f),
                        size = Size(w, h), cornerRadius = CornerRadius(w / 2f))
                }
            }
        }
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                store.dayRest(day),
                color = Sage.ink,
                style = SageFont.sageNum(22, SageWeight.semibold),
            )
            Text(
                tr("h rest so far"),
                style = SageFont.sage(10), color = Sage.inkMuted,
            )
        }
    }
}

/**
 * Returns runs with slot indices relative to day and an exclusive end. Rest slots produce no
 * entry, which leaves gaps between arcs.
 */
private fun runs(store: RestHoursStore, day: Int): List<Triple<Int, Int, Boolean>> {
    val out = ArrayList<Triple<Int, Int, Boolean>>()
    var i = 0
    while (i < 48) {
        if (!store.isWork(day + i)) { i++; continue }
        val drill = store.isDrill(day + i)
        var j = i
        // A run stops at the first rest slot, at a change in the drill flag, or at slot 48. For
        // example, regular work in slots 10–13 followed by drill in 14–15 yields (10,14,false) and
        // (14,16,true).
        while (j < 48 && store.isWork(day + j) && store.isDrill(day + j) == drill) j++
        out.add(Triple(i, j, drill)); i = j
    }
    return out
}
