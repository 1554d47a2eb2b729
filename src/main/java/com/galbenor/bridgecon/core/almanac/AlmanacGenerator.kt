package com.galbenor.bridgecon.core.almanac

import com.galbenor.bridgecon.core.astro.AngleMath
import com.galbenor.bridgecon.core.astro.BodyFactory
import com.galbenor.bridgecon.core.astro.CelestialBody
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.astro.JulianDate
import com.galbenor.bridgecon.core.astro.NavigationalStars
import com.galbenor.bridgecon.core.astro.PlanetKind
import com.galbenor.bridgecon.core.astro.SextantCorrections
import com.galbenor.bridgecon.core.astro.SiderealTime
import com.galbenor.bridgecon.core.astro.Star
import com.galbenor.bridgecon.core.astro.Sun
import com.galbenor.bridgecon.core.astro.asin
import com.galbenor.bridgecon.core.astro.cos
import com.galbenor.bridgecon.core.astro.sin
import com.galbenor.bridgecon.core.sight.SightReduction

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Generates a Nautical Almanac page for a given UT day.
 *
 * All public functions treat the supplied [Instant]'s UTC calendar date as the UT
 * day.
 *
 * GHA/Dec values come from [BodyFactory.body] and `apparentEquatorial`; semi-diameters
 * and horizontal parallax come from [SextantCorrections].
 */
object AlmanacGenerator {

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Full 24-row Nautical Almanac page for the UT day containing [date].
     */
    fun generate(date: Instant, locale: Locale = Locale.US): AlmanacDay {
        val todayTref = startOfUTDay(tref(date))

        class HourlySample(val time: Double) {
            private val jd = JulianDate.julianDay(instantFromTref(time))
            private val gastDeg = AngleMath.radToDeg(SiderealTime.gast(jd))
            val ghaAries = AngleMath.normalizeDegrees(gastDeg)
            val sun     = sample(CelestialBodyID.Sun,                     jd, gastDeg)
            val venus   = sample(CelestialBodyID.Planet(PlanetKind.VENUS),   jd, gastDeg)
            val mars    = sample(CelestialBodyID.Planet(PlanetKind.MARS),    jd, gastDeg)
            val jupiter = sample(CelestialBodyID.Planet(PlanetKind.JUPITER), jd, gastDeg)
            val saturn  = sample(CelestialBodyID.Planet(PlanetKind.SATURN),  jd, gastDeg)
            val moon    = sample(CelestialBodyID.Moon,                    jd, gastDeg)
        }

        val hourlySamples = (0..24).map { HourlySample(todayTref + it * 3600.0) }

        val hours = (0..23).map { h ->
            val cur = hourlySamples[h]; val nxt = hourlySamples[h + 1]
            AlmanacHourRow(
                hour      = h,
                ghaAriesDeg = cur.ghaAries,
                sun       = bodyHourly(cur.sun, nxt.sun,
                    15.0, CelestialBodyID.Sun),
                venus     = bodyHourly(cur.venus, nxt.venus,
                    15.0,
                    CelestialBodyID.Planet(PlanetKind.VENUS)),
                mars      = bodyHourly(cur.mars, nxt.mars,
                    15.0,
                    CelestialBodyID.Planet(PlanetKind.MARS)),
                jupiter   = bodyHourly(cur.jupiter, nxt.jupiter,
                    15.0,
                    CelestialBodyID.Planet(PlanetKind.JUPITER)),
                saturn    = bodyHourly(cur.saturn, nxt.saturn,
                    15.0,
                    CelestialBodyID.Planet(PlanetKind.SATURN)),
                moon      = bodyHourly(cur.moon, nxt.moon,
                    SightReduction.moonDegPerHour, CelestialBodyID.Moon)
            )
        }

        val stars       = buildStars(todayTref + 43200.0) // 12:00 within the UT day
        val phenomena   = buildPhenomena(todayTref, hours)
        val twilight    = buildTwilightTable(todayTref)

        val displayInstant = instantFromTref(todayTref)
        val isoFmt  = DateTimeFormatter
            .ofPattern("yyyy-MM-dd", Locale.US)
            .withZone(ZoneOffset.UTC)
        val strFmt  = DateTimeFormatter
            .ofPattern("EEEE", locale)
            .withZone(ZoneOffset.UTC)
        return AlmanacDay(
            dayStart                = displayInstant,
            dayStartIso             = isoFmt.format(displayInstant),
            weekdayStr              = strFmt.format(displayInstant).uppercase(locale),
            hours                   = hours,
            stars                   = stars,
            phenomena               = phenomena,
            twilight                = twilight
        )
    }

