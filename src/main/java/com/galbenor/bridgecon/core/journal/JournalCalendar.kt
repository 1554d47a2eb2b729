package com.galbenor.bridgecon.core.journal

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** Calendar arithmetic on epoch seconds in a time zone. */
object JournalCalendar {
    enum class Unit(internal val chrono: ChronoUnit, internal val approxSeconds: Double) {
        hour(ChronoUnit.HOURS, 3_600.0),
        day(ChronoUnit.DAYS, 86_400.0),
        week(ChronoUnit.WEEKS, 604_800.0),
        month(ChronoUnit.MONTHS, 2_629_746.0),
        year(ChronoUnit.YEARS, 31_556_952.0),
    }

    /** [date] moved by [amount] [unit]s on the zone's calendar: a day keeps the wall-clock time across a
     *  DST change, and a month from 31 January lands on the last day of February. */
    fun adding(unit: Unit, amount: Long, date: Double, zone: ZoneId): Double =
        seconds(instant(date).atZone(zone).plus(amount, unit.chrono).toInstant())

    /** The local calendar day of [date]. */
    fun day(date: Double, zone: ZoneId): LocalDate = instant(date).atZone(zone).toLocalDate()

    /** Epoch seconds at the local midnight that starts [day]. */
    fun startOf(day: LocalDate, zone: ZoneId): Double = seconds(day.atStartOfDay(zone).toInstant())

    internal fun instant(date: Double): Instant = Instant.ofEpochMilli(Math.round(date * 1000))

    internal fun seconds(i: Instant): Double = i.toEpochMilli() / 1000.0
}
