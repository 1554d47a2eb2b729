package com.galbenor.bridgecon.core.eta

import kotlinx.serialization.Serializable
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.atanh
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The sailing between two positions: great circle on the sphere, rhumb line with
 * meridional parts for the WGS84 spheroid, plus the time helpers the clocks share.
 */
object Passage {

    @Serializable
    data class Position(val latitude: Double, val longitude: Double)

    enum class Method {
        greatCircle, rhumbLine;

        fun title(tr: (String, List<Any>) -> String = English): String = when (this) {
            greatCircle -> tr("Great circle", emptyList())
            rhumbLine -> tr("Rhumb line", emptyList())
        }
    }

    /** Distance in nautical miles, initial and final course in degrees true (the same on a rhumb line). */
    data class Track(val distance: Double, val initialCourse: Double, val finalCourse: Double)

    private const val FLATTENING = 1.0 / 298.257223563
    private val eccentricity = sqrt(FLATTENING * (2.0 - FLATTENING))

    /** Meridional parts in minutes of arc for the WGS84 spheroid, as in Norie's and Bowditch Table 6. */
    fun meridionalParts(latitude: Double): Double {
        val s = sin(Math.toRadians(latitude))
        return 10800.0 / Math.PI * (atanh(s) - eccentricity * atanh(eccentricity * s))
    }

    /** Difference of longitude from [from] to [to] in degrees, the short way round: east positive. */
    private fun dLong(from: Position, to: Position): Double {
        var d = (to.longitude - from.longitude) % 360.0
        if (d > 180.0) d -= 360.0
        if (d < -180.0) d += 360.0
        return d
    }

    private fun bearing(x: Double): Double = (x % 360.0 + 360.0) % 360.0

    fun greatCircle(from: Position, to: Position): Track {
        val p1 = Math.toRadians(from.latitude)
        val p2 = Math.toRadians(to.latitude)
        val dl = Math.toRadians(dLong(from, to))
        val cosC = sin(p1) * sin(p2) + cos(p1) * cos(p2) * cos(dl)
        val central = acos(cosC.coerceIn(-1.0, 1.0))
        val initial = Math.toDegrees(atan2(sin(dl) * cos(p2), cos(p1) * sin(p2) - sin(p1) * cos(p2) * cos(dl)))
        // The final course is the reverse of the initial course from the arrival end.
        val back = Math.toDegrees(atan2(-sin(dl) * cos(p1), cos(p2) * sin(p1) - sin(p2) * cos(p1) * cos(dl)))
        return Track(Math.toDegrees(central) * 60.0, bearing(initial), bearing(back + 180.0))
    }

    fun rhumbLine(from: Position, to: Position): Track {
        val dLat = (to.latitude - from.latitude) * 60.0
        val dLon = dLong(from, to) * 60.0
        val dmp = meridionalParts(to.latitude) - meridionalParts(from.latitude)
        // Along a parallel the meridional parts give no course: the distance is the departure.
        if (abs(dmp) < 1e-9) {
            val course = if (dLon == 0.0) 0.0 else if (dLon > 0) 90.0 else 270.0
            return Track(abs(dLon) * cos(Math.toRadians(from.latitude)), course, course)
        }
        val course = atan2(dLon, dmp)
        return Track(abs(dLat / cos(course)), bearing(Math.toDegrees(course)), bearing(Math.toDegrees(course)))
    }

    fun track(method: Method, from: Position, to: Position): Track = when (method) {
        Method.greatCircle -> greatCircle(from, to)
        Method.rhumbLine -> rhumbLine(from, to)
    }

    /** A zone offset in minutes as "UTC", "UTC+2", "UTC−5:30". */
    fun zoneLabel(zone: Int): String {
        if (zone == 0) return "UTC"
        val sign = if (zone > 0) "+" else "\u2212"
        val m = abs(zone)
        return if (m % 60 == 0) "UTC$sign${m / 60}" else "UTC$sign${m / 60}:${int((m % 60).toLong(), 2)}"
    }

    /** A span of [hours] to the nearest minute: "38 min", "6 h 40 min", "3 d 4 h". */
    fun duration(hours: Double, tr: (String, List<Any>) -> String = English): String {
        val minutes = roundHalfAway(abs(hours) * 60.0).toLong()
        return when {
            minutes < 60 -> tr("%lld min", listOf(minutes))
            minutes < 24 * 60 ->
                if (minutes % 60 == 0L) tr("%lld h", listOf(minutes / 60))
                else tr("%lld h %lld min", listOf(minutes / 60, minutes % 60))
            else -> {
                val h = roundHalfAway(minutes / 60.0).toLong()
                if (h % 24 == 0L) tr("%lld d", listOf(h / 24)) else tr("%lld d %lld h", listOf(h / 24, h % 24))
            }
        }
    }
}
