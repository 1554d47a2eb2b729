package com.galbenor.bridgecon.core.sight

import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.astro.SextantCorrections
import com.galbenor.bridgecon.core.increments.IncrementsCalculator
import java.time.Instant
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * A sight worked as on a printed form, by the Nautical Almanac method: every value is taken
 * at 0.1′ as the tables print it, in whole tenths of a minute of arc, and then added.
 *
 * Angles in [Lookup] and [Workings] are Ints counting tenths of a minute (600 to a degree).
 */
object SightReduction {
    enum class Limb { lower, upper }

    /**
     * The observation: [sextantAltitude] in degrees (null works an exact sight from Hc, marked
     * simulated), [indexCorrection] in minutes (+ off the arc), [heightOfEye] in metres, DR in
     * degrees (north and east positive).
     */
    data class Sight(
        val body: CelestialBodyID,
        val date: Instant,
        val limb: Limb,
        val sextantAltitude: Double?,
        val indexCorrection: Double,
        val heightOfEye: Double,
        val latitude: Double,
        val longitude: Double,
    )

    /**
     * The almanac at the whole hour before the sight: GHA (of Aries for a star), v, declination
     * and d, semi-diameter and HP for the Sun and Moon, SHA for a star.
     */
    data class Lookup(
        val hour: Instant,
        val gha: Int,
        val v: Int?,
        val dec: Int,
        val d: Int?,
        val sd: Int?,
        val hp: Int?,
        val sha: Int?,
    )

    /** Every line of the form, in tenths of a minute; [zn] in tenths of a degree. */
    data class Workings(
        val sight: Sight,
        val lookup: Lookup,
        val simulated: Boolean,
        // Altitude
        val sextantAltitude: Int,
        val indexCorrection: Int,
        val dip: Int,
        val apparentAltitude: Int,
        val refraction: Int,
        val semiDiameter: Int?,
        val parallax: Int?,
        val observedAltitude: Int,
        // Hour angle
        val minutes: Int,
        val seconds: Int,
        val increment: Int,
        val vCorrection: Int?,
        val gha: Int,
        val lha: Int,
        // Declination
        val dCorrection: Int?,
        val dec: Int,
        // Result
        val computedAltitude: Int,
        val zn: Int,
        val intercept: Int,
    ) {
        val towards: Boolean get() = intercept >= 0
        val belowHorizon: Boolean get() = computedAltitude < 0
    }

    internal const val perDegree = 600
    private const val circle = 360 * perDegree

    /** The Moon's GHA increments run at the table rate of 14°19.0′ an hour. */
    internal const val moonDegPerHour = 14.0 + 19.0 / 60.0

    fun degrees(tenths: Int): Double = tenths / perDegree.toDouble()

    fun tenths(degrees: Double): Int = roundHalfAway(degrees * perDegree).toInt()

    private fun minutesToTenths(minutes: Double): Int = roundHalfAway(minutes * 10.0).toInt()

    fun floorToHour(date: Instant): Instant = Instant.ofEpochSecond(Math.floorDiv(date.epochSecond, 3600L) * 3600L)

    fun lookup(sight: Sight): Lookup {
        val hour = floorToHour(sight.date)
        val body = sight.body
        if (body is CelestialBodyID.Star) {
            val star = AlmanacLookup.star(body.index, hour)
            return Lookup(
                hour, tenths(AlmanacLookup.ghaAries(hour)), null, tenths(star.decDeg), null, null, null,
                tenths(star.shaDeg),
            )
        }
        val h = AlmanacLookup.hourly(body, hour)
        // The Sun's v is left out, as the almanac prints none for it.
        val v = if (body == CelestialBodyID.Sun) null else h.vMinPerHour?.let(::minutesToTenths)
        return Lookup(
            hour, tenths(h.ghaDeg), v, tenths(h.decDeg), minutesToTenths(h.dMinPerHour),
            h.sdMin?.let(::minutesToTenths), h.hpMin?.let(::minutesToTenths), null,
        )
    }

