package com.galbenor.bridgecon.core.eta

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.Serializable
import kotlin.math.floor

/**
 * The ETA's state and its words: what the user set ([saved], kept until changed), the clock
 * ([now]), and everything the screen shows worked out from them. Times are UTC seconds since
 * 1970; zones are offsets in minutes east of Greenwich.
 */
class ETAStore(var saved: Saved = Saved(), var now: Double = nowSeconds()) {

    enum class Route { distance, positions }

    enum class SpeedTone { go, alert }

    @Serializable
    data class Saved(
        val route: Route = Route.distance,
        val distance: Double? = null,
        val from: Passage.Position? = null,
        val to: Passage.Position? = null,
        val portName: String = "",
        val method: Passage.Method = Passage.Method.greatCircle,
        val speed: Double? = null,
        val departNow: Boolean = true,
        val departure: Double = nowSeconds(),
        val allowance: Double = 0.0,
        val target: Double? = null,
        val shipZone: Int = 0,
        val portZone: Int = 0,
    )

    /** One line of the workings; a null value is a divider. */
    data class Row(val label: String, val value: String? = null, val accent: Boolean = false)

    companion object {
        fun nowSeconds(): Double = System.currentTimeMillis() / 1000.0

        /** Allowance steps by half an hour, up to four days. */
        const val ALLOWANCE_STEP = 0.5
        const val ALLOWANCE_MAX = 96.0
        /** Zones run from UTC−12 to UTC+14. */
        const val ZONE_MIN = -12 * 60
        const val ZONE_MAX = 14 * 60
    }

    // ─── Edits ───────────────────────────────────────────────────────────────

    /** Clears the passage: distance, positions and port name. Speed, zones and target stay. */
    fun clear() {
        saved = saved.copy(distance = null, from = null, to = null, portName = "")
    }

    val canClear: Boolean
        get() = saved.distance != null || saved.from != null || saved.to != null || saved.portName.isNotEmpty()

    fun setFrom(latitude: Double? = null, longitude: Double? = null) {
        val p = saved.from ?: Passage.Position(0.0, 0.0)
        saved = saved.copy(from = Passage.Position(latitude ?: p.latitude, longitude ?: p.longitude))
    }

    fun setTo(latitude: Double? = null, longitude: Double? = null) {
        val p = saved.to ?: Passage.Position(0.0, 0.0)
        saved = saved.copy(to = Passage.Position(latitude ?: p.latitude, longitude ?: p.longitude))
    }

    fun stepAllowance(up: Boolean) {
        val a = saved.allowance + if (up) ALLOWANCE_STEP else -ALLOWANCE_STEP
        saved = saved.copy(allowance = a.coerceIn(0.0, ALLOWANCE_MAX))
    }

    /** Ship's clocks go by whole hours. */
    fun stepShipZone(up: Boolean) {
        saved = saved.copy(shipZone = (saved.shipZone + if (up) 60 else -60).coerceIn(ZONE_MIN, ZONE_MAX))
    }

    /** Port time goes by half hours, for the zones that keep them. */
    fun stepPortZone(up: Boolean) {
        saved = saved.copy(portZone = (saved.portZone + if (up) 30 else -30).coerceIn(ZONE_MIN, ZONE_MAX))
    }

    // ─── The sums ────────────────────────────────────────────────────────────

    /** Great circle and rhumb line, once both positions are set. */
    val tracks: Pair<Passage.Track, Passage.Track>?
        get() {
            val a = saved.from ?: return null
            val b = saved.to ?: return null
            return Passage.greatCircle(a, b) to Passage.rhumbLine(a, b)
        }

    /** The distance to go in nautical miles, typed or worked from the positions. */
    val distance: Double?
        get() = when (saved.route) {
            Route.distance -> saved.distance
            Route.positions -> tracks?.let { if (saved.method == Passage.Method.greatCircle) it.first else it.second }?.distance
        }

    val speed: Double?
        get() = saved.speed?.takeIf { it > 0.0 }

    val departure: Double
        get() = if (saved.departNow) now else saved.departure

    /** Hours under way at the speed set. */
    val steaming: Double?
        get() {
            val d = distance ?: return null
            val v = speed ?: return null
            return d / v
        }

    /** UTC seconds of arrival, to the minute; null until distance and speed are known. */
    val arrival: Double?
        get() {
            val h = steaming ?: return null
            val t = departure + (h + saved.allowance) * 3600.0
            return roundHalfAway(t / 60.0) * 60.0
        }

