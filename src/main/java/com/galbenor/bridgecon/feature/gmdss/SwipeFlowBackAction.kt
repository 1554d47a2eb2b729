/*
 * Wraps the back step in a no-argument action that captures all the deck, focus, keyboard,
 * animation and counter state flowScreenBack needs, so a caller can pass it on as a plain
 * callback.
 */
package com.galbenor.bridgecon.feature.gmdss

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.galbenor.bridgecon.core.gmdss.Card
import com.galbenor.bridgecon.core.gmdss.Deck
import kotlinx.coroutines.CoroutineScope

/**
 * Building the lambda runs nothing; each call of the returned lambda runs flowScreenBack again
 * with the same captured objects.
 */
internal fun swipeFlowBackAction(
  deck: Deck,
  focus: FocusManager,
  keyboard: SoftwareKeyboardController?,
  scope: CoroutineScope,
  flights: MutableIntState,
  outgoing: MutableState<Pair<Card, Int>?>,
  outX: Animatable<Float, AnimationVector1D>,
  drag: Animatable<Float, AnimationVector1D>,
  width: MutableFloatState,
  appear: Animatable<Float, AnimationVector1D>,
  tick: MutableIntState,
): () -> Unit = { flowScreenBack(deck, focus, keyboard, scope, flights, outgoing, outX, drag, width, appear, tick) }
