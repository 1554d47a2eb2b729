package com.galbenor.bridgecon.core.tides

import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/** The tides screen's texts and chart geometry, apart from Compose. */
object TidesView {

    class Stat(val labelKey: String, val value: String)
    class ExtremeRow(val isHigh: Boolean, val labelKey: String, val time: String, val height: String, val past: Boolean)
    class WindowRow(val span: String, val duration: String)
    class AlertRow(val time: String, val label: String)

    /** The chart's height span (m) and whether the datum line falls inside it. */
    class Scale(val lo: Double, val hi: Double) {
        val showsDatum: Boolean get() = lo <= 0.0 && hi >= 0.0
    }

    fun metres(h: Double): String = f2(h) + " m"

    // MARK: - Hero, band and day bar

    fun heroPlace(station: TideDatabase.Station, tr: Tr): String =
        if (station.region == station.country) station.country else tr("%@, %@", station.region, station.country)

    fun pickerSubtitle(station: TideDatabase.Station, tr: Tr): String =
        tr("%@ · %@", heroPlace(station, tr), station.id)

    fun choosePortNote(count: Int, tr: Tr): String = tr("%lld tide stations, offline", count)

    fun stationsTitle(count: Int, tr: Tr): String = tr("TIDE STATIONS (%lld)", count)

    fun distanceText(nm: Double): String = (if (nm < 10) cFormat(nm, 1) else cFormat(nm, 0)) + " nm"

    /** Height now, the next high and low water, and the day's range (without a day, nothing). */
    fun band(
        db: TideDatabase?, station: TideDatabase.Station?, day: TideStore.Day?,
        range: Pair<TideDate, TideDate>, now: TideDate, time: (TideDate) -> String,
    ): List<Stat> {
        if (db == null || station == null || day == null) return emptyList()
        val out = ArrayList<Stat>()
        val inDay = now >= range.first && now < range.second
        if (inDay) interp(day.curve, now)?.let { out += Stat("NOW", metres(it)) }
        val from = if (inDay) now else range.first
        day.extremes.firstOrNull { it.isHigh && it.time >= from }?.let { out += Stat(if (inDay) "NEXT HW" else "HW", time(it.time)) }
        day.extremes.firstOrNull { !it.isHigh && it.time >= from }?.let { out += Stat(if (inDay) "NEXT LW" else "LW", time(it.time)) }
        val hs = day.curve.map { it.second }
        if (hs.isNotEmpty()) out += Stat("RANGE", metres(hs.max() - hs.min()))
        return out
    }

    /** The day [n] days from [day] at the same port time. */
    fun shiftDay(day: TideDate, n: Int, zone: ZoneId): TideDate =
        TideDate.of(day.toInstant().atZone(zone).plusDays(n.toLong()).toInstant())

    fun dayTitle(day: TideDate, now: TideDate, zone: ZoneId, showUTC: Boolean, locale: Locale, tr: Tr): String {
        val z = if (showUTC) ZoneOffset.UTC else zone
        val d = day.toInstant().atZone(z).toLocalDate()
        val today = now.toInstant().atZone(z).toLocalDate()
        val date = DateTimeFormatter.ofPattern("EEE d MMM", locale).format(d)
        return when (d) {
            today -> tr("Today, %@", date)
            today.plusDays(1) -> tr("Tomorrow, %@", date)
            today.minusDays(1) -> tr("Yesterday, %@", date)
            else -> date
        }
    }

    fun portTimeNote(zoneLabel: String, tr: Tr): String = tr("Times in %@ · tap for another day", zoneLabel)

    fun clockButton(utc: Boolean): String = if (utc) "UTC" else "LT"

    // MARK: - High and low water

    fun extremeRows(day: TideStore.Day, now: TideDate, time: (TideDate) -> String): List<ExtremeRow> =
        day.extremes.map {
            ExtremeRow(it.isHigh, if (it.isHigh) "High water" else "Low water", time(it.time), metres(it.height), it.time < now)
        }

    // MARK: - Tidal window

    fun requiredHeightText(required: Double?, tr: Tr): String = required?.let { metres(it) } ?: tr("Set")

