/*
 * Walks the rest hours screen from MainActivity's Home and checks what it shows against the shared
 * RestHoursModel's store. It covers live work and drill logging, a breach warning, the month
 * editor's watch template and undo, and the settings for clock, name and reminders. It also checks
 * PDF and CSV export. open() resets ShipClock.offset and the record's start before the screen is
 * entered. Paid parts go through paywallThenUnlock, which first asserts the paywall and only then
 * buys the tool. Exported files are read back from the activity's cache directory.
 */
package com.galbenor.bridgecon.rest

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.espresso.Espresso
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.R
import com.galbenor.bridgecon.TestBilling
import com.galbenor.bridgecon.app.ReviewPrompt
import com.galbenor.bridgecon.app.ShipClock
import com.galbenor.bridgecon.core.rest.RestHoursStore.Mark
import com.galbenor.bridgecon.core.rest.days
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.feature.rest.RestHoursModel
import com.galbenor.bridgecon.feature.rest.RestReminderReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Rest hours from the app's start: Home → Rest hours tile → the screen. */
@RunWith(RobolectricTestRunner::class)
class RestHoursTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, not a stored value: rule.activity exists only once the rule has launched the
     * activity, so each read asks RestHoursModel.shared for the current activity's model.
     */
    private val model get() = RestHoursModel.shared(rule.activity)

    /** FileProvider caches each authority's roots statically, but each test has its own data directory. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /** The record begins a week back, as after days of use: in its first half hour no deadline is worked out. */
    private fun open() {
        // Every test begins at offset 0. The settings test changes it to 30, and this reset keeps
        // that from leaking into later tests.
        ShipClock.offset = 0
        // The tests read index 6 of the store's days as today, so starting at days[0] puts the
        // record's start six days back.
        model.edit { setStart(days[0]) }
        rule.onNodeWithText("Rest hours").performScrollTo().performClick()
        rule.waitForIdle()
    }

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /** The paid part behind [text] first shows the paywall; test billing then buys rest hours. */
    private fun paywallThenUnlock(text: String) {
        // The first click on a locked part lands on the paywall, whose text is asserted. Back
        // closes it before the tool is unlocked, and the same part is clicked again.
        click(text)
        rule.onNodeWithText("Month editor, PDF and CSV for inspections").assertExists()
        Espresso.pressBack()
        rule.waitForIdle()
        TestBilling.unlock(rule.activity, Tool.rest)
        click(text)
        rule.waitForIdle()
    }

    private fun byClickLabel(label: String) =
        rule.onNode(SemanticsMatcher(label) { it.config.getOrNull(SemanticsActions.OnClick)?.label == label })

    /**
     * Exports are written under the cache directory's shared folder, and the tests read them back
     * from there.
     */
    private fun shared(name: String) = File(rule.activity.cacheDir, "shared/$name")

    @Test
    fun workAndDrillAreLoggedLive() {
        open()
        click("Start work")
        rule.onNodeWithText("On duty since", substring = true).assertExists()
        rule.onNodeWithText("Start rest by", substring = true).assertExists()
        rule.onNodeWithText("REST BY").assertExists()
        // "Drill" appears on more than one node, so the first match is clicked.
        rule.onAllNodesWithText("Drill").onFirst().performClick()
        rule.onNodeWithText("Drill / call-out since", substring = true).assertExists()
        click("End drill")
        click("End work")
        rule.onNodeWithText("Start work").assertExists()
        // After both have ended, the current slot stays marked as drill while the working flag is
        // off.
        assertTrue(model.store.isDrill(model.store.nowSlot))
        assertFalse(model.store.isWorking)
    }

    @Test
    fun twentyHoursOfWorkIsABreach() {
        val s = model.store
        // Marks the 40 half-hour slots before now as work, which is 20 h. That leaves 8 slots, 4
        // h, of rest in the last 24 h, so the daily rule is already broken when the screen opens.
        model.edit { mark(s.nowSlot - 40 until s.nowSlot, Mark.work) }
        open()
        rule.onNodeWithText("Breach in last 48 h").assertExists()
        rule.onNodeWithText("Only", substring = true).performScrollTo().assertExists()
        rule.onNodeWithText("1×").assertExists()
        rule.onAllNodesWithText("after 7 days")[0].assertExists()
        rule.onNodeWithContentDescription("hours rest so far", substring = true).assertExists()
    }

    @Test
    fun monthEditorPutsAWatchOnAndUndoes() {
        open()
        paywallThenUnlock("Fill in")
        val today = model.store.days[6]
        rule.onNodeWithText("Watch").performClick()
        // The template fills today. 00–04 gives slots 0–7 as work (8 slots), then 04–12 gives
        // slots 8–23 as rest (16 slots), which is what the first 24 slots must hold.
        rule.onAllNodesWithText("Watch 00–04 / 12–16")[0].performClick()
        rule.waitForIdle()
        assertEquals(List(8) { Mark.work } + List(16) { Mark.rest }, model.store.marks(today).take(24))
        byClickLabel("Undo").performClick()
        // Undo returns all 48 slots of today to rest, the state before the template.
        assertEquals(List(48) { Mark.rest }, model.store.marks(today))
    }

    @Test
    fun settingsKeepTheClockTheNameAndTheReminders() {
        // The notification permission is granted up front so the reminder fired below can post its
        // notification.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        open()
        click("Start work")
        click("Ship's settings · Captain's name")
        // Of the clickable nodes beside a UTC label, the second is pressed. The store must then
        // hold an offset of 30.
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("UTC")))[1].performClick()
        assertEquals(30, ShipClock.offset)
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("A. Mate")
        rule.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)).performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals("A. Mate", model.store.profile.name)
        assertTrue(model.store.remindersOn)
        val alarms = shadowOf(rule.activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        // With work started and reminders on, two alarms are expected. The store's reminders give
        // one 60 min and one 15 min before the rest-by time.
        assertEquals(2, alarms.size)
        // Calling onReceive directly stands in for the alarm going off.
        // shadowOf(operation).savedIntent recovers the intent the PendingIntent wraps.
        RestReminderReceiver().onReceive(rule.activity, shadowOf(alarms[0].operation).savedIntent)
        val notes = shadowOf(rule.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, notes.size)
    }

    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    fun pdfOfThisMonthIsOnePageAndShared() {
        open()
        paywallThenUnlock("Export")
        rule.onNodeWithText("PDF — this month").performClick()
        rule.waitForIdle()
        // The started activity carries the send intent in EXTRA_INTENT, and that inner intent's
        // type must be PDF.
        val sent = shadowOf(rule.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", sent.type)
        // The name is today's ship time through the pattern, with the quoted text kept literally,
        // e.g. "Rest hours " followed by year and month and ".pdf".
        val pdf = shared(model.store.shipTime(model.store.days[6], "'Rest hours 'yyyy-MM'.pdf'")).readText(Charsets.ISO_8859_1)
        // ISO-8859-1 maps each byte to one char, so the regex sees the raw PDF text. \b stops
        // /Pages from counting as /Page.
        assertEquals(1, Regex("/Type\\s*/Page\\b").findAll(pdf).count())
        // The test clock runs two seconds ahead before the review prompt is asked, and it must
        // still decline.
        rule.mainClock.advanceTimeBy(2_000)
        rule.waitForIdle()
        assertFalse(ReviewPrompt().shouldAsk())
    }

    @Test
    fun csvOfThisMonthHasARowADayToToday() {
        open()
        paywallThenUnlock("Export")
        rule.onNodeWithText("CSV — this month").performClick()
        rule.waitForIdle()
        val lines = shared("Rest hours.csv").readLines()
        val dayOfMonth = model.store.shipTime(model.store.days[6], "d").toInt()
        // The file has one header line, one line per day from the 1st to today, and one further
        // line. On the 5th that makes 7 lines.
        assertEquals(dayOfMonth + 2, lines.size)
        assertTrue(lines[0].startsWith("Date (ship's time UTC),00:00,00:30"))
    }

    @Test
    fun aboutSheetShowsTheRulesAndTheAssessment() {
        open()
        byClickLabel("About").performClick()
        rule.onNodeWithText("Rolling windows · 30 min grid").assertExists()
        rule.onNodeWithText("THE RULES").performScrollTo().assertExists()
        rule.onNodeWithText(rule.activity.getString(R.string.about_rest_green)).performScrollTo().assertExists()
        rule.onNodeWithText(rule.activity.getString(R.string.about_rest_not_hor)).performScrollTo().assertExists()
    }
}