    /** How far along the passage is now, 0 to 1. */
    val progress: Double
        get() {
            val a = arrival ?: return 0.0
            val d = departure
            if (a <= d) return if (now >= a) 1.0 else 0.0
            return ((now - d) / (a - d)).coerceIn(0.0, 1.0)
        }

    /** Hours available to the target once the allowance is taken off. */
    private val hoursToTarget: Double?
        get() = saved.target?.let { (it - departure) / 3600.0 - saved.allowance }

    val requiredSpeed: Double?
        get() {
            val d = distance ?: return null
            val h = hoursToTarget ?: return null
            return if (h > 0.0) d / h else null
        }

    /** Where the target time sheet starts: the target, else the arrival, else now. */
    val targetDraft: Double
        get() = saved.target ?: arrival ?: now

    // ─── Times in words ──────────────────────────────────────────────────────

    private fun at(t: Double, zone: Int) =
        Instant.ofEpochSecond(floor(t).toLong()).atOffset(ZoneOffset.ofTotalSeconds(zone * 60))

    private fun format(t: Double, zone: Int, pattern: String): String =
        at(t, zone).format(DateTimeFormatter.ofPattern(pattern, Locale.getDefault()))

    private fun dateTime(t: Double, zone: Int) = format(t, zone, "EEE d MMM HH:mm")

    fun etaDay(): String? = arrival?.let { format(it, saved.shipZone, "EEEE d MMMM") }

    fun etaClock(): String? = arrival?.let { format(it, saved.shipZone, "HH:mm") }

    /** The arrival in UTC and in port time, each with its day, for the dates that differ across zones. */
    fun etaOtherZones(tr: (String, List<Any>) -> String = English): String? {
        val a = arrival ?: return null
        return tr("%@ UTC · %@ port", listOf(format(a, 0, "EEE HH:mm"), format(a, saved.portZone, "EEE HH:mm")))
    }

    fun missing(tr: (String, List<Any>) -> String = English): String? = when {
        saved.route == Route.distance && saved.distance == null -> tr("Enter the distance to go", emptyList())
        saved.route == Route.positions && (saved.from == null || saved.to == null) -> tr("Enter both positions", emptyList())
        speed == null -> tr("Enter the speed", emptyList())
        else -> null
    }

    fun arcFrom(tr: (String, List<Any>) -> String = English): String =
        if (saved.departNow) tr("NOW", emptyList()) else format(saved.departure, saved.shipZone, "HH:mm")

    fun arcTo(tr: (String, List<Any>) -> String = English): String =
        saved.portName.trim().ifEmpty { tr("ARRIVAL", emptyList()) }.uppercase()

    fun bandDistance(): String = distance?.let { "${fixed(it, 1)} nm" } ?: "—"

    fun bandSpeed(): String = speed?.let { "${fixed(it, 1)} kn" } ?: "—"

    fun bandTimeToGo(now: Double, tr: (String, List<Any>) -> String = English): String {
        val a = arrival ?: return "—"
        return if (a <= now) tr("Arrived", emptyList()) else Passage.duration((a - now) / 3600.0, tr)
    }

    // ─── Fields ──────────────────────────────────────────────────────────────

    fun distanceField(): String? = saved.distance?.let { fixed(it, 1) }

    fun speedField(): String? = saved.speed?.let { fixed(it, 1) }

    private fun latitude(x: Double): String {
        val (d, m) = degMin(x)
        return "${int(d.toLong(), 2)}°${fixed(m, 1, 4, zeroPad = true)}′${if (x < 0) "S" else "N"}"
    }

    private fun longitude(x: Double): String {
        val (d, m) = degMin(x)
        return "${int(d.toLong(), 3)}°${fixed(m, 1, 4, zeroPad = true)}′${if (x < 0) "W" else "E"}"
    }

    fun fromLat(): String? = saved.from?.let { latitude(it.latitude) }
    fun fromLon(): String? = saved.from?.let { longitude(it.longitude) }
    fun toLat(): String? = saved.to?.let { latitude(it.latitude) }
    fun toLon(): String? = saved.to?.let { longitude(it.longitude) }

    fun tileDistance(t: Passage.Track): String = "${fixed(t.distance, 1)} nm"

    private fun course(c: Double): String = int(roundHalfAway(c).toLong() % 360, 3) + "°"

