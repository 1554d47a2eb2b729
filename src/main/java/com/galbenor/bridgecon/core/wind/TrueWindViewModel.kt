package com.galbenor.bridgecon.core.wind

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * The true-wind screen's state and words. The anemometer mode works true wind from the apparent
 * wind, heading, COG and SOG; the sea mode judges the force from the look of the sea. Apparent
 * wind speed is kept in the chosen [unit]; SOG is in knots.
 */
class TrueWindViewModel {

    enum class Mode { anemometer, sea }

    enum class SpeedUnit { knots, metresPerSecond }

    /** The three figures in the hero band. */
    data class Band(
        val directionLabel: String,
        val direction: String,
        val speedLabel: String,
        val speed: String,
        val forceLabel: String,
        val force: String,
    )

    /** One line of the workings; a null value is a divider. */
    data class Row(val label: String, val value: String? = null, val accent: Boolean = false)

    var mode = Mode.anemometer

    /** Changing the unit keeps the same wind: the typed speed is converted. */
    var unit = SpeedUnit.knots
        set(value) {
            val knots = apparentSpeed?.let { knots(it) }
            field = value
            apparentSpeed = knots?.let { fromKnots(it) }
        }

    var apparentRelative: Double? = null
    var apparentSpeed: Double? = null
    /** True when the apparent speed was judged by feel on deck rather than read. */
    var byFeel = false
        private set
    var heading: Double? = null
    var course: Double? = null
    var speed: Double? = null

    private var seaRelativeValue: Double? = null
    private var seaBearingValue: Double? = null

    /** Where the wind waves come from, relative to the bow (the sea dial); setting it drops a typed bearing. */
    var seaRelative: Double?
        get() = seaRelativeValue
        set(value) {
            seaRelativeValue = value
            seaBearingValue = null
        }

    /** A typed true bearing of the waves; it sets the dial when the heading is known. */
    var seaBearing: Double?
        get() = seaBearingValue
        set(value) {
            seaBearingValue = value
            val h = heading
            if (value != null && h != null) seaRelativeValue = TrueWind.normalized(value - h)
        }

    var seaForce: Int? = null
    var seaConditions: Set<SeaState.Condition> = emptySet()

    // ─── Edits ───────────────────────────────────────────────────────────────

    /** Sea mode is paid: returns false (and changes nothing) when it is locked. */
    fun selectMode(m: Mode, paid: Boolean): Boolean {
        if (m == Mode.sea && !paid) return false
        mode = m
        return true
    }

    fun typeApparentSpeed(value: Double?) {
        apparentSpeed = value
        byFeel = false
    }

    /** A wind felt on deck, as the mean knots of the feel. */
    fun pickFeel(knots: Double) {
        apparentSpeed = fromKnots(knots)
        byFeel = true
    }

    fun reset() {
        apparentRelative = null
        apparentSpeed = null
        byFeel = false
        heading = null
        course = null
        speed = null
    }

    val isEmpty: Boolean
        get() = apparentRelative == null && apparentSpeed == null && heading == null && course == null && speed == null

    fun step(by: Int) {
        seaForce = (shownForce + by).coerceIn(0, 12)
    }

    fun toggle(c: SeaState.Condition) {
        seaConditions = if (c in seaConditions) seaConditions - c else seaConditions + c
    }

    // ─── Units ───────────────────────────────────────────────────────────────

    fun knots(v: Double): Double = if (unit == SpeedUnit.knots) v else v / KNOT

    private fun fromKnots(k: Double): Double = if (unit == SpeedUnit.knots) k else k * KNOT

    val unitName: String get() = if (unit == SpeedUnit.knots) "kn" else "m/s"

    private fun windSpeed(knots: Double) = fixed(fromKnots(knots), 1)

    // ─── Anemometer ──────────────────────────────────────────────────────────

    val input: TrueWind.Input?
        get() {
            val rel = apparentRelative ?: return null
            val aws = apparentSpeed ?: return null
            val hdg = heading ?: return null
            val sog = speed ?: return null
            return TrueWind.Input(rel, knots(aws), hdg, course, sog)
        }

    val result: TrueWind.Result? get() = input?.let { TrueWind.solve(it) }

    /** The angle clockwise from the top of a dial for a touch [x] right and [y] down of its centre; none at the hub. */
    fun dialAngle(x: Float, y: Float): Double? {
        if (hypot(x.toDouble(), y.toDouble()) < HUB) return null
        return roundHalfAway(TrueWind.normalized(Math.toDegrees(atan2(x.toDouble(), -y.toDouble())))) % 360.0
    }

    /** A relative bearing as "045 stbd", "090 port", "ahead", "astern". */
    fun directionField(tr: (String, List<Any>) -> String = English): String? {
        val r = apparentRelative ?: return null
        val whole = roundHalfAway(TrueWind.normalized(r)).toLong() % 360
        return when {
            whole == 0L -> tr("ahead", emptyList())
            whole == 180L -> tr("astern", emptyList())
            whole < 180L -> tr("%@ stbd", listOf(int(whole, 3)))
            else -> tr("%@ port", listOf(int(360 - whole, 3)))
        }
    }

    fun windSpeedLabel(tr: (String, List<Any>) -> String = English): String =
        if (byFeel) tr("Felt, %@", listOf(unitName)) else tr("Wind, %@", listOf(unitName))

    fun windSpeedField(): String? = apparentSpeed?.let { (if (byFeel) "~" else "") + fixed(it, 1) }

    fun headingField(): String? = heading?.let { bearingTenths(it) }

    fun seaHeadingField(): String? = headingField()

    /** COG, or the heading it falls back to. */
    fun courseField(tr: (String, List<Any>) -> String = English): String? =
        course?.let { bearingTenths(it) } ?: heading?.let { tr("= HDG", emptyList()) }

