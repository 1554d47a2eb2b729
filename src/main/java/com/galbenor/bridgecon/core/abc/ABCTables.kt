package com.galbenor.bridgecon.core.abc

import com.galbenor.bridgecon.core.sight.cFormat
import com.galbenor.bridgecon.core.sight.roundHalfAway
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/**
 * The printed ABC tables as a browsable window around the entry: Tables A and B have LHA down
 * the side (whole degrees) and latitude or declination across; Table C has latitude down the
 * side and C across (steps of 0.05) and gives the azimuth. Magnitudes only: the names come
 * from the rules in [ABCCalculator].
 */
object ABCTables {
    enum class TableKind { a, b, c }

    const val windowRows = 9
    const val windowCols = 5
    private const val cStep = 0.05
    private const val cColumns = 101 // 0.00 … 5.00

    class Window(
        val corner: String,
        val colHeaders: List<String>,
        val rowHeaders: List<String>,
        val cellTexts: List<List<String>>,
        /** Index of the entry's row and column in the window, −1 when shifted out of view. */
        val rowIndex: Int,
        val colIndex: Int,
        val rowShifts: IntRange,
        val colShifts: IntRange,
        val captionKey: String,
        val captionArgs: List<Any>,
    )

    fun magnitude(m: Double): String = if (m.isInfinite()) "\u221E" else cFormat("%.2f", m)

    /** The bearing of a body on the meridian: 000° or 180°. */
    fun meridianBearing(result: ABCCalculator.Result): String = cFormat("%03.0f°", result.azimuthDegrees)

    fun clamped(shift: Int, range: IntRange): Int = shift.coerceIn(range)

    fun step(shift: Int, delta: Int, range: IntRange): Int = clamped(shift + delta, range)

    fun window(
        kind: TableKind,
        latitude: Double,
        lha: Double,
        declination: Double,
        result: ABCCalculator.Result,
        rowShift: Int,
        colShift: Int,
    ): Window {
        val lhaRow = roundHalfAway(lha).toInt().coerceIn(0, 360)
        val latIndex = roundHalfAway(abs(latitude)).toInt().coerceIn(0, 89)
        val (rowCount, rowEntry, colCount, colEntry) = when (kind) {
            TableKind.a -> listOf(361, lhaRow, 90, latIndex)
            TableKind.b -> listOf(361, lhaRow, 90, roundHalfAway(abs(declination)).toInt().coerceIn(0, 89))
            TableKind.c -> listOf(90, latIndex, cColumns, cIndex(result.c.magnitude))
        }
        val rows = Axis(rowEntry, rowCount, windowRows, rowShift)
        val cols = Axis(colEntry, colCount, windowCols, colShift)
        val cell: (Int, Int) -> String = when (kind) {
            TableKind.a -> { r, c -> magnitude(abs(tan(rad(c)) / tan(rad(r)))) }
            TableKind.b -> { r, c -> magnitude(abs(tan(rad(c)) / sin(rad(r)))) }
            TableKind.c -> { r, c -> cFormat("%.1f", Math.toDegrees(atan(1.0 / (c * cStep * cos(rad(r)))))) }
        }
        val rowHeader: (Int) -> String = { if (kind == TableKind.c) "$it°" else cFormat("%03d°", it) }
        val colHeader: (Int) -> String = { if (kind == TableKind.c) cFormat("%.2f", it * cStep) else "$it°" }
        val caption = when (kind) {
            TableKind.a -> "Table A · LHA %@ · latitude %@"
            TableKind.b -> "Table B · LHA %@ · declination %@"
            TableKind.c -> "Table C · latitude %@ · C %@"
        }
        return Window(
            corner = if (kind == TableKind.c) "Lat" else "LHA",
            colHeaders = cols.indices.map(colHeader),
            rowHeaders = rows.indices.map(rowHeader),
            cellTexts = rows.indices.map { r -> cols.indices.map { c -> cell(r, c) } },
            rowIndex = rows.indices.indexOf(rowEntry),
            colIndex = cols.indices.indexOf(colEntry),
            rowShifts = rows.shifts,
            colShifts = cols.shifts,
            captionKey = caption,
            captionArgs = listOf(rowHeader(rowEntry), colHeader(colEntry)),
        )
    }

    private fun cIndex(c: Double): Int =
        if (c.isInfinite()) cColumns - 1 else roundHalfAway(c / cStep).toInt().coerceIn(0, cColumns - 1)

    private fun rad(deg: Int) = Math.toRadians(deg.toDouble())

    /** A window of [size] entries of an axis of [count], centred on [entry] and moved by [shift]. */
    private class Axis(entry: Int, count: Int, size: Int, shift: Int) {
        private val centredStart = entry - size / 2
        val shifts: IntRange = -centredStart..(count - size - centredStart)
        val indices: IntRange = (centredStart + shift.coerceIn(shifts)).let { it until it + size }
    }
}
