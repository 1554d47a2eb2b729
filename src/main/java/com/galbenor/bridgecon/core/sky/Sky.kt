/*
 * Tests whether a body ID is a star, as property or function.
 */
package com.galbenor.bridgecon.core.sky

import com.galbenor.bridgecon.core.astro.CelestialBodyID

val CelestialBodyID.isStar: Boolean
    get() = this is CelestialBodyID.Star

/**
 * The JVM name avoids a clash with the property's getter.
 */
@JvmName("isStarOf")
fun isStar(id: CelestialBodyID): Boolean = id.isStar
