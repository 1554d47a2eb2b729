/*
 * Tests the lights-recognition logic on lights placed at fractional x, y positions in the view.
 * read takes the top result of identify for a viewpoint and the first raw reading from interpret.
 * It derives the action from the top match's standing and that reading, and the situation from the
 * top match, the lights and the viewpoint. The counter gives every placed light a distinct id
 * within a test.
 */
package com.galbenor.bridgecon.vessels

import com.galbenor.bridgecon.core.vessels.ColregLights
import com.galbenor.bridgecon.core.vessels.ColregLights.Lamp
import com.galbenor.bridgecon.core.vessels.ColregLights.PlacedLight
import com.galbenor.bridgecon.core.vessels.ColregLights.Viewpoint
import com.galbenor.bridgecon.core.vessels.Situation
import com.galbenor.bridgecon.core.vessels.action
import com.galbenor.bridgecon.core.vessels.aspect
import com.galbenor.bridgecon.core.vessels.identify
import com.galbenor.bridgecon.core.vessels.interpret
import com.galbenor.bridgecon.core.vessels.situation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ColregLightsTest {
    private var n = 0
    private fun at(x: Double, y: Double, lamp: Lamp) = PlacedLight("l${n++}", x, y, lamp)

    private fun read(lights: List<PlacedLight>, view: Viewpoint = Viewpoint.any): Triple<ColregLights.Match, String, Situation> {
        // first() takes the top-ranked match, and it throws when nothing matches.
        val top = ColregLights.identify(lights, view).first()
        val raw = ColregLights.interpret(lights).first()
        return Triple(top, ColregLights.action(top.pattern.standing, raw), ColregLights.situation(top, lights, view))
    }

    @Test fun powerDrivenHeadOnAndFromAstern() {
        // A white light above, a green at left and a red at right: both sidelights show, so she is
        // heading toward you.
        val headOn = listOf(at(0.5, 0.3, Lamp.white), at(0.35, 0.6, Lamp.green), at(0.65, 0.6, Lamp.red))
        val (m, action, sit) = read(headOn)
        assertEquals("power", m.id)
        assertEquals(ColregLights.Confidence.likely, m.confidence)
        assertEquals("Head-on — alter course to starboard.", action)
        assertEquals(Situation.Heading.towardYou, sit.heading)

        val stern = listOf(at(0.5, 0.6, Lamp.white))
        val matches = ColregLights.identify(stern, Viewpoint.astern)
        assertEquals("stern", matches.first().id)
        // Seen from astern, a single white light is never read as a power-driven vessel.
        assertTrue(matches.none { it.id == "power" })
        val (_, astern, away) = read(stern, Viewpoint.astern)
        assertEquals("You're overtaking — keep clear of her.", astern)
        assertEquals(Situation.Heading.away, away.heading)
    }

    @Test fun notUnderCommandStoppedOrMakingWay() {
        // Two reds, one above the other, with no sidelight read as not making way.
        val reds = listOf(at(0.5, 0.2, Lamp.red), at(0.5, 0.35, Lamp.red))
        val (stopped, _, _) = read(reds)
        assertEquals("nuc", stopped.id)
        assertEquals("Not making way", stopped.status)
        assertEquals(ColregLights.Standing.keepWellClear, stopped.pattern.standing)

        // Adding a green at x 0.3 makes her making way, seen heading to the right.
        val (moving, action, sit) = read(reds + at(0.3, 0.6, Lamp.green))
        assertEquals("nuc", moving.id)
        assertEquals("Making way", moving.status)
        assertEquals("Keep well clear — she can't get out of your way.", action)
        assertEquals(Situation.Heading.toRight, sit.heading)
    }

    @Test fun sidelightTellsWhichSideYouSee() {
        // A red to the right of the white gives her port side, and a green to the left gives her
        // starboard side.
        val red = listOf(at(0.5, 0.3, Lamp.white), at(0.7, 0.6, Lamp.red))
        val green = listOf(at(0.5, 0.3, Lamp.white), at(0.3, 0.6, Lamp.green))
        val raw = { l: List<PlacedLight> -> ColregLights.interpret(l).first() }
        assertEquals("You see her port side", ColregLights.aspect(raw(red)).first().text)
        assertEquals("You see her starboard side", ColregLights.aspect(raw(green)).first().text)
        assertEquals(Situation.Heading.toLeft, read(red).third.heading)
        assertEquals(Situation.Heading.toRight, read(green).third.heading)
        // A masthead light right above her red sidelight reads as one line, yet she is power-driven.
        val (m, action, _) = read(listOf(at(0.5, 0.3, Lamp.white), at(0.5, 0.6, Lamp.red)))
        assertEquals("power", m.id)
        assertTrue(action.startsWith("She's on your starboard side"))
    }
}
