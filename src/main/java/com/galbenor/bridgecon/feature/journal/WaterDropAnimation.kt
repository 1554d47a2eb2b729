package com.galbenor.bridgecon.feature.journal

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import com.galbenor.bridgecon.ui.sage.stiffness
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Water drop: the ripple runs alongside the springy bounce; returns once the bounce settles. */
suspend fun waterDropBounce(bounce: Animatable<Float, AnimationVector1D>, ripple: Animatable<Float, AnimationVector1D>): Unit = coroutineScope {
    // coroutineScope also waits for this child, so the call returns only after both the 600 ms
    // ripple and the bounce finish.
    launch { ripple.animateTo(1f, tween(durationMillis = 600)) }
    // A damping ratio of 0.5 overshoots 1 before settling.
    bounce.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = stiffness(0.4f)))
}
