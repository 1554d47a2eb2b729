@file:JvmName("AngleMathKt")

package com.galbenor.bridgecon.core.astro

import kotlin.math.abs
import kotlin.math.sign
import kotlin.math.truncate

// Rounds to the nearest integer, with halves rounded away from zero.
fun roundHalfAway(x: Double): Double {
    // NaN and infinities are returned unchanged.
    if (x.isNaN() || x.isInfinite()) return x
    val intPart = truncate(x)
    val fracPart = x - intPart
    // Examples: 2.4 gives 2.0, 2.5 gives 3.0, -2.5 gives -3.0.
    if (abs(fracPart) < 0.5) return intPart
    return intPart + sign(x)
}
