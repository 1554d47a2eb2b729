package com.galbenor.bridgecon.core.airdraft

import kotlinx.serialization.Serializable
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Air draft at the bridge from the drafts as read, and the clearance under a span. Drafts are
 * taken as at the stern (0), midships (LOA / 2) and the bow (LOA); all lengths in metres.
 */
class AirDraftStore(var ship: Ship = Ship()) {

    /** The ship's data, kept until changed. */
    @Serializable
    data class Ship(
        val name: String = "",
        val loa: Double? = null,
        val height: Double? = null,
        val fromAft: Double? = null,
    )

    /** What the profile drawing needs; the bridge (the span) only once the clearance is known. */
    data class Profile(
        val loa: Double,
        val height: Double,
        val fromAft: Double,
        val draftAft: Double,
        val draftForward: Double,
        val bridgeHeight: Double?,
        val bridgeGo: Boolean?,
    )

    /** One line of the workings; a null value is a divider. */
    data class Row(val label: String, val value: String? = null, val accent: Boolean = false)

    var draftAft: Double? = null
    var draftMid: Double? = null
    var draftForward: Double? = null

    /** The span's charted clearance, the height of its datum above chart datum, the tide now, the margin kept. */
    var charted: Double? = null
    var datum: Double? = null
    var tide: Double? = null
    var margin: Double = 0.0

    fun clearDrafts() {
        draftAft = null
        draftMid = null
        draftForward = null
    }

    // ─── Ship ────────────────────────────────────────────────────────────────

    fun shipRow(v: Double?): String = v?.let { "${fixed(it, 2)} m" } ?: "—"

    val bridgeOffShip: Boolean
        get() {
            val l = ship.loa ?: return false
            val b = ship.fromAft ?: return false
            return b > l
        }

    val shipComplete: Boolean
        get() = ship.loa != null && ship.height != null && ship.fromAft != null && !bridgeOffShip

    // ─── Drafts ──────────────────────────────────────────────────────────────

    private val readings: Int
        get() = listOfNotNull(draftAft, draftMid, draftForward).size

    /** Midships draft less the mean of the ends: positive is sag, negative hog. Needs all three. */
    val deflection: Double?
        get() {
            val a = draftAft ?: return null
            val m = draftMid ?: return null
            val f = draftForward ?: return null
            return m - (a + f) / 2.0
        }

    /**
     * The draft at [x] metres from the stern: a straight line through any two drafts, with the
     * hog or sag of three spread along the ship as a parabola (none at the ends, all of it midships).
     */
    fun draftAt(x: Double): Double? {
        val l = ship.loa?.takeIf { it > 0.0 } ?: return null
        if (readings < 2) return null
        val a = draftAft
        val m = draftMid
        val f = draftForward
        val u = x / l
        return when {
            a != null && f != null -> a + (f - a) * u + 4.0 * (deflection ?: 0.0) * u * (1.0 - u)
            a != null && m != null -> a + (m - a) * 2.0 * u
            else -> m!! + (f!! - m) * (2.0 * u - 1.0)
        }
    }

    val draftAtBridge: Double?
        get() = ship.fromAft?.takeIf { !bridgeOffShip }?.let { draftAt(it) }

    /** Height above the keel less the draft at the bridge, rounded up to the centimetre. */
    val airDraft: Double?
        get() {
            val h = ship.height ?: return null
            val d = draftAtBridge ?: return null
            return roundUpCm(h - d)
        }

    // ─── Under a span ────────────────────────────────────────────────────────

    /** Clearance now = charted clearance + (its datum above chart datum − tide now). */
    val clearanceNow: Double?
        get() {
            val c = charted ?: return null
            val d = datum ?: return null
            val t = tide ?: return null
            return c + (d - t)
        }

    /** Clearance now less the air draft. */
    val gap: Double?
        get() {
            val c = clearanceNow ?: return null
            val a = airDraft ?: return null
            return c - a
        }

    /** Whether the gap is at least the margin. */
    val go: Boolean?
        get() = gap?.let { it >= margin - 1e-9 }

    val profile: Profile?
        get() {
            val l = ship.loa ?: return null
            val h = ship.height ?: return null
            val b = ship.fromAft ?: return null
            val aft = draftAt(0.0) ?: return null
            val fwd = draftAt(l) ?: return null
            return Profile(l, h, b, aft, fwd, clearanceNow, go)
        }

    // ─── Words ───────────────────────────────────────────────────────────────

    fun metres(v: Double?): String? = v?.let { "${fixed(it, 2)} m" }

    /** What still holds the answer back. */
    fun missing(tr: (String, List<Any>) -> String = English): String? = when {
        ship.loa == null || ship.height == null || ship.fromAft == null -> tr("Enter the ship's data first", emptyList())
        bridgeOffShip -> tr("The bridge must be within the ship's length.", emptyList())
        readings < 2 -> tr("Enter at least two drafts", emptyList())
        else -> null
    }

    /** "Sagging 0.12 m", "Hogging 0.08 m", or nothing without three drafts. */
    fun hogSag(tr: (String, List<Any>) -> String = English): String? {
        val d = deflection ?: return null
        return when {
            abs(d) < 0.005 -> tr("No hog or sag", emptyList())
            d > 0 -> tr("Sagging %@ m", listOf(fixed(d, 2)))
            else -> tr("Hogging %@ m", listOf(fixed(-d, 2)))
        }
    }

    /** The gap in words: clear by so much, or short of the margin. */
    fun verdict(tr: (String, List<Any>) -> String = English): String? {
        val g = gap ?: return null
        return if (go == true) tr("Clears by %@ m", listOf(fixed(g, 2)))
        else if (g >= 0) tr("Only %@ m — less than the %@ m margin", listOf(fixed(g, 2), fixed(margin, 2)))
        else tr("Does not clear: %@ m short", listOf(fixed(-g, 2)))
    }

    fun workings(tr: (String, List<Any>) -> String = English): List<Row> {
        val air = airDraft ?: return emptyList()
        val rows = mutableListOf<Row>()
        draftAft?.let { rows += Row(tr("Draft aft", emptyList()), metres(it)) }
        draftMid?.let { rows += Row(tr("Draft midships", emptyList()), metres(it)) }
        draftForward?.let { rows += Row(tr("Draft forward", emptyList()), metres(it)) }
        hogSag(tr)?.let { rows += Row(tr("Midships against the mean of the ends", emptyList()), it) }
        rows += Row(tr("Draft at the bridge, %@ m from the stern", listOf(fixed(ship.fromAft!!, 1))), metres(draftAtBridge))
        rows += Row("")
        rows += Row(tr("Height above the keel", emptyList()), metres(ship.height))
        rows += Row(tr("Air draft = height − draft, rounded up", emptyList()), metres(air), accent = true)
        val c = clearanceNow ?: return rows
        rows += Row("")
        rows += Row(tr("Charted clearance", emptyList()), metres(charted))
        rows += Row(tr("+ its datum above chart datum", emptyList()), metres(datum))
        rows += Row(tr("− tide now", emptyList()), metres(tide))
        rows += Row(tr("Clearance now", emptyList()), metres(c))
        rows += Row(tr("Gap = clearance − air draft", emptyList()), metres(gap), accent = true)
        return rows
    }

    companion object {
        /** Rounds up to the next whole centimetre; a value already on one stays. */
        fun roundUpCm(m: Double): Double = ceil(roundHalfAway(m * 1e6) / 1e4) / 100.0
    }
}
