/*
 * Drives the compass-error tool through the whole app under Robolectric. The tests open it from
 * the home list and enter a transit with gyro, compass and chart variation on the on-screen
 * keypad. They then check the figures, logging with and without an unlock, the book with its CSV
 * share and ship's head, the hand-off from a taken sight, and the about sheet. The main clock is
 * stepped by hand, so each action is followed by settle. The observer, the sight and the
 * observation live in shared singletons, and fresh resets them before each test so nothing leaks
 * from one test into the next.
 */
package com.galbenor.bridgecon.compass

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.TestBilling
import com.galbenor.bridgecon.app.ObserverStore
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.feature.celestial.sight.SightReductionViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class CompassScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** The observer, the sight and the observation are shared across the app: start each test from their defaults. */
    @Before
    fun fresh() {
        // A newly built store's observer is the default, and copying it into the shared store
        // undoes any position an earlier test set.
        ObserverStore.shared.observer = ObserverStore().observer
        SightReductionViewModel.shared.reset()
        // This goes through the same shared accessor the screen uses, so the instance reset here
        // is the one the test drives.
        com.galbenor.bridgecon.feature.compass.CompassErrorViewModel.shared(rule.activity, ObserverStore.shared).apply {
            newObservation()
            chartVariation = null
        }
    }

    private fun open() {
        // With autoAdvance off before the tool opens, time moves only through settle.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Compass error").performScrollTo().performClick()
        settle()
    }

    private fun settle() = rule.mainClock.advanceTimeBy(2_000)

    private fun tap(text: String) {
        // When a label appears more than once, the last match in the semantics tree is tapped, so
        // a label shown on the form and in an open sheet resolves to one node.
        rule.onAllNodesWithText(text).onLast().performClick()
        settle()
    }

    private fun bearing(field: String, keys: String) {
        tap(field)
        keys(keys)
    }

    private fun keys(keys: String) {
        // Each character maps to a keypad key tagged keypad.<char>, and Done then closes the
        // keypad.
        keys.forEach { rule.onNodeWithTag("keypad.$it").performClick() }
        tap("Done")
    }

    /** A transit on 093.0° T, gyro 092.0°, compass 097.0°, variation 5° E from the chart. */
    private fun observeTransit() {
        tap("Transit")
        bearing("Tap to enter", "93")
        bearing("Gyro", "92")
        bearing("Compass", "97")
        // The form's field, not the workings' row of the same name.
        rule.onAllNodesWithText("Variation · WMM2025")[0].performClick()
        settle()
        // The variation sheet's two text fields are the last two editable nodes, degrees then
        // minutes, so they are indexed from the end.
        val fields = rule.onAllNodes(hasSetTextAction())
        val n = fields.fetchSemanticsNodes().size
        // 05 degrees and 0.0 minutes give 5°00.0′, and E then makes it east.
        fields[n - 2].performTextReplacement("05")
        fields[n - 1].performTextReplacement("0.0")
        tap("E")
        tap("Done")
    }

    @Test
    fun oneObservationGivesGyroErrorCompassErrorAndDeviation() {
        open()
        observeTransit()
        // In the band and again in the workings.
        for (figure in listOf("1.0° E", "4.0° W", "9.0° W")) {
            // The figure is also the assertion message, so a failure names the value that is
            // missing.
            assertTrue(figure, rule.onAllNodesWithText(figure).fetchSemanticsNodes().size >= 2)
        }
        // Logging is paid: the stand-in answers unpaid, so the paywall opens.
        tap("Log observation")
        // The book's title shows up instead of the Logged in the book confirmation, which marks
        // the unpaid path.
        rule.onNodeWithText("The compass error book").assertExists()
    }

    @Test
    fun loggedObservationLandsInTheBookTakesItsHeadAndSharesAsCsv() {
        // With the compass tool unlocked first, Log observation writes to the book instead of
        // opening the sheet the previous test sees.
        TestBilling.unlock(rule.activity, Tool.compass)
        open()
        observeTransit()
        tap("Log observation")
        rule.onNodeWithText("Logged in the book").assertExists()
        tap("1 observation")
        rule.onNodeWithText("Book").assertExists()
        // The share control is matched by its click label rather than by visible text.
        rule.onNode(SemanticsMatcher("Share") { it.config.getOrNull(SemanticsActions.OnClick)?.label == "Share the book as CSV" }).performClick()
        settle()
        // Long-press the entry to add the ship's head by compass.
        rule.onAllNodesWithText("Transit", substring = true).onLast().performTouchInput { longClick() }
        settle()
        tap("Add ship's head")
        keys("45")
        rule.onNodeWithText("head 045.0° C", substring = true).assertExists()
        // Robolectric records the started intent instead of launching it. It may be a chooser that
        // wraps the send intent, so the inner EXTRA_INTENT is read when present and the intent
        // itself otherwise.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) ?: chooser
        assertEquals("text/csv", send.type)
    }

    @Test
    fun aSightTakenOffersItsBodyTimeAndDr() {
        // Setting a sextant altitude on the shared sight is enough for the compass screen to offer
        // it.
        SightReductionViewModel.shared.sextantAltitude = 30.0
        open()
        rule.onNodeWithText("You took a sight").assertExists()
        tap("Use the sight")
        rule.onNodeWithText("From sight").assertExists()
    }

    @Test
    fun aboutSheetShowsHowItsWorked() {
        open()
        // The About control is matched by its click label, as the Share control is.
        rule.onNode(SemanticsMatcher("About button") { it.config.getOrNull(SemanticsActions.OnClick)?.label == "About" }).performClick()
        settle()
        rule.onNodeWithText("VARIATION MODEL").assertExists()
    }
}
