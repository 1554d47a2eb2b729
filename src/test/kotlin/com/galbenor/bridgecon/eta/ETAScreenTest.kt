package com.galbenor.bridgecon.eta

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.app.ObserverStore
import com.galbenor.bridgecon.core.eta.ETAStore
import com.galbenor.bridgecon.feature.eta.ETAModel
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class ETAScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun fresh() {
        ETAModel.shared.save { ETAStore.Saved() }
        ObserverStore.shared.observer = ObserverStore().observer
    }

    /** The passage arc's sea never stops, so the clock is stepped by hand once the tool is open. */
    private fun open() {
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("ETA").performScrollTo().performClick()
        settle()
    }

    private fun settle() = rule.mainClock.advanceTimeBy(2_000)

    private fun tap(text: String) {
        rule.onAllNodesWithText(text).onLast().performClick()
        settle()
    }

    private fun keys(keys: String) {
        keys.forEach { rule.onNodeWithTag("keypad.$it").performClick() }
        tap("Done")
    }

    /** Opens the coordinate showing [shown] and types degrees and minutes in the sheet's two fields. */
    private fun angle(shown: String, degrees: String, minutes: String, west: Boolean = false) {
        rule.onAllNodes(hasText(shown) and hasClickAction())[0].performClick()
        settle()
        val fields = rule.onAllNodes(hasSetTextAction())
        val n = fields.fetchSemanticsNodes().size
        fields[n - 2].performTextReplacement(degrees)
        fields[n - 1].performTextReplacement(minutes)
        if (west) tap("W")
        tap("Done")
    }

    @Test
    fun distanceAndSpeedGiveTheEtaWithItsWorkings() {
        open()
        tap("Distance to go")
        keys("240")
        tap("Speed")
        keys("12")
        rule.onNodeWithText("240.0 nm").assertExists()
        tap("How it's worked")
        rule.onNodeWithText("Steaming time = distance ÷ speed").assertExists()
        // 240 nm at 12 kn: the workings' steaming time, and the time to go in the band.
        rule.onAllNodesWithText("20 h").assertCountEquals(2)
        rule.onNodeWithText("Arrival, UTC").assertExists()
    }

    @Test
    fun positionsGiveBothSailingsAndArriveByGivesTheSpeedNeeded() {
        open()
        tap("Speed")
        keys("12")
        tap("From positions")
        tap("You")
        // The destination, the Lizard: its latitude first, which sets the longitude to 0° until typed.
        angle("—", "49", "57.0")
        angle("000°00.0′E", "005", "12.0", west = true)
        // The great circle is the method kept, so the band shows its distance too.
        rule.onAllNodesWithText("2849.8 nm").assertCountEquals(2)
        rule.onNodeWithText("2954.7 nm").assertExists()
        rule.onNodeWithText("Great circle saves 104.9 nm").assertExists()
        // Arrive by the ETA itself: the speed needed is the speed set.
        tap("Arrive by")
        tap("Pick a time")
        tap("Done")
        rule.onNodeWithText("kn needed").assertExists()
        rule.onNodeWithText("0.0 kn in hand at your 12.0 kn").assertExists()
    }

    @Test
    fun aboutSheetShowsHowItsWorked() {
        open()
        rule.onNode(SemanticsMatcher("About button") { it.config.getOrNull(SemanticsActions.OnClick)?.label == "About" }).performClick()
        settle()
        rule.onNodeWithText("HOW IT'S WORKED").assertExists()
    }
}
