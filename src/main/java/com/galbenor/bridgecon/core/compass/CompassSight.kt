package com.galbenor.bridgecon.core.compass

import com.galbenor.bridgecon.core.astro.CelestialBodyID
import java.time.Instant

/** What a sight already taken gives a compass bearing: the body, the time (UT) and the DR. */
data class CompassSight(
    val bodyID: CelestialBodyID,
    val date: Instant,
    val latitude: Double,
    val longitude: Double,
)
