package com.galbenor.bridgecon.core.tides

import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

/**
 * Fills a printf-style template (%@, %d, %ld, %lld, %f, %lf, positional %1$,
 * width and precision such as %02ld or %.2f) with numbers formatted
 * locale-independently. "%%" yields a literal percent sign.
 */
internal fun fillKey(key: String, args: Array<out Any>): String {
    var argIndex = 0
    val sb = StringBuilder()
    var i = 0
    while (i < key.length) {
        val c = key[i]
        if (c != '%') {
            sb.append(c)
            i++
            continue
        }
        // "%%" is handled before spec parsing, so it never consumes an argument.
        if (i + 1 < key.length && key[i + 1] == '%') {
            sb.append('%')
            i += 2
            continue
        }
        // Spec: %[N$][width][.precision](@|d|ld|lld|f|lf)
        val m = Regex("""^(\d+)\$""").find(key.substring(i + 1))
        // Positional indexes are 1-based in the template, and an explicit index does not advance
        // the sequential counter.
        val explicitIndex = m?.groupValues?.get(1)?.toInt()?.let { it - 1 }
        val spec = Regex("""^([0-9]*)(?:\.([0-9]+))?(@|lld|ld|d|f|lf)""").find(key.substring(i + 1 + (m?.value?.length ?: 0)))
        // An unrecognised spec keeps the percent sign as literal text and resumes at the next
        // character.
        if (spec == null) {
            sb.append(c)
            i++
            continue
        }
        val width = spec.groupValues[1]
        val precision = spec.groupValues[2]
        val conversion = spec.groupValues[3]
        val index = explicitIndex ?: argIndex++
        val arg = args[index]
        val formatted = when (conversion) {
            "d", "ld", "lld" ->
                if (width.startsWith("0") && width.length > 1) {
                val v = (arg as Number).toLong()
                // Zero padding goes after the sign.
                if (v < 0) "-" + v.toString().substring(1).padStart(width.toInt() - 1, '0')
                else v.toString().padStart(width.toInt(), '0')
            } else {
                // Unpadded integers use US digit grouping.
                NumberFormat.getIntegerInstance(Locale.US).format((arg as Number).toLong())
            }
            "@" -> arg.toString()
            else -> cFormat(
                (arg as Number).toDouble(),
                precision.ifEmpty { "6" }.toInt(),
                width.ifEmpty { "0" }.toInt(),
                width.startsWith("0"),
            )
        }
        sb.append(formatted)
        i += 1 + (m?.value?.length ?: 0) + spec.value.length
    }
    return sb.toString()
}

/**
 * The "C" locale number format `%{width}.{decimals}f`.
 * Rounding is half-even on the exact binary value.
 */
internal fun cFormat(x: Double, decimals: Int, width: Int = 0, zeroPad: Boolean = false): String {
    if (x.isNaN()) return "nan"
    if (x.isInfinite()) return if (x > 0) "inf" else "-inf"
    // 1 / -0.0 is negative infinity, so negative zero prints as "-0.00", as in C.
    val negative = x < 0 || (x == 0.0 && 1 / x < 0)
    // The exact binary value decides rounding: 2.675 gives "2.67" because its double lies just
    // below 2.675.
    val body = java.math.BigDecimal(kotlin.math.abs(x))
        .setScale(decimals, java.math.RoundingMode.HALF_EVEN)
        .toPlainString()
    val s = if (negative) "-$body" else body
    if (s.length >= width) return s
    return if (zeroPad) {
        // Zero padding goes after the sign.
        if (negative) "-" + body.padStart(width - 1, '0') else body.padStart(width, '0')
    } else {
        s.padStart(width, ' ')
    }
}

internal fun f2(x: Double): String = cFormat(x, 2)

/**
 * kotlin.math.round sends ties to even, so 2.5 would give 2.0. Here 2.5 gives 3.0 and -2.5 gives
 * -3.0.
 */
internal fun roundHalfAway(x: Double): Double =
    // Ties round away from zero; everything else rounds to the nearest integer.
    if (abs(x - floor(x)) == 0.5) if (x > 0) floor(x) + 1 else floor(x) else kotlin.math.round(x)
