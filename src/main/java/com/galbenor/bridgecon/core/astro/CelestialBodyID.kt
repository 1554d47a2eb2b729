package com.galbenor.bridgecon.core.astro

/**
 * Stable identifier for a celestial body. Falls into two families:
 * - dynamic bodies (Sun, Moon, Planet.*)
 * - fixed catalog stars (Star.*)
 */
sealed class CelestialBodyID {

    // Dynamic
    object Sun : CelestialBodyID()
    object Moon: CelestialBodyID()
    data class Planet(val kind: PlanetKind): CelestialBodyID()

    // Fixed catalog
    data class Star(val index: Int): CelestialBodyID()

    /** Unique string identifier. */
    val id: String get() = when (this) {
        /**
         * Ids follow "kind" or "kind.detail", e.g. Star(3) gives "star.3", so ids stay unique
         * across families.
         */
        Sun       -> "sun"
        Moon      -> "moon"
        is Planet -> "planet.${kind.rawValue}"
        is Star   -> "star.$index"
    }

    /** Primary display label. Stars show their catalog name. */
    val displayName: String get() = when (this) {
        // A Star index outside NavigationalStars.all makes this and symbol throw; the constructor
        // accepts any Int.
        Sun       -> "Sun"
        Moon      -> "Moon"
        is Planet -> kind.displayName
        is Star   -> NavigationalStars.all[index].name
    }

    /** Secondary category label ("LUMINARY", "PLANET" or "NAV STAR"). */
    val classification: String get() = when (this) {
        Sun, Moon -> "LUMINARY"
        is Planet -> "PLANET"
        is Star   -> "NAV STAR"
    }

    /** Glyph used by the UI in addition to text; stars use their Bayer designation. */
    val symbol: String get() = when (this) {
        Sun             -> "☉"
        Moon            -> "☾"
        is Planet       -> when (kind) {
            PlanetKind.VENUS   -> "♀"
            PlanetKind.MARS    -> "♂"
            PlanetKind.JUPITER -> "♃"
            PlanetKind.SATURN  -> "♄"
        }
        is Star         -> NavigationalStars.all[index].bayer
    }

    /** Display name prefixed with the body's symbol. */
    val displayWithSymbol: String get() = "${symbol}  $displayName"

    /**
     * String interpolation and logs therefore show the stable id, e.g. "moon", not the display
     * label.
     */
    override fun toString(): String = id
}
