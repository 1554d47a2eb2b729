package com.galbenor.bridgecon.feature.gmdss

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

/**
 * Clears the keep-screen-on flag on the view when the read-aloud view
 * leaves the composition.
 */
internal class KeepScreenOnDispose(private val view: View) : DisposableEffectResult {
    /**
     * Sets false unconditionally, whoever else asked for the screen to stay on.
     */
    override fun dispose() {
        view.keepScreenOn = false
    }
}
