package com.galbenor.bridgecon.core.almanac

import java.time.Instant

/** One UT day of the almanac, as [AlmanacGenerator.generate] builds it. */
data class AlmanacDay(
    val dayStart: Instant,
    val dayStartIso: String,
    val weekdayStr: String,
    val hours: List<AlmanacHourRow>,
    val stars: List<AlmanacStarRow>,
    val phenomena: AlmanacGreenwichPhenomena,
    val twilight: List<LatitudeTwilightRow>,
)

/** GHA Aries and the bodies' hourly values for UT hour [hour] (0–23). */
data class AlmanacHourRow(
    val hour: Int,
    val ghaAriesDeg: Double,
    val sun: BodyHourly,
    val venus: BodyHourly,
    val mars: BodyHourly,
    val jupiter: BodyHourly,
    val saturn: BodyHourly,
    val moon: BodyHourly,
)

/**
 * A body at the start of an hour: GHA and declination in degrees, v (GHA excess over the
 * table rate) and d (declination change) in arcminutes per hour, semi-diameter and horizontal
 * parallax in arcminutes where the body has them.
 */
data class BodyHourly(
    val ghaDeg: Double,
    val decDeg: Double,
    val vMinPerHour: Double?,
    val dMinPerHour: Double,
    val sdMin: Double?,
    val hpMin: Double?,
)

/** A navigational star's SHA and declination (degrees) for the day. */
data class AlmanacStarRow(
    val name: String,
    val bayer: String,
    val magnitude: Double,
    val shaDeg: Double,
    val decDeg: Double,
)

/** Meridian passages at Greenwich and the Sun's daily v, d and semi-diameter (arcminutes). */
data class AlmanacGreenwichPhenomena(
    val sunUpperTransit: Instant?,
    val moonUpperTransit: Instant?,
    val sunVt: Double,
    val sunVd: Double,
    val sunSemiDiameterMin: Double,
)

/** Twilight, sunrise and sunset at Greenwich for latitude [lat]; null where the event doesn't occur. */
data class LatitudeTwilightRow(
    val lat: Double,
    val nauticalDawn: Instant?,
    val civilDawn: Instant?,
    val sunrise: Instant?,
    val sunset: Instant?,
    val civilDusk: Instant?,
    val nauticalDusk: Instant?,
)
