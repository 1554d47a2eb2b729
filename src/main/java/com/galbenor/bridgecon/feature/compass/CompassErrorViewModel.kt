package com.galbenor.bridgecon.feature.compass

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galbenor.bridgecon.app.ObserverStore
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.compass.CompassErrorWork
import com.galbenor.bridgecon.core.compass.CompassObservation
import com.galbenor.bridgecon.core.compass.CompassSight
import com.galbenor.bridgecon.feature.celestial.sight.SightReductionViewModel
import java.time.Instant

/** The field whose edit sheet is open. */
internal enum class Field { body, date, time, latitude, longitude, transit, gyro, compass, head, variation }

/**
 * The compass-error screen's state: the observation being worked ([CompassErrorWork]), whether
 * it has been logged, and the book. The DR starts from the observer; a sight taken in Sight
 * reduction is offered for the body, time and DR.
 */
class CompassErrorViewModel private constructor(private val observers: ObserverStore) {

    val book = CompassBook()

    private var work by mutableStateOf(fromObserver())

    /** The observation as logged, until the work changes or a new one starts. */
    private var logged by mutableStateOf<CompassObservation?>(null)

    /** The sight offered: asked about once, until used or declined. */
    private var answeredSight by mutableStateOf<CompassSight?>(null)

    private fun fromObserver() = observers.observer.let {
        CompassErrorWork(date = Instant.now(), latitude = it.latitude, longitude = it.longitude)
    }

    private fun change(w: CompassErrorWork) {
        work = w
        logged = null
    }

    var reference: CompassObservation.Reference
        get() = work.reference
        set(v) = change(work.copy(reference = v))
    var bodyID: CelestialBodyID
        get() = work.bodyID
        set(v) = change(work.copy(bodyID = v))
    var date: Instant
        get() = work.date
        set(v) = change(work.copy(date = v))
    var latitude: Double
        get() = work.latitude
        set(v) = change(work.copy(latitude = v))
    var longitude: Double
        get() = work.longitude
        set(v) = change(work.copy(longitude = v))
    var transitBearing: Double?
        get() = work.transitBearing
        set(v) = change(work.copy(transitBearing = v))
    var gyroBearing: Double?
        get() = work.gyroBearing
        set(v) = change(work.copy(gyroBearing = v))
    var compassBearing: Double?
        get() = work.compassBearing
        set(v) = change(work.copy(compassBearing = v))
    var shipsHead: Double?
        get() = work.shipsHead
        set(v) = change(work.copy(shipsHead = v))
    var chartVariation: Double?
        get() = work.chartVariation
        set(v) = change(work.copy(chartVariation = v))
    var source: CompassErrorWork.Source
        get() = work.source
        set(v) = change(work.copy(source = v))
    var timeSetByHand: Boolean
        get() = work.timeSetByHand
        set(v) = change(work.copy(timeSetByHand = v))

    val variation: Double get() = work.variation
    val trueBearing: Double? get() = work.trueBearing
    val bodyPosition: CompassErrorWork.BodyPosition get() = work.bodyPosition
    val magneticField get() = work.magneticField
    val modelIsValid: Boolean get() = work.modelIsValid
    val draft: CompassObservation? get() = work.draft
    val canLog: Boolean get() = work.canLog
    val isLogged: Boolean get() = logged != null

    /** Logs the draft in the book (the caller checks the purchase). */
    fun log() {
        val d = draft ?: return
        if (!canLog) return
        book.log(d)
        logged = d
    }

    /** A fresh form: readings cleared, time back to now, DR from the observer. */
    fun newObservation() {
        work = fromObserver().copy(reference = work.reference, bodyID = work.bodyID, chartVariation = work.chartVariation)
        logged = null
    }

    /** The last sight from Sight reduction, once one has been entered there. */
    val availableSight: CompassSight?
        get() {
            val s = SightReductionViewModel.shared
            if (!s.isEdited) return null
            return CompassSight(s.bodyID, s.date, s.latitude, s.longitude)
        }

    /** Whether the screen asks about the sight instead of showing the form. */
    val asksAboutSight: Boolean
        get() {
            val s = availableSight ?: return false
            return s != answeredSight && work.source != CompassErrorWork.Source.sight
        }

    fun useSight() {
        val s = availableSight ?: return
        answeredSight = s
        change(work.using(s))
    }

    fun enterManually() {
        answeredSight = availableSight
    }

    /** Keeps the time at now while nothing has been set by hand or taken from a sight. */
    fun refreshTimeIfIdle() {
        if (!work.timeSetByHand && logged == null) work = work.copy(date = Instant.now())
    }

    companion object {
        private var instance: CompassErrorViewModel? = null

        /** The app-wide instance. */
        fun shared(context: Context, store: ObserverStore): CompassErrorViewModel =
            instance ?: CompassErrorViewModel(store).also { instance = it }
    }
}
