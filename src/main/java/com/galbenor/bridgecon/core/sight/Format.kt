package com.galbenor.bridgecon.core.sight

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

/**
 * Подстановка аргументов в ключ-шаблон: каждый %lld, %@, %lf или %d по порядку
 * заменяется очередным аргументом; лишние спецификаторы остаются как есть.
 */
val English: (String, List<Any>) -> String = { key, args -> substitute(key, args) }

internal fun substitute(key: String, args: List<Any>): String {
    // With no arguments the key is returned unchanged, specifiers included.
    if (args.isEmpty()) return key
    val out = StringBuilder()
    var index = 0
    var argIndex = 0
    while (index < key.length) {
        val rest = listOf("%lld", "%@", "%lf", "%d").firstOrNull { key.startsWith(it, index) }
        // Once the arguments run out, the remaining specifiers are copied literally.
        if (rest != null && argIndex < args.size) {
            out.append(arg(args[argIndex++]))
            index += rest.length
        } else {
            out.append(key[index]); index++
        }
    }
    return out.toString()
}

/** Целые числа форматируются с разделителями текущей локали, прочее — через toString(). */
internal fun arg(any: Any): String = when (any) {
    is Int, is Long -> NumberFormat.getIntegerInstance(Locale.getDefault()).format(any)
    else -> any.toString()
}

/** Спецификатор в стиле C printf: флаги, ширина, точность, модификатор длины и тип. */
private val spec = Regex("%([-+ 0#]*)(\\d*)(?:\\.(\\d+))?(?:ll|l|h)?([@dfsi%])")

/** Округление до целого, половина — от нуля. */
internal fun roundHalfAway(v: Double): Double {
    // NaN and infinities pass through unchanged.
    if (v.isNaN() || v.isInfinite()) return v
    val f = floor(abs(v))
    val base = if (v < 0) -f else f
    val frac = abs(v - base)
    // A tie goes away from zero. For example, −2.5 gives base −2 and frac 0.5, so the result is
    // −3. 2.4 gives 2.
    return if (frac >= 0.5) base + if (v < 0) -1.0 else 1.0 else base
}

@JvmName("roundHalfAwayOf")
internal fun Double.roundHalfAway(): Double = roundHalfAway(v = this)

/**
 * Число с фиксированной точкой: точное двоичное значение округляется до [decimals] знаков
 * (HALF_EVEN), знак учитывает отрицательный ноль; результат выравнивается вправо по [width].
 */
internal fun fixed(v: Double, decimals: Int, width: Int = 0, zeroPad: Boolean = false): String {
    if (v.isNaN()) return "nan".padStart(width)
    if (v.isInfinite()) return (if (v > 0.0) "inf" else "-inf").padStart(width)
    // −0.0 < 0.0 is false, but 1.0 / −0.0 is −Infinity, so negative zero still gets a minus sign.
    val negative = v < 0.0 || (v == 0.0 && 1.0 / v < 0.0)
    // BigDecimal(double) keeps the exact binary value, so HALF_EVEN decides only true ties. For
    // example, 0.125 at 2 decimals gives "0.12".
    var body = BigDecimal(abs(v)).setScale(decimals, RoundingMode.HALF_EVEN).toPlainString()
    if (zeroPad) {
        // One column is left for the sign, so width counts the minus.
        body = body.padStart((width - if (negative) 1 else 0).coerceAtLeast(0), '0')
    }
    val sign = if (negative) "-" else ""
    return (sign + body).padStart(width)
}

/** Целое с дополнением нулями до [width] символов, включая знак. */
internal fun int(v: Long, width: Int = 0): String {
    // Width includes the sign: int(−5, 3) gives "-05".
    val digits = abs(v).toString().padStart((width - if (v < 0L) 1 else 0).coerceAtLeast(0), '0')
    if (v < 0L) return "-$digits"
    return digits
}

/** The same as [cFormat] with the receiver as the pattern: `"%.1f".cFormat(x)`. */
@JvmName("cFormatOf")
fun String.cFormat(vararg args: Any?): String = cFormat(pattern = this, args = *args)

/** Упрощённый аналог C sprintf для типов %d, %i, %f, %s, %@ и %%. */
fun cFormat(pattern: String, vararg args: Any?): String {
    var next = 0
    // next is shared across all matches, and "%%" consumes no argument.
    return spec.replace(pattern) { m ->
        val flags = m.groupValues[1]
        val width = m.groupValues[2].toIntOrNull() ?: 0
        val precision = m.groupValues[3].toIntOrNull()
        when (m.groupValues[4][0]) {
            '%' -> "%"
            '@', 's' -> {
                // A missing or null argument prints as an empty string.
                val text = args.getOrNull(next++)?.toString() ?: ""
                if ('-' in flags) text.padEnd(width) else text.padStart(width)
            }
            'd', 'i' -> {
                // A missing or non-numeric argument makes this cast throw.
                val value = (args.getOrNull(next++) as Number).toLong()
                val sign = if ('+' !in flags || value < 0L) "" else "+"
                val text = sign + int(value, if ('0' in flags) width - sign.length else 0)
                if ('-' in flags) text.padEnd(width) else text.padStart(width)
            }
            else -> {
                val value = (args.getOrNull(next++) as Number).toDouble()
                // −0.0 counts as negative here too. plus reserves a column for '+' when
                // zero-padding: cFormat("%+06.1f", 2.5) gives "+002.5".
                val plus = if ('+' !in flags || value < 0.0 || (value == 0.0 && 1.0 / value < 0.0)) 0 else 1
                // Without an explicit precision, 6 decimals are used.
                val body = fixed(
                    value,
                    precision ?: 6,
                    if ('0' in flags) width - plus else 0,
                    '0' in flags,
                )
                val text = (if (plus == 0) "" else "+") + body
                if ('-' in flags) text.padEnd(width) else text.padStart(width)
            }
        }
    }
}