    // ── Shared per-body state (used by every sampler) ─────────────────────────

    private class BodySample(val gha: Double, val dec: Double, val distanceAU: Double?)

    /** Samples a single body's GHA, Dec and distance at [jd]. */
    private fun sample(id: CelestialBodyID, jd: Double, gastDeg: Double): BodySample {
        val b  = BodyFactory.body(id)
        val eq = b.apparentEquatorial(jd)
        val ra  = AngleMath.radToDeg(eq.rightAscension)
        val gha = AngleMath.normalizeDegrees(gastDeg - ra)
        return BodySample(gha, AngleMath.radToDeg(eq.declination), eq.distanceAU)
    }

    /** Single-instant sampler used by [hourly]. */
    private fun sampleAt(id: CelestialBodyID, tref: Double): BodySample {
        val jd   = JulianDate.julianDay(instantFromTref(tref))
        val gast = AngleMath.radToDeg(SiderealTime.gast(jd))
        return sample(id, jd, gast)
    }

    // ── Public utility — per-hour body values ─────────────────────────────────

    /**
     * Per-hour GHA, Dec, v, d, SD and HP values for any [CelestialBodyID],
     * from the body's apparent equatorial coordinates.
     */
    fun hourly(id: CelestialBodyID, hourStart: Instant): BodyHourly {
        val standardIncDeg = if (id == CelestialBodyID.Moon) SightReduction.moonDegPerHour else 15.0
        val tref   = tref(hourStart)
        val a      = sampleAt(id, tref)
        val b      = sampleAt(id, tref + 3600.0)
        return bodyHourly(a, b, standardIncDeg, id)
    }

    /**
     * Greenwich GHA of the First Point of Aries (vernal equinox) at [hourStart].
     * = GAST at the given UT instant.
     */
    fun ghaAries(hourStart: Instant): Double {
        val jd = JulianDate.julianDay(hourStart)
        return AngleMath.normalizeDegrees(AngleMath.radToDeg(SiderealTime.gast(jd)))
    }

    // ── Private builders ──────────────────────────────────────────────────────

    /** Converts two consecutive body samples into a per-hour normalised row. */
    private fun bodyHourly(
        cur: BodySample, nxt: BodySample,
        standardIncDegPerHour: Double, bodyId: CelestialBodyID
    ): BodyHourly {
        var ghaDelta = nxt.gha - cur.gha
        // handle 360° wrap-around
        if (ghaDelta < -180) ghaDelta += 360
        if (ghaDelta >  180) ghaDelta -= 360
        val vMinPerHour = (ghaDelta - standardIncDegPerHour) * 60.0
        val dMinPerHour = (nxt.dec  - cur.dec)       * 60.0

        // SD + HP from SextantCorrections; only the Sun and Moon get them.
        val (sdMin, hpMin) = when (bodyId) {
            CelestialBodyID.Sun -> cur.distanceAU
                ?.takeIf { it > 0 }
                ?.let { du -> SextantCorrections.sunSemiDiameter(du) } to null
            CelestialBodyID.Moon -> cur.distanceAU
                ?.takeIf { it > 0 }
                ?.let { de -> SextantCorrections.moonSemiDiameter(de) to SextantCorrections.moonHorizontalParallax(de) }
                ?: (null to null)
            else -> null to null
        }
        return BodyHourly(
            ghaDeg        = cur.gha,
            decDeg        = cur.dec,
            vMinPerHour   = vMinPerHour,
            dMinPerHour   = dMinPerHour,
            sdMin         = sdMin,
            hpMin         = hpMin
        )
    }

    private fun buildStars(tref: Double): List<AlmanacStarRow> {
        val jd = JulianDate.julianDay(instantFromTref(tref))
        return (0 until NavigationalStars.count).map { i ->
            val s   = NavigationalStars.all[i]
            val eq  = Star(i).apparentEquatorial(jd)
            val ra  = AngleMath.radToDeg(eq.rightAscension)
            val gha = AngleMath.normalizeDegrees(360.0 - ra)
            val dec = AngleMath.radToDeg(eq.declination)
            AlmanacStarRow(s.name, s.bayer, s.magnitude, gha, dec)
        }
    }

