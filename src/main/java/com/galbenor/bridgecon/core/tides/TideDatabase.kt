package com.galbenor.bridgecon.core.tides

import com.galbenor.bridgecon.core.astro.JulianDate
import kotlin.math.max

// Haversine great-circle distance. Distances are in NAUTICAL MILES (arc degrees × 60).
// No floor applied.

internal fun greatCircleDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val phi1 = (lat1 * Math.PI / 180.0)
    val phi2 = (lat2 * Math.PI / 180.0)
    val dPhi = phi2 - phi1
    val dLam = (dLong(lon1, lon2)) * Math.PI / 180.0
    val a = Math.pow(Math.sin(dPhi / 2.0), 2.0) +
        Math.cos(phi1) * Math.cos(phi2) * Math.pow(Math.sin(dLam / 2.0), 2.0)
    // Rounding can push a just past 1 near antipodes; clamping keeps sqrt from returning NaN.
    val c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(max(0.0, 1.0 - a)))
    // Radians to degrees, then 60 nautical miles per degree of arc.
    return c * 180.0 / Math.PI * 60.0
}

// Wrap a longitude difference into [-180, 180]: a 170° vs -170° pair is 20° apart, not 340°.
internal fun dLong(a: Double, b: Double): Double {
    // Kotlin's % keeps the dividend's sign, so d lies in (-360, 360) before wrapping.
    var d = (b - a) % 360.0
    if (d > 180.0) d -= 360.0
    if (d < -180.0) d += 360.0
    return d
}

/**
 * The bundled tide stations (Tides.bin) and their harmonic prediction.
 *
 * Tides.bin, little-endian: "TIDE", u16 version, u16 station count, then per station the strings
 * (u16 byte length + UTF-8) id, name, region, country; f64 latitude, f64 longitude; strings zone and
 * datum; f32 mean sea level above the datum (m); u8 accuracy in minutes, u8 accuracy in cm; string
 * attribution; u8 flags (bit 0: subordinate); u8 constituent count, each a string name, f32
 * amplitude (m) and f32 phase lag (degrees, Greenwich).
 */
class TideDatabase(bytes: ByteArray) {

    val stations: List<Station>
    private val byId: Map<String, Station>

    init {
        val r = Reader(bytes)
        if (String(r.bytes(4), Charsets.US_ASCII) != "TIDE") throw IllegalArgumentException("not a Tides.bin")
        r.u16()
        stations = List(r.u16()) { readStation(r) }
        byId = stations.associateBy { it.id }
    }

    fun station(id: String): Station? = byId[id]

    /** Stations nearest to a position, closest first, with their distance in nautical miles. */
    fun nearest(latitude: Double, longitude: Double, limit: Int = 8): List<Pair<Station, Double>> =
        stations.map { it to greatCircleDistance(latitude, longitude, it.latitude, it.longitude) }
            .sortedBy { it.second }
            .take(limit)

    /** Stations whose name, region, country or id match every word of [query], best first. */
    fun search(query: String, limit: Int = 50): List<Station> {
        val probe = Fuzzy.words(query)
        if (probe.isEmpty()) return emptyList()
        return stations.mapIndexedNotNull { i, s -> Fuzzy.score(probe, words[i])?.let { s to it } }
            .sortedWith { x, y -> if (x.second != y.second) x.second.compareTo(y.second) else swiftCompare(x.first.name, y.first.name) }
            .take(limit)
            .map { it.first }
    }

    private val words: List<List<String>> by lazy {
        stations.map { s -> listOf(s.name, s.region, s.country, s.id).flatMap { Fuzzy.words(it) } }
    }

