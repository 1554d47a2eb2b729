/*
 * Turns SAR search-pattern input fields into display labels and formatted values, and steps each
 * field up or down within fixed bounds. label and value pass their text through the Tr translator,
 * which defaults to English. change hands back a copied SARInput with one field moved, and
 * changeStep does the stepping and clamping for most fields. current and totals read a finished
 * SARPlan to find the leg in effect at a distance and to join its total distance and hours.
 */
package com.galbenor.bridgecon.core.iamsar

import kotlin.math.max
import kotlin.math.min

object SARPatternInputs {
    /**
     * Only the key depends on pattern, so sectorTwo, coordinated, trackLine, creeping and radar
     * reword some fields; the key goes to tr with no arguments.
     */
    fun label(field: SARInput.Field, pattern: SARPattern, tr: Tr = English): String {
        val key = when (field) {
            SARInput.Field.spacing       -> "Track spacing S"
            SARInput.Field.radius        -> if (pattern == SARPattern.sectorTwo) "Ship's radius R" else "Radius R"
            SARInput.Field.speed         -> if (pattern == SARPattern.sectorTwo) "Ship's speed" else "Speed"
            SARInput.Field.course        -> when (pattern) {
                SARPattern.coordinated -> "Ship's course"
                SARPattern.trackLine -> "Route course"
                else -> "First leg"
            }
            SARInput.Field.width         -> if (pattern == SARPattern.creeping) "Area length" else "Area width"
            SARInput.Field.ships         -> "Ships"
            SARInput.Field.aircraftRadius -> "Aircraft's radius"
            SARInput.Field.aircraftSpeed -> "Aircraft's speed"
            SARInput.Field.range         -> "Detection range"
            SARInput.Field.aircraftLeg   -> "Aircraft's leg"
            SARInput.Field.legLength     -> "Leg length"
            SARInput.Field.trackLength   -> if (pattern == SARPattern.radar) "Distance to run" else "Route length"
        }
        return tr(key, emptyList())
    }

    fun value(field: SARInput.Field, input: SARInput, tr: Tr = English): String = when (field) {
        SARInput.Field.spacing        -> valueNm(tr, input.spacing)
        SARInput.Field.radius         -> valueNm(tr, input.radius)
        SARInput.Field.speed          -> valueKn(tr, input.speed)
        SARInput.Field.course         -> sarDegrees(input.course)
        SARInput.Field.width          -> valueNm(tr, input.width)
        SARInput.Field.ships          -> input.ships.toString()
        SARInput.Field.aircraftRadius -> valueNm(tr, input.aircraftRadius)
        SARInput.Field.aircraftSpeed  -> valueKn(tr, input.aircraftSpeed)
        SARInput.Field.range          -> valueNm(tr, input.range)
        SARInput.Field.aircraftLeg    -> valueNm(tr, input.aircraftLeg)
        SARInput.Field.legLength      -> valueNm(tr, input.legLength)
        SARInput.Field.trackLength    -> valueNm(tr, input.trackLength)
    }

    private fun valueNm(tr: Tr, d: Double): String = tr("%@ NM", listOf(number(d, 0, 1)))

    private fun valueKn(tr: Tr, d: Double): String = tr("%@ kn", listOf(number(d, 0, 0)))

    /**
     * Returns a copy of input with only the chosen field replaced; the sign of direction picks up
     * or down, and its size scales the step.
     */
    fun change(field: SARInput.Field, pattern: SARPattern, input: SARInput, direction: Double): SARInput {
        var out = input
        out = when (field) {
            SARInput.Field.spacing        -> out.copy(spacing = changeStep(direction, out.spacing, 0.1, 0.5, 1.0, 0.1, 10.0))
            SARInput.Field.radius         -> out.copy(radius = changeStep(direction, out.radius, 0.5, 0.5, 0.0, 0.5, 10.0))
            SARInput.Field.speed          -> out.copy(speed = changeStep(direction, out.speed, 1.0, 1.0, 0.0, 1.0, 30.0))
            // Course wraps in 10° steps, and adding 360 keeps the remainder non-negative: 5 with
            // direction -1 gives 355.
            SARInput.Field.course         -> out.copy(course = (out.course + direction * 10 + 360) % 360.0)
            SARInput.Field.width          -> out.copy(width = changeStep(direction, out.width, 1.0, 1.0, 0.0, 2.0, 40.0))
            // Radar allows 2 to 5 ships and other patterns 1 to 4; direction.toInt() drops any
            // fraction.
            SARInput.Field.ships          -> out.copy(ships = min(if (pattern == SARPattern.radar) 5 else 4,
                                                          max(if (pattern == SARPattern.radar) 2 else 1, out.ships + direction.toInt())))
            SARInput.Field.aircraftRadius -> out.copy(aircraftRadius = changeStep(direction, out.aircraftRadius, 1.0, 1.0, 0.0, 2.0, 20.0))
            SARInput.Field.aircraftSpeed  -> out.copy(aircraftSpeed = changeStep(direction, out.aircraftSpeed, 10.0, 10.0, 0.0, 60.0, 250.0))
            SARInput.Field.range          -> out.copy(range = changeStep(direction, out.range, 1.0, 1.0, 0.0, 1.0, 20.0))
            SARInput.Field.aircraftLeg    -> out.copy(aircraftLeg = changeStep(direction, out.aircraftLeg, 1.0, 1.0, 0.0, 2.0, 30.0))
            SARInput.Field.legLength      -> out.copy(legLength = changeStep(direction, out.legLength, 1.0, 1.0, 0.0, 2.0, 40.0))
            SARInput.Field.trackLength    -> out.copy(trackLength = changeStep(direction, out.trackLength, 2.0, 2.0, 0.0, 4.0, 60.0))
        }
        return out
    }

    // Moves the value one step in the given direction, using the larger step from the threshold upward, clamped to [min, max].
    private fun changeStep(direction: Double, value: Double, step: Double, upStep: Double, threshold: Double, min: Double, max: Double): Double {
        // At the threshold itself, going up uses upStep but going down uses step, so a spacing of
        // 1.0 goes up to 1.5 but down to 0.9.
        val s = if (if (direction > 0) value >= threshold else value > threshold) upStep else step
        // The sum is divided by s, passed through roundHalfAway and multiplied back by s, then
        // clamped to [min, max]; for spacing 1.0 going up, (1.0 + 0.5) / 0.5 = 3, and 3 × 0.5
        // gives 1.5.
        return min(max, max(min, roundHalfAway((value + direction * s) / s) * s))
    }

    /**
     * Uses the same NM key as valueNm, but passes 1 instead of 0 as number's first argument.
     */
    fun miles(d: Double, tr: Tr = English): String = tr("%@ NM", listOf(number(d, 1, 1)))

    fun current(plan: SARPlan, d: Double): SARLeg? {
        if (plan.legs.isEmpty()) return null
        // Picks the last leg in list order that starts at or before d, with 1e-9 of slack; if d
        // lies before every start it falls back to the first leg.
        return plan.legs.lastOrNull { it.starts <= d + 1e-9 } ?: plan.legs[0]
    }

    fun totals(plan: SARPlan, tr: Tr = English): String =
        "${miles(plan.totalDistance, tr)} · ${hoursText(plan.totalHours)}"
}
