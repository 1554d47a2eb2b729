/*
 * Checks the IAMSAR core's pure calculations without any UI: search-pattern plans, drift and
 * datum, time to the scene, search radius, the Williamson turn, and the player's clock and
 * progress, plus the links of the topic catalogue. Plans are built from each pattern's defaults,
 * sometimes with copy() overrides, and then their legs, scene units and result strings are
 * compared. Leg distances are rounded to two decimals before lists are compared, because they come
 * from floating-point geometry.
 */
package com.galbenor.bridgecon.iamsar

import com.galbenor.bridgecon.core.iamsar.IAMSAR
import com.galbenor.bridgecon.core.iamsar.SARCalc
import com.galbenor.bridgecon.core.iamsar.SARDrift
import com.galbenor.bridgecon.core.iamsar.SARManoeuvre
import com.galbenor.bridgecon.core.iamsar.SARPattern
import com.galbenor.bridgecon.core.iamsar.SARPatternInputs
import com.galbenor.bridgecon.core.iamsar.SARPlayerMath
import com.galbenor.bridgecon.core.iamsar.SARScene
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.sqrt

class SARRulesTest {
    /**
     * Clockwise turn from course a to course b, kept within 0–360 even when b − a is negative:
     * from 300° to 030°, (−270 + 360) % 360 = 90.
     */
    private fun turn(a: Double, b: Double) = ((b - a) % 360 + 360) % 360

    @Test fun expandingSquareLegsGrowBySEveryOtherLegAllTurningToStarboard() {
        val plan = SARPattern.expandingSquare.plan(SARPattern.expandingSquare.defaults.copy(spacing = 0.5, course = 30.0))
        // With S = 0.5 the legs run S, S, 2S, 2S and so on up to 5S, nine legs in all.
        assertEquals(listOf(0.5, 0.5, 1.0, 1.0, 1.5, 1.5, 2.0, 2.0, 2.5), plan.legs.map { it.distance }.map { Math.round(it * 100) / 100.0 })
        assertEquals(30.0, plan.legs[0].course, 1e-6)
        plan.legs.zipWithNext().forEach { (a, b) -> assertEquals(90.0, turn(a.course, b.course), 1e-6) }
        // The legs sum to 12.5 NM; 1:15 is 1.25 h, so the default speed works out at 10 kn.
        assertEquals("12.5 NM · 1:15", SARPatternInputs.totals(plan))
    }

    @Test fun sectorTurns120ToStarboardAndComesBackThroughTheDatum() {
        // Legs 3 and 5 are twice the radius, since each crosses the whole circle through the datum
        // at the origin.
        val plan = SARPattern.sector.plan(SARPattern.sector.defaults.copy(radius = 2.0, course = 0.0))
        assertEquals(listOf(2.0, 2.0, 4.0, 2.0, 4.0, 2.0, 2.0), plan.legs.map { Math.round(it.distance * 100) / 100.0 })
        plan.legs.zipWithNext().forEach { (a, b) -> assertEquals(120.0, turn(a.course, b.course), 1e-6) }
        val ship = plan.scene.units[0]
        // Through the datum in the middle of the two long legs, and back on it at the end.
        for (leg in listOf(plan.legs[2], plan.legs[4])) {
            // The midpoint of a long leg in time is its start plus half its hours; fix can return
            // null, hence the !!.
            val p = ship.fix(leg.starts + leg.hours / 2)!!.p
            assertEquals(0.0, hypot(p.x, p.y), 1e-6)
        }
        assertEquals(0.0, hypot(ship.fixes.last().p.x, ship.fixes.last().p.y), 1e-6)
    }

    @Test fun coordinatedAircraftPassesOverTheShipMidLegAndRadarShipsSpreadByRange() {
        val plan = SARPattern.coordinated.plan(SARPattern.coordinated.defaults)
        assertEquals("Ship's speed 15 kn", plan.result)
        val (ship, aircraft) = plan.scene.units
        // Only the even-indexed legs are checked: halfway through each, the aircraft's position
        // must coincide with the ship's.
        for (leg in plan.legs.filterIndexed { k, _ -> k % 2 == 0 }) {
            val t = leg.starts + leg.hours / 2
            val a = aircraft.fix(t)!!.p
            val s = ship.fix(t)!!.p
            assertEquals(0.0, hypot(a.x - s.x, a.y - s.y), 1e-6)
        }
        val radar = SARPattern.radar.plan(SARPattern.radar.defaults)
        assertEquals("Ships 9.0 NM apart", radar.result)
        // Each radar ship's first fix gives its x offset: −9, 0 and +9 NM, the 9.0 NM spacing
        // quoted in the result.
        val starts = radar.scene.units.map { it.fixes[0].p.x }
        assertEquals(listOf(-9.0, 0.0, 9.0), starts.map { Math.round(it * 100) / 100.0 })
    }

