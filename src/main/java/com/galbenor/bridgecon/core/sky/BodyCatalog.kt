package com.galbenor.bridgecon.core.sky

import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.astro.NavigationalStars
import com.galbenor.bridgecon.core.astro.PlanetKind

/**
 * The set of celestial bodies the Bodies screen lists, in a stable order.
 */
object BodyCatalog {

    /**
     * Sun, Moon, then every planet in [PlanetKind] order.
     */
    val solarSystem: List<CelestialBodyID> = buildList {
        // Sun and Moon always lead, ahead of planets and stars, so their positions in all stay
        // fixed.
        add(CelestialBodyID.Sun)
        add(CelestialBodyID.Moon)
        // Planets follow PlanetKind declaration order, so reordering that enum reorders the list.
        PlanetKind.entries.forEach { add(CelestialBodyID.Planet(it)) }
    }

    /**
     * Navigational stars, one per index in [NavigationalStars].
     */
    val stars: List<CelestialBodyID> = (0 until NavigationalStars.count).map(CelestialBodyID::Star)

    /** Every body the Bodies screen enumerates. */
    val all: List<CelestialBodyID> = solarSystem + stars
}
