/*
 * Applies each transform-gesture step to the plan screen in two stages: it zooms about the
 * centroid with pinched, then shifts that zoomed center opposite to the finger pan and clamps it
 * before storing both values. The rotation value is ignored.
 */
package com.galbenor.bridgecon.feature.ports

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.galbenor.bridgecon.core.ports.PortPlanData
import com.galbenor.bridgecon.core.ports.PortPlanMath

/** Pans and zooms the plan screen about the gesture centroid, keeping the center clamped. */
internal class PortPlanPanHandler(
    private val density: Float,
    private val w: Double,
    private val h: Double,
    private val center: MutableState<PortPlanData.Point>,
    private val across: MutableState<Double>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The pan is in pixels: dividing by density gives dp, and dividing by w / beforeAcross
        // gives plan units. For example, w 400 and across 100 give 4 per unit, so a 40 px drag at
        // density 2 moves the center 5 units against the drag.
        detectTransformGestures(onGesture = { centroid, pan, zoom, _ ->
            val (before, beforeAcross) = PortPlanMath.pinched(
                center.value, across.value, zoom.toDouble(),
                PortPlanData.Point(centroid.x / density.toDouble(), centroid.y / density.toDouble()),
                w, h
            )
            // Move the center against the pan, converted to plan units.
            val acrossPx = w / beforeAcross
            center.value = PortPlanMath.clampCenter(
                PortPlanData.Point(
                    before.x - pan.x / density / acrossPx,
                    before.y - pan.y / density / acrossPx
                ),
                beforeAcross, w, h
            )
            across.value = beforeAcross
        })
    }
}
