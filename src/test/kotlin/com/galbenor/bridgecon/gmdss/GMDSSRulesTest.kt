/*
 * Checks the GMDSS decision cards as data: every choice leads somewhere, and the distress flow
 * fills the MAYDAY script from the ship details and the position. It also checks choosing, going
 * back, the quiz score, and the swipe and listening-timer arithmetic. A Deck walks one flow over
 * the card map of all flows: choose moves by side and returns an outcome, and back undoes the last
 * move.
 */
package com.galbenor.bridgecon.gmdss

import com.galbenor.bridgecon.core.gmdss.Card
import com.galbenor.bridgecon.core.gmdss.Deck
import com.galbenor.bridgecon.core.gmdss.GMDSS
import com.galbenor.bridgecon.core.gmdss.ScriptText
import com.galbenor.bridgecon.core.gmdss.ShipDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GMDSSRulesTest {
    private val g = GMDSS()
    /**
     * Each deck gets the card map of all flows, so a card can lead into another flow, as
     * d.notDistress leads to u.master.
     */
    private fun deck(id: String) = Deck(g.flows.first { it.id == id }, g.cardsByID)

    @Test fun everyChoiceLeadsToACard() {
        // This collects the next id on both sides of every card; left is optional, right is always
        // read.
        val targets = g.cardsByID.values.flatMap { listOfNotNull(it.left?.next, it.right.next) }
        // @start is the only allowed target that is not a card id.
        assertEquals(emptyList<String>(), targets.filter { it != "@start" && it !in g.cardsByID })
        // If two flows shared an id, the map would hold fewer entries than the summed card counts.
        assertEquals(g.flows.sumOf { it.cards.size }, g.cardsByID.size)   // ids unique across flows
    }

    @Test fun maydayIsFilledFromTheShipAndThePosition() {
        val d = deck("distress")
        listOf(Deck.Side.right, Deck.Side.left, Deck.Side.right).forEach { d.choose(it) }  // ordered, aboard, time
        assertEquals("d.pos", d.card.id)
        // Takes the right side until the card that asks for the MAYDAY, then once more to move on
        // from it.
        while (!d.card.asksMayday) d.choose(Deck.Side.right)
        d.choose(Deck.Side.right)
        val script = d.card.script!!
        val ship = ShipDetails("Nordlys", "LAXY7", "257123456", persons = "21")
        // fill replaces placeholders in a line from the ship, the position, the first nature and
        // the help, which is empty here.
        val fill = { l: String -> GMDSS.fill(l, ship, "41 12 N 012 30 E", g.natures[0].first, "") }
        val lines = script.lines.map(fill)
        assertEquals("THIS IS Nordlys, Nordlys, Nordlys", lines[1])
        assertTrue("MY POSITION 41 12 N 012 30 E" in lines)
        assertTrue("ON FIRE" in lines && "21 PERSONS ON BOARD" in lines)
        // The help wasn't chosen: it stays a blank, shown by its name.
        assertEquals(listOf(ScriptText.Run("help needed", true)), ScriptText(g).segments(fill("{help}")))
        // An MMSI of only blanks counts as missing.
        assertEquals(listOf("MMSI"), g.missing(ship.copy(mmsi = " ")))
    }

    @Test fun noBranchAndGoingBack() {
        val d = deck("distress")
        assertEquals(Deck.Outcome.Fly(-1), d.choose(Deck.Side.left))        // not ordered by the Master
        assertEquals("d.notDistress", d.card.id)
        d.choose(Deck.Side.right)                                           // on to PAN PAN
        assertEquals("u.master", d.card.id)
        assertEquals("Back", d.leftLabel("Back"))
        d.choose(Deck.Side.left)                                            // no "no" side: goes back
        assertEquals("d.notDistress", d.card.id)
        // Undoing a move returns the same outcome as the move, and back at the first card returns
        // None.
        assertEquals(Deck.Outcome.Fly(-1), d.back())
        assertEquals("d.order", d.card.id)
        assertEquals(Deck.Outcome.None, d.back())
        // The last card's right side closes the flow; its left starts again.
        val areas = deck("areas").apply { choose(Deck.Side.right); choose(Deck.Side.right) }
        assertEquals("a.end", areas.card.id)
        // The closing side returns Dismiss rather than another card.
        assertEquals(Deck.Outcome.Dismiss, areas.choose(Deck.Side.right))
    }

    @Test fun quizScoresWrongAnswersOnThePathTaken() {
        val d = deck("mistakes")
        g.quiz.forEachIndexed { i, q ->
            // Answers the first two wrong, the rest right.
            val yes = if (i < 2) !q.yes else q.yes
            // Each question is answered by side, with yes on the right, and then Next is taken on
            // the card that follows.
            d.choose(if (yes) Deck.Side.right else Deck.Side.left)
            d.choose(Deck.Side.right)                                       // Next
        }
        assertTrue(d.card.scores)
        assertEquals(2, d.wrongCount)
        // back undoes one move at a time until the second question is current again, which drops
        // the later answers.
        while (d.card.id != "m.1") d.back()                                 // back to the second question
        d.choose(if (g.quiz[1].yes) Deck.Side.right else Deck.Side.left)    // right this time
        assertEquals(Card.Tone.done, d.card.tone)
        // Answering right changes the path, so only the first wrong answer still counts.
        assertEquals(1, d.wrongCount)
    }

    @Test fun swipeRules() {
        // At a width of 400, 120 ends the swipe to the right and 100 leaves the card in place,
        // while a large second value with a small first ends it to the left.
        assertEquals(1, Deck.swipeEnd(120f, 120f, 400f))
        assertEquals(-1, Deck.swipeEnd(-20f, -260f, 400f))                 // flung
        assertEquals(0, Deck.swipeEnd(100f, 100f, 400f))
        assertEquals(null, Deck.dragX(10f, 30f, true))
        assertEquals(-10.0, Deck.dragX(-40f, 0f, false)!!, 0.0)
        // listenLeft counts down whole seconds from 300 by the elapsed time and stops at 0, and
        // listenClock writes minutes and seconds.
        assertEquals(240, ScriptText.listenLeft(300, 60.0))
        assertEquals(0, ScriptText.listenLeft(300, 301.0))
        assertEquals("4:00", ScriptText.listenClock(240))
    }
}