    @Test fun datumIsLeewayDownwindPlusCurrentTimesHours() {
        // Wind from north 20 kn, raft without drogue (7%): 1.4 kn south; current 090° 1 kn; 4 hours.
        val raft = SARDrift(obj = SARDrift.Object.raft, hours = 4.0, windFrom = 0.0, windSpeed = 20.0, set = 90.0, rate = 1.0)
        assertEquals("1.4 kn toward 180°", SARCalc.leewayRow(raft))
        // Leeway and current add as vectors: 1.4 kn south plus 1 kn east is √(1.96 + 1) ≈ 1.72 kn
        // toward about 144°.
        assertEquals("1.7 kn toward 144°", SARCalc.driftRow(raft))
        // Four hours at 1.72 kn is 6.88 NM, shown as 6.9.
        assertEquals("6.9 NM, 144°", SARCalc.datumRow(raft))
        // A person has no leeway: the current alone.
        assertEquals("4 NM, 090°", SARCalc.datumRow(raft.copy(obj = SARDrift.Object.person)))
        // The drawn leg ends on the same datum.
        val datum = SARManoeuvre.drift(raft).marks.first { it.style == SARScene.Mark.Style.datum }.p
        // The datum from SARCalc and the datum mark drawn by SARManoeuvre.drift must be equal, not
        // just close.
        assertEquals(SARCalc.datum(raft), datum)
    }

    @Test fun timeToTheSceneAndSearchRadius() {
        // 40 NM at 14 kn takes 2.857 h; 0.857 h is 51.4 minutes, shown as 2:51.
        assertEquals("2:51", SARCalc.etaOnTheWay(40.0, 14.0))
        // The step depends on the distance: +1 at 40 NM moves to 45, while −1 at 20 NM moves to
        // 19.
        assertEquals(45.0, SARCalc.etaDistanceStep(40.0, 1.0), 0.0)
        assertEquals(19.0, SARCalc.etaDistanceStep(20.0, -1.0), 0.0)
        // Area = ships × S × V × T; the square of side 2R holds it.
        assertEquals(sqrt(72.0) / 2, SARCalc.Radius(spacing = 2.0, speed = 12.0, hours = 3.0, ships = 1.0).radius, 1e-9)
        assertEquals(sqrt(144.0) / 2, SARCalc.Radius(spacing = 2.0, speed = 12.0, hours = 3.0, ships = 2.0).radius, 1e-9)
    }

    @Test fun williamsonTurnsBackOntoItsOwnTrack() {
        val scene = SARManoeuvre.williamson.scene()
        val ship = scene.units[0]
        // The cue whose text starts with 60° is the moment to counter the rudder, and the heading
        // at that time must be 60° within a degree.
        val counter = scene.cues.first { it.text.startsWith("60°") }.t
        assertEquals(60.0, ship.fix(counter)!!.heading, 1.0)
        val end = ship.fix(scene.duration)!!
        // The heading is compared as −180, not 180, within 2°; together with x under 0.5 NM, the
        // ship ends on the reciprocal course near its first track.
        assertEquals(-180.0, end.heading, 2.0)
        assertTrue("back near the original track: ${end.p}", abs(end.p.x) < 0.5)
        // The clock is for a 200 m ship at 15 kn: some eight minutes.
        assertEquals("8:30", SARPlayerMath.clock(scene.duration, scene.secondsPerUnit))
        // Paused, progress stays put; playing, it runs on to the end and stops there.
        assertEquals(0.25, SARPlayerMath.progress(0.25, 5.0, false, scene.playSeconds), 0.0)
        // Playing for a quarter of playSeconds adds 0.25 to the starting 0.25.
        assertEquals(0.5, SARPlayerMath.progress(0.25, scene.playSeconds / 4, true, scene.playSeconds), 1e-9)
        // A full run from 0.9 would pass the end, so progress stops at 1.0.
        assertEquals(1.0, SARPlayerMath.progress(0.9, scene.playSeconds, true, scene.playSeconds), 0.0)
    }

    @Test fun everyTopicLinkLeadsToATopicAndTheFreeOnesExist() {
        // Every id in a Links block must name a topic in IAMSAR.all(), and so must every id in the
        // free set.
        val all = IAMSAR.all()
        val ids = all.map { it.id }.toSet()
        assertTrue(ids.containsAll(IAMSAR.free))
        all.flatMap { t -> t.blocks.filterIsInstance<IAMSAR.Block.Links>().flatMap { it.ids } }
            .forEach { assertTrue("link $it", it in ids) }
    }
}
