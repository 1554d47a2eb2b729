package com.galbenor.bridgecon.core.astro

import kotlin.math.PI

/**
 * Wraps angles into one turn and converts between degrees and radians.
 */
object AngleMath {

    fun normalizeDegrees(angle: Double): Double {
        // Kotlin % keeps the sign of the dividend, so negatives are shifted up once: -30 % 360 =
        // -30, giving 330.
        val normalized = angle % 360.0
        return if (normalized < 0) normalized + 360.0 else normalized
    }

    fun normalizeRadians(angle: Double): Double {
        val normalized = angle % (2.0 * PI)
        return if (normalized < 0) normalized + 2.0 * PI else normalized
    }

    fun normalizeHours(hours: Double): Double {
        val normalized = hours % 24.0
        return if (normalized < 0) normalized + 24.0 else normalized
    }

    fun degToRad(degrees: Double): Double = degrees * PI / 180.0

    fun radToDeg(radians: Double): Double = radians * 180.0 / PI
}
