/*
 * Exercises the buoyage and vessel-lights tools through MainActivity. It covers their About
 * sheets, the region switch and whether it is kept on reopening, and a mark's detail page with the
 * night light locked. It also covers the paid night-light player and the paid all-marks page with
 * its sharing. Back goes through Espresso and then waits for idle. Paid features are unlocked with
 * TestBilling on the running activity just before the step that needs them.
 */
package com.galbenor.bridgecon.buoyage

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.espresso.Espresso
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.TestBilling
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.vessels.clickLabel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BuoyageViewTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Scrolls Home to the tile first, since it may sit below the fold.
     */
    private fun open() = rule.onNodeWithText("IALA buoyage").performScrollTo().performClick()
    private fun back() {
        Espresso.pressBack()
        rule.waitForIdle()
    }

    @Test
    fun aboutSheetsOfBothTools() {
        rule.onNodeWithText("Vessel lights").performScrollTo().performClick()
        rule.onNode(clickLabel("About")).performClick()
        rule.onNodeWithText("Lights at night, by COLREG 1972").assertExists()
        // The first back closes the About sheet; the second leaves vessel lights for Home, where
        // the buoyage tile can be found.
        back()
        back()
        open()
        rule.onNode(clickLabel("About")).performClick()
        rule.onNodeWithText("Every mark by day and by night").assertExists()
    }

    @Test
    fun regionSwitchChangesTheLateralRuleAndIsKept() {
        open()
        rule.onNodeWithText("Red to port going in").assertExists()
        rule.onNodeWithText("Region B").performClick()
        rule.onNodeWithText("Red to starboard going in").assertExists()
        rule.onNodeWithText("CARDINAL MARKS").performScrollTo().assertExists()
        // Leaving and reopening the tool still shows Region B's rule, so the choice outlives the
        // screen.
        back()
        open()
        rule.onNodeWithText("Red to starboard going in").assertExists()
    }

    @Test
    fun markDetailShowsItsFactsAndPhotoWithTheNightLightLocked() {
        open()
        rule.onNode(hasContentDescription("North cardinal mark", substring = true)).performScrollTo().performClick()
        rule.onNodeWithText("Pass north of it: the safe water lies to the north.").assertExists()
        rule.onNodeWithText("Black over yellow").assertExists()
        // Unpaid, the night light appears only as its locked description, while the photo still
        // shows.
        rule.onNodeWithText("Its light at night: colour, rhythm and period, played out").performScrollTo().assertExists()
        rule.onNodeWithText("A north cardinal buoy").performScrollTo().assertExists()
    }

    @Test
    fun paidNightLightPlaysPausesAndSwitches() {
        TestBilling.unlock(rule.activity, Tool.buoyage)
        open()
        val east = rule.onNode(hasContentDescription("East cardinal mark", substring = true)).performScrollTo()
        // The night card animates without end: the clock is stepped by hand from here on.
        rule.mainClock.autoAdvance = false
        east.performClick()
        // One second of frames lets the detail page compose and the night card start.
        rule.mainClock.advanceTimeBy(1000)
        // Without frames running nothing scrolls, so the buttons are pressed through their actions.
        rule.onNodeWithText("Three quick flashes every 10 s").assertExists()
        rule.onNode(clickLabel("Pause")).performSemanticsAction(SemanticsActions.OnClick)
        rule.mainClock.advanceTimeBy(100)
        rule.onNode(clickLabel("Play")).assertExists()
        // Picking the VQ(3) 5s chip switches the rhythm the card plays, as its new caption shows.
        rule.onNodeWithText("VQ(3) 5s").performSemanticsAction(SemanticsActions.OnClick)
        rule.mainClock.advanceTimeBy(100)
        rule.onNodeWithText("Three very quick flashes every 5 s").assertExists()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun everyMarkOnOnePageIsPaidAndSharesAPicture() {
        open()
        // Unpaid, this opens the paywall, whose subtitle is checked; back then closes it before
        // the unlock.
        rule.onNodeWithText("Every mark on one page").performClick()
        rule.onNodeWithText("Every mark's light at night, and all marks on one page").assertExists()
        back()
        TestBilling.unlock(rule.activity, Tool.buoyage)
        rule.onNodeWithText("Every mark on one page").performClick()
        rule.onAllNodesWithText("CARDINAL · PASS ON THE NAMED SIDE").onFirst().assertExists()
        // More than one Region B node is on screen here; the last one is pressed.
        rule.onAllNodesWithText("Region B").onLast().performClick()
        rule.onAllNodesWithText("LATERAL · RED TO STARBOARD GOING IN").onFirst().assertExists()
        // Draw a frame, as a screen would, so the hidden picture card is recorded.
        rule.runOnUiThread {
            val root = rule.activity.window.decorView
            root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
        }
        rule.onNode(clickLabel("Share as a picture")).performClick()
        val app = shadowOf(rule.activity.application)
        // The chooser may start only after a delay, so the test polls for up to 10 s for a started
        // activity.
        rule.waitUntil(10_000) { app.peekNextStartedActivity() != null }
        val started = app.nextStartedActivity
        // The share goes through the system chooser rather than straight to a single app.
        assertEquals(Intent.ACTION_CHOOSER, started.action)
    }
}
