/*
 * Holds one Observer in Compose state so readers recompose when it is replaced; setNow swaps in a
 * copy stamped with the current instant, keeping every other field.
 */
package com.galbenor.bridgecon.app

import androidx.compose.runtime.mutableStateOf
import com.galbenor.bridgecon.core.astro.Observer
import java.time.Instant

class ObserverStore(initial: Observer = Observer(Instant.now(), 40.7128, -74.0060, 0.0)) {
    companion object {
        /**
         * One process-wide instance that starts from the default initial observer.
         */
        val shared = ObserverStore()
    }

    private val observerState = mutableStateOf(initial)
    var observer: Observer
        get() = observerState.value
        set(value) { observerState.value = value }

    fun setNow() { observer = observer.copy(date = Instant.now()) }
}