    class Station internal constructor(
        val id: String,
        val name: String,
        val region: String,
        val country: String,
        val latitude: Double,
        val longitude: Double,
        val zone: String,
        val datum: String,
        /** Mean sea level above the datum, metres. */
        val msl: Double,
        val accuracyMinutes: Int,
        val accuracyCm: Int,
        val attribution: String,
        val isSubordinate: Boolean,
        internal val constituents: List<Pair<Constituent, Pair<Double, Double>>>,
    ) {
        /** Predicted heights above the datum (m) at [times], which should lie within a few days. */
        fun heights(times: List<TideDate>): List<Double> {
            if (times.isEmpty()) return emptyList()
            val terms = terms(times.first(), times.last())
            return times.map { t -> height(terms, t) }
        }

        fun height(at: TideDate): Double = height(terms(at, at), at)

        /** Highs and lows in [from, to), each refined to the second. */
        fun extremes(from: TideDate, to: TideDate): List<TideStore.Extreme> {
            val terms = terms(from, to)
            val out = ArrayList<TideStore.Extreme>()
            val step = 600.0
            var a = from
            var da = slope(terms, a)
            while (a < to) {
                val b = a.addingTimeInterval(step)
                val db = slope(terms, b)
                if (da != 0.0 && (da > 0) != (db > 0)) {
                    var lo = a; var hi = b
                    // The slope changes sign inside [lo, hi]; halve the interval to under a second.
                    while (hi.timeIntervalSince(lo) > 0.5) {
                        val mid = lo.addingTimeInterval(hi.timeIntervalSince(lo) / 2)
                        if ((slope(terms, mid) > 0) == (da > 0)) lo = mid else hi = mid
                    }
                    if (lo >= from && lo < to) out += TideStore.Extreme(lo, height(terms, lo), da > 0)
                }
                a = b; da = db
            }
            return out
        }

        /** Each term: amplitude × node factor, speed (deg/s), argument at [t0] (deg). */
        private class Terms(val t0: TideDate, val amp: DoubleArray, val speed: DoubleArray, val arg: DoubleArray)

        private fun terms(from: TideDate, to: TideDate): Terms {
            val t0 = from
            // Node factors change over years; taken at the middle of the span.
            val mid = Astro(from.addingTimeInterval(to.timeIntervalSince(from) / 2))
            val start = Astro(t0)
            val n = constituents.size
            val amp = DoubleArray(n); val speed = DoubleArray(n); val arg = DoubleArray(n)
            constituents.forEachIndexed { i, (c, ap) ->
                val (f, u) = c.nodal(mid.n)
                amp[i] = ap.first * f
                speed[i] = c.speed / 3600.0
                arg[i] = c.v(start) + u - ap.second
            }
            return Terms(t0, amp, speed, arg)
        }

        private fun height(terms: Terms, t: TideDate): Double {
            val dt = t.timeIntervalSince(terms.t0)
            var h = msl
            for (i in terms.amp.indices) h += terms.amp[i] * Math.cos(Math.toRadians(terms.arg[i] + terms.speed[i] * dt))
            return h
        }

        private fun slope(terms: Terms, t: TideDate): Double {
            val dt = t.timeIntervalSince(terms.t0)
            var d = 0.0
            for (i in terms.amp.indices) d -= terms.amp[i] * terms.speed[i] * Math.sin(Math.toRadians(terms.arg[i] + terms.speed[i] * dt))
            return d
        }
    }

    companion object {
        /** The bundled database, or null when it is missing or unreadable. */
        val shared: TideDatabase? by lazy {
            runCatching {
                TideDatabase::class.java.getResourceAsStream("/tides/Tides.bin")?.use { TideDatabase(it.readBytes()) }
            }.getOrNull()
        }

        private fun Reader.string(): String = String(bytes(u16()), Charsets.UTF_8)

        private fun readStation(r: Reader): Station {
            val id = r.string(); val name = r.string(); val region = r.string(); val country = r.string()
            val lat = r.f64(); val lon = r.f64()
            val zone = r.string(); val datum = r.string()
            val msl = r.f32().toDouble()
            val minutes = r.u8(); val cm = r.u8()
            val attribution = r.string()
            val flags = r.u8()
            val constituents = List(r.u8()) {
                val cname = r.string(); val amp = r.f32().toDouble(); val phase = r.f32().toDouble()
                Constituent.byName[cname]?.let { it to (amp to phase) }
            }.filterNotNull()
            return Station(id, name, region, country, lat, lon, zone, datum, msl, minutes, cm, attribution, flags and 1 != 0, constituents)
        }
    }
}

