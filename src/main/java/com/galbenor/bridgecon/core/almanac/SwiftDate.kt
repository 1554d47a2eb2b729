/*
 * Converts between java.time instants and a seconds count from 2001-01-01 UTC, and floors such
 * counts to midnight UTC.
 */
package com.galbenor.bridgecon.core.almanac

import java.time.Instant
import kotlin.math.floor

// Seconds from the Unix epoch to 2001-01-01T00:00:00Z.
internal const val referenceDateEpochSecond: Long = 978307200

fun Instant.tref(): Double = (epochSecond - referenceDateEpochSecond).toDouble() + nano / 1e9

@JvmName("trefOf")
fun tref(date: Instant): Double = date.tref()

fun instantFromTref(tref: Double): Instant {
    val seconds = floor(tref)
    // Seconds is floored, so the fraction is never negative; -0.5 gives -1 s plus 500000000 ns.
    val nanos = ((tref - seconds) * 1e9).toLong()
    return Instant.ofEpochSecond(seconds.toLong() + referenceDateEpochSecond, nanos)
}

fun startOfUTDay(tref: Double): Double {
    val day = 86400.0
    // Floor, not truncation, so counts before 2001 go to the earlier midnight.
    return floor(tref / day) * day
}