    private fun buildPhenomena(
        tref: Double,
        hours: List<AlmanacHourRow>
    ): AlmanacGreenwichPhenomena {
        val avgV = hours.sumOf { it.sun.vMinPerHour ?: 0.0 } / hours.size
        val avgD = hours.sumOf { it.sun.dMinPerHour } / hours.size
        val avgSD = hours.sumOf { it.sun.sdMin ?: 0.0 } / hours.size

        val sunTransit  = greenwichTransit(CelestialBodyID.Sun,  tref)
        val moonTransit = greenwichTransit(CelestialBodyID.Moon, tref)

        return AlmanacGreenwichPhenomena(
            sunUpperTransit      = sunTransit?.let { instantFromTref(it) },
            moonUpperTransit     = moonTransit?.let { instantFromTref(it) },
            sunVt                = avgV,
            sunVd                = avgD,
            sunSemiDiameterMin   = avgSD
        )
    }

    /**
     * Finds the upper-transit of [bodyId] on the Greenwich prime meridian
     * (lon = 0°, GHA = 0°) within the given UT day.
     *
     * Scans at 60-second steps for the GHA wrap 360°→0° and returns
     * the TREF at which GHA first crosses 0°, or `null` if not found.
     */
    private fun greenwichTransit(bodyId: CelestialBodyID, tref: Double): Double? {
        val body = BodyFactory.body(bodyId)

        fun ghaDeg(t: Double): Double {
            val jd  = JulianDate.julianDay(instantFromTref(t))
            val eq  = body.apparentEquatorial(jd)
            val gast = AngleMath.radToDeg(SiderealTime.gast(jd))
            val ra   = AngleMath.radToDeg(eq.rightAscension)
            return AngleMath.normalizeDegrees(gast - ra)
        }

        var prev = ghaDeg(tref)
        var t = tref
        val step = 60.0               // 1-minute scan
        for (minute in 1..1440) {
            val next = tref + minute * step
            val curr = ghaDeg(next)
            // GHA wraps 360→0: detect when it crosses below 180 after being above
            if (prev > 180 && curr < 180 && (prev - curr) > 180) {
                // Bisect within this 60-second window
                return bisectGHA(body, t, next)
            }
            prev = curr
            t    = next
        }
        return null
    }

    /** Bisects [t0, t1] to find the TREF where Greenwich GHA = 0°. */
    private fun bisectGHA(
        body: CelestialBody,
        t0: Double, t1: Double
    ): Double {
        fun ghaDeg(t: Double): Double {
            val jd  = JulianDate.julianDay(instantFromTref(t))
            val eq  = body.apparentEquatorial(jd)
            val gast = AngleMath.radToDeg(SiderealTime.gast(jd))
            val ra   = AngleMath.radToDeg(eq.rightAscension)
            return AngleMath.normalizeDegrees(gast - ra)
        }
        // Snap signed GHA (−180..180)
        fun signedGHA(t: Double): Double {
            val g = ghaDeg(t)
            return if (g > 180) g - 360 else g
        }
        var lo = t0; var hi = t1
        repeat(32) {
            val mid = lo + (hi - lo) / 2
            val gm  = signedGHA(mid)
            if (gm < 0) lo = mid else hi = mid
        }
        return lo + (hi - lo) / 2
    }

    private fun buildTwilightTable(tref: Double): List<LatitudeTwilightRow> {
        val track = SunTrack()
        return STANDARD_LATITUDES.map { lat ->
            LatitudeTwilightRow(
                lat               = lat,
                nauticalDawn      = twilightCrossing(track, tref, lat, -12.0, morning = true),
                civilDawn         = twilightCrossing(track, tref, lat, -6.0,  morning = true),
                sunrise           = twilightCrossing(track, tref, lat,
                    -0.8333333333333334, morning = true),
                sunset            = twilightCrossing(track, tref, lat,
                    -0.8333333333333334, morning = false),
                civilDusk         = twilightCrossing(track, tref, lat, -6.0,  morning = false),
                nauticalDusk      = twilightCrossing(track, tref, lat, -12.0, morning = false)
            )
        }
    }

    /** Memoises the Sun's RA, Dec and Greenwich apparent sidereal time (radians) per TREF. */
    private class SunTrack {
        private val sun = Sun()
        private val memo = HashMap<Double, DoubleArray>()
        fun at(t: Double): DoubleArray = memo.getOrPut(t) {
            val jd = JulianDate.julianDay(instantFromTref(t))
            val eq = sun.apparentEquatorial(jd)
            doubleArrayOf(eq.rightAscension, eq.declination,
                SiderealTime.last(jd, 0.0))
        }
    }

    private fun twilightCrossing(track: SunTrack, tref: Double, latDeg: Double, altDeg: Double, morning: Boolean): Instant? {
        val crossing = sunAltitudeCrossing(track, tref, latDeg, altDeg, morning)
        return crossing?.let { instantFromTref(it) }
    }

