/*
 * Maps each body identifier to a new body instance, passing a planet's kind or a star's index.
 */
package com.galbenor.bridgecon.core.astro

object BodyFactory {

    fun body(id: CelestialBodyID): CelestialBody = when (id) {
        CelestialBodyID.Sun -> Sun()
        CelestialBodyID.Moon -> Moon()
        is CelestialBodyID.Planet -> Planet(id.kind)
        is CelestialBodyID.Star -> Star(id.index)
    }
}
