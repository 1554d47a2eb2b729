/*
 * Builds a CSV text of logged compass observations, with one header row and then one row per entry
 * in the order given. Each row's cells are formatted independently: the instant is split into date
 * and time in UTC, bearings are formatted through CFormat, and errors and variation are named
 * through CompassErrorMath. Absent optional values become empty cells.
 */
package com.galbenor.bridgecon.core.compass

import com.galbenor.bridgecon.core.format.AngleFormatting
import com.galbenor.bridgecon.core.format.CFormat
import com.galbenor.bridgecon.core.magnetic.WMMCoefficients
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * CSV export of the compass book: header row, UT split into separate date/time
 * columns, errors and variation as named °E/°W values. Fields containing a comma
 * are quoted. [tr] is used to render the reference name.
 */
object CompassBookExport {

    fun csv(
        entries: List<CompassObservation>,
        tr: (String, List<Any>) -> String = English
    ): String {
        // Formatting an Instant with date and time fields needs a zone, so both formatters are
        // pinned to UTC; Locale.US keeps the digits independent of device settings.
        val utc = ZoneOffset.UTC
        val dateFmt = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US).withZone(utc)
        val timeFmt = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.US).withZone(utc)
        // The 16 header names must stay in the same order as the cells list below, or the columns
        // shift.
        val header = "Date UT,Time UT,Latitude,Longitude,Reference,True bearing," +
            "Body altitude,Gyro bearing,Gyro error,Compass bearing,Compass error," +
            "Variation,Variation source,Deviation,Ship's head (compass),Taken from"
        // Cells are built one row at a time.
        val rows = entries.map { e ->
            val cells = listOf(
                dateFmt.format(e.date),
                timeFmt.format(e.date),
                AngleFormatting.latitudeCompact(e.latitude),
                AngleFormatting.longitudeCompact(e.longitude),
                e.referenceName(tr),
                csvDeg(e.trueBearing),
                csvDeg(e.altitude),
                csvDeg(e.gyroBearing),
                csvErr(e.gyroError),
                csvDeg(e.compassBearing),
                csvErr(e.compassError),
                CompassErrorMath.named(e.variation),
                if (e.variationFromModel) WMMCoefficients.name else "Chart",
                csvErr(e.deviation),
                csvDeg(e.shipsHead),
                if (e.source == CompassObservation.Source.sight) "Sight reduction" else "Manual"
            )
            // A cell containing a comma is wrapped in double quotes so that it stays in one
            // column; any other cell is written as is.
            cells.joinToString(",") { if (it.contains(",")) "\"$it\"" else it }
        }
        // The text always ends with a newline, so an empty list gives only the header line
        // followed by "\n".
        return (listOf(header) + rows).joinToString("\n") + "\n"
    }

    /**
     * A null bearing or altitude gives an empty cell; otherwise it is formatted by CFormat.f with
     * the arguments 1, 1.
     */
    private fun csvDeg(value: Double?): String =
        value?.let { CFormat.f(it, 1, 1) } ?: ""

    /**
     * A null error gives an empty cell; otherwise it is named E or W, as in "3.0° E".
     */
    private fun csvErr(value: Double?): String =
        value?.let { CompassErrorMath.named(it) } ?: ""
}
