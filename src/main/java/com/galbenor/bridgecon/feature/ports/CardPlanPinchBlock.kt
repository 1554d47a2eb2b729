/*
 * Follows one gesture's pointer events and, while two or more pointers are pressed, rewrites the
 * shared view from the view and centroid latched when the pinch began. Each step recomputes from
 * that fixed start and the running product of per-event zooms, so the result depends on the total
 * zoom, not on how many events carried it. The loop ends once no pointer is pressed.
 */
package com.galbenor.bridgecon.feature.ports

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChanged

import com.galbenor.bridgecon.core.ports.PortPlanData
import com.galbenor.bridgecon.core.ports.PortPlanMath

/** Pinch-to-zoom on the card plan: acts only while two or more pointers are down, anchored at
 *  the centroid where the pinch began, and leaves single-pointer changes unconsumed. */
internal class CardPlanPinchBlock(
    private val density: Float,
    private val w: Double,
    private val h: Double,
    private val view: MutableState<Pair<PortPlanData.Point, Double>>
) {
    suspend fun AwaitPointerEventScope.invoke() {
        // requireUnconsumed = false lets the block start even when another handler has already
        // consumed the down event.
        awaitFirstDown(requireUnconsumed = false)
        var startView = view.value
        var startCenter: Offset? = null
        var cumZoom = 1.0
        do {
            val event = awaitPointerEvent()
            val pressed = event.changes.count { it.pressed }
            if (pressed >= 2) {
                // Latched once per gesture and never reset, so dropping to one finger and pinching
                // again keeps the first anchor and start view.
                if (startCenter == null) {
                    startCenter = event.calculateCentroid()
                    startView = view.value
                    cumZoom = 1.0
                }
                cumZoom *= event.calculateZoom()
                // The centroid is in pixels and is divided by density before use, e.g. x 300 at
                // density 2 gives 150.
                view.value = PortPlanMath.pinched(
                    startView.first, startView.second, cumZoom,
                    PortPlanData.Point(startCenter.x.toDouble() / density, startCenter.y.toDouble() / density),
                    w, h
                )
                // Consume the moved pointers while pinching.
                event.changes.forEach { if (it.positionChanged()) it.consume() }
            }
        } while (event.changes.any { it.pressed })
    }
}