    fun windowRows(
        day: TideStore.Day, range: Pair<TideDate, TideDate>, required: Double, tr: Tr, time: (TideDate) -> String,
    ): List<WindowRow> = TideStore.windows(day, range, required).map { (a, b) ->
        val minutes = Math.round(b.timeIntervalSince(a) / 60.0)
        WindowRow(tr("%@ – %@", time(a), time(b)), tr("%lld h %02lld min", minutes / 60, minutes % 60))
    }

    fun windowNever(required: Double, tr: Tr): String = tr("The tide stays below %@ all day", metres(required))

    fun windowSubtitle(
        day: TideStore.Day, range: Pair<TideDate, TideDate>, required: Double?, ok: Boolean, tr: Tr,
        time: (TideDate) -> String,
    ): String {
        if (!ok) return tr("When the tide gives the height you need")
        if (required == null) return tr("Set the height of tide you need")
        val w = TideStore.windows(day, range, required)
        val first = w.firstOrNull() ?: return windowNever(required, tr)
        return tr("Above %@ from %@ (%lld today)", metres(required), time(first.first), w.size)
    }

    // MARK: - Alerts

    fun alertsSubtitle(alerts: TideAlerts.Settings, ok: Boolean, required: Double?, tr: Tr): String {
        if (!ok) return tr("Before high and low water")
        if (!alerts.on) return tr("Off")
        val parts = ArrayList<String>()
        if (alerts.high) parts += tr("HW")
        if (alerts.low) parts += tr("LW")
        if (alerts.high || alerts.low) parts += tr("%lld min before", alerts.lead)
        if (alerts.fastWater) parts += tr("fast water")
        if (alerts.window && required != null) parts += tr("window")
        return parts.joinToString(" · ").ifEmpty { tr("On") }
    }

    fun alertsToggleTitle(station: TideDatabase.Station?, tr: Tr): String =
        station?.let { tr("Alerts for %@", it.name) } ?: tr("Tide alerts")

    fun situationNote(situation: TideAlerts.Situation, tr: Tr): String = when (situation) {
        TideAlerts.Situation.alongside -> tr("Tend the moorings: before high and low water and as the fast rise begins.")
        TideAlerts.Situation.anchored -> tr("Watch the swing and scope: before high and low water.")
        TideAlerts.Situation.passage -> tr("Under-keel or air draft: when the tidal window opens and closes.")
    }

    fun windowAlertNote(required: Double?, tr: Tr): String =
        required?.let { tr("When the tide passes %@", metres(it)) } ?: tr("Set a height of tide in the tidal window first")

    fun nextAlertsHeader(zoneLabel: String, tr: Tr): String = tr("NEXT ALERTS · %@", zoneLabel)

    fun nextAlertRows(
        alerts: List<TideAlerts.Alert>, lead: Int, tr: Tr, time: (TideDate, String) -> String,
    ): List<AlertRow> = alerts.map { a ->
        val label = when (a.kind) {
            TideAlerts.Kind.highWater -> tr("%lld min before HW %@ (%@)", lead, time(a.event, "HH:mm"), metres(a.height))
            TideAlerts.Kind.lowWater -> tr("%lld min before LW %@ (%@)", lead, time(a.event, "HH:mm"), metres(a.height))
            TideAlerts.Kind.fastRise -> tr("Fast rise begins")
            TideAlerts.Kind.fastFall -> tr("Fast fall begins")
            TideAlerts.Kind.windowOpens -> tr("Window opens (%@)", metres(a.height))
            TideAlerts.Kind.windowCloses -> tr("Window closes (%@)", metres(a.height))
        }
        AlertRow(time(a.time, "EEE HH:mm"), label)
    }

    // MARK: - Port data

    fun aboutSubtitle(station: TideDatabase.Station, tr: Tr): String =
        tr("%@ · %@", datumName(station.datum, tr), accuracy(station, tr))

    fun datumName(datum: String, tr: Tr): String = when (datum) {
        "MLLW" -> tr("Mean lower low water (MLLW)")
        "LAT" -> tr("Lowest astronomical tide (LAT)")
        "MLW" -> tr("Mean low water (MLW)")
        else -> datum
    }

    fun mslText(station: TideDatabase.Station): String = metres(station.msl)

    fun accuracy(station: TideDatabase.Station, tr: Tr): String =
        tr("±%lld min, ±%lld cm", station.accuracyMinutes, station.accuracyCm)

