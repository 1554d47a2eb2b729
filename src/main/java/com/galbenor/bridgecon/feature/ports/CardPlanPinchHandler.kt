/*
 * Restarts the pinch block for each gesture on the card plan, so every gesture begins with fresh
 * start view, anchor and zoom, while all of them write the same shared view state.
 */
package com.galbenor.bridgecon.feature.ports

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.galbenor.bridgecon.core.ports.PortPlanData

/** Runs [CardPlanPinchBlock] for each gesture on the card plan. */
internal class CardPlanPinchHandler(
    private val density: Float,
    private val w: Double,
    private val h: Double,
    private val view: MutableState<Pair<PortPlanData.Point, Double>>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // A new block is built per gesture; its start values are locals of invoke, so nothing
        // carries over between gestures.
        awaitEachGesture { with(CardPlanPinchBlock(density, w, h, view)) { invoke() } }
    }
}
