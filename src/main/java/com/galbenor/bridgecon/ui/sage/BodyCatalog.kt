package com.galbenor.bridgecon.ui.sage

import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.astro.NavigationalStars
import com.galbenor.bridgecon.core.astro.PlanetKind

/** The celestial bodies the app offers: Sun, Moon and the planets, then
 * the navigational stars. */
object BodyCatalog {
    /**
     * The planets follow the declaration order of PlanetKind.
     */
    val solarSystem: List<CelestialBodyID> =
        listOf(CelestialBodyID.Sun, CelestialBodyID.Moon) +
            PlanetKind.entries.map { CelestialBodyID.Planet(it) }

    // Stars are identified by their index in the navigational star list.
    val stars: List<CelestialBodyID> =
        NavigationalStars.all.indices.map { CelestialBodyID.Star(it) }

    /**
     * Solar-system bodies always come before the stars. A star's ID depends on the order of
     * NavigationalStars.all.
     */
    val all: List<CelestialBodyID> = solarSystem + stars
}
