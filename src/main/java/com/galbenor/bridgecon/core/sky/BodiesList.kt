package com.galbenor.bridgecon.core.sky

import com.galbenor.bridgecon.core.astro.BodyFactory
import com.galbenor.bridgecon.core.astro.Observer

/**
 * Computing the at-a-glance "Bodies" rows: every celestial body the app
 * supports, paired with its current azimuth and altitude as seen by
 * the given [Observer].
 *
 * Rows include bodies below the horizon by default; the "hide below
 * horizon" filter is applied via [rows].
 */
object BodiesList {

    /**
     * Full row set, including bodies below the horizon. Caller decides
     * whether to filter by altitude > 0.
     */
    fun rowsIncludingBelowHorizon(observer: Observer): List<BodyAzimuthRow> =
        BodyCatalog.all.map { id ->
            val coordinates = BodyFactory.body(id).horizontalCoordinates(observer)
            // One row per catalog entry, in BodyCatalog.all order.
            BodyAzimuthRow(
                id.id,
                id,
                id.displayName,
                id.classification,
                coordinates.azimuthDegrees,
                coordinates.altitudeDegrees,
            )
        }

    /**
     * Convenience wrapper: full set when [hideBelowHorizon] is `false`,
     * filtered to altitude > 0 bodies when `true`.
     */
    fun rows(
        observer: Observer,
        hideBelowHorizon: Boolean,
    ): List<BodyAzimuthRow> {
        // Coordinates are computed for every body even when the result is then filtered.
        val all = rowsIncludingBelowHorizon(observer)
        return if (hideBelowHorizon) {
            // Strictly above zero, so a body exactly on the horizon at 0.0° is hidden.
            all.filter { it.altitudeDegrees > 0.0 }
        } else {
            all
        }
    }
}
