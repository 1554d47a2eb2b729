/*
 * Formats text and numbers for rest-hours output: substitute fills printf-style placeholders in
 * order, grouping Int and Long args by locale via arg, and English is only that step; fixed and f1
 * print doubles to a set number of decimals, and two pads clock fields.
 */
package com.galbenor.bridgecon.core.rest

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale

// Default translator: the key is the English text itself, so only the
// %@/%lld/%d/%lf placeholders are filled in with the supplied args.
val English: (String, List<Any>) -> String = { key, args -> substitute(key, args) }

internal fun substitute(key: String, args: List<Any>): String {
    // Extra placeholders past the last arg stay literal: "%@ of %@" with one arg "3" gives "3 of
    // %@".
    if (args.isEmpty()) return key
    val specs = listOf("%lld", "%@", "%lf", "%d")
    val out = StringBuilder()
    var i = 0
    var next = 0
    while (i < key.length) {
        // Longest specifier first so a shorter one never steals a longer one's prefix.
        val spec = specs.firstOrNull { key.startsWith(it, i) }
        if (spec != null && next < args.size) {
            out.append(arg(args[next]))
            i += spec.length
            next++
        } else {
            out.append(key[i])
            i += 1
        }
    }
    return out.toString()
}

internal fun arg(arg: Any): String = when (arg) {
    is Int, is Long -> NumberFormat.getIntegerInstance(Locale.getDefault()).format(arg)
    else -> arg.toString()
}

internal fun roundHalfAway(x: Double): Double {
    val t = if (x < 0) -kotlin.math.floor(-x) else kotlin.math.floor(x)
    return if (kotlin.math.abs(x - t) == 0.5) t + (if (x < 0) -1.0 else 1.0) else kotlin.math.round(x)
}

internal fun fixed(v: Double, decimals: Int): String {
    if (v.isNaN()) return "nan"
    if (v.isInfinite()) return if (v > 0) "inf" else "-inf"
    // 1.0 / -0.0 is negative infinity, so negative zero keeps its sign; rounding is half-even on
    // the exact binary value, so 2.25 gives "2.2".
    val sign = if (v < 0 || (v == 0.0 && 1.0 / v < 0)) "-" else ""
    val scaled = v.let { if (it < 0) -it else it }
    val rounded = BigDecimal(scaled).setScale(decimals, RoundingMode.HALF_EVEN)
    return sign + rounded.toPlainString()
}

fun f1(v: Double): String = fixed(v, 1)

fun two(value: Int): String {
    // Only non-negative values are padded: 7 gives "07", -7 gives "-7".
    val digits = kotlin.math.abs(value).toString().padStart(if (value < 0) 1 else 2, '0')
    return if (value < 0) "-$digits" else digits
}
