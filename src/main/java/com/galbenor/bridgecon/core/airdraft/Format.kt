/*
 * Formatting helpers: substitute fills printf-style placeholders in order from a list of
 * arguments, grouping integers by the default locale; fixed and int pad numbers to a width;
 * roundHalfAway and degMin round values and split degrees into degrees and minutes.
 */
package com.galbenor.bridgecon.core.airdraft

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.round

internal val English: (String, List<Any>) -> String = { key, args ->
    substitute(key, args)
}

internal fun substitute(key: String, args: List<Any>): String {
    // Substitute positionally, e.g. "Image %lld's Preview" -> "Image 2's Preview".
    if (args.isEmpty()) return key
    val command = listOf( "%lld", "%@", "%lf", "%d")

    var specifier = 0
    var i = 0
    val result = StringBuilder()
    while (i < key.length) {
        // Placeholders are tried in list order at each position; any left over once the arguments
        // run out are copied literally.
        val variable = command.find { key.startsWith(it, i) }
        if (variable != null && specifier < args.size) {
            result.append(arg(args[specifier]))
            i += variable.length
            specifier++
        } else {
            result.append(key[i])
            i++
        }
    }
    return result.toString()
}

internal fun arg(a: Any): String = when (a) {
    is Int, is Long -> NumberFormat.getIntegerInstance(Locale.getDefault()).format(a)
    else -> a.toString()
}

// Rounds exact halves away from zero; everything else to the nearest value.
internal fun roundHalfAway(x: Double): Double {
    // t is x truncated toward zero; e.g. -2.5 gives t = -2 and a gap of 0.5, so the result is -3,
    // where round gives -2.
    val t = if (x < 0.0) -floor(-x) else floor(x)
    if (abs(x - t) == 0.5) return t + (if (x < 0.0) -1.0 else 1.0)
    return round(x)
}

internal fun fixed(v: Double, decimals: Int, width: Int = 0, zeroPad: Boolean = false): String {
    if (v.isNaN()) return "nan".padStart(width)
    if (v.isInfinite()) return (if (v > 0) "inf" else "-inf").padStart(width)
    // 1 / -0.0 is negative infinity, so negative zero prints with a minus sign.
    val neg = v < 0 || (v == 0.0 && 1 / v < 0)
    // BigDecimal takes the exact binary value, so 2.675 at two places gives 2.67.
    var s = BigDecimal(abs(v))
        .setScale(decimals, RoundingMode.HALF_EVEN)
        .toPlainString()
    // Zero padding leaves room for the sign: -3.5 at width 6 gives "-003.5".
    if (zeroPad) s = s.padStart(width - (if (neg) 1 else 0), '0')
    return ((if (neg) "-" else "") + s).padStart(width)
}

internal fun int(v: Long, width: Int = 0): String {
    val neg = v < 0
    val d = abs(v).toString()
    return (if (neg) "-" else "") + d.padStart((width - (if (neg) 1 else 0)).coerceAtLeast(0), '0')
}

/** Split decimal degrees into (whole degrees, minutes rounded to [decimals] places). */
internal fun degMin(degrees: Double, decimals: Int = 1): Pair<Int, Double> {
    val scale = 10.0.pow(decimals)
    // Rounding the total scaled minutes first lets a carry reach the degrees: 12.99999 at one
    // place gives (13, 0.0), not 60.0 minutes.
    val total = roundHalfAway(abs(degrees) * 60 * scale)
    val unit = 60 * scale
    val deg = floor(total / unit)
    val rem = total - deg * unit
    return deg.toInt() to (rem / scale)
}
