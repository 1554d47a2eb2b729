package com.galbenor.bridgecon.journal

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.galbenor.bridgecon.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JournalAppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** The journal's waves and badges animate for ever: the test clock moves only when told. */
    private fun settle() = rule.mainClock.advanceTimeBy(2_000)

    private fun openJournal() {
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Journal").performScrollTo().performClick()
        settle()
    }

    @Test
    fun homeLogsACupOfWater() {
        openJournal()
        rule.onNodeWithText("0% of today's water · 0 min this week").assertExists()
        rule.onNodeWithText("+250 ml").performClick()
        settle()
        rule.onNodeWithText("12% of today's water · 0 min this week").assertExists()
        rule.onNodeWithText("0.3 / 2.0 L").assertExists()
    }
}
