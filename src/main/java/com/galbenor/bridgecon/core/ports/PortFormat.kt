package com.galbenor.bridgecon.core.ports

/**
 * Display formatting shared by the port views.
 */
object PortFormat {

    /** A metre figure: "42 m". Whole metres drop the decimal; otherwise one place. */
    fun metres(m: Double): String =
        (if (roundHalfAway(m) == m) fixed(m, 0) else fixed(m, 1)) + " m"
}
