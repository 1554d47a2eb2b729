/*
 * Drives the air-draft tool through MainActivity under Robolectric, as a user would. Each test
 * unlocks the tool via TestBilling, opens it from Home, enters ship data and drafts through the
 * keypad sheets, and reads the results off the screen. Because the tool animates without end,
 * every helper advances the clock two seconds by hand after its action. The shared AirDraftModel
 * is reset before each test so that earlier figures don't carry over.
 */
package com.galbenor.bridgecon.airdraft

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.TestBilling
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.feature.airdraft.AirDraftModel
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class AirDraftScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun fresh() = AirDraftModel.shared.edit {
        // The model is shared across tests in the process, so drafts or span figures left by one
        // test would change another's results.
        clearDrafts(); charted = null; datum = null; tide = null; margin = 0.0
    }

    /** The sea swells for ever, so the clock is stepped by hand once the tool is open. */
    private fun open() {
        TestBilling.unlock(rule.activity, Tool.airDraft)
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Air draft").performScrollTo().performClick()
        settle()
    }

    private fun settle() = rule.mainClock.advanceTimeBy(2_000)

    private fun tap(text: String) {
        rule.onNodeWithText(text).performClick()
        settle()
    }

    /** Opens a figure's keypad, types it and presses the sheet's Done (the last one shown). */
    private fun type(field: String, keys: String) {
        tap(field)
        // Each character, digits and the decimal point alike, is pressed as its own keypad button
        // tagged "keypad.<char>".
        keys.forEach { rule.onNodeWithTag("keypad.$it").performClick() }
        rule.onAllNodesWithText("Done").onLast().performClick()
        settle()
    }

    private fun enterShip() {
        tap("Ship data")
        type("Length over all (LOA)", "200")
        type("Height above the keel", "45")
        type("Bridge from the stern", "30")
        // This Done closes the ship-data sheet itself, after the figure sheets have closed.
        tap("Done")
    }

    @Test
    fun threeDraftsGiveTheAirDraftWithHog() {
        open()
        enterShip()
        type("Aft", "8")
        type("Midships", "7")
        type("Forward", "7.6")
        // 45 − (7.94 − 0.408) = 37.468, rounded up.
        rule.onNodeWithText("37.47 m").assertExists()
        rule.onNodeWithText("Hogging 0.80 m").assertExists()
    }

    @Test
    fun clearanceUnderASpanAgainstTheMargin() {
        open()
        enterShip()
        type("Aft", "8")
        type("Forward", "7.6")
        tap("Under a span")
        type("Charted clearance", "40")
        type("Its datum above chart datum", "5")
        type("Tide now", "2")
        type("Margin", "6")
        // One more settle, so the last figure's result is laid out before it is looked for.
        settle()
        // Clearance 40 + (5 − 2) = 43 m less air draft 37.06 m.
        rule.onAllNodesWithText("Only 5.94 m — less than the 6.00 m margin").onLast().assertExists()
    }

    @Test
    fun aboutSheetShowsTheMethod() {
        open()
        // The About button is found by its click label, since no text node carries it.
        rule.onNode(SemanticsMatcher("About button") { it.config.getOrNull(SemanticsActions.OnClick)?.label == "About" }).performClick()
        settle()
        rule.onNodeWithText("WHY NOT THE MEAN DRAFT").assertExists()
    }
}
