package com.galbenor.bridgecon.feature.celestial.sky

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galbenor.bridgecon.core.astro.CelestialBodyID

/** The sky screen's own state: the chart's azimuth window, the star filter and the open body. */
class SkyViewModel {
    /** Start of the chart's 90° azimuth window, 0–360. */
    var windowStartDeg by mutableDoubleStateOf(90.0)
    var hideBelowHorizon by mutableStateOf(true)
    /** The body whose detail is open, or null for the sky itself. */
    var selected by mutableStateOf<CelestialBodyID?>(null)

    companion object {
        val shared: SkyViewModel by lazy { SkyViewModel() }
    }
}
