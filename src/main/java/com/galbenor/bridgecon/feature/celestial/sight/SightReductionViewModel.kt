package com.galbenor.bridgecon.feature.celestial.sight

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galbenor.bridgecon.app.ObserverStore
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.sight.SightReduction
import com.galbenor.bridgecon.core.sight.SightWorkingsCache

/** The fields of the sight card, each with its own sheet. */
internal enum class Field { body, date, time, hs, indexError, eye, latitude, longitude }

/**
 * The sight being worked: it starts from the shared observer (time, DR, height of eye) with the
 * Sun's lower limb and no sextant altitude (the workings then show an exact sight from Hc);
 * [reset] goes back to that.
 */
class SightReductionViewModel(private val store: ObserverStore = ObserverStore.shared) {
    var bodyID by mutableStateOf<CelestialBodyID>(CelestialBodyID.Sun)
    var limb by mutableStateOf(SightReduction.Limb.lower)
    var date by mutableStateOf(store.observer.date)
    /** Degrees; null until the user enters one. */
    var sextantAltitude by mutableStateOf<Double?>(null)
    /** Minutes: + off the arc, − on the arc. */
    var indexCorrection by mutableStateOf(0.0)
    var heightOfEye by mutableStateOf(store.observer.elevation)
    var latitude by mutableStateOf(store.observer.latitude)
    var longitude by mutableStateOf(store.observer.longitude)

    private val cache = SightWorkingsCache()

    val sight: SightReduction.Sight
        get() = SightReduction.Sight(bodyID, date, limb, sextantAltitude, indexCorrection, heightOfEye, latitude, longitude)

    val workings: SightReduction.Workings get() = cache.workings(sight)

    val isEdited: Boolean get() = sight != start()

    fun reset() {
        val s = start()
        bodyID = s.body; limb = s.limb; date = s.date; sextantAltitude = s.sextantAltitude
        indexCorrection = s.indexCorrection; heightOfEye = s.heightOfEye; latitude = s.latitude; longitude = s.longitude
    }

    private fun start(): SightReduction.Sight = store.observer.let {
        SightReduction.Sight(CelestialBodyID.Sun, it.date, SightReduction.Limb.lower, null, 0.0, it.elevation, it.latitude, it.longitude)
    }

    companion object {
        val shared: SightReductionViewModel by lazy { SightReductionViewModel() }
    }
}
