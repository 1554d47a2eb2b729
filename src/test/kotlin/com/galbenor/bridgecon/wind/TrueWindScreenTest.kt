/*
 * Drives the true-wind screen through the real activity under Robolectric, tapping labels and
 * keypad keys as a user would and asserting on the text shown. The shared WindModel is reset
 * before every test and the compose clock is stepped by hand. The sea-state features are reached
 * either while locked or after a test billing unlock.
 */
package com.galbenor.bridgecon.wind

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.TestBilling
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.core.wind.TrueWindViewModel
import com.galbenor.bridgecon.feature.wind.WindModel
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class TrueWindScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun fresh() = WindModel.shared.edit {
        reset()
        mode = TrueWindViewModel.Mode.anemometer
        seaForce = null
    }

    /** The dial and the sea never stop moving, so the clock is stepped by hand once the tool is open. */
    private fun open() {
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("True wind").performScrollTo().performClick()
        settle()
    }

    /**
     * Two seconds of simulated time lets animations and state updates land before the next lookup.
     */
    private fun settle() = rule.mainClock.advanceTimeBy(2_000)

    private fun tap(text: String) {
        rule.onNodeWithText(text).performClick()
        settle()
    }

    private fun type(field: String, keys: String) {
        tap(field)
        // Each character, the decimal point included, is a keypad button tagged keypad.<char>.
        keys.forEach { rule.onNodeWithTag("keypad.$it").performClick() }
        tap("Done")
    }

    @Test
    fun anemometerReadingsGiveTheTrueWind() {
        open()
        // Heading 090 at 12 kn with 14.1 kn apparent from 045 on the bow: true from 191.5°, 10.2 kn.
        type("Wind from bow", "45")
        type("Wind, kn", "14.1")
        type("Heading T", "90")
        type("SOG", "12")
        // The bow reading of 45 appears on the relative wind as 045 stbd.
        rule.onNodeWithText("045 stbd").assertExists()
        rule.onNodeWithText("191.5°").assertExists()
        rule.onNodeWithText("10.2").assertExists()
    }

    @Test
    fun seaStateOpensThePaywallUntilPaid() {
        // Without TestBilling.unlock, choosing the sea mode shows the paywall title instead of the
        // tool.
        open()
        tap("By the sea")
        rule.onNodeWithText("True wind from the sea state").assertExists()
    }

    @Test
    fun seaStateQuestionsGiveAForce() {
        // Unlocking before open makes the sea mode available on the first tap.
        TestBilling.unlock(rule.activity, Tool.wind)
        open()
        tap("By the sea")
        tap("Questions")
        tap("Many, everywhere")
        tap("No — white horses, some spray")
        tap("Moderate, longer waves")
        tap("Use force 5")
        // Shows the chosen force and its knot range, the same 17–21 that the rules test expects
        // from SeaState.range(5).
        rule.onNodeWithText("Force 5").assertExists()
        rule.onNodeWithText("17–21").assertExists()
    }

    @Test
    fun aboutSheetShowsHowToReadTheSea() {
        open()
        // The About control is found by its click action's label, not by visible text.
        rule.onNode(SemanticsMatcher("About button") { it.config.getOrNull(SemanticsActions.OnClick)?.label == "About" }).performClick()
        settle()
        rule.onNodeWithText("READING THE SEA").assertExists()
    }
}
