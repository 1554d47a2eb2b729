package com.galbenor.bridgecon.feature.gmdss

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.galbenor.bridgecon.core.gmdss.Card
import com.galbenor.bridgecon.core.gmdss.Deck
import kotlinx.coroutines.CoroutineScope

/**
 * One gesture of the card swipe, as awaitEachGesture runs it: the [swipeGesture] with its state.
 * (A class can't take a receiver function type as its supertype, so this builds the block.)
 */
@Suppress("FunctionName")
internal fun SwipeFlowDragLoop(
    slop: Float,
    canGoLeft: Boolean,
    scope: CoroutineScope,
    touching: MutableState<Boolean>,
    drag: Animatable<Float, AnimationVector1D>,
    width: MutableFloatState,
    swipes: MutableIntState,
    deck: Deck,
    onClose: () -> Unit,
    focus: FocusManager,
    keyboard: SoftwareKeyboardController?,
    flights: MutableIntState,
    outgoing: MutableState<Pair<Card, Int>?>,
    outX: Animatable<Float, AnimationVector1D>,
    appear: Animatable<Float, AnimationVector1D>,
    tick: MutableIntState,
    touches: MutableIntState,
): suspend AwaitPointerEventScope.() -> Unit = {
    swipeGesture(slop, canGoLeft, scope, touching, drag, width, swipes, deck, onClose, focus, keyboard,
        flights, outgoing, outX, appear, tick, touches)
}
