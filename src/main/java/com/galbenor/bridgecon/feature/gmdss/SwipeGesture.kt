/*
 * Follows one pointer from touch to release, turning its movement into a drag offset and then
 * choosing a left swipe, a right swipe or a spring back. Dragging starts only once the move passes
 * the slop; Deck.dragX maps each offset, and a null result leaves the event unconsumed. On
 * release, Deck.swipeEnd gets the distance and a velocity-projected end point; a result of -1 or 1
 * counts and saves a swipe, then calls flowScreenChoose.
 */
package com.galbenor.bridgecon.feature.gmdss

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.galbenor.bridgecon.core.gmdss.Card
import com.galbenor.bridgecon.core.gmdss.Deck
import com.galbenor.bridgecon.data.AppPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun AwaitPointerEventScope.swipeGesture(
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
) {
  // Passing requireUnconsumed = false lets the gesture begin even if another handler has already
  // consumed the down event.
  val down = awaitFirstDown(requireUnconsumed = false)
  touching.value = true
  val tracker = VelocityTracker().apply { addPosition(down.uptimeMillis, down.position) }
  var total = Offset.Zero
  var started = false
  while (true) {
    val event = awaitPointerEvent()
    // Only the pointer that began the gesture is tracked; if its change is missing or no longer
    // pressed, that counts as a release.
    val change = event.changes.firstOrNull { it.id == down.id }
    if (change == null || !change.pressed) {
      touching.value = false
      // A press that never moved past the slop ends here, with no swipe and no spring back.
      if (!started) return
      val flingV = tracker.calculateVelocity().x
      // the end point is pushed ahead by a quarter of the release velocity
      when (Deck.swipeEnd(total.x, total.x + flingV * 0.25f, width.floatValue)) {
        -1 -> {
          swipes.intValue = swipes.intValue + 1; AppPrefs.putInt("gmdss.swipes", swipes.intValue)
          flowScreenChoose(deck, onClose, scope, drag, focus, keyboard, flights, outgoing, outX, width, appear, tick, Deck.Side.left)
        }
        1 -> {
          swipes.intValue = swipes.intValue + 1; AppPrefs.putInt("gmdss.swipes", swipes.intValue)
          flowScreenChoose(deck, onClose, scope, drag, focus, keyboard, flights, outgoing, outX, width, appear, tick, Deck.Side.right)
        }
        else -> {
          // When neither side is chosen, the release counts as a touch and the card springs back
          // to zero.
          touches.intValue = touches.intValue + 1
          scope.launch { drag.animateTo(0f, responseSpring(0.35f, 0.75f)) }
        }
      }
      return
    }
    total = change.position - down.position
    tracker.addPosition(change.uptimeMillis, change.position)
    // Example: with a slop of 8, a move of (6, 6) has a distance of about 8.49, so dragging
    // starts.
    if (!started && total.getDistance() > slop) started = true
    if (started) Deck.dragX(total.x, total.y, canGoLeft)
      ?.let { x -> change.consume(); scope.launch { drag.snapTo(x.toFloat()) } }
  }
}
