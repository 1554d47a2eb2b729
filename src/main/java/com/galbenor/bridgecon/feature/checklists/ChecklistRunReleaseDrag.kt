package com.galbenor.bridgecon.feature.checklists

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import com.galbenor.bridgecon.ui.sage.stiffness

// Springs the drag to x; any failure of the animation, cancellation
// included, is swallowed.
internal suspend fun releaseDrag(
    drag: Animatable<Float, AnimationVector1D>,
    x: Float,
) {
    runCatching {
        // Damping 0.72 and stiffness 0.50, against 0.75 and 0.35 for the drag handler's return to
        // centre.
        drag.animateTo(x, spring(dampingRatio = 0.72f, stiffness = stiffness(0.50f)))
    }
}
