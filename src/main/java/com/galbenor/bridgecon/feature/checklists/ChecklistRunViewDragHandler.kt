/*
 * Turns horizontal drags into a swipe-to-answer gesture on a shared offset. Each move shifts the
 * drag Animatable and feeds a velocity tracker. On release, the offset plus a quarter-second
 * velocity projection picks an answer of true (right), false (left) or a spring back to zero. Both
 * limits scale with width, so width must already hold the measured size.
 */
package com.galbenor.bridgecon.feature.checklists

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.util.VelocityTracker
import com.galbenor.bridgecon.ui.sage.stiffness
import kotlin.reflect.KFunction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChecklistRunViewDragHandler(
    private val dragging: MutableState<Boolean>,
    private val drag: Animatable<Float, AnimationVector1D>,
    private val scope: CoroutineScope,
    private val width: MutableFloatState,
    private val answerNow: State<KFunction<Unit>>,
    private val touches: MutableIntState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        val velocity = VelocityTracker()

        // Example: width 400 gives threshold 112 and projected limit 240; a release at x 80 moving
        // 800 px/s projects 80 + 200 = 280, so it answers true even though x is below 112.
        detectHorizontalDragGestures(
            onDragStart =
              {
                  dragging.value = true
                  velocity.resetTracking()
              },
            onDragEnd =
              {
                  dragging.value = false
                  val x = drag.value
                  val v = velocity.calculateVelocity().x
                  val projected = x + v * 0.25f
                  val threshold = width.floatValue * 0.28f
                  if (x > threshold || projected > width.floatValue * 0.6f) {
                      swipeLearned()
                      // The answer function is read from State when the drag ends, so the latest
                      // one is called, here with true.
                      @Suppress("UNCHECKED_CAST")
                      (answerNow.value as (Boolean) -> Unit)(true)
                  } else if (x < -threshold || projected < -width.floatValue * 0.6f) {
                      swipeLearned()
                      @Suppress("UNCHECKED_CAST")
                      (answerNow.value as (Boolean) -> Unit)(false)
                  } else {
                      // A release short of both limits counts as a touch, the same as a cancel
                      // below.
                      touches.intValue = touches.intValue + 1
                      // Release back to centre.
                      scope.launch { drag.animateTo(0f, spring(dampingRatio = 0.75f, stiffness = stiffness(0.35f))) }
                  }
              },
            onDragCancel =
              {
                  dragging.value = false
                  touches.intValue = touches.intValue + 1
                  scope.launch { drag.animateTo(0f, spring(dampingRatio = 0.75f, stiffness = stiffness(0.35f))) }
              },
        ) { change, dragAmount ->
            change.consume()
            velocity.addPosition(change.uptimeMillis, change.position)
            // snapTo suspends, so each move launches it in scope, and the running sum of
            // dragAmount becomes the offset.
            scope.launch { drag.snapTo(drag.value + dragAmount) }
        }
    }
}
