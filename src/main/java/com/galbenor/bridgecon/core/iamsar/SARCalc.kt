package com.galbenor.bridgecon.core.iamsar

import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * The drift of an object from its last known position: leeway downwind (a share of the wind
 * speed) plus the surface current, for [hours].
 */
data class SARDrift(
    val obj: Object = Object.raft,
    val hours: Double = 3.0,
    val windFrom: Double = 0.0,
    val windSpeed: Double = 20.0,
    val set: Double = 90.0,
    val rate: Double = 1.0,
) {
    enum class Object { person, raftDrogue, raft }

    /** Leeway in knots: about 7% of the wind for a raft without a drogue, 3% with it, none for a person. */
    val leeway: Double
        get() = windSpeed * when (obj) {
            Object.person -> 0.0
            Object.raftDrogue -> 0.03
            Object.raft -> 0.07
        }
}

/** The arithmetic of the SAR calculators: time to the scene, the drift datum and the search radius. */
object SARCalc {
    fun nm(d: Double, digits: Int = 1, tr: Tr = English): String = tr("%@ NM", listOf(number(d, 0, digits)))

    fun kn(v: Double, digits: Int = 1, tr: Tr = English): String = tr("%@ kn", listOf(number(v, 0, digits)))

    fun hours(h: Double, tr: Tr = English): String = tr("%@ h", listOf(number(h, 0, 1)))

    /** One [step] in the [direction] (-1 or 1), snapped onto the step and clamped to [min]..[max]. */
    fun stepped(value: Double, direction: Double, step: Double, min: Double, max: Double): Double =
        min(max, max(min, roundHalfAway((value + direction * step) / step) * step))

    // MARK: Time to the scene

    /** Distance steps by 1 mile up to 20, by 5 above. */
    fun etaDistanceStep(distance: Double, direction: Double): Double {
        val big = if (direction > 0) distance >= 20 else distance > 20
        return stepped(distance, direction, if (big) 5.0 else 1.0, 1.0, 995.0)
    }

    fun etaSpeedStep(speed: Double, direction: Double): Double = stepped(speed, direction, 1.0, 1.0, 40.0)

    fun etaHours(distance: Double, speed: Double): Double = if (speed > 0) distance / speed else 0.0

    /** The passage time as "h:mm". */
    fun etaOnTheWay(distance: Double, speed: Double): String = hoursText(etaHours(distance, speed))

    // MARK: Datum

    enum class DriftField { hours, windFrom, windSpeed, set, rate }

    fun driftValue(field: DriftField, d: SARDrift, tr: Tr = English): String = when (field) {
        DriftField.hours -> hours(d.hours, tr)
        DriftField.windFrom -> sarDegrees(d.windFrom)
        DriftField.windSpeed -> kn(d.windSpeed, 0, tr)
        DriftField.set -> sarDegrees(d.set)
        DriftField.rate -> kn(d.rate, 1, tr)
    }

    fun driftStep(field: DriftField, d: SARDrift, direction: Double): SARDrift = when (field) {
        DriftField.hours -> d.copy(hours = stepped(d.hours, direction, 0.5, 0.5, 48.0))
        DriftField.windFrom -> d.copy(windFrom = (d.windFrom + direction * 10 + 360) % 360.0)
        DriftField.windSpeed -> d.copy(windSpeed = stepped(d.windSpeed, direction, 2.0, 0.0, 60.0))
        DriftField.set -> d.copy(set = (d.set + direction * 10 + 360) % 360.0)
        DriftField.rate -> d.copy(rate = stepped(d.rate, direction, 0.1, 0.0, 5.0))
    }

    /** The drift in an hour: leeway downwind plus the current, as a vector in knots. */
    fun drift(d: SARDrift): Point = SARScene.add(
        SARScene.add(Point.zero, SARScene.dir(d.windFrom + 180), d.leeway),
        SARScene.dir(d.set), d.rate)

    /** The datum: the last known position moved on by the drift for the hours. */
    fun datum(d: SARDrift): Point = SARScene.add(Point.zero, drift(d), d.hours)

    fun leewayRow(d: SARDrift, tr: Tr = English): String =
        tr("%@ kn toward %@", listOf(number(d.leeway, 0, 1), sarDegrees(d.windFrom + 180)))

    fun driftRow(d: SARDrift, tr: Tr = English): String {
        val v = drift(d)
        return tr("%@ kn toward %@", listOf(number(hypot(v.x, v.y), 0, 1), sarDegrees(SARScene.bearing(Point.zero, v))))
    }

    fun datumRow(d: SARDrift, tr: Tr = English): String {
        val p = datum(d)
        return tr("%@ NM, %@", listOf(number(hypot(p.x, p.y), 0, 1), sarDegrees(SARScene.bearing(Point.zero, p))))
    }

    // MARK: Search radius

    /**
     * The area the ships can search in the time is [ships] × S × speed × hours; the square of side
     * 2R round the datum holds it, so R = √area ÷ 2.
     */
    data class Radius(
        val spacing: Double = 2.0,
        val speed: Double = 12.0,
        val hours: Double = 3.0,
        val ships: Double = 1.0,
    ) {
        val radius: Double get() = sqrt(max(0.0, ships * spacing * speed * hours)) / 2
    }

    /** Track spacing steps by 0.1 mile under 1, by 0.5 from 1 up. */
    fun radiusSpacingStep(spacing: Double, direction: Double): Double {
        val big = if (direction > 0) spacing >= 1 else spacing > 1
        return stepped(spacing, direction, if (big) 0.5 else 0.1, 0.1, 10.0)
    }
}
