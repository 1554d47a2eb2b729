/*
 * Walks the tides screen through choosing a port, the datum information, the free-day limit, the
 * tidal window and alerts. The screen keeps animating, so after opening Tides each test turns off
 * the clock's auto-advance and moves time forward through until. openSeattle reaches Seattle by
 * its code, starting from either the empty state or a port already chosen. The paid tests unlock
 * tides through TestBilling before opening the screen. Alerts are checked on the AlarmManager of
 * the context held by the app-wide tides model.
 */
package com.galbenor.bridgecon.tides

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.hasSetTextAction
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.TestBilling
import com.galbenor.bridgecon.core.store.Tool
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A tall screen: everything shows without scrolling (scrolling waits on the clock). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class TidesScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * True when at least one node shows the text, either whole or, with substring set, as part of
     * its text.
     */
    private fun shown(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    /** The screen keeps a clock and an animated chart going, so time is advanced by hand. */
    private fun until(condition: () -> Boolean) {
        // Tries up to 300 times, advancing 100 ms of clock time each try, which is 30 seconds of
        // screen time. The 10 ms real sleep gives work on other threads time to progress.
        repeat(300) {
            if (condition()) return
            rule.mainClock.advanceTimeBy(100)
            Thread.sleep(10)
        }
        // On timeout the whole tree is printed, to show what was on screen.
        throw AssertionError("condition not met\n" + rule.onAllNodes(androidx.compose.ui.test.isRoot()).onFirst().printToString())
    }

    private fun waitFor(text: String, substring: Boolean = false) = until { shown(text, substring) }

    /** A control by its click label (the design system's buttons name themselves that way). */
    private fun labelled(label: String): SemanticsNodeInteraction = rule.onAllNodes(
        SemanticsMatcher("click label $label") { it.config.getOrNull(SemanticsActions.OnClick)?.label == label },
    ).onFirst()

    /**
     * Takes the first match, because the same text can appear more than once.
     */
    private fun node(text: String, substring: Boolean = false): SemanticsNodeInteraction =
        rule.onAllNodesWithText(text, substring).onFirst()

    /** Home → Tides → the picker → Seattle, found by its UN/LOCODE. */
    private fun openSeattle() {
        // Reduced motion: the chart draws once instead of animating every frame.
        Settings.Global.putFloat(rule.activity.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        rule.onNodeWithText("Tides").performScrollTo().performClick()
        rule.mainClock.autoAdvance = false
        // A port already chosen may open straight onto its tides, so either screen is accepted.
        // The picker is then reached from the empty state's button or by tapping the current
        // port's name.
        until { shown("Choose a port") || shown("HIGH AND LOW WATER") }
        if (shown("Choose a port")) node("Choose a port").performClick()
        else node("Seattle").performClick()
        until { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // The first text field is the search box, and the code alone narrows the list to one port.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("USSEA")
        waitFor("SEATTLE (USSEA)", substring = true)
        rule.onAllNodesWithText("Seattle").onFirst().performClick()
        waitFor("HIGH AND LOW WATER")
    }

    @Test
    fun choosingAPortShowsItsHighAndLowWaterAndDatum() {
        openSeattle()
        assertTrue(shown("High water") && shown("Low water"))
        node("About this port's data").performClick()
        waitFor("Mean lower low water (MLLW)")
        // The check uses substring because the line holds more than the station.
        assertTrue(shown("NOAA CO-OPS station 9447130", substring = true))
    }

    @Test
    fun tomorrowIsFreeAndTheDayAfterOpensThePaywall() {
        openSeattle()
        // The first "Next day" reaches tomorrow, which is free.
        labelled("Next day").performClick()
        waitFor("Tomorrow", substring = true)
        labelled("Next day").performClick()
        rule.waitForIdle()
        // Unpaid: the day stays, and the paywall asks for the tides tool.
        assertTrue(shown("Tomorrow", substring = true))
        // The tides price shows once the paywall has opened.
        waitFor("\$4.99", substring = true)
    }

    @Test
    fun paidWindowShowsWhenTheTideIsHighEnough() {
        TestBilling.unlock(rule.activity, Tool.tides)
        openSeattle()
        node("Tidal window").performClick()
        waitFor("Height of tide needed")
        node("Height of tide needed").performClick()
        until { rule.onAllNodes(hasTestTag("keypad.2")).fetchSemanticsNodes().isNotEmpty() }
        // Pressing 2, ".", 5 on the keypad enters 2.5.
        for (key in listOf("2", ".", "5")) rule.onNodeWithTag("keypad.$key").performClick()
        node("Done").performClick()
        // Either message passes, because which one appears depends on that day's tide.
        until { shown("Above 2.50 m from", substring = true) || shown("The tide stays below 2.50 m all day") }
    }

    @Test
    fun paidAlertsScheduleTheNextThreeDays() {
        // Notifications are granted so the switch can turn alerts on.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        TestBilling.unlock(rule.activity, Tool.tides)
        openSeattle()
        node("Tide alerts").performClick()
        waitFor("Next 3 days", substring = true)
        // The first switch on the alerts screen enables them.
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)).onFirst().performClick()
        waitFor("THE SHIP IS")
        until { shown("min before HW", substring = true) }
        // The model is app-wide and keeps the context of the first test that started it.
        val model = Class.forName("com.galbenor.bridgecon.feature.tides.TideModel").let { c ->
            val companion = c.getField("Companion").get(null)
            // The model is reached by reflection through its companion's getShared. Its private
            // appContext is then read, because the alarms go to that context's AlarmManager.
            companion.javaClass.getMethod("getShared").invoke(companion)
        }
        val context = model.javaClass.getDeclaredField("appContext").apply { isAccessible = true }.get(model) as Context
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // waitForIdle inside the condition lets the scheduling finish between tries.
        until { rule.waitForIdle(); shadowOf(alarms).scheduledAlarms.isNotEmpty() }
    }

    @Test
    fun aboutSheetTellsHowItIsWorked() {
        rule.onNodeWithText("Tides").performScrollTo().performClick()
        rule.mainClock.autoAdvance = false
        until { shown("Choose a port") || shown("HIGH AND LOW WATER") }
        // Two more seconds let the screen settle before the About action runs.
        rule.mainClock.advanceTimeBy(2000)
        // Invokes the click action through semantics instead of a touch.
        labelled("About").performSemanticsAction(SemanticsActions.OnClick)
        waitFor("HOW IT'S WORKED")
    }
}
