package com.galbenor.bridgecon.core.sky

import com.galbenor.bridgecon.core.astro.CelestialBodyID

/** One body in the Bodies and Stars lists: its stable [id], names, and where it stands now. */
data class BodyAzimuthRow(
    val id: String,
    val bodyID: CelestialBodyID,
    val displayName: String,
    val classification: String,
    val azimuthDegrees: Double,
    val altitudeDegrees: Double,
)
