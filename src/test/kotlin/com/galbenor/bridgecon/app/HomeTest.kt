/*
 * Checks Home and back navigation in MainActivity. Every module has a tile, and a locked tool
 * opens its paywall, which back dismisses. A tool unlocked through TestBilling opens past the
 * paywall, and back returns to Home. Back is sent through Espresso in one test and through the
 * OnBackPressedDispatcher on the UI thread in the other, where the clock is stepped by hand.
 */
package com.galbenor.bridgecon.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.espresso.Espresso
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.TestBilling
import com.galbenor.bridgecon.core.store.Tool
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun startShowsATilePerModule() {
        for (title in listOf("Celestial", "Tides", "ETA", "Compass error", "True wind", "Air draft", "Checklists",
            "Rest hours", "Journal", "Port info", "Vessel lights", "IALA buoyage", "GMDSS", "IAMSAR")) {
            // Scrolling first lets tiles below the fold be found.
            rule.onNodeWithText(title).performScrollTo().assertExists()
        }
    }

    @Test
    fun lockedToolOpensThePaywallAndBackClosesIt() {
        rule.onNodeWithText("Air draft").performScrollTo().performClick()
        rule.onNodeWithText("Air draft and overhead clearance").assertExists()
        Espresso.pressBack()
        rule.waitForIdle()
        rule.onNodeWithText("Air draft and overhead clearance").assertDoesNotExist()
        rule.onNodeWithText("Celestial").assertExists()
    }

    @Test
    fun paidToolOpensAndBackReturnsHome() {
        TestBilling.unlock(rule.activity, Tool.airDraft)
        rule.onNodeWithText("Air draft").performScrollTo().performClick()
        // The tool's picture may animate for ever: the clock is taken in hand until Home is back.
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeBy(2_000)
        // Neither the paywall text nor Home's title may show, which proves the tool itself opened.
        rule.onNodeWithText("Air draft and overhead clearance").assertDoesNotExist()
        rule.onNodeWithText("Bridge Con").assertDoesNotExist()
        // Back closes what the tool has open first (its ship-data sheet), then leaves it.
        repeat(3) {
            // Back is pressed only while Home's title is missing, so no press is spent once Home
            // has returned.
            if (rule.onAllNodesWithText("Bridge Con").fetchSemanticsNodes().isEmpty()) {
                back()
                rule.mainClock.advanceTimeBy(2_000)
            }
        }
        rule.onNodeWithText("Bridge Con").assertExists()
    }
}
