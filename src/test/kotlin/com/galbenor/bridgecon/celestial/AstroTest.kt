package com.galbenor.bridgecon.celestial

import com.galbenor.bridgecon.core.astro.AngleMath
import com.galbenor.bridgecon.core.astro.EquatorialCoordinates
import com.galbenor.bridgecon.core.astro.HorizontalTransform
import com.galbenor.bridgecon.core.astro.JulianDate
import com.galbenor.bridgecon.core.astro.Moon
import com.galbenor.bridgecon.core.astro.Planet
import com.galbenor.bridgecon.core.astro.PlanetKind
import com.galbenor.bridgecon.core.astro.Refraction
import com.galbenor.bridgecon.core.astro.SextantCorrections
import com.galbenor.bridgecon.core.astro.SiderealTime
import com.galbenor.bridgecon.core.astro.Sun
import org.junit.Assert.assertEquals
import org.junit.Test

/** Meeus, Astronomical Algorithms (2nd ed.), worked examples; tolerances as the About text claims. */
class AstroTest {
    private val arcsec = 1.0 / 3600.0

    /** UT julian day whose TT equals [jde]. */
    private fun ut(jde: Double) = jde - JulianDate.deltaT(jde) / 86400.0

    private fun raDeg(e: EquatorialCoordinates) = AngleMath.radToDeg(e.rightAscension)
    private fun decDeg(e: EquatorialCoordinates) = AngleMath.radToDeg(e.declination)

    @Test fun sunMatchesMeeus25b() {
        // 1992 Oct 13.0 TD: α 13h13m30.749s, δ −7°47′01.74″.
        val sun = Sun().apparentEquatorial(ut(2448908.5))
        assertEquals((13 + 13 / 60.0 + 30.749 / 3600.0) * 15.0, raDeg(sun), 1 * arcsec)
        assertEquals(-(7 + 47 / 60.0 + 1.74 / 3600.0), decDeg(sun), 1 * arcsec)
    }

    @Test fun venusMatchesMeeus33a() {
        // 1992 Dec 20.0 TD: α 21h04m41.454s, δ −18°53′16.84″.
        val venus = Planet(PlanetKind.VENUS).apparentEquatorial(ut(2448976.5))
        assertEquals((21 + 4 / 60.0 + 41.454 / 3600.0) * 15.0, raDeg(venus), 0.2 / 60.0)
        assertEquals(-(18 + 53 / 60.0 + 16.84 / 3600.0), decDeg(venus), 0.2 / 60.0)
    }

    @Test fun moonMatchesMeeus47a() {
        // 1992 Apr 12.0 TD: α 134.688470°, δ +13.768368°, Δ 368409.7 km.
        val moon = Moon().apparentEquatorial(ut(2448724.5))
        assertEquals(134.688470, raDeg(moon), 1 * arcsec)
        assertEquals(13.768368, decDeg(moon), 1 * arcsec)
        assertEquals(368409.7, moon.distanceAU!! * SextantCorrections.kmPerAU, 1.0)
    }

    @Test fun hcAndZnForAKnownObserver() {
        // Meeus 13.b: Venus at α 347.3193375°, δ −6.7198917° from 38°55′17″N 77°03′56″W on
        // 1987 Apr 10, 19h21m UT: h 15.1249°, azimuth 68.0337° west of south, so Zn 248.0337°.
        val jd = 2446896.30625
        val lst = SiderealTime.last(jd, AngleMath.degToRad(-(77 + 3 / 60.0 + 56 / 3600.0)))
        val h = HorizontalTransform.horizontal(
            EquatorialCoordinates(AngleMath.degToRad(347.3193375), AngleMath.degToRad(-6.7198917)),
            AngleMath.degToRad(38 + 55 / 60.0 + 17 / 3600.0), lst,
        )
        assertEquals(15.1249, h.altitudeDegrees, 0.001)
        assertEquals(248.0337, h.azimuthDegrees, 0.001)
    }

    @Test fun refractionAndDip() {
        // Bennett/Saemundsson: about 34′ at the horizon, 5.4′ at 10°, 1′ at 45°; dip 1.76′√h.
        assertEquals(5.4, SextantCorrections.refraction(10.0), 0.05)
        assertEquals(1.0, SextantCorrections.refraction(45.0), 0.05)
        assertEquals(
            28.9, AngleMath.radToDeg(Refraction.apparentAltitude(0.0)) * 60.0, 0.5,
        )
        assertEquals(5.57, SextantCorrections.dip(10.0), 0.01)
        assertEquals(0.0, SextantCorrections.dip(-2.0), 0.0)
    }
}
