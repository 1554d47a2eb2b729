/*
 * Checks Entitlements' pure logic for which tools a set of product IDs unlocks at a given instant,
 * using the fixed start t0 so the trial arithmetic is exact.
 */
package com.galbenor.bridgecon.store

import com.galbenor.bridgecon.core.store.Entitlements
import com.galbenor.bridgecon.core.store.Tool
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EntitlementsTest {
    private val t0 = Instant.parse("2026-01-01T00:00:00Z")

    @Test
    fun hasWithoutTrial() {
        val e = Entitlements().add(Tool.tides.productID, t0)
        assertTrue(e.has(Tool.tides, t0))
        assertFalse(e.has(Tool.celestial, t0))
        val bundle = Entitlements().add(Entitlements.allID, t0)
        assertTrue(Tool.allCases.all { bundle.has(it, t0) })
        assertTrue(Entitlements(Tool.allCases.map { it.productID }.toSet()).ownsAll)
        assertEquals("bridge.tool.airdraft", Tool.airDraft.productID)
    }

    @Test
    fun hasWithTheTrial() {
        val e = Entitlements().add(Entitlements.trialID, t0)
        // The trial lasts 7 × 86,400 seconds. One second before that point it still unlocks a
        // tool, and at exactly that point it no longer does.
        assertTrue(e.has(Tool.celestial, t0.plusSeconds(7 * 86_400L - 1)))
        assertFalse(e.has(Tool.celestial, t0.plusSeconds(7 * 86_400L)))
        // Days left round up: one second in gives 7, and one second before the end gives 1.
        assertEquals(7, e.trialDaysLeft(t0.plusSeconds(1)))
        assertEquals(1, e.trialDaysLeft(t0.plusSeconds(7 * 86_400L - 1)))
        // A second start keeps the first date.
        assertEquals(t0, e.add(Entitlements.trialID, t0.plusSeconds(86_400)).trialStart)
    }
}
