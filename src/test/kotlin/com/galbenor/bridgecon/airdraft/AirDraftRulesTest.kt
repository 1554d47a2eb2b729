/*
 * Checks AirDraftStore's arithmetic without any UI. Each test builds a 200 m ship, 45 m high, with
 * the bridge 30 m from the stern, sets some of the drafts, and compares the results with
 * hand-worked numbers.
 */
package com.galbenor.bridgecon.airdraft

import com.galbenor.bridgecon.core.airdraft.AirDraftStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AirDraftRulesTest {
    /**
     * A null draft stands for one not entered.
     */
    private fun store(aft: Double?, mid: Double?, fwd: Double?) =
        AirDraftStore(AirDraftStore.Ship("Test", loa = 200.0, height = 45.0, fromAft = 30.0)).apply {
            draftAft = aft; draftMid = mid; draftForward = fwd
        }

    @Test fun twoDraftsGiveAStraightLine() {
        // At 30 m of 200 m: 8.00 − 0.40 × 0.15 = 7.94 m, air draft 37.06 m.
        assertEquals(7.94, store(8.0, null, 7.6).draftAtBridge!!, 1e-9)
        assertEquals(37.06, store(8.0, null, 7.6).airDraft!!, 1e-9)
        // Midships and the bow give the same line.
        assertEquals(7.94, store(null, 7.8, 7.6).draftAtBridge!!, 1e-9)
        assertNull(store(8.0, null, null).airDraft)
    }

    @Test fun hogAndSagFromThreeDrafts() {
        // Mean of the ends 7.80; the curve adds 4 × δ × 0.15 × 0.85 = 0.51 δ at the bridge.
        val hog = store(8.0, 7.0, 7.6)
        // Midships less the mean of the ends, 7.0 − 7.80 = −0.80, reads as hogging.
        assertEquals(-0.8, hog.deflection!!, 1e-9)
        assertEquals("Hogging 0.80 m", hog.hogSag())
        assertEquals(37.47, hog.airDraft!!, 1e-9) // 45 − 7.532 = 37.468, rounded up
        val sag = store(8.0, 8.6, 7.6)
        assertEquals("Sagging 0.80 m", sag.hogSag())
        assertEquals(36.66, sag.airDraft!!, 1e-9) // 45 − 8.348 = 36.652, rounded up
    }

    @Test fun clearanceUnderASpan() {
        // Clearance is 40 + 5 − 2 = 43 m and the gap is 43 − 37.06 = 5.94 m: short of a 6 m
        // margin, enough for a 5 m one.
        val s = store(8.0, null, 7.6).apply { charted = 40.0; datum = 5.0; tide = 2.0; margin = 6.0 }
        assertEquals(43.0, s.clearanceNow!!, 1e-9)
        assertEquals(5.94, s.gap!!, 1e-9)
        assertFalse(s.go!!)
        s.margin = 5.0
        assertTrue(s.go!!)
    }

    @Test fun bridgeOffTheShipGivesNoAnswer() {
        // At 210 m from the stern the bridge lies beyond the ship's 200 m length.
        val s = store(8.0, null, 7.6).apply { ship = ship.copy(fromAft = 210.0) }
        assertTrue(s.bridgeOffShip)
        assertNull(s.airDraft)
    }
}