    fun tileCourses(m: Passage.Method, t: Passage.Track, tr: (String, List<Any>) -> String = English): String = when (m) {
        Passage.Method.greatCircle -> tr("%@ → %@", listOf(course(t.initialCourse), course(t.finalCourse)))
        Passage.Method.rhumbLine -> tr("%@ all the way", listOf(course(t.initialCourse)))
    }

    /** What the great circle saves over the rhumb line, once it is worth saying. */
    fun savingLine(tr: (String, List<Any>) -> String = English): String? {
        val (gc, rl) = tracks ?: return null
        val saving = rl.distance - gc.distance
        return if (saving >= 0.5) tr("Great circle saves %@ nm", listOf(fixed(saving, 1))) else null
    }

    fun departureText(): String = dateTime(saved.departure, saved.shipZone)

    fun allowanceText(tr: (String, List<Any>) -> String = English): String =
        if (saved.allowance == 0.0) tr("None", emptyList()) else Passage.duration(saved.allowance, tr)

    // ─── Arrive by ───────────────────────────────────────────────────────────

    fun targetButton(tr: (String, List<Any>) -> String = English): String =
        saved.target?.let { dateTime(it, saved.shipZone) } ?: tr("Pick a time", emptyList())

    fun requiredSpeedText(): String? = requiredSpeed?.let { fixed(it, 1) }

    /** The speed needed against the speed set: in hand (go) or short (alert). */
    fun speedComparison(tr: (String, List<Any>) -> String = English): Pair<String, SpeedTone>? {
        val need = requiredSpeed ?: return null
        val v = speed ?: return null
        // Adding 0.0 turns a negative zero into zero, so a speed just met reads "0.0", not "-0.0".
        val diff = roundHalfAway((v - need) * 10.0) / 10.0 + 0.0
        return if (diff >= 0.0) {
            tr("%@ kn in hand at your %@ kn", listOf(fixed(diff, 1), fixed(v, 1))) to SpeedTone.go
        } else {
            tr("%@ kn more than your %@ kn", listOf(fixed(-diff, 1), fixed(v, 1))) to SpeedTone.alert
        }
    }

    fun targetProblem(tr: (String, List<Any>) -> String = English): String? {
        if (saved.target == null) return null
        if (distance == null) return tr("Enter the distance to go first", emptyList())
        val h = hoursToTarget ?: return null
        return if (h <= 0.0) tr("Too soon — that's before departure and the allowance", emptyList()) else null
    }

    // ─── Card subtitles ──────────────────────────────────────────────────────

    fun targetSubtitle(tr: (String, List<Any>) -> String = English): String =
        saved.target?.let { dateTime(it, saved.shipZone) } ?: tr("Anytime", emptyList())

    fun clocksSubtitle(tr: (String, List<Any>) -> String = English): String =
        tr("Ship %@ · port %@", listOf(Passage.zoneLabel(saved.shipZone), Passage.zoneLabel(saved.portZone)))

    fun workingsSubtitle(tr: (String, List<Any>) -> String = English): String? {
        val d = distance ?: return null
        val v = speed ?: return null
        return tr("%@ nm at %@ kn", listOf(fixed(d, 1), fixed(v, 1)))
    }

    // ─── Workings ────────────────────────────────────────────────────────────

    fun workings(tr: (String, List<Any>) -> String = English): List<Row> {
        val a = arrival ?: return emptyList()
        val d = distance ?: return emptyList()
        val v = speed ?: return emptyList()
        val rows = mutableListOf<Row>()
        val source = if (saved.route == Route.positions) saved.method.title(tr) else tr("From the passage plan", emptyList())
        rows += Row(tr("Distance (%@)", listOf(source)), "${fixed(d, 1)} nm")
        rows += Row(tr("Speed", emptyList()), "${fixed(v, 1)} kn")
        rows += Row(tr("Steaming time = distance ÷ speed", emptyList()), Passage.duration(d / v, tr))
        if (saved.allowance > 0.0) rows += Row(tr("Allowance", emptyList()), "+ " + Passage.duration(saved.allowance, tr))
        rows += Row("")
        rows += Row(tr("Departure, UTC", emptyList()), dateTime(departure, 0))
        rows += Row(tr("Arrival, UTC", emptyList()), dateTime(a, 0))
        rows += Row(tr("Ship's time (%@)", listOf(Passage.zoneLabel(saved.shipZone))), dateTime(a, saved.shipZone), accent = true)
        rows += Row(tr("Port's time (%@)", listOf(Passage.zoneLabel(saved.portZone))), dateTime(a, saved.portZone))
        return rows
    }
}
