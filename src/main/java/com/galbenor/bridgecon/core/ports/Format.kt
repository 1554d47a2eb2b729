/*
 * Formats numbers and fills message templates without relying on the JVM default locale. Tr and
 * ListJoin are the function shapes for translating a template and joining a list, with English and
 * EnglishList as their English forms. fixed and int render numbers with optional width and zero
 * padding.
 */
package com.galbenor.bridgecon.core.ports

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs

/**
 * Locale-independent number formatting. JVM formatters are locale-sensitive,
 * so these primitives force a fixed separator instead of trusting the default.
 */

typealias Tr = (String, List<Any>) -> String

typealias ListJoin = (List<String>, Boolean) -> String

val English: Tr = { key, args -> substitute(key, args) }

val EnglishList: ListJoin = { items, andJoiner ->
    val joiner = if (andJoiner) "and" else "or"
    when (items.size) {
        0 -> ""
        1 -> items[0]
        2 -> "${items[0]} $joiner ${items[1]}"
        else -> "${items.dropLast(1).joinToString(", ")}, $joiner ${items.last()}"
    }
}

/**
 * Scans left to right, trying "%lld" before "%d" so the longer spec wins; each match consumes the
 * next argument, printing Int or Long with US grouping (1234 -> "1,234"). Specs beyond the
 * argument count stay literal.
 */
internal fun substitute(key: String, args: List<Any>): String {
    if (args.isEmpty()) return key
    val out = StringBuilder()
    var i = 0
    var argIndex = 0
    while (i < key.length) {
        val spec = listOf("%lld", "%@", "%d").firstOrNull { key.startsWith(it, i) }
        if (spec != null && argIndex < args.size) {
            val a = args[argIndex]
            out.append(if (a is Int || a is Long) NumberFormat.getIntegerInstance(Locale.US).format(a) else a.toString())
            i += spec.length; argIndex++
        } else {
            out.append(key[i]); i++
        }
    }
    return out.toString()
}

/** C round(): half away from zero (Math.round is half-up on the integer part). */
internal fun roundHalfAway(x: Double): Double {
    if (x.isNaN() || x.isInfinite()) return x
    val f = if (x < 0) kotlin.math.ceil(x) else kotlin.math.floor(x)
    // Example: -2.5 has ceil -2.0 and a gap of 0.5, so the result is -3.0; 2.4 has floor 2.0 and
    // stays 2.0.
    return if (abs(x - f) >= 0.5) f + (if (x < 0) -1.0 else 1.0) else f
}

internal fun fixed(v: Double, decimals: Int, width: Int = 0, zeroPad: Boolean = false): String {
    if (v.isNaN()) return "nan".padStart(width)
    if (v.isInfinite()) return (if (v > 0) "inf" else "-inf").padStart(width)
    // 1.0 / -0.0 is negative infinity, so negative zero still gets a minus sign.
    val neg = v < 0 || (v == 0.0 && 1.0 / v < 0)  // NB: -0.0 < 0 is false
    // BigDecimal(Double) takes the exact binary value, so a tie only rounds half-even when exactly
    // representable: 2.5 with 0 decimals gives "2", 3.5 gives "4".
    val d = BigDecimal(abs(v)).setScale(decimals, RoundingMode.HALF_EVEN)
        .toPlainString() // no grouping, dot separator, half-even
    // Padding leaves room for the sign: fixed(-1.5, 1, 6, true) pads "1.5" to "001.5", then
    // returns "-001.5".
    val zero = if (zeroPad) d.padStart((width - (if (neg) 1 else 0)).coerceAtLeast(0), '0') else d
    return ((if (neg) "-" else "") + zero).padStart(width)
}

internal fun int(v: Long, width: Int = 0): String {
    // int(-7, 4) pads "7" to width 3 as "007", giving "-007".
    val s = abs(v).toString().padStart((width - (if (v < 0) 1 else 0)).coerceAtLeast(0), '0')
    return if (v < 0) "-" + s
           else s
}
