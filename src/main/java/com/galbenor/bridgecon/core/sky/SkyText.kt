package com.galbenor.bridgecon.core.sky

import com.galbenor.bridgecon.core.format.AngleFormatting
import com.galbenor.bridgecon.core.sight.cFormat

/** Pure-logic display helpers. */
object SkyText {
    /** The currently-highest bright body (max altitude), or null if none are above the horizon. */
    fun highest(above: List<BodyAzimuthRow>): BodyAzimuthRow? {
        // An empty list returns null.
        var best: BodyAzimuthRow? = null
        for (row in above) {
            // The strict comparison keeps the first row when altitudes are equal, so input order
            // decides ties.
            if (best == null || best.altitudeDegrees < row.altitudeDegrees) best = row
        }
        return best
    }

    /** "Zn …°" line for the highest body. `tr` maps the en format to a locale. */
    fun highestZn(row: BodyAzimuthRow, tr: (String, List<Any>) -> String): String =
        tr("Zn %@°", listOf(AngleFormatting.bearingTenths(row.azimuthDegrees)))

    /** Per-body tile bearing. */
    fun tileBearing(row: BodyAzimuthRow): String = "${AngleFormatting.bearingTenths(row.azimuthDegrees)}°"

    /** Per-body tile altitude, signed ("+38°"). */
    fun tileAltitude(row: BodyAzimuthRow): String = cFormat("%+.0f°", row.altitudeDegrees)

    /** Eye height readout: 1 decimal, "%.1f m". */
    fun eye(elevation: Double): String = cFormat("%.1f m", elevation)
}