    fun work(sight: Sight, lookup: Lookup): Workings {
        val body = sight.body
        val ic = minutesToTenths(sight.indexCorrection)
        val dip = -minutesToTenths(SextantCorrections.dip(sight.heightOfEye))

        // Hour angle: the hour's GHA, the increment for minutes and seconds, v; SHA for a star.
        val secondsPast = (sight.date.epochSecond - lookup.hour.epochSecond).toInt()
        val minutes = secondsPast / 60
        val seconds = secondsPast % 60
        val incrementMin = when {
            body is CelestialBodyID.Star -> IncrementsCalculator.ariesArcmin(minutes, seconds)
            body == CelestialBodyID.Moon -> secondsPast / 3600.0 * moonDegPerHour * 60.0
            else -> IncrementsCalculator.sunPlanetsArcmin(minutes, seconds)
        }
        val increment = minutesToTenths(incrementMin)
        val vCorrection = lookup.v?.let { correction(it, minutes) }
        val gha = Math.floorMod(lookup.gha + increment + (vCorrection ?: 0) + (lookup.sha ?: 0), circle)
        val lha = Math.floorMod(gha + tenths(sight.longitude), circle)

        val dCorrection = lookup.d?.let { correction(it, minutes) }
        val dec = lookup.dec + (dCorrection ?: 0)

        // Hc and Zn by the cosine formula, from the DR and the tabulated values.
        val lat = sight.latitude * PI / 180.0
        val decRad = degrees(dec) * PI / 180.0
        val lhaRad = degrees(lha) * PI / 180.0
        val sinHc = sin(lat) * sin(decRad) + cos(lat) * cos(decRad) * cos(lhaRad)
        val hc = tenths(asin(sinHc.coerceIn(-1.0, 1.0)) * 180.0 / PI)
        val znDeg = atan2(-cos(decRad) * sin(lhaRad), sin(decRad) * cos(lat) - cos(decRad) * sin(lat) * cos(lhaRad)) * 180.0 / PI
        val zn = Math.floorMod(roundHalfAway(znDeg * 10.0).toInt(), 3600)

        // Altitude: with no sextant altitude, the Hs that would give Ho = Hc exactly.
        val simulated = sight.sextantAltitude == null
        var hs = sight.sextantAltitude?.let(::tenths) ?: hc
        var alt = altitudeCorrections(body, sight.limb, lookup, hs + ic + dip)
        if (simulated) {
            repeat(3) {
                hs = hc - ic - dip - alt.total
                alt = altitudeCorrections(body, sight.limb, lookup, hs + ic + dip)
            }
        }
        val ha = hs + ic + dip
        val ho = ha + alt.total
        return Workings(
            sight, lookup, simulated,
            hs, ic, dip, ha, alt.refraction, alt.semiDiameter, alt.parallax, ho,
            minutes, seconds, increment, vCorrection, gha, lha,
            dCorrection, dec,
            hc, zn, ho - hc,
        )
    }

    /** A v or d correction for whole [minutes], taken at the middle of the minute as the table prints it. */
    private fun correction(hourly: Int, minutes: Int): Int =
        minutesToTenths(IncrementsCalculator.vdCorrectionArcmin(hourly / 10.0, minutes))

    private class AltitudeCorrections(val refraction: Int, val semiDiameter: Int?, val parallax: Int?) {
        val total: Int get() = refraction + (semiDiameter ?: 0) + (parallax ?: 0)
    }

    /**
     * Refraction (−) for every body; for the Sun and Moon the semi-diameter (+ lower limb, −
     * upper) and the parallax in altitude, HP·cos Ha (the Sun's HP is 0.15′).
     */
    private fun altitudeCorrections(body: CelestialBodyID, limb: Limb, lookup: Lookup, ha: Int): AltitudeCorrections {
        val haDeg = degrees(ha)
        val refraction = -minutesToTenths(SextantCorrections.refraction(haDeg))
        if (body != CelestialBodyID.Sun && body != CelestialBodyID.Moon) return AltitudeCorrections(refraction, null, null)
        val sd = (lookup.sd ?: 0).let { if (limb == Limb.lower) it else -it }
        val hp = lookup.hp?.let { it / 10.0 } ?: sunHorizontalParallaxMin
        val parallax = minutesToTenths(hp * cos(haDeg * PI / 180.0))
        return AltitudeCorrections(refraction, sd, parallax)
    }

    /** The Sun's mean horizontal parallax, 8.794″. */
    private val sunHorizontalParallaxMin = 8.794 / 60.0

}
