package com.galbenor.bridgecon.core.iamsar

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.round

/**
 * Placeholder substitution, localized number formatting and clock/degree formatting.
 */

/** A localizer: (key, args) -> localized text. `English` returns the key with substituted args. */
typealias Tr = (String, List<Any>) -> String

val English: Tr = { key, args -> substitute(key, args) }

/** Substitute positional C-style placeholders in argument order (`%lld`, `%@`, `%lf`, `%d`). */
internal fun substitute(key: String, args: List<Any>): String {
    if (args.isEmpty()) return key
    val tokens = listOf("%lld", "%@", "%lf", "%d")
    val sb = StringBuilder()
    var i = 0
    var argIndex = 0
    while (i < key.length) {
        val tok = tokens.firstOrNull { key.startsWith(it, i) }
        // Placeholders beyond the last argument stay as literal text, and surplus arguments are
        // dropped.
        if (tok != null && argIndex < args.size) {
            sb.append(arg(args[argIndex++]))
            i += tok.length
        } else {
            sb.append(key[i]); i++
        }
    }
    return sb.toString()
}

internal fun arg(a: Any): String {
    // Only Int and Long get the default locale's grouping. Double and everything else use
    // toString.
    if (a is Int || a is Long) return NumberFormat.getIntegerInstance(Locale.getDefault()).format(a)
    return a.toString()
}

/** Round half away from zero. */
fun roundHalfAway(x: Double): Double {
    val f = if (x < 0) -floor(-x) else floor(x)
    // Exact halves step away from zero, so 2.5 gives 3.0 and -2.5 gives -3.0. round() only ever
    // sees values that are not halves.
    if (abs(x - f) == 0.5) return f + if (x < 0) -1.0 else 1.0
    return round(x)  // nearest-even fallback
}

/** Integer value of [roundHalfAway]. */
internal fun roundedInt(x: Double): Long = roundHalfAway(x).toLong()

/**
 * Locale number formatting with grouping and [minFraction]..[maxFraction] fraction digits.
 */
fun number(v: Double, minFraction: Int, maxFraction: Int, locale: Locale = Locale.getDefault()): String {
    if (!v.isFinite()) return v.toString()
    val f = DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(locale))
    f.minimumFractionDigits = minFraction
    f.maximumFractionDigits = maxFraction
    f.roundingMode = RoundingMode.HALF_EVEN
    // The decimal text of v is rounded, not its binary value. With two fraction digits, 2.675
    // gives "2.68" rather than "2.67".
    val s = f.format(BigDecimal(v.toString()))
    // Ensure the result of a negative value starts with a minus sign
    if (v < 0 && !s.startsWith("-") && !s.startsWith(f.negativePrefix)) return "-$s"
    return s
}

/** Clock "h:mm" (zero-pads minutes to 2). */
internal fun clock(a: Long, b: Long): String = "%d:%02d".format(Locale.ROOT, a, b)

/** Hours as "h:mm", rounded to whole minutes. */
fun hoursText(h: Double): String {
    // Total minutes are rounded before splitting. For example, 1.999 h is 119.94 min, which
    // becomes 120 and gives "2:00", never "1:60".
    val total = roundedInt(h * 60)
    return clock(total / 60, total % 60)
}

/** Round+wrap to an integer 0..359 then zero-pad to 3 ("%03d°"). Works for negative. */
fun sarDegrees(x: Double): String {
    var v = roundedInt(x) % 360
    // Kotlin % keeps the sign. For example, -1.4 rounds to -1, the remainder stays -1, and adding
    // 360 gives "359°". Also, 359.6 rounds to 360, which wraps to "000°".
    if (v < 0) v += 360
    return "%03d°".format(Locale.ROOT, v)
}
