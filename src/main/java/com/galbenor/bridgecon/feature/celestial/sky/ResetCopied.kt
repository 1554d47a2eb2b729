/*
 * Waits 1500 ms, then sets the given copied flag back to false.
 */
package com.galbenor.bridgecon.feature.celestial.sky

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun resetCopied(copied: MutableState<Boolean>) {
    delay(1500L)
    copied.value = false
}
