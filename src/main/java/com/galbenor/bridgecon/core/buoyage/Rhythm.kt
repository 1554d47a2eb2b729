package com.galbenor.bridgecon.core.buoyage

import java.util.Locale
import kotlin.math.ceil

/**
Light rhythms for lighted marks.
 */
object Rhythm {

    /**
     * The shortest window that shows the group's character:
     * whole periods spanning at least 4 s.
     */
    fun window(light: Light): Double {
        // A period under 4 s is repeated to fill at least 4 s: 1.5 s gives ceil(2.67) = 3 periods,
        // a 4.5 s window. Longer periods return one period.
        val p = light.period
        return if (p < 4.0) ceil(4.0 / p) * p else p
    }

    /** Format a number of seconds: whole values as integers, otherwise with one decimal (US format). */
    fun seconds(s: Double, tr: Tr = English): String {
        // Whole values go through "%lld": 6.0 gives "6 s", 2.5 gives "2.5 s".
        if (s == kotlin.math.round(s)) return tr("%lld s", listOf(s.toLong()))
        val one = String.format(Locale.US, "%.1f", s)
        return tr("%@ s", listOf(one))
    }
}
