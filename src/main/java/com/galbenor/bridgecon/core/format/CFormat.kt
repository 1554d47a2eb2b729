/*
 * Works like C's zero-padded %0Nd and %0N.Pf: the sign comes first and zeros fill the rest of the
 * width, while NaN and infinity are padded with spaces.
 */
package com.galbenor.bridgecon.core.format

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs

object CFormat {
    fun d(value: Int, width: Int): String {
        val sign = if (value < 0) "-" else ""
        val body = abs(value.toLong()).toString().padStart(width - sign.length, '0')
        return "$sign$body"
    }

    fun f(value: Double, width: Int, precision: Int): String {
        if (value.isNaN()) return "nan".padStart(width)
        if (value.isInfinite()) return (if (value > 0) "inf" else "-inf").padStart(width)
        val neg = value < 0 || (value == 0.0 && 1.0 / value < 0.0)
        val mag = abs(value)
        // For example, f(-2.25, 6, 1) rounds the exact tie 2.25 half-even to 2.2, which gives
        // -002.2.
        val fixed = BigDecimal(mag).setScale(precision, RoundingMode.HALF_EVEN).toPlainString()
        val sign = if (neg) "-" else ""
        val body = fixed.padStart(width - sign.length, '0')
        return "$sign$body"
    }
}
