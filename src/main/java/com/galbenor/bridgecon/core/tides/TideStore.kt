package com.galbenor.bridgecon.core.tides

import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The tide rules behind the screen: a day's curve and extremes, day bounds, free days, recents,
 *  the tidal window and the upcoming alerts. */
object TideStore {

    /** A high or low water. */
    class Extreme(val time: TideDate, val height: Double, val isHigh: Boolean)

    /** One day at a station: the curve (every [STEP] seconds across the day) and its extremes. */
    class Day(val curve: List<Pair<TideDate, Double>>, val extremes: List<Extreme>)

    const val STEP = 300.0

    /** How many recent stations are kept. */
    const val RECENTS = 6

    /** Days ahead that the alerts cover. */
    const val ALERT_DAYS = 3

    fun compute(db: TideDatabase, station: TideDatabase.Station, day: TideDate, zone: ZoneId): Day {
        val (from, to) = dayRange(day, zone)
        val times = ArrayList<TideDate>()
        var t = from
        while (t <= to) { times += t; t = t.addingTimeInterval(STEP) }
        return Day(times.zip(station.heights(times)), station.extremes(from, to))
    }

    fun zone(station: TideDatabase.Station?): ZoneId =
        station?.let { runCatching { ZoneId.of(it.zone) }.getOrNull() } ?: ZoneId.systemDefault()

    /** Start of [day]'s date in [zone] and the start of the next. */
    fun dayRange(day: TideDate, zone: ZoneId): Pair<TideDate, TideDate> {
        val date = day.toInstant().atZone(zone).toLocalDate()
        return TideDate.of(date.atStartOfDay(zone).toInstant()) to TideDate.of(date.plusDays(1).atStartOfDay(zone).toInstant())
    }

    /** Free days are today and tomorrow in port time. */
    fun isFreeDay(date: TideDate, now: TideDate, zone: ZoneId): Boolean {
        val d = date.toInstant().atZone(zone).toLocalDate()
        val today = now.toInstant().atZone(zone).toLocalDate()
        return d == today || d == today.plusDays(1)
    }

    fun time(date: TideDate, format: String, zone: ZoneId, showUTC: Boolean, locale: Locale): String =
        DateTimeFormatter.ofPattern(format, locale).format(date.toInstant().atZone(if (showUTC) ZoneOffset.UTC else zone))

    /** "UTC", or the port's zone at [day] such as "EDT" (its offset where it has no short name). */
    fun zoneLabel(zone: ZoneId, day: TideDate, showUTC: Boolean): String {
        if (showUTC) return "UTC"
        val at = day.toInstant().atZone(zone)
        val short = DateTimeFormatter.ofPattern("zzz", Locale.US).format(at)
        // Zones without a short name print as "GMT+12:00"; those show their offset instead.
        return if (!short.startsWith("GMT")) short
        else if (at.offset == ZoneOffset.UTC) "UTC" else "UTC" + at.offset.id.removeSuffix(":00")
    }

    /** [id] first, then the other recents, at most [RECENTS]. */
    fun choose(recents: List<String>, id: String): List<String> = (listOf(id) + recents.filter { it != id }).take(RECENTS)

    /** Spans of [range] where the curve stands at or above [required] (linear between samples). */
    fun windows(day: Day, range: Pair<TideDate, TideDate>, required: Double): List<Pair<TideDate, TideDate>> =
        crossings(day.curve.filter { it.first >= range.first && it.first <= range.second }, required)

    private fun crossings(curve: List<Pair<TideDate, Double>>, level: Double): List<Pair<TideDate, TideDate>> {
        val out = ArrayList<Pair<TideDate, TideDate>>()
        if (curve.isEmpty()) return out
        var open: TideDate? = if (curve[0].second >= level) curve[0].first else null
        for (i in 1 until curve.size) {
            val (t0, h0) = curve[i - 1]
            val (t1, h1) = curve[i]
            if ((h0 >= level) != (h1 >= level)) {
                val at = t0.addingTimeInterval(t1.timeIntervalSince(t0) * (level - h0) / (h1 - h0))
                if (h1 >= level) open = at else { out += (open ?: curve[0].first) to at; open = null }
            }
        }
        open?.let { out += it to curve.last().first }
        return out
    }

    /**
     * The alerts of the next [ALERT_DAYS] days that [settings] ask for, in time order: HW/LW [lead]
     * minutes before, the fast rise (or fall) a third of the way from one extreme to the next, the
     * window opening and closing at [required]. None past [until]; none at all without it.
     */
    fun upcomingAlerts(
        db: TideDatabase?, station: TideDatabase.Station?, settings: TideAlerts.Settings,
        required: Double?, until: TideDate?, now: TideDate,
    ): List<TideAlerts.Alert> {
        if (db == null || station == null || until == null || !settings.on) return emptyList()
        val end = now.addingTimeInterval(ALERT_DAYS * 86400.0)
        // An extreme just past the horizon still places the fast-water alert before it.
        val extremes = station.extremes(now.addingTimeInterval(-86400.0), end.addingTimeInterval(86400.0))
        val out = ArrayList<TideAlerts.Alert>()
        for ((i, e) in extremes.withIndex()) {
            if (e.isHigh && settings.high || !e.isHigh && settings.low)
                out += TideAlerts.Alert(e.time.addingTimeInterval(-settings.lead * 60.0),
                    if (e.isHigh) TideAlerts.Kind.highWater else TideAlerts.Kind.lowWater, e.time, e.height)
            val next = extremes.getOrNull(i + 1)
            if (settings.fastWater && next != null)
                out += TideAlerts.Alert(e.time.addingTimeInterval(next.time.timeIntervalSince(e.time) / 3),
                    if (e.isHigh) TideAlerts.Kind.fastFall else TideAlerts.Kind.fastRise, next.time, next.height)
        }
        if (settings.window && required != null) {
            val times = ArrayList<TideDate>()
            var t = now.addingTimeInterval(-STEP)
            while (t <= end) { times += t; t = t.addingTimeInterval(STEP) }
            val curve = times.zip(station.heights(times))
            for ((open, close) in crossings(curve, required)) {
                if (open != curve.first().first) out += TideAlerts.Alert(open, TideAlerts.Kind.windowOpens, open, required)
                if (close != curve.last().first) out += TideAlerts.Alert(close, TideAlerts.Kind.windowCloses, close, required)
            }
        }
        return out.filter { it.time > now && it.time <= end && it.time <= until }.sortedBy { it.time }
    }

    /** The port's name as alerts say it. */
    fun alertPort(station: TideDatabase.Station?, tr: Tr): String = station?.name ?: tr("the port")

    /** An alert's time in port time: "14:05", or "Tue 14:05" on another day than [now]. */
    fun alertTime(date: TideDate, zone: ZoneId, now: TideDate): String {
        val at = date.toInstant().atZone(zone)
        val sameDay = at.toLocalDate() == now.toInstant().atZone(zone).toLocalDate()
        return DateTimeFormatter.ofPattern(if (sameDay) "HH:mm" else "EEE HH:mm", Locale.US).format(at)
    }
}