    fun speedField(): String? = speed?.let { fixed(it, 1) }

    /** The one reading still holding the answer back. */
    fun missingLine(tr: (String, List<Any>) -> String = English): String? = when {
        apparentRelative == null -> tr("Tap the ring where the anemometer shows the wind.", emptyList())
        apparentSpeed == null -> tr("Enter the wind speed the anemometer shows.", emptyList())
        heading == null -> tr("Enter the heading: it turns the bearing from the bow into true.", emptyList())
        speed == null -> tr("Enter SOG: the ship's motion is added to the apparent wind.", emptyList())
        else -> null
    }

    fun resultBand(tr: (String, List<Any>) -> String = English): Band {
        val r = result
        return Band(
            tr("TRUE FROM", emptyList()),
            r?.let { if (it.isCalm) tr("calm", emptyList()) else bearingTenths(it.direction) + "°" } ?: "—",
            tr("SPEED, %@", listOf(unitName.uppercase())),
            r?.let { windSpeed(it.speed) } ?: "—",
            tr("BEAUFORT", emptyList()),
            r?.force?.toString() ?: "—",
        )
    }

    fun workings(tr: (String, List<Any>) -> String = English): List<Row> {
        val i = input ?: return emptyList()
        val r = TrueWind.solve(i)
        val cog = i.course ?: i.heading
        val rows = mutableListOf<Row>()
        rows += Row(tr("Apparent, from the bow", emptyList()), directionField(tr))
        rows += Row(tr("+ heading", emptyList()), bearingTenths(i.heading) + "°")
        rows += Row(tr("= apparent from, true", emptyList()), bearingTenths(i.heading + i.apparentRelative) + "°")
        rows += Row(tr("Apparent speed", emptyList()), "${windSpeed(i.apparentSpeed)} $unitName")
        rows += Row("")
        rows += Row(
            tr("+ ship's motion, COG and SOG", emptyList()),
            "${bearingTenths(cog)}° · ${fixed(i.speed, 1)} kn",
        )
        rows += Row("")
        rows += Row(tr("True wind from", emptyList()), if (r.isCalm) tr("calm", emptyList()) else bearingTenths(r.direction) + "°", accent = true)
        rows += Row(tr("True wind speed", emptyList()), "${windSpeed(r.speed)} $unitName", accent = true)
        rows += Row(tr("Beaufort", emptyList()), SeaState.resultTitle(r.force, tr))
        rows += Row(tr("Probable sea", emptyList()), tr(SeaState.look(r.force).headline, emptyList()))
        return rows
    }

    // ─── Sea ─────────────────────────────────────────────────────────────────

    /** The force pictured: the one set, else a moderate sea to start from. */
    val shownForce: Int get() = seaForce ?: 4

    val seaUnusable: Boolean get() = SeaState.Condition.ice in seaConditions

    /** The set force moved by at most one for the ticked conditions. */
    val judgedForce: Int?
        get() {
            val f = seaForce ?: return null
            if (seaUnusable) return null
            val shift = seaConditions.sumOf { it.shift }.coerceIn(-1, 1)
            return (f + shift).coerceIn(0, 12)
        }

    /** Where the wind waves come from, true. */
    val seaDirection: Double?
        get() = seaBearing ?: seaRelative?.let { rel -> heading?.let { TrueWind.normalized(it + rel) } }

    val seaDialKnots: Double? get() = judgedForce?.let { SeaState.meanKnots(it) }

    fun seaBadge(tr: (String, List<Any>) -> String = English): String =
        seaForce?.let { tr("Force %lld", listOf(it)) } ?: tr("Pick a force", emptyList())

    fun seaBand(tr: (String, List<Any>) -> String = English): Band {
        val f = judgedForce
        return Band(
            tr("TRUE FROM", emptyList()),
            seaDirection?.let { bearingTenths(it) + "°" } ?: "—",
            tr("SPEED, KN", emptyList()),
            f?.let { SeaState.range(it) } ?: "—",
            tr("BEAUFORT", emptyList()),
            f?.toString() ?: "—",
        )
    }

    fun conditionsSubtitle(tr: (String, List<Any>) -> String = English): String = when {
        seaConditions.isEmpty() -> tr("None ticked", emptyList())
        seaUnusable -> tr("Ice: the sea can't be read", emptyList())
        else -> tr("%lld ticked", listOf(seaConditions.size))
    }

    fun conditionsNote(tr: (String, List<Any>) -> String = English): String? {
        val f = seaForce ?: return null
        val judged = judgedForce ?: return null
        return when {
            judged > f -> tr("The sea understates it: take **force %lld**, not %lld.", listOf(judged, f))
            judged < f -> tr("The sea overstates it: take **force %lld**, not %lld.", listOf(judged, f))
            seaConditions.isNotEmpty() -> tr("These cancel out: **force %lld** stands.", listOf(f))
            else -> null
        }
    }

    /** The anemometer's true wind against the sea's force, when both are known. */
    fun crossCheck(tr: (String, List<Any>) -> String = English): String? {
        val r = result ?: return null
        val f = judgedForce ?: return null
        val diff = abs(r.force - f)
        return if (diff <= 1) {
            tr("The anemometer gives **force %lld** and the sea **force %lld** — they agree.", listOf(r.force, f))
        } else {
            tr("The anemometer gives **force %lld** but the sea **force %lld**: check the readings, heading and SOG.", listOf(r.force, f))
        }
    }

    companion object {
        /** Metres a second in a knot. */
        const val KNOT = 1852.0 / 3600.0
        /** Touches nearer the dial's centre than this (dp) set no angle. */
        const val HUB = 14.0
    }
}
