/*
 * Springs the drag offset toward a target, converting the Double target to the animation's Float.
 */
package com.galbenor.bridgecon.feature.gmdss

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun animateDragTo(drag: Animatable<Float, AnimationVector1D>, target: Double) {
  drag.animateTo(target.toFloat(), responseSpring(0.45f, 0.72f))
}
