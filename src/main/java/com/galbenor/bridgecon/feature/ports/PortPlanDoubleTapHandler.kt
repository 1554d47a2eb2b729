/*
 * Handles double taps on the plan screen by choosing a magnification from the current across
 * value, zooming about the tapped spot with the same pinched math the pinch gestures use, storing
 * the new center and across, and then calling the haptic callback.
 */
package com.galbenor.bridgecon.feature.ports

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.galbenor.bridgecon.core.ports.PortPlanData
import com.galbenor.bridgecon.core.ports.PortPlanMath

/** Double tap zooms the plan screen about the tapped spot, then gives haptic feedback. */
internal class PortPlanDoubleTapHandler(
    private val density: Float,
    private val w: Double,
    private val h: Double,
    private val haptic: () -> Unit,
    private val across: MutableState<Double>,
    private val center: MutableState<PortPlanData.Point>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The tap offset is in pixels and is divided by density before pinched uses it, e.g. x 540
        // at density 3 gives 180. Both new values come from one pinched result computed on the old
        // center and across.
        detectTapGestures(onDoubleTap = { at ->
            val magnification = PortPlanMath.doubleTapMagnification(across.value)
            val (newCenter, newAcross) = PortPlanMath.pinched(
                center.value, across.value, magnification,
                PortPlanData.Point(at.x / density.toDouble(), at.y / density.toDouble()),
                w, h
            )
            center.value = newCenter
            across.value = newAcross
            haptic()
        })
    }
}