    /**
     * Finds the TREF at which the Sun first crosses [targetAltDeg] for the
     * given [latDeg] within the day starting at [tref].
     *
     * Scans at 10-minute steps then bisects.
     *
     * @param morning `true` = first upward crossing; `false` = first downward crossing.
     */
    private fun sunAltitudeCrossing(
        track: SunTrack,
        tref: Double,
        latDeg: Double,
        targetAltDeg: Double,
        morning: Boolean
    ): Double? {
        val latRad      = AngleMath.degToRad(latDeg)

        fun altAt(t: Double): Double {
            val eq = track.at(t)
            val ha = eq[2] - eq[0]
            val sinAlt = sin(latRad) * sin(eq[1]) +
                         cos(latRad) * cos(eq[1]) * cos(ha)
            return AngleMath.radToDeg(asin(sinAlt.coerceIn(-1.0, 1.0)))
        }

        val step = 600.0    // 10-minute scan
        var prevT = tref
        var prevAlt = altAt(prevT)

        var offset = step
        while (offset <= 86400.5) {
            val scanT = tref + offset
            val curAlt = altAt(scanT)
            val crossed = if (morning) {
                prevAlt < targetAltDeg && curAlt >= targetAltDeg
            } else {
                prevAlt > targetAltDeg && curAlt <= targetAltDeg
            }
            if (crossed) return bisectSunAlt(track, latRad, targetAltDeg, prevT, scanT)
            prevT   = scanT
            prevAlt = curAlt
            offset += step
        }
        return null
    }

    private fun sunAltitudeDeg(track: SunTrack, tref: Double, latRad: Double): Double {
        val eq = track.at(tref)
        val ha = eq[2] - eq[0]
        val sinAlt = sin(latRad) * sin(eq[1]) +
                     cos(latRad) * cos(eq[1]) * cos(ha)
        return AngleMath.radToDeg(asin(sinAlt.coerceIn(-1.0, 1.0)))
    }

    /** Bisects [t0, t1] to find when the sun crosses [targetAltDeg]. */
    private fun bisectSunAlt(
        track: SunTrack,
        latRad: Double,
        targetAltDeg: Double,
        t0: Double,
        t1: Double
    ): Double {
        val altLo = sunAltitudeDeg(track, t0, latRad) - targetAltDeg
        var lo = t0; var hi = t1
        repeat(32) {
            val mid = lo + (hi - lo) / 2
            val alt = sunAltitudeDeg(track, mid, latRad) - targetAltDeg
            if (alt * altLo <= 0) hi = mid else lo = mid
        }
        return lo + (hi - lo) / 2
    }

    private val STANDARD_LATITUDES = listOf(
        72.0, 70.0, 68.0, 66.0, 64.0, 62.0, 60.0, 58.0, 56.0, 54.0, 52.0, 50.0,
        45.0, 40.0, 35.0, 30.0, 20.0, 10.0, 0.0,
        -10.0, -20.0, -30.0, -35.0, -40.0, -45.0, -50.0, -52.0, -54.0, -56.0, -58.0, -60.0
    )

    // ── Navigational-star helpers ─────────────────────────────────────────────

    /**
     * GHA and Dec for the navigational star at [index] in [NavigationalStars.all]
     * for the UT day containing [date] (uses 12:00 as representative instant).
     */
    fun star(index: Int, date: Instant): AlmanacStarRow {
        val tref = startOfUTDay(tref(date)) + 43200.0    // noon
        val jd   = JulianDate.julianDay(instantFromTref(tref))
        val s    = NavigationalStars.all[index]
        val eq   = Star(index).apparentEquatorial(jd)
        val ra   = AngleMath.radToDeg(eq.rightAscension)
        val gha  = AngleMath.normalizeDegrees(360.0 - ra)
        val dec  = AngleMath.radToDeg(eq.declination)
        return AlmanacStarRow(s.name, s.bayer, s.magnitude, gha, dec)
    }

    /**
     * Semi-diameter of the Sun for the UT day containing [date], averaged over
     * 24 hourly samples via [SextantCorrections.sunSemiDiameter]. A missing
     * distance is taken as 1 AU.
     */
    fun sunSemiDiameter(date: Instant): Double {
        val tref  = startOfUTDay(tref(date))
        val sun   = Sun()
        var sum   = 0.0
        for (h in 0..23) {
            val t   = tref + h * 3600.0
            val jd  = JulianDate.julianDay(instantFromTref(t))
            val eq  = sun.apparentEquatorial(jd)
            val du  = eq.distanceAU ?: 1.0
            sum += SextantCorrections.sunSemiDiameter(du)
        }
        return sum / 24.0
    }
}
