package com.galbenor.bridgecon.core.eta

import kotlin.math.roundToLong

/** Passage planning helpers. Only what the rest-hours text uses is here so far. */
object Passage {
    /** A span of [hours] as "6 h 40 min", "10 min" or "2 d 4 h", rounded to the minute. */
    fun duration(hours: Double, tr: (String, List<Any>) -> String = English): String {
        val minutes = (hours * 60.0).roundToLong().coerceAtLeast(0)
        val h = minutes / 60
        val m = minutes % 60
        return when {
            h == 0L -> tr("%lld min", listOf(m))
            h >= 24 -> tr("%lld d %lld h", listOf(h / 24, h % 24))
            m == 0L -> tr("%lld h", listOf(h))
            else -> tr("%lld h %lld min", listOf(h, m))
        }
    }
}
