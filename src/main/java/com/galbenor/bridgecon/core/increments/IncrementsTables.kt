/*
 * Builds the increments table rows for one selected minute: sun/planets and Aries increments as
 * degrees and arcminutes for row values 0 through 60, and a correction per v value rounded to a
 * tenth. columns splits either list for display, and step and stepV keep the selection in range.
 */
package com.galbenor.bridgecon.core.increments

import com.galbenor.bridgecon.core.astro.roundHalfAway
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

object IncrementsTables {

    fun incrementRows(selectedMinute: Int): List<IncrementRow> =
        (0..60).map { minute ->
            val sun = IncrementsCalculator.formatDM(IncrementsCalculator.sunPlanetsArcmin(selectedMinute, minute))
            val ari = IncrementsCalculator.formatDM(IncrementsCalculator.ariesArcmin(selectedMinute, minute))
            IncrementRow(
                minute,
                sun.deg,
                sun.arcminInDeg,
                ari.deg,
                ari.arcminInDeg
            )
        }

    // Speeds from 0.0 to 20.0 in steps of 0.1, rounded to one decimal
    private val vValues: List<Double> =
        generateSequence(0) { it + 1 }
            .map { it * 0.1 + 0.0 }
            .takeWhile { it <= 20.0 }
            .map {
                roundHalfAway(it * 10.0) / 10.0
            }.toList()

    fun correctionRows(selectedMinute: Int): List<CorrectionRow> =
        vValues.map { v ->
            CorrectionRow(v, IncrementsCalculator.roundToTenth(IncrementsCalculator.vdCorrectionArcmin(v, selectedMinute)))
        }

    // Splits the rows into four columns of equal length (the last may be shorter)
    fun <T> columns(rows: List<T>): List<List<T>> {
        // For example, 201 rows gives ceil(50.25) = 51 per column, so chunks of 51, 51, 51 and 48.
        val perCol = ceil(rows.size / 4.0).toInt()
        return rows.chunked(perCol)
    }

    /**
     * Clamps to 0..59, so step(59, 1) stays at 59.
     */
    fun step(selectedMinute: Int, delta: Int): Int = max(0, min(59, selectedMinute + delta))

    /**
     * Rounds after each step so that repeated 0.1 steps do not pick up floating-point drift.
     */
    fun stepV(v: Double, delta: Int): Double =
        if (delta < 0) max(0.0, roundHalfAway((v - 0.1) * 10) / 10)
        else min(20.0, roundHalfAway((v + 0.1) * 10) / 10)
}
