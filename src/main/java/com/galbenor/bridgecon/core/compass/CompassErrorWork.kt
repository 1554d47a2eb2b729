package com.galbenor.bridgecon.core.compass

import com.galbenor.bridgecon.core.astro.BodyFactory
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.astro.Observer
import com.galbenor.bridgecon.core.magnetic.MagneticField
import com.galbenor.bridgecon.core.magnetic.MagneticModel
import java.time.Instant

/**
 * The observation being worked: what was chosen and read, and what follows from it — the body's
 * position for the DR and time, the magnetic field there, the variation used and the draft
 * observation with its errors.
 */
data class CompassErrorWork(
    val reference: CompassObservation.Reference = CompassObservation.Reference.body,
    val bodyID: CelestialBodyID = CelestialBodyID.Sun,
    val date: Instant = Instant.now(),
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val transitBearing: Double? = null,
    val gyroBearing: Double? = null,
    val compassBearing: Double? = null,
    val shipsHead: Double? = null,
    /** A variation from the chart; null uses the model. */
    val chartVariation: Double? = null,
    val source: Source = Source.manual,
    /** The time was set by hand, so it no longer follows the clock. */
    val timeSetByHand: Boolean = false,
) {
    enum class Source { sight, manual }

    /** A body's true azimuth and altitude, degrees. */
    data class BodyPosition(val azimuth: Double, val altitude: Double)

    val bodyPosition: BodyPosition by lazy {
        val h = BodyFactory.body(bodyID).horizontalCoordinates(Observer(date, latitude, longitude, 0.0))
        BodyPosition(h.azimuthDegrees, h.altitudeDegrees)
    }

    val magneticField: MagneticField by lazy { MagneticModel.field(latitude, longitude, date) }

    val modelIsValid: Boolean get() = MagneticModel.isValid(date)

    /** The chart's variation if set, else the model's. */
    val variation: Double get() = chartVariation ?: magneticField.declination

    val trueBearing: Double?
        get() = when (reference) {
            CompassObservation.Reference.body -> bodyPosition.azimuth
            CompassObservation.Reference.transit -> transitBearing
        }

    /** The observation as it stands, once there is a true bearing to work from. */
    val draft: CompassObservation?
        get() {
            val t = trueBearing ?: return null
            val isBody = reference == CompassObservation.Reference.body
            return CompassObservation(
                date = date,
                latitude = latitude,
                longitude = longitude,
                reference = reference,
                body = if (isBody) bodyID.id else null,
                trueBearing = t,
                altitude = if (isBody) bodyPosition.altitude else null,
                gyroBearing = gyroBearing,
                compassBearing = compassBearing,
                variation = variation,
                variationFromModel = chartVariation == null,
                shipsHead = shipsHead,
                source = if (source == Source.sight) CompassObservation.Source.sight else CompassObservation.Source.manual,
            )
        }

    /** Something to log: a true bearing and at least one bearing read against it. */
    val canLog: Boolean get() = draft?.let { it.gyroError != null || it.compassError != null } ?: false

    /** Body, time and DR from a sight. */
    fun using(sight: CompassSight): CompassErrorWork = copy(
        reference = CompassObservation.Reference.body,
        bodyID = sight.bodyID,
        date = sight.date,
        latitude = sight.latitude,
        longitude = sight.longitude,
        source = Source.sight,
        timeSetByHand = true,
    )
}
