package com.galbenor.bridgecon.feature.celestial

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galbenor.bridgecon.app.ObserverStore
import com.galbenor.bridgecon.core.astro.AlmanacCalculator
import com.galbenor.bridgecon.core.astro.AngleMath
import com.galbenor.bridgecon.core.astro.CelestialBodyID

/** The ABC screen's inputs that can be edited. */
enum class EditField { latitude, lha, declination, body }

/**
 * The ABC inputs: latitude from the shared observer, LHA and declination of [bodyID] for the
 * observer's time and position, each replaced by a manual value while one is set.
 */
class ABCViewModel(private val store: ObserverStore) {
    var bodyID by mutableStateOf<CelestialBodyID>(CelestialBodyID.Sun)
    var manualLat by mutableStateOf<Double?>(null)
    var manualLHA by mutableStateOf<Double?>(null)
    var manualDec by mutableStateOf<Double?>(null)

    private val fromObserver get() = AlmanacCalculator.compute(bodyID, store.observer)

    val latitude: Double get() = manualLat ?: store.observer.latitude
    val lha: Double get() = manualLHA ?: fromObserver.lhaDegrees
    val declination: Double get() = manualDec ?: AngleMath.radToDeg(fromObserver.equatorial.declination)

    val isManual: Boolean get() = manualLat != null || manualLHA != null || manualDec != null

    /** Drops every manual value, so the inputs follow the observer and the body again. */
    fun resetToObserver() {
        manualLat = null
        manualLHA = null
        manualDec = null
    }

    companion object {
        private var instance: ABCViewModel? = null

        /** One model for the app's observer store. */
        fun shared(store: ObserverStore): ABCViewModel =
            instance?.takeIf { it.store === store } ?: ABCViewModel(store).also { instance = it }
    }
}
