/*
 * Checks passage geometry and ETA arithmetic: great-circle and rhumb-line distances and courses,
 * meridional parts and duration text. It also checks an ETA store that turns distance, speed,
 * departure, allowance and zones into arrival text and a required speed. The default locale is set
 * to US before each test and restored after, because the day names and number formats are checked
 * as English text.
 */
package com.galbenor.bridgecon.eta

import com.galbenor.bridgecon.core.eta.ETAStore
import com.galbenor.bridgecon.core.eta.Passage
import java.time.Instant
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

class PassageRulesTest {
    /**
     * This is captured when the class is built, before english runs, so restore puts back the
     * JVM's own default.
     */
    private val saved = Locale.getDefault()
    @Before fun english() = Locale.setDefault(Locale.US)
    @After fun restore() = Locale.setDefault(saved)

    // Lizard 49°57'N 005°12'W to Ambrose, New York 40°28'N 073°50'W.
    private val lizard = Passage.Position(49 + 57 / 60.0, -(5 + 12 / 60.0))
    /**
     * Positions are in decimal degrees with north and east positive, so west longitudes are
     * negated.
     */
    private val newYork = Passage.Position(40 + 28 / 60.0, -(73 + 50 / 60.0))

    @Test fun greatCircleAndRhumbLineLizardToNewYork() {
        val gc = Passage.greatCircle(lizard, newYork)
        assertEquals(2852.0, gc.distance, 0.5)
        assertEquals(286.2, gc.initialCourse, 0.1)
        assertEquals(234.3, gc.finalCourse, 0.1)
        // The rhumb line is about 104 nm longer and holds one course, so only its initial course
        // is checked.
        val rl = Passage.rhumbLine(lizard, newYork)
        assertEquals(2956.1, rl.distance, 0.5)
        assertEquals(258.9, rl.initialCourse, 0.1)
    }

    @Test fun meridionalPartsAgreeWithTheTables() {
        // Meridional parts are in minutes of latitude and are compared with table values to 0.1.
        assertEquals(1876.9, Passage.meridionalParts(30.0), 0.1)
        assertEquals(4507.4, Passage.meridionalParts(60.0), 0.1)
    }

    @Test fun rhumbLineAlongAParallelAndAcrossTheDateLine() {
        // From 179° E to 179° W along 60° N, the short way runs east across the date line rather
        // than 358° west.
        val rl = Passage.rhumbLine(Passage.Position(60.0, 179.0), Passage.Position(60.0, -179.0))
        assertEquals(60.0, rl.distance, 1e-6) // 120′ of d.long × cos 60°, eastward over 180°
        assertEquals(90.0, rl.initialCourse, 1e-9)
    }

    @Test fun etaAcrossTheDateLineInShipPortAndUtc() {
        val store = ETAStore(
            ETAStore.Saved(
                distance = 240.0, speed = 12.0, departNow = false,
                departure = Instant.parse("2026-12-16T20:00:00Z").epochSecond.toDouble(),
                allowance = 1.5, shipZone = 12 * 60, portZone = -11 * 60,
            ),
        )
        // 20 h steaming and 1 h 30 min allowance: 17:30 UTC on Thursday 17th.
        assertEquals(Instant.parse("2026-12-17T17:30:00Z").epochSecond.toDouble(), store.arrival!!, 0.0)
        // Ship time is UTC+12, given in minutes as 720, so 17:30 UTC reads 05:30 on the next day.
        assertEquals("05:30", store.etaClock())
        assertEquals("Friday 18 December", store.etaDay())
        // Port time is UTC−11, so the same instant is 06:30 on the UTC day.
        assertEquals("Thu 17:30 UTC · Thu 06:30 port", store.etaOtherZones())
        assertEquals("UTC+12", Passage.zoneLabel(store.saved.shipZone))
        // zoneLabel takes minutes: −330 gives 5:30 behind UTC, written with a true minus sign.
        assertEquals("UTC\u22125:30", Passage.zoneLabel(-330))
    }

    @Test fun speedNeededToArriveByTarget() {
        val dep = Instant.parse("2026-12-16T00:00:00Z").epochSecond.toDouble()
        val store = ETAStore(ETAStore.Saved(distance = 300.0, speed = 12.0, departNow = false, departure = dep, allowance = 4.0, target = dep + 24 * 3600.0))
        assertEquals("15.0", store.requiredSpeedText()) // 300 nm in 24 − 4 h
        // The 15 kn needed against the 12 kn set gives the alert tone.
        assertEquals(ETAStore.SpeedTone.alert, store.speedComparison()!!.second)
        // A target 3 h after departure falls inside the 4 h allowance, so no speed can be given
        // and targetProblem explains why.
        store.saved = store.saved.copy(target = dep + 3 * 3600.0)
        assertNull(store.requiredSpeedText())
        assertEquals("Too soon — that's before departure and the allowance", store.targetProblem())
    }

    @Test fun durationsToTheMinute() {
        assertEquals("38 min", Passage.duration(38 / 60.0))
        // Durations round to the nearest minute, so 59.6 min becomes 60 and reads 1 h.
        assertEquals("1 h", Passage.duration(59.6 / 60.0))
        assertEquals("6 h 40 min", Passage.duration(6 + 40 / 60.0))
        // From a day up it shows days and hours, so 76 h reads 3 d 4 h.
        assertEquals("3 d 4 h", Passage.duration(76.0))
    }
}
