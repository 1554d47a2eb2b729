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

/** One gesture of the card swipe, as awaitEachGesture runs it: the [swipeGesture] with its state. */
internal class SwipeFlowDragLoop(
    private val slop: Float,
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
    private val touches: MutableIntState,
) : suspend AwaitPointerEventScope.() -> Unit {
    override suspend fun invoke(scope: AwaitPointerEventScope) = scope.swipeGesture(
        slop, canGoLeft, this.scope, touching, drag, width, swipes, deck, onClose, focus, keyboard,
        flights, outgoing, outX, appear, tick, touches,
    )
}
