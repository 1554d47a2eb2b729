package com.galbenor.bridgecon.core.sky

import com.galbenor.bridgecon.core.astro.CelestialBodyID

/** A body above the horizon as the sky chart plots it. */
data class ChartBody(
    val bodyID: CelestialBodyID,
    val displayName: String,
    val symbol: String,
    val azimuthDeg: Double,
    val altitudeDeg: Double,
)
