/*
 * Checks tide predictions for one station from the bundled harmonic database: the day's highs and
 * lows, the windows above a required height, the alert schedule, which days are free in port time,
 * and port and station search. TideStore.compute builds a day from the database, the station, an
 * instant and a zone, and the window and alert functions then work on its result. at wraps each
 * parsed instant as a TideDate.
 */
package com.galbenor.bridgecon.core.tides

import java.time.Instant
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TideRulesTest {
    /**
     * shared and station are nullable, and the !! fail the class at setup when the database or the
     * station is absent.
     */
    private val db = TideDatabase.shared!!
    private val battery = db.station("8518750")!!
    private val utc = ZoneId.of("UTC")
    private fun at(s: String) = TideDate.of(Instant.parse(s))

    @Test
    fun dayExtremesMatchTheReferencePredictionWithinTheStatedAccuracy() {
        // The Battery, 15 March 2026 (UTC), predicted from all of NOAA's constituents with the
        // yearly equilibrium arguments and node factors of the harmonics file (build/tides-gen.py).
        val expected = listOf(
            Triple("2026-03-15T04:11:43Z", 0.228, false), Triple("2026-03-15T10:26:40Z", 1.344, true),
            Triple("2026-03-15T16:50:52Z", 0.120, false), Triple("2026-03-15T22:56:30Z", 1.230, true),
        )
        val day = TideStore.compute(db, battery, at("2026-03-15T12:00:00Z"), utc)
        // The counts must match first, so that the pairwise zip below compares like events.
        assertEquals(expected.size, day.extremes.size)
        for ((e, x) in expected.zip(day.extremes)) {
            assertEquals(e.third, x.isHigh)
            // The time difference is turned into minutes and checked against the station's stated
            // accuracy; heights use its centimetre accuracy ÷ 100, in the same unit as the
            // expected heights.
            assertEquals(0.0, x.time.timeIntervalSince(at(e.first)) / 60, battery.accuracyMinutes.toDouble())
            assertEquals(e.second, x.height, battery.accuracyCm / 100.0)
        }
    }

    @Test
    fun windowOpensAndClosesAtTheRequiredHeightAroundHighWater() {
        val day = TideStore.compute(db, battery, at("2026-03-15T12:00:00Z"), utc)
        // dayRange gives the bounds of the day in the zone, and windows are clipped to it.
        val range = TideStore.dayRange(at("2026-03-15T12:00:00Z"), utc)
        val windows = TideStore.windows(day, range, 1.0)
        assertEquals(2, windows.size)
        val (open, close) = windows[0]
        assertTrue(open < at("2026-03-15T10:26:40Z") && close > at("2026-03-15T10:26:40Z"))
        // Each edge of a window is where the curve crosses the required height, to within 0.01.
        assertEquals(1.0, battery.height(open), 0.01)
        assertEquals(1.0, battery.height(close), 0.01)
        // The second window is still open at midnight: it ends with the day.
        assertEquals(range.second, windows[1].second)
        // At 1.5 neither of the day's highs, 1.344 and 1.230, reaches the height, so there is no
        // window.
        assertTrue(TideStore.windows(day, range, 1.5).isEmpty())
    }

    @Test
    fun alertsComeLeadMinutesBeforeHighWaterAndEndAtAlertsUntil() {
        val now = at("2026-03-15T00:00:00Z")
        val settings = TideAlerts.Settings(on = true, high = true, low = false, lead = 30)
        // With distantFuture as the until bound, only the span the store predicts limits the list,
        // and that gives six alerts here.
        val all = TideStore.upcomingAlerts(db, battery, settings, null, TideDate.distantFuture, now)
        assertEquals(TideAlerts.Kind.highWater, all[0].kind)
        // Each alert fires exactly lead minutes before its event, 30 × 60 s.
        assertEquals(-30 * 60.0, all[0].time.timeIntervalSince(all[0].event), 0.0)
        assertEquals(0.0, all[0].event.timeIntervalSince(at("2026-03-15T10:26:40Z")) / 60, 2.0)
        assertEquals(6, all.size) // two high waters a day, three days
        val until = at("2026-03-16T00:00:00Z")
        val cut = TideStore.upcomingAlerts(db, battery, settings, null, until, now)
        // Cutting at the first midnight keeps that day's two high waters.
        assertEquals(2, cut.size)
        assertTrue(cut.all { it.time <= until })
        // A null until gives no alerts at all, and so does switching alerts off.
        assertTrue(TideStore.upcomingAlerts(db, battery, settings, null, null, now).isEmpty())
        assertTrue(TideStore.upcomingAlerts(db, battery, settings.copy(on = false), null, until, now).isEmpty())
    }

    @Test
    fun onlyTodayAndTomorrowInPortTimeAreFree() {
        val ny = ZoneId.of("America/New_York")
        // 02:00 UTC on the 15th is still the 14th in New York.
        val now = at("2026-03-15T02:00:00Z")
        // Free days are counted in the port's calendar: with now still the previous day in New
        // York, that day and the next are free, while the day after and the day before are not.
        assertTrue(TideStore.isFreeDay(at("2026-03-14T15:00:00Z"), now, ny))
        assertTrue(TideStore.isFreeDay(at("2026-03-15T15:00:00Z"), now, ny))
        assertFalse(TideStore.isFreeDay(at("2026-03-16T15:00:00Z"), now, ny))
        assertFalse(TideStore.isFreeDay(at("2026-03-13T15:00:00Z"), now, ny))
    }

    @Test
    fun portSearchFindsByNameLocodeAndCountryAndStationsNearIt() {
        val index = PortIndex.shared!!
        // Search matches by LOCODE, by country name and through a misspelt name.
        assertEquals("USSEA", index.search("USSEA").first().locode)
        assertEquals("Kwajalein", index.search("marshall islands").first().name)
        assertEquals("San Francisco", index.search("san fransisco").first().name)
        // portGroup returns pairs whose first element is a station; for New York the first one is
        // The Battery.
        val group = TidesView.portGroup(db, index.search("new york").first())
        assertEquals("8518750", group.first().first.id)
        assertEquals("Seattle", db.nearest(47.5, -122.5).first().first.name)
        assertEquals("Honolulu", db.search("honolulu hawaii").first().name)
    }
}
