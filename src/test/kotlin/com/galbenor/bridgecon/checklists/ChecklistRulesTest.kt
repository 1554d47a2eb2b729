/*
 * Unit tests of the bundled checklist content and of ChecklistRun, with no UI. The counts asserted
 * are fixed to the content and must be changed with it. A ChecklistRun is changed only by answer
 * and undo, each of which returns a new run. The tests chain these calls and compare the resulting
 * runs with equals. On the first pass, answer(false) postpones a card to the end of the queue. On
 * the second pass, it marks the card not done.
 */
package com.galbenor.bridgecon.checklists

import com.galbenor.bridgecon.core.checklists.ChecklistRun
import com.galbenor.bridgecon.core.checklists.Checklists
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChecklistRulesTest {
    private val lists = Checklists.all()
    private val steering = lists.first { it.id == "steering" }   // 7 points

    @Test fun contentMatchesTheAboutFigures() {
        // These figures must match the totals shown in the About sheet, which ChecklistsTest
        // checks for 397.
        assertEquals(35, lists.size)
        assertEquals(35, lists.map { it.id }.toSet().size)
        assertEquals(397, lists.sumOf { it.items.size })
        assertEquals(13, lists.count { it.group == Checklists.Group.emergency })
        // Items are numbered across sections; port points carry hint, note and regulation as steps.
        val arrival = lists.first { it.id == "arrival" }
        // Each item's id equals its position in the list, counting through all sections.
        assertEquals(arrival.items.indices.toList(), arrival.items.map { it.id })
        assertEquals("Tests", arrival.items[6].section)
        assertEquals(3, arrival.items[1].how.size)
    }

    @Test fun freeListsAreTheEmergencyGroupAndTakingOverTheWatch() {
        val free = lists.filter { it.isFree }
        assertEquals(14, free.size)
        assertTrue(free.all { it.group == Checklists.Group.emergency || it.id == "takeover" })
        assertFalse(lists.first { it.id == "arrival" }.isFree)
    }

    @Test fun searchFindsListsByPointText() {
        assertEquals(listOf("fog"), Checklists.filtered("rule 19 avoidance").map { it.id })
        assertEquals(35, Checklists.filtered("  ").size)
    }

    @Test fun postponedPointsComeBackForASecondPass() {
        var run = ChecklistRun.start(steering, now = 0.0)
        run = run.answer(true).answer(false)           // 0 done, 1 postponed
        // Item 0 is done and leaves the queue, and item 1 is postponed behind items 2 to 6.
        assertEquals(listOf(2, 3, 4, 5, 6, 1), run.queue)
        assertEquals(1, run.waitingCount)
        assertFalse(run.isSecondPass)
        // Five done answers use up items 2 to 6, leaving only the postponed item 1.
        repeat(5) { run = run.answer(true) }
        assertTrue(run.isSecondPass)
        assertEquals(1, run.current)
        run = run.answer(false, now = 60.0)            // second look: not done
        // The run finishes with 6 done, item 1 not done, nothing waiting, and a result for each of
        // the 7 items.
        assertTrue(run.isFinished)
        assertEquals(6, run.doneCount)
        assertEquals(listOf(1), run.notDone)
        assertEquals(0, run.waitingCount)
        assertEquals(7, run.results.size)
    }

    @Test fun undoRestoresTheLastCard() {
        var run = ChecklistRun.start(steering, now = 0.0).answer(true).answer(false)
        run = run.undo()                               // takes back the postponement
        assertEquals(1, run.current)
        assertEquals(0, run.waitingCount)
        // Undoing the postponement leaves items 1 to 6 queued, which is 6 of the 7.
        assertEquals(7 - 1, run.queue.size)
        run = run.undo()                               // takes back the first "done"
        // After two undos, the run equals a freshly started run at the same time.
        assertEquals(ChecklistRun.start(steering, now = 0.0), run)
        assertFalse(run.canUndo)
        // Undoing the answer that finished the run reopens it on that card.
        repeat(7) { run = run.answer(true) }
        run = run.undo()
        assertFalse(run.isFinished)
        // Undoing the last of seven done answers leaves only card 6 in the queue.
        assertEquals(listOf(6), run.queue)
    }

    @Test fun reportOfAPartlyDoneRun() {
        var run = ChecklistRun.start(steering, now = 0.0).answer(true).answer(false)
        repeat(5) { run = run.answer(true) }
        run = run.answer(false, now = 60.0)
        // The formatter turns each timestamp into "t" plus the number, so the start and finish
        // times show up as t0.0 and t60.0.
        val text = run.report(steering, { "t$it" })
        // Only the header and the NOT DONE part are compared exactly. The text from the DONE part
        // onward is cut off.
        assertEquals("""
            Steering failure
            Started t0.0
            Finished t60.0
            6 of 7 done

            NOT DONE
            ✗ Master called; engine room told
        """.trimIndent(), text.substringBefore("\n\nDONE"))
        assertTrue(text.contains("✓ Anchors ready if in shallow water"))
        // Every card got a final answer, so the report has no NOT ANSWERED part.
        assertFalse(text.contains("NOT ANSWERED"))
    }
}
