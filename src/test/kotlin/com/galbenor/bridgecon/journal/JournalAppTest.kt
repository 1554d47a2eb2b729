/*
 * Drives the journal screens of MainActivity under Robolectric, with a Compose clock that moves
 * only when advanced. openJournal unlocks any paid tools, turns off automatic clock advance and
 * opens Journal. press and longPress then run semantics actions rather than touch gestures,
 * followed by settle, so each step sees the frames its click produced. Tests check both the UI
 * text and the data behind it through JournalStore, and they read scheduled alarms through
 * Robolectric's AlarmManager shadow. Recording, playback and transcription go through
 * Robolectric's media player shadow and the SpeechService recogniser hook, which @After resets.
 */
package com.galbenor.bridgecon.journal

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.TestBilling
import com.galbenor.bridgecon.core.journal.Contract
import com.galbenor.bridgecon.core.journal.JournalCalendar
import com.galbenor.bridgecon.core.journal.JournalDocument
import com.galbenor.bridgecon.core.journal.nowSeconds
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.feature.journal.JournalAudio
import com.galbenor.bridgecon.feature.journal.JournalStore
import com.galbenor.bridgecon.stubs.SpeechService
import java.time.Duration
import java.time.ZoneId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class JournalAppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so JournalStore.get is called afresh on each use.
     */
    private val store get() = JournalStore.get(app)
    /**
     * Robolectric's shadow of the AlarmManager, used to read the next scheduled alarm without
     * waiting for it.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /**
     * Clears the recogniser installed by the voice test so that later tests don't inherit it.
     */
    @After fun uninstall() { SpeechService.installedRecogniser = null }

    /** The journal's waves and badges animate for ever: the test clock moves only when told. */
    private fun settle() {
        // Runs the main looper first, so state written by a click reaches the next frames.
        rule.waitForIdle()
        // With autoAdvance off, the frame clock moves only here; 2 s lets sheets and page changes
        // finish before the next assertion.
        rule.mainClock.advanceTimeBy(2_000)
        rule.waitForIdle()
    }

    /**
     * substring = true lets short fragments such as "ETA " or "250 · " find longer rows.
     */
    private fun text(s: String) = rule.onNodeWithText(s, substring = true)
    /** Buttons name their action through the click label or a content description. */
    private fun labelled(l: String) = SemanticsMatcher("labelled $l") {
        it.config.getOrNull(SemanticsActions.OnClick)?.label == l || it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(l) == true
    }
    /** Runs the node's click action: the phone-sized window leaves much of a page below the fold. */
    private fun press(node: SemanticsNodeInteraction) {
        node.performSemanticsAction(SemanticsActions.OnClick)
        settle()
    }
    private fun longPress(s: String) {
        text(s).performSemanticsAction(SemanticsActions.OnLongClick)
        settle()
    }
    private fun click(s: String) = press(text(s))
    private fun tap(label: String) = press(rule.onNode(labelled(label)))
    /**
     * Finds an editable field by its own text, by a descendant's text such as a label or
     * placeholder, or by its content description; onNode needs exactly one match.
     */
    private fun field(prompt: String): SemanticsNodeInteraction =
        rule.onNode(hasSetTextAction() and (hasText(prompt, substring = true) or hasAnyDescendant(hasText(prompt, substring = true)) or hasContentDescription(prompt)))

    /**
     * The unlock comes before the journal opens, and autoAdvance is switched off before the first
     * press, whose settle then drives the clock.
     */
    private fun openJournal(vararg paid: Tool) {
        if (paid.isNotEmpty()) TestBilling.unlock(rule.activity, *paid)
        rule.mainClock.autoAdvance = false
        press(rule.onNodeWithText("Journal"))
    }

    @Test fun homeLogsACupOfWater() {
        openJournal()
        text("0% of today's water · 0 min this week").assertExists()
        click("+250 ml")
        // 250 ml of a 2,000 ml goal is 12.5%, shown as 12; 0.25 L is shown as 0.3.
        text("12% of today's water · 0 min this week").assertExists()
        text("0.3 / 2.0 L").assertExists()
    }

    @Test fun unreadableJournalIsKeptAsideBeforeTheFirstSave() {
        // A journal this version can't read: the cup is text.
        val unreadable = """{"cup": "large"}"""
        // Written before the journal opens, so the store first meets the unreadable file.
        java.io.File(app.filesDir, "journal.json").writeText(unreadable)
        openJournal()
        // This click triggers the first save, and the assertion needs the original text kept
        // unchanged in journal.json.bad.
        click("+250 ml")
        assertEquals(unreadable, java.io.File(app.filesDir, "journal.json.bad").readText())
    }

    @Test fun noteIsWrittenSearchedEditedAndDeleted() {
        openJournal()
        click("Notes")
        tap("New note")
        field("Note").performTextInput("Called home")
        tap("Good")
        click("Save")
        text("Called home").assertExists()
        rule.onNode(labelled("Good")).assertExists()
        // Choosing Good stores mood 4.
        assertEquals(4, store.data.entries.single().mood)
        // On the notes list the search box is the only editable node, so onNode finds it; "agent"
        // matches no note.
        rule.onNode(hasSetTextAction()).performTextInput("agent")
        settle()
        text("Nothing matches.").assertExists()
        rule.onNode(hasSetTextAction()).performTextClearance()
        settle()
        click("Called home")
        field("Note").performTextClearance()
        field("Note").performTextInput("Called home, all well")
        click("Save")
        text("Called home, all well").assertExists()
        // A long press opens the note's menu, where Delete note removes the entry from the store
        // as well as from the list.
        longPress("Called home")
        click("Delete note")
        text("Called home").assertDoesNotExist()
        assertEquals(0, store.data.entries.size)
    }

    @Test fun voiceNoteRecordsPlaysAndTranscribesAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        var started: ShadowMediaPlayer? = null
        // Keeps the shadow of the last MediaPlayer created, so the test can read the player's
        // state after pressing play.
        ShadowMediaPlayer.setCreateListener { _, shadow -> started = shadow }
        openJournal()
        click("Notes")
        tap("New note")
        tap("Record")
        // Moving the system clock on by 5 s makes the recording 0:05 long.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        tap("Stop recording")
        text("0:05").assertExists()
        click("Save")
        settle()
        // The stand-in recogniser has no model here: the note says so and offers to try again.
        text("Couldn't transcribe").assertExists()
        val name = store.data.entries.single().audioFile!!
        // Robolectric's media player needs media info registered for a data source before it can
        // prepare it; this gives the saved file a 5,000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(JournalAudio.file(app, name).path), ShadowMediaPlayer.MediaInfo(5_000, 0))
        // The play button is the clickable sibling of the 0:05 length in the unmerged tree.
        press(rule.onNode(hasClickAction() and hasAnySibling(hasText("0:05")), useUnmergedTree = true))
        assertEquals(ShadowMediaPlayer.State.STARTED, started!!.state)
        // From here the recogniser returns a fixed transcript whatever it is given.
        SpeechService.installedRecogniser = { _, _ -> "bunkers at six" }
        longPress("0:05")
        click("Transcribe again")
        // waitForIdle runs the pending transcription work before settle draws its result.
        rule.waitForIdle()
        settle()
        text("bunkers at six").assertExists()
    }

    @Test fun lockedSectionsShowThePaywall() {
        openJournal()
        click("Reminders")
        // The paywall lists the journal's paid sections.
        text("Voice notes, reminders, port schedule, documents").assertExists()
    }

    @Test fun reminderIsAddedDoneAndDeletedWithItsAlarm() {
        openJournal(Tool.journal)
        click("Reminders")
        tap("New reminder")
        field("What").performTextInput("Send the crew list")
        click("Save")
        text("Send the crew list").assertExists()
        // Saving a reminder schedules its alarm.
        assertNotNull(alarms.peekNextScheduledAlarm())
        // The clickable sibling of the title marks the reminder done, and that also removes its
        // alarm.
        press(rule.onNode(hasClickAction() and hasAnySibling(hasText("Send the crew list")), useUnmergedTree = true))
        assertEquals(true, store.data.reminders.single().done)
        assertNull(alarms.peekNextScheduledAlarm())
        longPress("Send the crew list")
        click("Delete")
        text("Send the crew list").assertDoesNotExist()
    }

    @Test fun portCallShowsLocalTimeAndArmsTheHeadsUp() {
        openJournal(Tool.journal)
        click("Port schedule")
        tap("New port")
        field("Port").performTextInput("Rotterdam")
        click("Save")
        text("Rotterdam").assertExists()
        text("ETA ").assertExists()
        val eta = store.data.ports.single().eta!!
        // The heads-up alarm is 12 hours before the stored ETA; the ETA is in seconds, and the
        // alarm's trigger time is in milliseconds.
        assertEquals(((eta - 12 * 3600) * 1000).toLong(), alarms.peekNextScheduledAlarm()!!.triggerAtTime)
    }

    @Test fun documentNearExpiryShowsRenewalDue() {
        // 40 calendar days from now in the device's zone, inside the 180-day renewal window.
        val soon = JournalCalendar.adding(JournalCalendar.Unit.day, 40, nowSeconds(), ZoneId.systemDefault())
        // Seeded through the store before the journal opens, so the home card shows it on the
        // first draw.
        store.update { it.copy(documents = listOf(JournalDocument(name = "Seaman's book", expiry = soon))) }
        openJournal(Tool.journal)
        text("Seaman's book · 40 days left").assertExists()
        click("Documents")
        text("renewal due").assertExists()
        tap("New document")
        field("Name, e.g.").performTextInput("Passport")
        click("Save")
        text("Passport").assertExists()
    }

    @Test fun waterAndWorkoutAreLogged() {
        openJournal()
        click("Water & exercise")
        click("+250 ml")
        // The water page lists the 250 ml entry; the activity sheet's defaults save 20 minutes of
        // Squats, 3 × 15.
        text("250 · ").assertExists()
        click("Log an activity")
        click("Save")
        text("20 min · ").assertExists()
        text("Squats — 3 × 15").assertExists()
    }

    @Test fun contractCountsDaysAndWarnsAtElevenMonths() {
        openJournal()
        click("Your contract")
        // The first switch of the sheet: the sign-on date.
        press(rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch))[0])
        click("Done")
        text("Day 1").assertExists()
        // Eleven months back, and then 60 s more, so the sign-on is just past the eleven-month
        // mark.
        val on = JournalCalendar.adding(JournalCalendar.Unit.month, -11, nowSeconds(), ZoneId.systemDefault())
        store.contract = Contract(vessel = "MV Nordic", signOn = on - 60)
        settle()
        // Setting store.contract directly changes the open screen once settle has run.
        text("11 months on board").assertExists()
        // The match stops at the decimal point, so any 27.x figure passes.
        text("Leave earned ≈ 27.").assertExists()
    }

    @Test fun aboutSheetOpens() {
        openJournal()
        tap("About")
        text("Expiry warnings at 180, 90, 30 and 7 days").assertExists()
        text("Mood faces: Fluent Emoji").assertExists()
    }
}
