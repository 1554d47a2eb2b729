package com.galbenor.bridgecon.core.astro

import java.time.Instant

/**
 * Where and when the sky is seen from: a UT instant, latitude (north positive) and longitude
 * (east positive) in degrees, and the height of eye in metres.
 */
data class Observer(
    val date: Instant,
    val latitude: Double,
    val longitude: Double,
    val elevation: Double,
)
