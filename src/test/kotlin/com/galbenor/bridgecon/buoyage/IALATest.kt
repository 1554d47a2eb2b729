/*
 * Checks the IALA mark tables directly. Cardinal lights must be identical in regions A and B,
 * while lateral colours, topmarks and lamps swap between the regions. Lamp states are sampled at
 * given seconds into the period, with null meaning dark.
 */
package com.galbenor.bridgecon.buoyage

import com.galbenor.bridgecon.core.buoyage.BuoyPhoto
import com.galbenor.bridgecon.core.buoyage.IALA
import com.galbenor.bridgecon.core.buoyage.Rhythm
import com.galbenor.bridgecon.core.buoyage.colourText
import com.galbenor.bridgecon.core.buoyage.photoID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class IALATest {
    /**
     * first throws if no mark has that id, so a renamed id fails the test here.
     */
    private fun mark(region: IALA.Region, id: String) = IALA.marks(region).first { it.id == id }

    @Test fun cardinalRhythmAndPeriodAreTheSameInBothRegions() {
        for (region in IALA.Region.entries) {
            val east = mark(region, "east").lights[0]
            assertEquals("Q(3) 10s", east.label)
            assertEquals(10.0, east.period, 0.0)
            // Three quick flashes, then dark until the period ends, then again.
            assertEquals(listOf(true, false, true, false, true, false, true),
                listOf(0.1, 0.6, 1.1, 1.6, 2.1, 5.0, 10.1).map { east.lamp(it) == IALA.Lamp.white })
            val south = mark(region, "south").lights[1]
            assertEquals("VQ(6)+LFl 10s", south.label)
            assertEquals(IALA.Lamp.white, south.lamp(4.5))
            assertNull(south.lamp(5.5))
            assertEquals(4.0, Rhythm.window(mark(region, "north").lights[0]), 0.0)
        }
    }

    @Test fun lateralColoursSwapBetweenRegions() {
        val portA = mark(IALA.Region.a, "port")
        val portB = mark(IALA.Region.b, "port")
        assertEquals("Red", portA.colourText())
        assertEquals("Green", portB.colourText())
        assertEquals(IALA.Topmark.Can(IALA.Paint.red), portA.topmark)
        assertEquals(IALA.Lamp.green, portB.lights[0].lampSet.single())
        assertEquals("Red", mark(IALA.Region.b, "starboard").colourText())
        // Region B's port mark must have a photo registered under its photo id.
        assertNotNull(BuoyPhoto.all[portB.photoID])
        assertEquals("Green, one broad red band", mark(IALA.Region.a, "preferred-port").colourText())
    }
}
