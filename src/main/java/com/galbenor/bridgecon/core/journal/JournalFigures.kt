package com.galbenor.bridgecon.core.journal

import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.util.Locale
import kotlin.math.roundToLong

/** The journal's sums, orders and countdowns; all pure, on epoch seconds in a zone. */
object JournalFigures {
    enum class DayKind { today, yesterday, other }

    /** What the contract card shows. [left] and [total] need the expected sign-off; [leave] is in days. */
    data class ContractFigures(
        val served: Int,
        val left: Int?,
        val total: Int?,
        val progress: Double,
        val leave: String,
        val repatriationDue: Boolean,
    )

    /** MLC 2006: at least 2.5 days of leave for each month of service. */
    const val LEAVE_PER_MONTH = 2.5
    /** Months on board after which repatriation is due in practice. */
    const val REPATRIATION_MONTHS = 11L
    private const val DAYS_PER_MONTH = 365.25 / 12

    // ---- Notes ----

    /** Newest first. */
    fun entries(list: List<JournalEntry>): List<JournalEntry> = list.sortedByDescending { it.date }

    /** Notes whose text or transcript holds [query], ignoring case; a blank query keeps all. */
    fun filter(list: List<JournalEntry>, query: String): List<JournalEntry> {
        val q = query.trim()
        return if (q.isEmpty()) list else list.filter { it.body.contains(q, ignoreCase = true) }
    }

    /** Consecutive notes of one local day, each group keyed by its first note's time. */
    fun days(list: List<JournalEntry>, zone: ZoneId): List<Pair<Double, List<JournalEntry>>> {
        val out = mutableListOf<Pair<Double, MutableList<JournalEntry>>>()
        for (e in list) {
            val last = out.lastOrNull()
            if (last != null && JournalCalendar.day(last.first, zone) == JournalCalendar.day(e.date, zone)) {
                last.second += e
            } else {
                out += e.date to mutableListOf(e)
            }
        }
        return out
    }

    fun dayKind(d: Double, now: Double, zone: ZoneId): DayKind {
        val today = JournalCalendar.day(now, zone)
        return when (JournalCalendar.day(d, zone)) {
            today -> DayKind.today
            today.minusDays(1) -> DayKind.yesterday
            else -> DayKind.other
        }
    }

    /** A recording's length: "0:42", "12:05", "1:02:09". */
    fun duration(seconds: Double): String {
        val s = seconds.coerceAtLeast(0.0).roundToLong()
        fun two(n: Long) = n.toString().padStart(2, '0')
        return if (s >= 3600) "${s / 3600}:${two(s % 3600 / 60)}:${two(s % 60)}" else "${s / 60}:${two(s % 60)}"
    }

    // ---- Water and exercise ----

    /** Newest first. */
    fun water(list: List<WaterLog>): List<WaterLog> = list.sortedByDescending { it.date }

    /** Drinks of [now]'s local day, in the order drunk. */
    fun todayDrinks(list: List<WaterLog>, now: Double, zone: ZoneId): List<WaterLog> {
        val today = JournalCalendar.day(now, zone)
        return list.filter { JournalCalendar.day(it.date, zone) == today }.sortedBy { it.date }
    }

    /** Millilitres drunk on [now]'s local day: the count starts again at local midnight. */
    fun todayWater(list: List<WaterLog>, now: Double, zone: ZoneId): Int =
        todayDrinks(list, now, zone).sumOf { it.millilitres }

    /** Share of the goal, in whole percent (may pass 100); a goal of 0 counts as 1 ml. */
    fun waterPercent(water: Int, goal: Int): Int = (water.toLong() * 100 / maxOf(goal, 1)).toInt()

    /** "1.2 / 2.0 L". */
    fun waterBand(water: Int, goal: Int): String = "${litres(water, 1)} / ${litres(goal, 1)} L"

    /** Millilitres as litres with [decimals] places: litres(1250, 2) = "1.25". */
    fun litres(ml: Int, decimals: Int): String = String.format(Locale.ROOT, "%.${decimals}f", ml / 1000.0)

    /** Newest first. */
    fun workouts(list: List<Workout>): List<Workout> = list.sortedByDescending { it.date }

