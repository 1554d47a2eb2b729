/*
 * Drives the IAMSAR tool through MainActivity under Robolectric, from the home screen down to
 * topics, patterns and calculators. Each test first runs start(), which zeroes the animation scale
 * and opens IAMSAR, so every test body begins on the IAMSAR list. The helpers find nodes by
 * visible text or by click label and scroll to them first, so a missing node fails the test. Paid
 * topics are checked twice: before TestBilling.unlock they show the sales pitch, and after it they
 * show their content.
 */
package com.galbenor.bridgecon.iamsar

import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.TestBilling
import com.galbenor.bridgecon.core.store.Tool
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The IAMSAR jobs from the app's start: Home → IAMSAR → a topic or a pattern. */
@RunWith(RobolectricTestRunner::class)
class IAMSARTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun start() {
        // Players then start paused at their end, as with system animations off.
        Settings.Global.putFloat(rule.activity.contentResolver, "animator_duration_scale", 0f)
        open("IAMSAR")
    }

    /**
     * onNodeWithText needs exactly one matching node, so the text passed must be unique on screen;
     * scrolling first keeps rows below the fold clickable.
     */
    private fun open(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
    /**
     * Matches icon buttons by the label of their click action, which is how Restart, Play, Pause,
     * More and About are told apart.
     */
    private fun button(label: String) = SemanticsMatcher("click label $label") {
        it.config.getOrNull(SemanticsActions.OnClick)?.label == label
    }
    /**
     * Scrolling to a node that isn't there throws, so this also asserts that the text is shown.
     */
    private fun shows(text: String) = rule.onNodeWithText(text).performScrollTo()

    @Test
    fun personOverboardIsFreeAndItsTurnPlaysPausesAndSeeks() {
        open("Person overboard")
        shows("Throw a lifebuoy with light and smoke as close to them as you can.")
        shows("Slow down; stop the engine before they reach the propeller")
        // Seeks the player to 30% of its run, where the counter-rudder cue is showing.
        rule.onNodeWithContentDescription("Position in the animation").performScrollTo()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0.3f) }
        shows("60° off course: hard over the other way")
        rule.onNode(button("Restart")).performClick()
        shows("Rudder hard over to the person's side")
        // With the clock held, 500 ms of play and then a pause must leave the button back on Play
        // animation 100 ms later; the clock is released before the Anderson topic opens.
        rule.mainClock.autoAdvance = false
        rule.onNode(button("Play animation")).performClick()
        rule.mainClock.advanceTimeBy(500)
        rule.onNode(button("Pause")).performClick()
        rule.mainClock.advanceTimeBy(100)
        rule.onNode(button("Play animation")).assertExists()
        rule.mainClock.autoAdvance = true
        open("Anderson")
        shows("Come up slowly with them on the lee side")
    }

    @Test
    fun otherTopicsAreLockedUntilPaidThenReadAndLink() {
        // A locked topic shows the same pitch text as the locked Search patterns until the tool is
        // unlocked.
        open("On-scene coordinator")
        shows("What to do, step by step, and the manoeuvres played out")
        back()
        TestBilling.unlock(rule.activity, Tool.iamsar)
        open("On-scene coordinator")
        shows("SITREPs to the RCC".uppercase())
        // Opened from a link on the On-scene coordinator page, without going back first.
        open("Ending the search")
        shows("Nothing found yet".uppercase())
    }

    @Test
    fun searchPatternLegsFollowTheTrackSpacing() {
        open("Search patterns")
        shows("What to do, step by step, and the manoeuvres played out")
        back()
        TestBilling.unlock(rule.activity, Tool.iamsar)
        open("Search patterns")
        open("Expanding square")
        // With S = 1, the legs are 1, 1, 2, 2, 3, 3, 4, 4 and 5 NM, 25 NM in all; 25 NM in 2:30 is
        // 10 kn.
        shows("25.0 NM · 2:30")
        // Track spacing S from 1 to 1.5 miles: the legs grow with it.
        rule.onAllNodes(button("More"))[0].performScrollTo().performClick()
        // With S = 1.5, every leg is half as long again: 37.5 NM, and 3:45 at the same 10 kn; the
        // last leg is 5 × 1.5 = 7.5 NM.
        shows("37.5 NM · 3:45")
        shows("7.5 NM")
        // A leg opens the player at its start.
        open("0:18")
        // Two 90° starboard turns put leg 3 on 180°, which fits a first leg on 000°, and its
        // length is 2 × S = 3.0 NM.
        shows("Leg 3: 180° for 3.0 NM")
    }

    @Test
    fun calculatorsWorkInsideTheTopics() {
        // This topic is opened before any unlock, so its calculator is checked on a free topic.
        open("Distress alert received")
        shows("2:51")
        rule.onAllNodes(button("More"))[0].performScrollTo().performClick()
        // 3:13 is 45 NM at 14 kn, which fits the first More stepping the distance from 40 to 45
        // NM.
        shows("3:13")
        back()
        TestBilling.unlock(rule.activity, Tool.iamsar)
        open("Datum, drift and leeway")
        // 1.4 kn of raft leeway to the south plus 1 kn of current to the east is about 1.72 kn
        // toward 144°; 5.2 NM is three hours of it.
        shows("5.2 NM, 144°")
        open("Person")
        // A person has no leeway, so only the 1 kn current is left: 3 NM east over the same three
        // hours.
        shows("3 NM, 090°")
        shows("4.2 NM")
    }

    @Test
    fun aboutSheetTellsWhatItIs() {
        rule.onNode(button("About")).performClick()
        shows("How it works")
        shows("search patterns")
        shows("How to use it".uppercase())
        open("Close")
        // No node is left with the sheet's heading, which shows that Close dismissed the sheet.
        rule.onAllNodesWithText("How it works").assertCountEquals(0)
    }
}
