/*
 * Turns a tap on the card plan into an OpenPlan request carrying the plan geometry and the point
 * and number held in the shared view state at the moment of the tap.
 */
package com.galbenor.bridgecon.feature.ports

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.galbenor.bridgecon.core.ports.PortPlanData

/** Opens the plan on tap, at the card plan's current view. */
internal class CardPlanOpenHandler(
    private val onOpen: (OpenPlan) -> Unit,
    private val geometry: PortPlanGeometry,
    private val view: MutableState<Pair<PortPlanData.Point, Double>>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The view is read inside the tap callback, not at construction, so any pinch made since
        // setup is reflected in what opens.
        detectTapGestures(onTap = {
            val (c, r) = view.value
            onOpen(OpenPlan(geometry, c, r))
        })
    }
}
