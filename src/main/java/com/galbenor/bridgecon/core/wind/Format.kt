package com.galbenor.bridgecon.core.wind

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.floor
import kotlin.math.pow

// Shared formatting helpers: a positional placeholder substitutor (English),
// fixed-width number formatting (fixed/int/degMin) and the half-away-from-zero
// rounding they lean on.

/** English catalog: returns the key text with its placeholders substituted by the
 *  args in order. */
val English: (String, List<Any>) -> String = { key, args -> substitute(key, args) }

/**
 * Substitutes positional specifiers in [key] with the elements of [args], in order.
 * Supported specifiers: `%lld`, `%@`, `%lf` and `%d`; each is replaced by [arg] of
 * the next element. Specifiers left over once [args] run out are kept as written.
 */
internal fun substitute(key: String, args: List<Any>): String {
    // With no args every specifier is returned as written, just as when the args run out.
    if (args.isEmpty()) return key
    val out = StringBuilder()
    var i = 0
    var argIndex = 0
    while (i < key.length) {
        var matched: String? = null
        for (spec in listOf("%lld", "%@", "%lf", "%d")) {
            if (key.startsWith(spec, i)) { matched = spec; break }
        }
        if (matched != null && argIndex < args.size) {
            out.append(arg(args[argIndex]))
            i += matched.length
            argIndex++
        } else {
            out.append(key[i])
            i++
        }
    }
    return out.toString()
}

internal fun arg(a: Any): String =
    // Integers get a thousands separator in the current locale; everything else
    // uses its string form.
    if (a is Int || a is Long) NumberFormat.getIntegerInstance(Locale.getDefault()).format(a) else a.toString()

/** Half-away-from-zero rounding (.5 always rounds outward). */
internal fun roundHalfAway(x: Double): Double {
    val mag = if (x < 0) -kotlin.math.floor(-x) else kotlin.math.floor(x)
    val frac = kotlin.math.abs(x - mag)
    // kotlin.math.round sends ties to the even neighbour (2.5 to 2.0), so exact halves are pushed
    // outward here and -2.5 gives -3.0.
    return if (frac == 0.5) mag + if (x < 0) -1.0 else 1.0 else kotlin.math.round(x)
}

/** Fixed-precision rendering. [zeroPad] adds a zero-padded integer part.
 *  Negative zero keeps its sign (like C "%.Nf"); the result is right-padded to [width]. */
internal fun fixed(v: Double, decimals: Int, width: Int = 0, zeroPad: Boolean = false): String {
    if (v.isNaN()) return "nan".padEnd(width)
    if (v.isInfinite()) return (if (v > 0) "inf" else "-inf").padEnd(width)
    // 1.0 / -0.0 is negative infinity, which is what tells negative zero apart from 0.0.
    val neg = v < 0 || (v == 0.0 && 1.0 / v < 0)
    // Rounds the exact binary value half-even. The sign is taken before rounding, so -0.001 at two
    // places gives "-0.00".
    val value = BigDecimal(Math.abs(v)).setScale(decimals, RoundingMode.HALF_EVEN).toPlainString()
    // The sign uses one column of width, so -3.5 at one place and width 6 gives "-003.5".
    val body = if (zeroPad) value.padStart(width - if (neg) 1 else 0, '0') else value
    return ((if (neg) "-" else "") + body).padEnd(width)
}

/** Zero-padded integer; a negative keeps its sign. */
internal fun int(v: Long, width: Int = 0): String {
    val s = kotlin.math.abs(v).toString().padStart(width - if (v < 0) 1 else 0, '0')
    return if (v >= 0) s else "-$s"
}

/** Splits the magnitude of [degrees] into whole degrees and minutes, rounding half
 *  away from zero to [decimals] places of a minute so that the minutes always stay
 *  below 60. */
internal fun degMin(degrees: Double, decimals: Int = 1): Pair<Int, Double> {
    val s = 10.0.pow(decimals)
    // Rounding the whole count first lets the carry reach the degrees: 1.99999° at one place is
    // 1199.994 tenths, which rounds to 1200 and gives (2, 0.0).
    val total = roundHalfAway(kotlin.math.abs(degrees) * 60.0 * s)
    val d = floor(total / (60.0 * s)).toInt()
    return d to (total - d.toDouble() * 60.0 * s) / s
}
