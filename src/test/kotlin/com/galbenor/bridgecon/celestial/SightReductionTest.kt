package com.galbenor.bridgecon.celestial

import com.galbenor.bridgecon.core.astro.BodyFactory
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.astro.Observer
import com.galbenor.bridgecon.core.astro.SextantCorrections
import com.galbenor.bridgecon.core.sight.SightReduction
import com.galbenor.bridgecon.core.sight.SightWorkingsCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Instant

class SightReductionTest {
    private val date = Instant.parse("2026-06-21T21:37:42Z")
    private val fix = Observer(date, 45.0, -20.0, 0.0)

    /** Vega's sextant altitude as seen from [fix]: the true altitude plus refraction, no dip. */
    private fun vegaHs(): Double {
        val h = BodyFactory.body(CelestialBodyID.Star(55)).horizontalCoordinates(fix).altitudeDegrees
        var ha = h
        repeat(5) { ha = h + SextantCorrections.refraction(ha) / 60.0 }
        return ha
    }

    private fun sight(lat: Double, hs: Double?) =
        SightReduction.Sight(CelestialBodyID.Star(55), date, SightReduction.Limb.lower, hs, 0.0, 0.0, lat, -20.0)

    @Test fun interceptAndZnOfAStarSight() {
        val cache = SightWorkingsCache()
        val zn = BodyFactory.body(CelestialBodyID.Star(55)).horizontalCoordinates(fix).azimuthDegrees
        // Worked from the true position, the intercept is only table rounding.
        val atFix = cache.workings(sight(45.0, vegaHs()))
        assertEquals(0.0, atFix.intercept / 10.0, 0.3)
        assertEquals(zn, atFix.zn / 10.0, 0.2)
        // A DR 30′ south of the fix, with the star to the north-east: Hc is lower, so the
        // intercept is towards, by 30′·cos Zn.
        val south = cache.workings(sight(44.5, vegaHs()))
        assertTrue(south.towards)
        assertEquals(30.0 * Math.cos(Math.toRadians(zn)), south.intercept / 10.0, 0.4)
    }

    @Test fun sunLowerLimbAddsSemiDiameterAndSimulatedSightGivesZeroIntercept() {
        val sun = { limb: SightReduction.Limb, hs: Double? ->
            SightReduction.Sight(CelestialBodyID.Sun, Instant.parse("2026-06-21T12:10:00Z"), limb, hs, -1.5, 9.0, 50.0, -2.0)
        }
        val lower = SightReduction.work(sun(SightReduction.Limb.lower, 60.0), SightReduction.lookup(sun(SightReduction.Limb.lower, 60.0)))
        val upper = SightReduction.work(sun(SightReduction.Limb.upper, 60.0), SightReduction.lookup(sun(SightReduction.Limb.upper, 60.0)))
        // Ha = 60° − 1.5′ − dip 5.3′; SD 15.7′ near aphelion (959.63″ / 1.0163 AU).
        assertEquals(60 * 600 - 15 - 53, lower.apparentAltitude)
        assertEquals(157, lower.semiDiameter)
        assertEquals(2 * 157, lower.observedAltitude - upper.observedAltitude)
        val simulated = SightReduction.work(sun(SightReduction.Limb.lower, null), SightReduction.lookup(sun(SightReduction.Limb.lower, null)))
        assertTrue(simulated.simulated)
        assertEquals(0, simulated.intercept)
    }
}
