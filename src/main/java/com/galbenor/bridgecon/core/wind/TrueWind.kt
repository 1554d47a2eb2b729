package com.galbenor.bridgecon.core.wind

/** Bearing in tenths of a degree, zero padded: "003.0", "135.5". */
fun bearingTenths(degrees: Double): String =
    // Whole-tenth rounding first so "359.95" carries to "000.0" instead of "359.9".
    fixed(roundHalfAway(TrueWind.normalized(degrees) * 10.0) % 3600.0 / 10.0, 1, 5, zeroPad = true)
