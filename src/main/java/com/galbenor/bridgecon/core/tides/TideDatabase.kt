package com.galbenor.bridgecon.core.tides

import kotlin.math.max

// Haversine great-circle distance. Distances are in NAUTICAL MILES (arc degrees × 60).
// No floor applied.

internal fun greatCircleDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val phi1 = (lat1 * Math.PI / 180.0)
    val phi2 = (lat2 * Math.PI / 180.0)
    val dPhi = phi2 - phi1
    val dLam = (dLong(lon1, lon2)) * Math.PI / 180.0
    val a = Math.pow(Math.sin(dPhi / 2.0), 2.0) +
        Math.cos(phi1) * Math.cos(phi2) * Math.pow(Math.sin(dLam / 2.0), 2.0)
    // Rounding can push a just past 1 near antipodes; clamping keeps sqrt from returning NaN.
    val c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(max(0.0, 1.0 - a)))
    // Radians to degrees, then 60 nautical miles per degree of arc.
    return c * 180.0 / Math.PI * 60.0
}

// Wrap a longitude difference into [-180, 180]: a 170° vs -170° pair is 20° apart, not 340°.
internal fun dLong(a: Double, b: Double): Double {
    // Kotlin's % keeps the dividend's sign, so d lies in (-360, 360) before wrapping.
    var d = (b - a) % 360.0
    if (d > 180.0) d -= 360.0
    if (d < -180.0) d += 360.0
    return d
}
