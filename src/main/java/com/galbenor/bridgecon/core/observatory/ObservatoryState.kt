package com.galbenor.bridgecon.core.observatory

import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.astro.Observer

/**
 * The observatory's answer for one body: where it stands (degrees) and, when the service gives
 * them, its GHA, declination and the altitude corrections (arcminutes).
 */
data class USNOResult(
    val azimuthDegrees: Double,
    val altitudeDegrees: Double,
    val ghaDegrees: Double? = null,
    val decDegrees: Double? = null,
    val refractionMinutes: Double? = null,
    val semiDiameterMinutes: Double? = null,
    val parallaxMinutes: Double? = null,
    val totalCorrectionMinutes: Double? = null,
)

data class ObservatoryEntry(val bodyID: CelestialBodyID, val data: USNOResult)

/** What the observatory screen shows: the last answer, for whom it was fetched, and the fetch's state. */
data class ObservatoryState(
    val entries: List<ObservatoryEntry> = emptyList(),
    val fetchedFor: Observer? = null,
    val isFetching: Boolean = false,
    val failed: Boolean = false,
) {
    /** The data was fetched for another time or position than [current]; the height of eye plays no part. */
    fun isOutdated(current: Observer): Boolean {
        val f = fetchedFor ?: return false
        return f.date != current.date || f.latitude != current.latitude || f.longitude != current.longitude
    }
}
