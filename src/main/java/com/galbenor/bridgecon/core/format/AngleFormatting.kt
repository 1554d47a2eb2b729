/*
 * Turns angles and hours into fixed-width navigation strings. Each formatter rounds once to its
 * smallest printed unit, splits that count into parts and zero-pads them through CFormat. A carry
 * that reaches a full circle or a full day wraps back to zero.
 */
package com.galbenor.bridgecon.core.format

import com.galbenor.bridgecon.core.astro.pow
import com.galbenor.bridgecon.core.astro.roundHalfAway
import kotlin.math.abs

object AngleFormatting {
    private val dirs = listOf("N","NNE","NE","ENE","E","ESE","SE","SSE","S","SSW","SW","WSW","W","WNW","NW","NNW")

    fun degMin(degrees: Double, decimals: Int = 1): Pair<Int, Double> {
        val scale = pow(10.0, decimals.toDouble())
        val t = roundHalfAway(abs(degrees) * 60.0 * scale)
        val unit = 60.0 * scale
        val deg = kotlin.math.floor(t / unit)
        return deg.toInt() to (t - deg * unit) / scale
    }

    fun bearing(d: Double): String {
        val (deg, m) = degMin(normalized(d))
        // A bearing that rounds up to 360°00.0′ wraps to 000°.
        val d360 = deg % 360
        return "${CFormat.d(d360, 3)}°${CFormat.f(m, 4, 1)}′"
    }

    fun altitude(d: Double): String {
        val (deg, m) = degMin(d)
        // Checking the rounded parts keeps a tiny negative from printing as −00°00.0′.
        val neg = d < 0 && (deg > 0 || m > 0)
        val sign = if (neg) "−" else "+"
        return "$sign${CFormat.d(deg, 2)}°${CFormat.f(m, 4, 1)}′"
    }

    fun declination(d: Double): String {
        val (deg, m) = degMin(d)
        // The hemisphere follows the raw sign, so a tiny negative prints as S 00°00.0′.
        val hemi = if (d < 0) "S" else "N"
        return "$hemi ${CFormat.d(deg, 2)}°${CFormat.f(m, 4, 1)}′"
    }

    fun latitudeCompact(d: Double): String {
        val (deg, m) = degMin(d)
        val hemi = if (d < 0) "S" else "N"
        return "${CFormat.d(deg, 2)}°${CFormat.f(m, 4, 1)}′$hemi"
    }

    fun longitudeCompact(d: Double): String {
        val (deg, m) = degMin(d)
        val hemi = if (d < 0) "W" else "E"
        return "${CFormat.d(deg, 3)}°${CFormat.f(m, 4, 1)}′$hemi"
    }

    fun bearingTenths(d: Double): String {
        val t = roundHalfAway(normalized(d) * 10.0)
        // 359.96 rounds to 3600 tenths, which wraps to 000.0.
        val d360 = t % 3600.0 / 10.0
        return CFormat.f(d360, 5, 1)
    }

    fun hms(d: Double): String {
        // Hours are wrapped into 0 to 24 and counted in hundredths of a second: 1.5 gives 540000,
        // printed as 01h 30m 00.00s.
        val t = roundHalfAway(((d % 24.0) + 24.0) % 24.0 * 360_000.0)
        val h = kotlin.math.floor(t / (360_000.0)).toInt()
        val r1 = t - h * 360_000.0
        val m = kotlin.math.floor(r1 / 6_000.0).toInt()
        val s = (r1 - m * 6_000.0) / 100.0
        return "${CFormat.d(h % 24, 2)}h ${CFormat.d(m, 2)}m ${CFormat.f(s, 5, 2)}s"
    }

    fun degMinSec(d: Double): String {
        val t = roundHalfAway(abs(d) * 360_000.0)
        val deg = kotlin.math.floor(t / 360_000.0).toInt()
        val r1 = t - deg * 360_000.0
        val min = kotlin.math.floor(r1 / 6_000.0).toInt()
        val sec = (r1 - min * 6_000.0) / 100.0
        val neg = d < 0 && t > 0
        val sign = if (neg) "−" else "+"
        return "$sign${CFormat.d(deg,2)}°${CFormat.d(min,2)}′${CFormat.f(sec, 5, 2)}″"
    }

    fun cardinal(d: Double): String {
        // Adding half of a 22.5° sector centres each point: 100° gives 111.25 / 22.5, truncated to
        // 4, which is E. The % 16 folds 348.75° and above back to N.
        val idx = ((normalized(d) + 11.25) / 22.5).toInt() % 16
        return dirs[idx]
    }

    fun normalized(d: Double): Double {
        var x = d % 360.0
        // Kotlin's % keeps the sign of the dividend, so negative results are shifted up by 360.
        if (x < 0) x += 360.0
        return x
    }
}
