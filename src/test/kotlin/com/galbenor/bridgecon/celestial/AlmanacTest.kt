package com.galbenor.bridgecon.celestial

import com.galbenor.bridgecon.core.almanac.AlmanacGenerator
import com.galbenor.bridgecon.core.increments.IncrementsCalculator
import com.galbenor.bridgecon.core.increments.IncrementsTables
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.Duration
import java.time.Instant

class AlmanacTest {
    private fun minutesOfDay(t: Instant?) = Duration.between(Instant.parse("2026-03-20T00:00:00Z"), t!!).seconds / 60.0

    @Test fun hourRowMatchesPublishedValues() {
        // Meeus 12.a: apparent sidereal time 1987 Apr 10 0h UT is 13h10m46.1351s, GHA Aries 197°41.53′.
        val aries = AlmanacGenerator.generate(Instant.parse("1987-04-10T12:00:00Z")).hours[0].ghaAriesDeg
        assertEquals(197.0 + 41.53 / 60.0, aries, 0.1 / 60.0)
        // Meeus 25.b: the Sun's declination at 1992 Oct 13 0h is −7°47.0′, d about −0.97′ an hour.
        val sun = AlmanacGenerator.generate(Instant.parse("1992-10-13T00:00:00Z")).hours[0].sun
        assertEquals(-(7.0 + 47.0 / 60.0), sun.decDeg, 0.1 / 60.0)
        assertEquals(-0.97, sun.dMinPerHour, 0.05)
    }

    @Test fun twilightAtTheEquatorOnTheEquinox() {
        // 2026 Mar 20, latitude 0: meridian passage about 12:07, semi-diurnal arc to −50′ 6h03m,
        // so sunrise 06:04 and sunset 18:11 as the almanac prints them.
        val row = AlmanacGenerator.generate(Instant.parse("2026-03-20T06:00:00Z")).twilight.single { it.lat == 0.0 }
        assertEquals(6 * 60 + 4.0, minutesOfDay(row.sunrise), 1.0)
        assertEquals(18 * 60 + 11.0, minutesOfDay(row.sunset), 1.0)
        // Civil and nautical twilight come in order around the Sun's rising.
        assertEquals(true, row.nauticalDawn!! < row.civilDawn!! && row.civilDawn!! < row.sunrise!!)
    }

    @Test fun incrementsAndCorrections() {
        // Increments page 59m: 60s gives 15°00.0′ for the Sun and 15°02.5′ for Aries; 30s gives 14°52.5′ and 14°54.9′.
        val rows = IncrementsTables.incrementRows(59)
        assertEquals(listOf(15, 0.0, 15, 2.5), rows[60].let { listOf(it.sunPlanetsDeg, it.sunPlanetsMin, it.ariesDeg, it.ariesMin) })
        assertEquals(listOf(14, 52.5, 14, 54.9), rows[30].let { listOf(it.sunPlanetsDeg, it.sunPlanetsMin, it.ariesDeg, it.ariesMin) })
        // v or d corrections are taken at the middle of the minute: 10m, v 6.0 gives 1.1′.
        assertEquals(1.1, IncrementsTables.correctionRows(10).single { it.vd == 6.0 }.correction, 0.0)
        assertEquals(0.1, IncrementsCalculator.roundToTenth(IncrementsCalculator.vdCorrectionArcmin(6.0, 0)), 0.0)
    }
}

class ABCTest {
    @Test fun azimuthAndNamesForAKnownCase() {
        // Lat 50°N, LHA 60°, dec 20°N: A 0.69 S, B 0.42 N, C 0.27 S, Az S 80.2° W, Zn 260.2°.
        val r = com.galbenor.bridgecon.core.abc.ABCCalculator.compute(50.0, 60.0, 20.0)
        assertEquals(listOf("S", "N", "S"), listOf(r.a, r.b, r.c).map { it.sign.rawValue })
        assertEquals(0.688, r.a.magnitude, 0.001)
        assertEquals(0.420, r.b.magnitude, 0.001)
        assertEquals(260.2, r.azimuthDegrees, 0.05)
        assertEquals("S 80.2° W", r.azimuthLabel)
        // East of the meridian (LHA 300°) the same body bears S 80.2° E.
        assertEquals(99.8, com.galbenor.bridgecon.core.abc.ABCCalculator.compute(50.0, 300.0, 20.0).azimuthDegrees, 0.05)
    }
}
