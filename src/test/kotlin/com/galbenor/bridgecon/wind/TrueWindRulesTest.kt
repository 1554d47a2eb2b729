/*
 * Checks the true-wind rules against hand-worked vectors, where the true wind is the apparent wind
 * less the wind made by the ship's own motion. It also checks the Beaufort boundaries, the
 * sea-state ranges, the view model's sea-mode lock, the force adjustments from conditions, and
 * unit switching.
 */
package com.galbenor.bridgecon.wind

import com.galbenor.bridgecon.core.wind.SeaState
import com.galbenor.bridgecon.core.wind.TrueWind
import com.galbenor.bridgecon.core.wind.TrueWindViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TrueWindRulesTest {
    /**
     * Takes SOG before COG, while TrueWind.Input takes COG before SOG; leaving cog null lets the
     * heading stand for the ship's motion.
     */
    private fun solve(rel: Double, aws: Double, hdg: Double, sog: Double, cog: Double? = null) =
        TrueWind.solve(TrueWind.Input(rel, aws, hdg, cog, sog))

    @Test fun headWindIsPartlyTheShipsOwnMotion() {
        val r = solve(0.0, 15.0, 0.0, 10.0)
        assertEquals(0.0, r.direction, 1e-9)
        assertEquals(5.0, r.speed, 1e-9)
        // Apparent wind equal to the ship's speed from dead ahead leaves no true wind, so the
        // result counts as calm.
        assertTrue(solve(0.0, 10.0, 0.0, 10.0).isCalm)
    }

    @Test fun beamWindFromApparentOnTheBow() {
        // Heading 090 at 10 kn, apparent 045 on the bow at 14.14 kn: true from 180, on the beam.
        val r = solve(45.0, 10.0 * Math.sqrt(2.0), 90.0, 10.0)
        assertEquals(180.0, r.direction, 1e-6)
        assertEquals(10.0, r.speed, 1e-6)
        assertEquals(90.0, r.relative, 1e-6)
    }

    @Test fun followingWindAddsTheShipsSpeed() {
        val r = solve(180.0, 5.0, 0.0, 10.0)
        assertEquals(180.0, r.direction, 1e-9)
        assertEquals(15.0, r.speed, 1e-9)
    }

    @Test fun crabbingUsesCogForTheShipsMotion() {
        // Heading 000 crabbing on COG 090 at 10 kn; the anemometer shows 14.14 kn from 045 relative.
        val r = solve(45.0, 10.0 * Math.sqrt(2.0), 0.0, 10.0, cog = 90.0)
        assertEquals(0.0, r.direction, 1e-6)
        assertEquals(10.0, r.speed, 1e-6)
    }

    @Test fun beaufortBoundaries() {
        assertEquals(0, TrueWind.beaufort(0.49))
        assertEquals(1, TrueWind.beaufort(0.5))
        assertEquals(1, TrueWind.beaufort(3.49))
        assertEquals(2, TrueWind.beaufort(3.5))
        // Each limit is an inclusive lower bound: exactly the limit gives the next force, and one
        // knot less gives the force below.
        TrueWind.beaufortLimits.forEachIndexed { i, k ->
            assertEquals(i + 1, TrueWind.beaufort(k.toDouble()))
            assertEquals(i, TrueWind.beaufort(k - 1.0))
        }
        assertEquals("17\u201321", SeaState.range(5))
        // Force 12 has no upper bound, so its range is open-ended.
        assertEquals("64+", SeaState.range(12))
    }

    @Test fun seaModeIsLockedAndConditionsMoveTheForceByOne() {
        val vm = TrueWindViewModel()
        assertFalse(vm.selectMode(TrueWindViewModel.Mode.sea, paid = false))
        assertEquals(TrueWindViewModel.Mode.anemometer, vm.mode)
        vm.seaForce = 5
        vm.toggle(SeaState.Condition.offshore)
        vm.toggle(SeaState.Condition.rising)
        assertEquals(6, vm.judgedForce)
        vm.toggle(SeaState.Condition.ice)
        assertTrue(vm.seaUnusable)
        assertNull(vm.judgedForce)
    }

    @Test fun unitChangeKeepsTheSameWind() {
        val vm = TrueWindViewModel()
        vm.typeApparentSpeed(20.0)
        vm.unit = TrueWindViewModel.SpeedUnit.metresPerSecond
        assertEquals(20.0 * 1852.0 / 3600.0, vm.apparentSpeed!!, 1e-9)
        assertEquals(20.0, vm.knots(vm.apparentSpeed!!), 1e-9)
    }
}
