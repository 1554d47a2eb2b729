package com.galbenor.bridgecon.feature.gmdss

import androidx.compose.runtime.mutableIntStateOf
import com.galbenor.bridgecon.core.gmdss.ShipDetails
import com.galbenor.bridgecon.data.AppPrefs

/** The ship every voice script names, kept in AppPrefs; setting [ship] redraws its readers. */
class GMDSSShipStore private constructor() {
    private val version = mutableIntStateOf(0)

    var ship: ShipDetails
        get() = version.intValue.let { AppPrefs.getJson(KEY, ShipDetails.serializer()) ?: ShipDetails() }
        set(value) {
            AppPrefs.putJson(KEY, ShipDetails.serializer(), value)
            version.intValue++
        }

    /** Offers the ship's name to the rest of the app under a shared key (removed when empty). */
    fun shareShipName() = AppPrefs.putString(SHARED_NAME, ship.name.trim().ifEmpty { null })

    companion object {
        private const val KEY = "gmdss.ship"
        const val SHARED_NAME = "ship.name"
        val shared = GMDSSShipStore()
    }
}