    private fun thisWeek(list: List<Workout>, now: Double, zone: ZoneId): List<Workout> {
        val monday = JournalCalendar.day(now, zone).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        val start = JournalCalendar.startOf(monday, zone)
        val end = JournalCalendar.startOf(monday.plusWeeks(1), zone)
        return list.filter { it.date >= start && it.date < end }
    }

    /** Minutes of exercise in [now]'s week, Monday to Sunday. */
    fun weekMinutes(list: List<Workout>, now: Double, zone: ZoneId): Int = thisWeek(list, now, zone).sumOf { it.minutes }

    /** Days of [now]'s week with strength work (two sessions on one day count once). */
    fun strengthDays(list: List<Workout>, now: Double, zone: ZoneId): Int =
        thisWeek(list, now, zone).filter { it.kind == Workout.Kind.strength }
            .map { JournalCalendar.day(it.date, zone) }.distinct().size

    // ---- Ports ----

    /** In order of arrival (or departure, when the arrival is not known); calls with neither come last. */
    fun ports(list: List<PortCall>): List<PortCall> = list.sortedBy { it.eta ?: it.etd ?: Double.POSITIVE_INFINITY }

    /** The first call still to arrive. */
    fun nextPort(list: List<PortCall>, now: Double): PortCall? =
        list.filter { (it.eta ?: return@filter false) > now }.minByOrNull { it.eta!! }

    /** [instant] on the port's clock: "Tue 4 Mar, 14:30". */
    fun portLocal(instant: Double, utcOffsetMinutes: Int, locale: Locale): String {
        val local = LocalDateTime.ofEpochSecond(
            Math.floorDiv((instant * 1000).roundToLong(), 1000L) + utcOffsetMinutes * 60L, 0, ZoneOffset.UTC,
        )
        return local.format(DateTimeFormatter.ofPattern("EEE d MMM, HH:mm", locale))
    }

    // ---- Reminders ----

    /** Open ones first, each part by due time. */
    fun reminders(list: List<JournalReminder>): List<JournalReminder> = list.sortedWith(compareBy({ it.done }, { it.due }))

    /** The open reminder that comes up first, with that occurrence. */
    fun nextReminder(list: List<JournalReminder>, now: Double, zone: ZoneId): Pair<JournalReminder, Double>? =
        list.mapNotNull { r -> r.nextDue(now, zone)?.let { r to it } }.minByOrNull { it.second }

    // ---- Documents ----

    /** Soonest expiry first. */
    fun documents(list: List<JournalDocument>): List<JournalDocument> = list.sortedBy { it.expiry }

    /** True when any document is inside its renewal window (expired ones included). */
    fun renewalDue(list: List<JournalDocument>, now: Double, zone: ZoneId): Boolean = list.any { it.renewalDue(now, zone) }

    // ---- Contract ----

    /** Null until the sign-on date is known. */
    fun contract(c: Contract, now: Double, zone: ZoneId): ContractFigures? {
        val on = c.signOn ?: return null
        val start = JournalCalendar.day(on, zone)
        val today = JournalCalendar.day(now, zone)
        val served = maxOf(0L, ChronoUnit.DAYS.between(start, today)).toInt()
        val end = c.expectedSignOff?.let { JournalCalendar.day(it, zone) }
        // Sign-on and sign-off days both count: 1 to 31 January is 31 days.
        val total = end?.let { ChronoUnit.DAYS.between(start, it).toInt() + 1 }
        val left = end?.let { maxOf(0L, ChronoUnit.DAYS.between(today, it)).toInt() }
        val limit = JournalCalendar.adding(JournalCalendar.Unit.month, REPATRIATION_MONTHS, on, zone)
        val span = total ?: (ChronoUnit.DAYS.between(start, JournalCalendar.day(limit, zone)).toInt() + 1)
        val leave = served / DAYS_PER_MONTH * LEAVE_PER_MONTH
        return ContractFigures(
            served = served,
            left = left,
            total = total,
            progress = ((served + 1).toDouble() / maxOf(span, 1)).coerceIn(0.0, 1.0),
            leave = String.format(Locale.ROOT, "%.1f", leave),
            repatriationDue = now >= limit,
        )
    }
}
