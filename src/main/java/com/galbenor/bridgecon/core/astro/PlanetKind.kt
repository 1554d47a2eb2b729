package com.galbenor.bridgecon.core.astro

/** The four navigational planets; [rawValue] is the stable key used in ids and storage. */
enum class PlanetKind(val rawValue: String, val displayName: String) {
    VENUS("venus", "Venus"),
    MARS("mars", "Mars"),
    JUPITER("jupiter", "Jupiter"),
    SATURN("saturn", "Saturn"),
}