/** Mean astronomical longitudes (degrees) at a moment: T the hour angle of the mean sun, s the moon,
 *  h the sun, p the lunar perigee, n the moon's ascending node, p1 the solar perigee. */
internal class Astro(at: TideDate) {
    val t: Double; val s: Double; val h: Double; val p: Double; val n: Double; val p1: Double

    init {
        val unix = at.timeIntervalSince1970
        val c = (unix / 86400.0 + 2440587.5 - JulianDate.j2000) / 36525.0
        s = 218.3164591 + 481267.88134236 * c
        h = 280.4664567 + 36000.76982779 * c
        p = 83.3532430 + 4069.0137111 * c
        n = 125.0445550 - 1934.1361849 * c
        p1 = 282.9373481 + 1.7195366 * c
        // 180° at 0h UT, 15° an hour.
        t = 180.0 + ((unix / 3600.0) % 24.0) * 15.0
    }
}

/** A harmonic constituent: its equilibrium argument as multiples of the [Astro] longitudes (plus a
 *  constant), and its node correction as a product of basic ones (M4 = M2², 2MK3 = M2² / K1…). */
internal class Constituent(
    val name: String,
    private val k: IntArray,
    private val c0: Double,
    private vararg val node: Pair<Node, Double>,
) {
    enum class Node { m2, o1, k1, k2, j1, oo1, mf, mm }

    /** Degrees per hour. */
    val speed: Double = k[0] * 15.0 + k[1] * 0.54901653 + k[2] * 0.04106864 + k[3] * 0.00464183 + k[4] * 0.00000196

    fun v(a: Astro): Double = k[0] * a.t + k[1] * a.s + k[2] * a.h + k[3] * a.p + k[4] * a.p1 + c0

    /** Node factor f and correction u (degrees) for the node longitude [n]. */
    fun nodal(n: Double): Pair<Double, Double> {
        val r = Math.toRadians(n)
        var f = 1.0
        var u = 0.0
        for ((kind, times) in node) {
            val (f1, u1) = when (kind) {
                Node.m2 -> (1.0004 - 0.0373 * Math.cos(r) + 0.0002 * Math.cos(2 * r)) to (-2.14 * Math.sin(r))
                Node.o1 -> (1.0089 + 0.1871 * Math.cos(r) - 0.0147 * Math.cos(2 * r)) to (10.80 * Math.sin(r) - 1.34 * Math.sin(2 * r))
                Node.k1 -> (1.0060 + 0.1150 * Math.cos(r) - 0.0088 * Math.cos(2 * r)) to (-8.86 * Math.sin(r) + 0.68 * Math.sin(2 * r))
                Node.k2 -> (1.0241 + 0.2863 * Math.cos(r) + 0.0083 * Math.cos(2 * r)) to (-17.74 * Math.sin(r) + 0.68 * Math.sin(2 * r))
                Node.j1 -> (1.1029 + 0.1676 * Math.cos(r) - 0.0170 * Math.cos(2 * r)) to (-12.94 * Math.sin(r) + 1.34 * Math.sin(2 * r))
                Node.oo1 -> (1.1027 + 0.6504 * Math.cos(r) + 0.0317 * Math.cos(2 * r)) to (-36.68 * Math.sin(r) + 4.02 * Math.sin(2 * r))
                Node.mf -> (1.0429 + 0.4135 * Math.cos(r) - 0.004 * Math.cos(2 * r)) to (-23.74 * Math.sin(r) + 2.68 * Math.sin(2 * r))
                Node.mm -> (1.0 - 0.1300 * Math.cos(r) + 0.0013 * Math.cos(2 * r)) to 0.0
            }
            // A compound tide takes each part's factor once per time it enters (a divisor too),
            // and its correction with the sign it enters with.
            f *= Math.pow(f1, Math.abs(times))
            u += u1 * times
        }
        return f to u
    }

    companion object {
        private val m2 = Node.m2 to 1.0
        private val o1 = Node.o1 to 1.0
        //                                 T   s   h   p  p1
        private val table = listOf(
            Constituent("M2", intArrayOf(2, -2, 2, 0, 0), 0.0, m2),
            Constituent("S2", intArrayOf(2, 0, 0, 0, 0), 0.0),
            Constituent("N2", intArrayOf(2, -3, 2, 1, 0), 0.0, m2),
            Constituent("K2", intArrayOf(2, 0, 2, 0, 0), 0.0, Node.k2 to 1.0),
            Constituent("K1", intArrayOf(1, 0, 1, 0, 0), -90.0, Node.k1 to 1.0),
            Constituent("O1", intArrayOf(1, -2, 1, 0, 0), 90.0, o1),
            Constituent("P1", intArrayOf(1, 0, -1, 0, 0), 90.0),
            Constituent("Q1", intArrayOf(1, -3, 1, 1, 0), 90.0, o1),
            Constituent("2Q1", intArrayOf(1, -4, 1, 2, 0), 90.0, o1),
            Constituent("RHO1", intArrayOf(1, -3, 3, -1, 0), 90.0, o1),
            Constituent("J1", intArrayOf(1, 1, 1, -1, 0), -90.0, Node.j1 to 1.0),
            Constituent("OO1", intArrayOf(1, 2, 1, 0, 0), -90.0, Node.oo1 to 1.0),
            Constituent("2N2", intArrayOf(2, -4, 2, 2, 0), 0.0, m2),
            Constituent("NU2", intArrayOf(2, -3, 4, -1, 0), 0.0, m2),
            Constituent("MU2", intArrayOf(2, -4, 4, 0, 0), 0.0, m2),
            Constituent("LDA2", intArrayOf(2, -1, 0, 1, 0), 180.0, m2),
            Constituent("L2", intArrayOf(2, -1, 2, -1, 0), 180.0, m2),
            Constituent("T2", intArrayOf(2, 0, -1, 0, 1), 0.0),
            Constituent("R2", intArrayOf(2, 0, 1, 0, -1), 180.0),
            Constituent("2SM2", intArrayOf(2, 2, -2, 0, 0), 0.0, Node.m2 to -1.0),
            Constituent("M3", intArrayOf(3, -3, 3, 0, 0), 0.0, Node.m2 to 1.5),
            Constituent("MK3", intArrayOf(3, -2, 3, 0, 0), -90.0, m2, Node.k1 to 1.0),
            Constituent("2MK3", intArrayOf(3, -4, 3, 0, 0), 90.0, Node.m2 to 2.0, Node.k1 to -1.0),
            Constituent("M4", intArrayOf(4, -4, 4, 0, 0), 0.0, Node.m2 to 2.0),
            Constituent("MS4", intArrayOf(4, -2, 2, 0, 0), 0.0, m2),
            Constituent("MN4", intArrayOf(4, -5, 4, 1, 0), 0.0, Node.m2 to 2.0),
            Constituent("MK4", intArrayOf(4, -2, 4, 0, 0), 0.0, m2, Node.k2 to 1.0),
            Constituent("S4", intArrayOf(4, 0, 0, 0, 0), 0.0),
            Constituent("M6", intArrayOf(6, -6, 6, 0, 0), 0.0, Node.m2 to 3.0),
            Constituent("2MS6", intArrayOf(6, -4, 4, 0, 0), 0.0, Node.m2 to 2.0),
            Constituent("2MN6", intArrayOf(6, -7, 6, 1, 0), 0.0, Node.m2 to 3.0),
            Constituent("S6", intArrayOf(6, 0, 0, 0, 0), 0.0),
            Constituent("M8", intArrayOf(8, -8, 8, 0, 0), 0.0, Node.m2 to 4.0),
            Constituent("SA", intArrayOf(0, 0, 1, 0, 0), 0.0),
            Constituent("SSA", intArrayOf(0, 0, 2, 0, 0), 0.0),
            Constituent("MM", intArrayOf(0, 1, 0, -1, 0), 0.0, Node.mm to 1.0),
            Constituent("MSF", intArrayOf(0, 2, -2, 0, 0), 0.0, Node.m2 to -1.0),
            Constituent("MF", intArrayOf(0, 2, 0, 0, 0), 0.0, Node.mf to 1.0),
        )
        val byName: Map<String, Constituent> = table.associateBy { it.name }
    }
}
