package com.galbenor.bridgecon.core.astro

/** Calendar fields of a UTC instant; month runs 1–12. */
data class UtcFields(
    val year: Int,
    val month: Int,
    val day: Int,
    val hour: Int,
    val minute: Int,
    val second: Int,
    val nanosecond: Int,
)