    /** "40°42.0′N 074°00.8′W". */
    fun position(station: TideDatabase.Station): String {
        fun part(v: Double, deg: Int, pos: String, neg: String): String {
            val a = abs(v)
            var d = a.toInt()
            var m = roundHalfAway((a - d) * 600.0) / 10.0
            if (m >= 60.0) { d += 1; m -= 60.0 }
            return d.toString().padStart(deg, '0') + "°" + cFormat(m, 1, 4, true) + "′" + if (v < 0) neg else pos
        }
        return part(station.latitude, 2, "N", "S") + " " + part(station.longitude, 3, "E", "W")
    }

    // MARK: - Port search

    /** The stations within reach of a port, nearest first, with their distance (nm). */
    fun portGroup(db: TideDatabase, port: PortIndex.Port): List<Pair<TideDatabase.Station, Double>> =
        db.nearest(port.latitude, port.longitude, 3).filter { it.second <= 60.0 }

    fun portGroupTitle(port: PortIndex.Port, tr: Tr): String =
        tr("%@ (%@), %@", port.name.uppercase(), port.locode, port.country.uppercase())

    /** A warning when the nearest station is far from the port. */
    fun portGroupWarning(distance: Double, tr: Tr): String? =
        if (distance > 15.0) tr("Nearest station is %@ away: times and heights may differ at the port.", distanceText(distance)) else null

    // MARK: - Chart

    fun interp(curve: List<Pair<TideDate, Double>>, at: TideDate): Double? {
        if (curve.isEmpty() || at < curve.first().first || at > curve.last().first) return null
        val i = curve.indexOfFirst { it.first >= at }
        if (i <= 0) return curve[max(i, 0)].second
        val (t0, h0) = curve[i - 1]
        val (t1, h1) = curve[i]
        return h0 + (h1 - h0) * at.timeIntervalSince(t0) / t1.timeIntervalSince(t0)
    }

    /** Heights shown, padded a tenth of the span each way, taking in [level]; null with no curve. */
    fun chartScale(curve: List<Pair<TideDate, Double>>, level: Double?): Scale? {
        if (curve.isEmpty()) return null
        var lo = curve.minOf { it.second }
        var hi = curve.maxOf { it.second }
        if (level != null) { lo = min(lo, level); hi = max(hi, level) }
        val pad = max(0.1, (hi - lo) * 0.1)
        return Scale(lo - pad, hi + pad)
    }

    /** Five ticks: the day's start, each quarter, and its end. */
    fun chartTicks(range: Pair<TideDate, TideDate>): List<TideDate> {
        val span = range.second.timeIntervalSince(range.first)
        return (0..4).map { range.first.addingTimeInterval(span * it / 4) }
    }

    fun chartX(d: TideDate, range: Pair<TideDate, TideDate>, width: Double): Double =
        d.timeIntervalSince(range.first) / range.second.timeIntervalSince(range.first) * width

    /** Top 4 dp, bottom 18 dp above the canvas foot (left for the tick labels). */
    fun chartY(v: Double, scale: Scale, height: Double): Double {
        val top = 4.0
        val bottom = height - 18.0
        return top + (scale.hi - v) / (scale.hi - scale.lo) * (bottom - top)
    }

    /** The curve inside [range] up to [reveal] (0…1) of its width, ending on an interpolated point. */
    fun chartShown(curve: List<Pair<TideDate, Double>>, range: Pair<TideDate, TideDate>, reveal: Double): List<Pair<TideDate, Double>> {
        val end = range.first.addingTimeInterval(range.second.timeIntervalSince(range.first) * reveal)
        val out = curve.filter { it.first >= range.first && it.first <= end }.toMutableList()
        if (out.isNotEmpty() && out.last().first < end) interp(curve, end)?.let { out += end to it }
        return out
    }

    fun chartExtremeLabel(e: TideStore.Extreme, label: (TideDate) -> String): String = label(e.time) + "\n" + f2(e.height)

    fun chartLevelLabel(level: Double): String = metres(level)

    fun chartAccessibility(day: TideStore.Day, tr: Tr, label: (TideDate) -> String): String =
        day.extremes.joinToString("; ") {
            tr(if (it.isHigh) "High water %@, %@" else "Low water %@, %@", label(it.time), metres(it.height))
        }.ifEmpty { tr("Tide curve") }
}
