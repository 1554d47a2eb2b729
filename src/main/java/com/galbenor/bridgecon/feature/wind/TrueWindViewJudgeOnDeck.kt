package com.galbenor.bridgecon.feature.wind

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Reveals the feel line after a short beat. */
internal suspend fun judgeOnDeck(showFeel: MutableState<Boolean>) {
    // The 450 ms pause lets the feel line appear a beat after the rest, not with it.
    delay(450)
    showFeel.value = true
}
