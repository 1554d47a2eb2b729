/*
 * Fills printf-style placeholders in keys with arguments and renders numbers as fixed-width text,
 * sign first and then zero padding; degMin uses roundHalfAway to settle rounding before it splits
 * degrees from minutes.
 */
package com.galbenor.bridgecon.core.eta

import java.util.Locale

internal val English: (String, List<Any>) -> String = { key, args -> substitute(key, args) }

// Replaces printf-style placeholders with the args in order; placeholders beyond the args stay as text.
internal fun substitute(key: String, args: List<Any>): String {
    if (args.isEmpty()) return key
    val b = StringBuilder()
    var i = 0; var n = 0
    val literals = listOf("%lld","%@","%lf","%d")
    while (i < key.length) {
        // At each position the placeholders are tried in list order, and a match takes an argument
        // only while one remains.
        val lit = literals.firstOrNull { key.startsWith(it, i) }
        if (lit != null && n < args.size) { b.append(arg(args[n])); i += lit.length; n += 1 }
        else { b.append(key[i]); i += 1 }
    }
    return b.toString()
}

/**
 * Integers get the default locale's digit grouping.
 */
internal fun arg(a: Any): String = when (a) {
    is Int, is Long -> java.text.NumberFormat.getIntegerInstance(Locale.getDefault()).format(a)
    else -> a.toString()
}

// Exact halves round away from zero, everything else to the nearest integer.
internal fun roundHalfAway(x: Double): Double {
    val frac = kotlin.math.abs(x - (if (x < 0) -kotlin.math.floor(-x) else kotlin.math.floor(x)))
    // kotlin.math.round sends ties to the even neighbour, so exact halves are handled here
    // instead: -2.5 truncates to -2 and returns -3.
    if (frac == 0.5) return (if (x < 0) -kotlin.math.floor(-x) else kotlin.math.floor(x)) + (if (x < 0) -1.0 else 1.0)
    return kotlin.math.round(x)
}

internal fun fixed(v: Double, decimals: Int, width: Int = 0, zeroPad: Boolean = false): String {
    if (v.isNaN()) return "nan".padStart(width)
    if (v.isInfinite()) return (if (v > 0) "inf" else "-inf").padStart(width)
    // 1.0 / -0.0 is negative infinity, so negative zero keeps its minus sign.
    val neg = v < 0 || (v == 0.0 && 1.0 / v < 0.0)
    val mag = kotlin.math.abs(v)
    // BigDecimal takes the exact binary value, so HALF_EVEN acts only on true ties: 0.125 to two
    // places gives 0.12.
    val bd = java.math.BigDecimal(mag)
        .setScale(decimals, java.math.RoundingMode.HALF_EVEN).toPlainString()
    var body = bd
    if (zeroPad) body = body.padStart((width - (if (neg) 1 else 0)).coerceAtLeast(0), '0')
    val s = (if (neg) "-" else "") + body
    return s.padStart(width)
}

internal fun int(v: Long, width: Int = 0): String {
    val neg = v < 0
    val body = kotlin.math.abs(v).toString().padStart((width - (if (neg) 1 else 0)).coerceAtLeast(0), '0')
    return if (neg) "-$body" else body
}

internal fun degMin(degrees: Double, decimals: Int = 1): Pair<Int, Double> {
    val scale = Math.pow(10.0, decimals.toDouble())
    // Rounding the whole count of tenth-minutes before splitting turns 12.99999° into 13° and 0.0,
    // not 12° and 60.0.
    val t = roundHalfAway(kotlin.math.abs(degrees) * 60.0 * scale)
    val unit = 60.0 * scale
    val deg = kotlin.math.floor(t / unit)
    return deg.toInt() to (t - deg * unit) / scale
}
