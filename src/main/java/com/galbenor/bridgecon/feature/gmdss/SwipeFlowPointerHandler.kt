/*
 * Handles pointer input for the card swipe flow by converting a 12 dp touch slop into pixels and
 * handing one SwipeFlowDragLoop to awaitEachGesture. The handler owns no state of its own. Every
 * mutable value it receives is passed straight into the loop: the touching flag, drag and fly-out
 * animatables, width, the counters, the outgoing card, the deck, focus and keyboard handles, and
 * the close callback. The drag logic can therefore share that state with whatever composable
 * created these holders.
 */
package com.galbenor.bridgecon.feature.gmdss

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.gmdss.Card
import com.galbenor.bridgecon.core.gmdss.Deck

import kotlinx.coroutines.CoroutineScope

/** Pointer handler for the card swipe flow: converts a 12 dp slop to pixels and runs the
 *  drag loop once per gesture. */
internal class SwipeFlowPointerHandler(
    private val canGoLeft: Boolean,
    private val scope: CoroutineScope,
    private val touching: MutableState<Boolean>,
    private val drag: Animatable<Float, AnimationVector1D>,
    private val width: MutableFloatState,
    private val swipes: MutableIntState,
    private val deck: Deck,
    private val onClose: () -> Unit,
    private val focus: FocusManager,
    private val keyboard: SoftwareKeyboardController?,
    private val flights: MutableIntState,
    private val outgoing: MutableState<Pair<Card, Int>?>,
    private val outX: Animatable<Float, AnimationVector1D>,
    private val appear: Animatable<Float, AnimationVector1D>,
    private val tick: MutableIntState,
    private val touches: MutableIntState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // PointerInputScope is a Density, so the conversion uses the current screen density; at
        // density 2.75 the slop is 33 px.
        val slop = 12.dp.toPx()
        // The loop object is built once per invoke and given to awaitEachGesture, which runs it
        // for each gesture in turn after all pointers have lifted.
        awaitEachGesture(SwipeFlowDragLoop(slop, canGoLeft, scope, touching, drag, width, swipes, deck, onClose, focus, keyboard, flights, outgoing, outX, appear, tick, touches))
    }
}
