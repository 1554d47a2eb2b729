/*
 * Drives the Celestial sky screen under Robolectric, starting from openCelestial. That setup fixes
 * testObserver, clears the selection, hides bodies below the horizon and sets the chart window
 * start to 90. The tests change the observer through its sheets and move the chart window with
 * Fit. They also search, sort and toggle the star list, open a body's detail and use the side
 * menu. The expected values are computed from the same core sky code the screen uses, namely
 * Chart, BodiesList and BodyDetail, with testObserver. So each assertion shows that the screen
 * lists or labels what that code returns.
 */
package com.galbenor.bridgecon.celestial

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.app.ObserverStore
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.sky.BodiesList
import com.galbenor.bridgecon.core.sky.BodyDetail
import com.galbenor.bridgecon.core.sky.isStar
import com.galbenor.bridgecon.core.sky.Chart
import com.galbenor.bridgecon.core.sight.English
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class CelestialSkyTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun open() = rule.openCelestial()

    @Test fun observerIsSetThroughItsSheetsAndNow() {
        // The latitude chip for 45.0 opens the position sheet.
        rule.onNodeWithText("45°00.0′N").performClick()
        rule.type("45", "50")
        // The minutes field holds "0.0" and is replaced with "30.5". The degree field was already
        // changed to 50.
        rule.type("0.0", "30.5")
        rule.onNodeWithText("S").performClick()
        rule.onNodeWithText("Done").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("50°30.5′S").assertExists()
        // The store keeps decimal degrees, negative for south. Here that is −(50 + 30.5/60) =
        // −50.50833, within the 1e-4 tolerance.
        assertEquals(-50.5083, ObserverStore.shared.observer.latitude, 1e-4)
        rule.onNodeWithText("10.0 m").performClick()
        // The height sheet's field is matched by its current text and set to 21.5.
        rule.type("10.0", "21.5")
        rule.onNodeWithText("Done").performClick()
        rule.onNodeWithText("21.5 m").assertExists()
        rule.onNodeWithText("Now").performClick()
        // "Now" sets the observer's date from the clock. Five seconds leaves room for the test's
        // own run time.
        assertTrue(Duration.between(ObserverStore.shared.observer.date, Instant.now()).abs().seconds < 5)
    }

    @Test fun chartShowsTheBodiesInItsWindowAndFitCentresTheHighest() {
        // The expected bodies use testObserver, the same observer the screen was given in
        // openCelestial.
        val bodies = Chart.visibleBodies(testObserver)
        // The label for window start 90 is the one openCelestial set. Scrolling to it brings the
        // chart into view.
        rule.onNodeWithText(Chart.windowLabel(90.0)).performScrollTo()
        rule.onNodeWithText("Fit").performClick()
        // The expected new window start is what centerOnBrightest returns for the same bodies. !!
        // fails the test if it returns null.
        val start = Chart.centerOnBrightest(bodies)!!
        rule.onNodeWithText(Chart.windowLabel(start)).assertExists()
        // The chart shows how many bodies fall inside the window as plain text.
        rule.onNodeWithText("${Chart.bodiesInWindow(bodies, start).size}").assertExists()
    }

    @Test fun starListSearchesSortsAndShowsBelowTheHorizon() {
        rule.onNodeWithText("Search name or Bayer").performScrollTo()
        // "ve" matches Vega but not Regulus, which has no "ve" in it.
        rule.type("", "ve")
        rule.onNodeWithText("Vega").assertExists()
        rule.onNodeWithText("Regulus").assertDoesNotExist()
        // Clearing the query brings back the unfiltered list before the toggle and the sort are
        // tried.
        rule.type("ve", "")
        // The toggle has no visible text, so it is matched by its full label. Pressing it also
        // lists the stars below the horizon.
        rule.onLabel("Showing stars above the horizon, Toggles stars below the horizon").performClick()
        rule.onNodeWithText("58 stars").performScrollTo().assertExists()
        rule.onNodeWithText("Highest").performClick()
        // The expected top row is the star with the greatest altitude among BodiesList's rows,
        // after non-star bodies are filtered out.
        val highest = BodiesList.rows(testObserver, true).filter { it.bodyID.isStar }.maxBy { it.altitudeDegrees }
        rule.onNodeWithText(highest.displayName).assertExists()
    }

    @Test fun bodyDetailCopiesAndOpensInABC() {
        rule.onNodeWithText("Search name or Bayer").performScrollTo()
        rule.type("", "Veg")
        rule.onNodeWithText("Vega").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        // The detail is built separately for Star(55) with the English texts. Its Zn, Hc and
        // summary are the expected values.
        val detail = BodyDetail(CelestialBodyID.Star(55), testObserver, English)
        rule.onNodeWithText(detail.znValue).assertExists()
        rule.onNodeWithText(detail.hcValue).assertExists()
        rule.onLabel("Copy values").performClick()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy must put exactly the detail's summary into the first item of the system clipboard.
        assertEquals(detail.summary, clipboard.primaryClip!!.getItemAt(0).text.toString())
        rule.onNodeWithText("Open in ABC").performScrollTo().performClick()
        rule.waitForIdle()
        // "Table A" appears only on the ABC screen, so this shows that the hand-over opened it.
        rule.onNodeWithText("Table A").assertExists()
    }

    @Test fun sideMenuShowsAboutGoesHomeAndPicksSections() {
        rule.openMenu()
        rule.onNodeWithText("About").performSemanticsAction(SemanticsActions.OnClick)
        rule.onNodeWithText("Celestial navigation").assertExists()
        rule.onNodeWithText("VERIFIED AGAINST").assertExists()
        rule.onNodeWithText("Close").performScrollTo().performClick()
        rule.openMenu()
        // This leaves Celestial for Home, where the list includes "Compass error".
        rule.onLabel("Back to main menu").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        rule.onNodeWithText("Compass error").performScrollTo().assertExists()
        // The intro shows on the first entry only.
        rule.onNodeWithText("Celestial").performScrollTo().performClick()
        // The clock is advanced so any intro would have appeared by now.
        rule.mainClock.advanceTimeBy(1000)
        // openCelestial already passed the intro, so a second entry shows no Continue button.
        rule.onNodeWithText("Continue").assertDoesNotExist()
        rule.section("Almanac")
        rule.onNodeWithText("Hourly").assertExists()
    }
}
