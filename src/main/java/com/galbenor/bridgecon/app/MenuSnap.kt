/*
 * Wraps a snap as a suspend function object: invoking it with any coroutine scope jumps the given
 * Animatable straight to the fixed offset, with no animation.
 */
package com.galbenor.bridgecon.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

private class MenuSnap(
    private val menu: Animatable<Float, AnimationVector1D>,
    private val offset: Float,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        menu.snapTo(offset)
}
