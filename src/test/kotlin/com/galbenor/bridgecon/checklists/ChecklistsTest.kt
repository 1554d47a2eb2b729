/*
 * Drives the Checklists screens under Robolectric: searching, starting and closing a run, the
 * guard against a second run, the paywall on a paid list, and answering cards by swipes. It also
 * covers postponing, undo, the second pass, sharing the summary and the About sheet. A right swipe
 * marks a card done. A left swipe postpones it on the first pass and marks it not done on the
 * second. Card texts come from the bundled steering list, so the tests follow its content. Only
 * one test unlocks Checklists through TestBilling. The others use the lists that open without it,
 * and one paid list to reach the paywall.
 */
package com.galbenor.bridgecon.checklists

import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.TestBilling
import com.galbenor.bridgecon.core.checklists.Checklists
import com.galbenor.bridgecon.core.store.Tool
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChecklistsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The steering items' texts, in order, are used to find each card by what it shows.
     */
    private val steering = Checklists.all().first { it.id == "steering" }.items.map { it.text }

    private fun open(title: String) {
        rule.onNodeWithText("Checklists").performScrollTo().performClick()
        rule.onNodeWithText(title).performScrollTo().performClick()
    }

    // A drag in frames, as a finger gives it: the card follows each move before the release.
    private fun swipe(card: String, right: Boolean) {
        // Each step is a tenth of the root's width, with the sign giving the direction. Eight
        // steps carry the finger 80% of the width.
        val step = rule.onRoot().fetchSemanticsNode().size.width / if (right) 10f else -10f
        val node = rule.onNodeWithText(card)
        node.performTouchInput { down(center) }
        // Each move takes 16 ms, so the card gets a separate frame for every step.
        repeat(8) { node.performTouchInput { moveBy(Offset(step, 0f), 16) } }
        node.performTouchInput { up() }
        rule.waitForIdle()
    }

    /**
     * Unlike onLabel, this matches only the click label and not content descriptions.
     */
    private fun clickLabelled(label: String) = rule.onNode(SemanticsMatcher("click label $label") {
        it.config.getOrNull(SemanticsActions.OnClick)?.label == label
    }).performClick()

    @Test
    fun searchStartAndReplaceTheRunInProgress() {
        TestBilling.unlock(rule.activity, Tool.checklists)
        rule.onNodeWithText("Checklists").performScrollTo().performClick()
        // onNode needs exactly one match, so this depends on the screen having a single editable
        // field.
        rule.onNode(hasSetTextAction()).performTextInput("rule 19 avoidance")
        // The query's text is not found in Steering failure, so that list drops out of the
        // results.
        rule.onNodeWithText("Steering failure").assertDoesNotExist()
        rule.onNodeWithText("Restricted visibility").performClick()
        rule.onNodeWithText("Master called").assertExists()
        clickLabelled("Close — progress is kept")
        // After closing, the list screen shows the run with none of its points answered yet.
        rule.onNodeWithText("0 of 11 answered").assertExists()        // the Continue card
    }

    @Test
    fun lockedListsOpenThePaywallAndAnotherRunAsksFirst() {
        open("Steering failure")                                       // free
        // One done answer leaves a run in progress for the steps below.
        swipe(steering[0], right = true)
        clickLabelled("Close — progress is kept")
        rule.onNodeWithText("Taking over the watch").performScrollTo().performClick()   // free too
        // Opening another list while a run is in progress asks first.
        rule.onNodeWithText("A checklist is in progress").assertExists()
        rule.onNodeWithText("Continue the one in progress").performClick()
        // Continuing returns to the run at its second card, because the first was answered.
        rule.onNodeWithText(steering[1]).assertExists()
        clickLabelled("Close — progress is kept")
        rule.onNodeWithText("Preparation for arrival").performScrollTo().performClick()  // paid
        // The paywall opens for the paid list.
        rule.onNodeWithText("All 35 checklists for watch, port, pilot and weather").assertExists()  // the paywall
        rule.onNodeWithText(steering[1]).assertDoesNotExist()
        // Neither the run's card nor the in-progress prompt appears, so the paywall is shown
        // before any prompt.
        rule.onNodeWithText("A checklist is in progress").assertDoesNotExist()
    }

    @Test
    fun runPostponeSecondPassAndUndo() {
        open("Steering failure")
        swipe(steering[0], right = true)
        // A left swipe on the first pass postpones the card.
        swipe(steering[1], right = false)                              // postponed
        rule.onNodeWithText("1 postponed").assertExists()
        // Undo takes back the postponement and makes card 1 current again.
        clickLabelled("Undo the last answer")
        rule.onNodeWithText(steering[1]).assertExists()
        rule.onNodeWithText("1 postponed").assertDoesNotExist()
        swipe(steering[1], right = false)
        // Once cards 2 to 6 are done, the postponed card comes back for its second look.
        for (i in 2..6) swipe(steering[i], right = true)
        rule.onNodeWithText("Postponed").assertExists()                // the second look
        rule.onNodeWithText("Second time: → done · ← not done").assertExists()
        // On this pass a left swipe marks the card not done.
        swipe(steering[1], right = false)                              // not done
        rule.onNodeWithText("1 not done").assertExists()
    }

    @Test
    fun summaryShareAndRunAgain() {
        open("Steering failure")
        swipe(steering[0], right = false)
        for (i in 1..6) swipe(steering[i], right = true)
        // Card 0 was postponed at the start. This second left swipe marks it not done.
        swipe(steering[0], right = false)
        rule.onNodeWithText("NOT DONE — DEAL WITH THESE").assertExists()
        rule.onNodeWithText("Share the record").performClick()
        // Sharing starts a chooser, which Robolectric records. The report is the EXTRA_TEXT of the
        // intent wrapped in EXTRA_INTENT.
        val chooser = shadowOf(rule.activity.application).nextStartedActivity
        val report = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The report is passed as the failure message, so a failing run prints what was shared.
        assertTrue(report, report.contains("6 of 7 done") && report.contains("✗ ${steering[0]}"))
        // The rating prompt must not appear when a point is not done.
        rule.onNodeWithText("All done. Rate the app?").assertDoesNotExist()
        rule.onNodeWithText("Run again").performClick()
        for (i in 0..6) swipe(steering[i], right = true)
        rule.onNodeWithText("All done").assertExists()
        // After seven done answers, the summary reads "All done" and offers the rating prompt.
        rule.onNodeWithText("All done. Rate the app?").assertExists()
    }

    @Test
    fun aboutSheet() {
        rule.onNodeWithText("Checklists").performScrollTo().performClick()
        clickLabelled("About")
        rule.onNodeWithText("Bridge checklists").assertExists()
        // 397 is the total number of items that ChecklistRulesTest asserts.
        rule.onNodeWithText("397").assertExists()
        rule.onNodeWithText("One point per card, with a short list of how to do it.").performScrollTo().assertExists()
    }
}
