/*
 * Represents instants as Double seconds from a 2001 reference date, converting to and from
 * Unix-epoch seconds and java.time.Instant by shifting by a fixed offset; comparison and
 * arithmetic work directly on the stored seconds.
 */
package com.galbenor.bridgecon.core.tides

import java.time.Instant
import kotlin.math.floor

/**
 * Point in time stored as seconds since the reference date
 * 2001-01-01 00:00:00 UTC, negative values being earlier.
 */
@JvmInline
value class TideDate private constructor(val timeIntervalSinceReferenceDate: Double) : Comparable<TideDate> {

    /**
     * Adds the fixed offset between the two epochs, so a stored value of 0 gives 978307200 seconds
     * since 1970.
     */
    val timeIntervalSince1970: Double get() = timeIntervalSinceReferenceDate + INTERVAL_1970_TO_2001

    override fun compareTo(other: TideDate): Int = timeIntervalSinceReferenceDate.compareTo(other.timeIntervalSinceReferenceDate)

    fun addingTimeInterval(seconds: Double): TideDate = TideDate(timeIntervalSinceReferenceDate + seconds)
    fun timeIntervalSince(other: TideDate): Double = timeIntervalSinceReferenceDate - other.timeIntervalSinceReferenceDate

    /** Floors to millisecond resolution. */
    fun toInstant(): Instant = Instant.ofEpochMilli(floor(timeIntervalSince1970 * 1000.0).toLong())

    companion object {
        const val INTERVAL_1970_TO_2001: Double = 978307200.0

        val distantFuture = TideDate(63113904000.0)
        val distantPast = TideDate(-63114076800.0)

        // Subtracts the offset: since1970(978307200.0) stores 0 seconds since the reference date.
        fun since1970(seconds: Double): TideDate = TideDate(seconds - INTERVAL_1970_TO_2001)

        fun of(instant: Instant): TideDate =
            since1970(instant.epochSecond + instant.nano / 1_000_000_000.0)

        fun now(): TideDate = of(Instant.now())
    }
}
