/*
 * Derives rest-hours views from a RestHoursStore counted in half-hour slots, 48 per day, with
 * RestHours.date and RestHours.slot mapping between slots and epoch seconds. Times are shown in
 * the ship's minute offset, with a fallback zone when that offset is out of range. Day lists from
 * days and monthDays feed restHours, restWeek and csv, which count unbooked slots as rest, and
 * reminders turns the current deadline into timed notices.
 */
package com.galbenor.bridgecon.core.rest

import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

// Locale for formats that spell out day or month names; replaceable.
var readerLocale: () -> Locale = { Locale.getDefault() }

fun shipLocale(format: String): Locale {
    // Only patterns with day or month names follow readerLocale; numeric ones use Locale.ROOT, so
    // their output does not vary with the reader.
    val needsLocale = format.contains("E") || format.contains("MMM") || format.contains("LLL")
    return if (needsLocale) readerLocale() else Locale.ROOT
}

private fun zone(offsetMinutes: Int): ZoneOffset? {
    // ZoneOffset allows at most ±18 hours; null beyond that makes callers fall back.
    if (abs(offsetMinutes) > 18 * 60) return null
    return ZoneOffset.ofTotalSeconds(offsetMinutes * 60)
}

/// A ship time for display, in the ship's offset (or the system zone if the offset is out of range).
fun shipTime(date: Double, offset: Int, format: String = "HH:mm"): String {
    // floor keeps the nanos non-negative, so -0.5 becomes second -1 plus 500,000,000 ns.
    val instant = Instant.ofEpochSecond(
        floor(date).toLong(),
        ((date - floor(date)) * 1_000_000_000).toLong()
    )
    val z = zone(offset) ?: ZoneId.systemDefault()
    val locale = shipLocale(format)
    return DateTimeFormatter.ofPattern(format, locale).withZone(z).format(instant)
}

val RestHoursStore.days: List<Int>
    get() {
        val today = RestHours.dayStartSlot(now, offset)
        // Eight day-start slots, from six days back through tomorrow.
        return (-6..1).map { today + it * 48 }
    }

/// Day-start slots of every day in the month holding `day`, in the ship's zone.
fun RestHoursStore.monthDays(day: Int): List<Int> {
    val z = zone(offset) ?: ZoneOffset.UTC
    // The month's first midnight becomes the start slot; a 30-day month yields start through start
    // + 29 * 48.
    val date = Instant.ofEpochSecond(RestHours.date(day + 1).toLong())
        .atZone(z).toLocalDate()
    val start = RestHours.slot(date.withDayOfMonth(1).atStartOfDay(z).toEpochSecond().toDouble())
    return (0 until date.lengthOfMonth()).map { start + it * 48 }
}

/// Months have unequal lengths, so step whole calendar months from the first
/// day of the month holding `day`.
fun RestHoursStore.monthStart(day: Int, months: Int): Int {
    val z = zone(offset) ?: ZoneOffset.UTC
    // Steps whole months from the first day, then re-reads that month's first day-start slot;
    // months may be negative.
    val moved = Instant.ofEpochSecond(RestHours.date(monthDays(day)[0]).toLong())
        .atZone(z).plusMonths(months.toLong()).toEpochSecond().toDouble()
    return monthDays(RestHours.slot(moved))[0]
}

fun RestHoursStore.restWeek(day: Int): Double? {
    val end = day + 48
    val start = day - 288
    // The 288 + 48 = 336 slots cover the seven days ending with day; null if they begin before
    // recording or run past now.
    if (start < this.start || end > nowSlot) return null
    var rest = 0
    for (slot in start until end) if (!work.contains(slot)) rest++
    return rest / 2.0
}

fun RestHoursStore.restHours(day: Int): Double? {
    val end = day + 48
    // A future day with nothing booked was never decided, not rested.
    if (day > nowSlot) {
        var any = false
        for (slot in day until end) if (work.contains(slot)) { any = true; break }
        if (!any) return null
    }
    // On the current day counting stops at nowSlot, and slots before the store's start are
    // dropped: 20 slots in with 4 worked gives 8.0.
    val stop = if (day <= nowSlot && nowSlot < end) nowSlot else end
    val inRange = (day until stop).filter { it >= start }
    if (inRange.isEmpty()) return null
    return inRange.count { !work.contains(it) } / 2.0
}

fun RestHoursStore.csv(days: List<Int>): String {
    var lines = listOf(
        ("Date (ship's time $offsetLabel)")
            + (0 until 24).joinToString("") { ",${two(it)}:00,${two(it)}:30" }
            + ",Rest hours"
    )
    for (day in days) {
        var row = shipTime(day, "yyyy-MM-dd")
        for (slot in day until day + 48) {
            val cell = when {
                slot < start -> ""
                // Drills win over work; slots before recording began stay blank, like rest.
                saved.drills.contains(slot) -> "D"
                work.contains(slot) -> "W"
                else -> ""
            }
            row += ",$cell"
        }
        // With no rest figure the last column is still emitted empty, so every row keeps 50
        // fields.
        row += restHours(day)?.let { "," + f1(it) } ?: ","
        lines = lines + row
    }
    return (lines + "W = work, D = drill or call-out, blank = rest. Personal record, not the ship's official one.")
        .joinToString("\n") + "\n"
}

fun RestHoursStore.reminders(
    realNow: Double = RestHoursStore.nowSeconds(),
    tr: (String, List<Any>) -> String = English
): List<RestReminder> {
    if (!saved.reminders || !isWorking) return listOf()
    val d = deadline ?: return listOf()
    val due = RestHours.date(d.restBy)
    val ship = shipTime(due, offset)
    return listOf(
        "rest.due.60" to 60.0,
        "rest.due.15" to 15.0
    ).mapNotNull { (id, lead) ->
        val fire = due - lead * 60.0
        // Only reminders still ahead of realNow survive: with rest due in 30 minutes, only the
        // 15-minute one remains.
        if (fire > realNow) RestReminder(
            id,
            fire,
            tr(
                if (lead == 60.0) "Rest due in an hour" else "Rest due in 15 minutes",
                listOf<Any>()
            ),
            tr(
                "Start rest by %@ to keep %@. Then rest at least %@ h.",
                listOf<Any>(ship, d.rule.short(tr), f1(d.restFor))
            )
        ) else null
    }
}
