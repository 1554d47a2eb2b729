/*
 * Checks that NoteTranscriber sets a voice note's transcript state from what the speech recogniser
 * and the network give it. Each case replaces the shared JournalStore's entries with a single
 * entry. It then runs the transcriber on that entry's uid and reads the stored entry back. The
 * recogniser hook in SpeechService is cleared after every test, so a stub from one test cannot
 * carry into the next.
 */
package com.galbenor.bridgecon.journal

import android.content.Context
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import com.galbenor.bridgecon.core.journal.JournalEntry
import com.galbenor.bridgecon.feature.journal.JournalStore
import com.galbenor.bridgecon.feature.journal.NoteTranscriber
import com.galbenor.bridgecon.stubs.SpeechService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoteTranscriberTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val store = JournalStore.get(context)

    @After fun uninstall() { SpeechService.installedRecogniser = null }

    /**
     * Replacing the whole list means single() afterwards finds exactly this entry, whatever
     * earlier calls stored. runBlocking waits for the suspending run to finish before the store is
     * read.
     */
    private fun transcribed(entry: JournalEntry): JournalEntry {
        store.update { it.copy(entries = listOf(entry)) }
        runBlocking { NoteTranscriber.run(context, entry.uid) }
        return store.data.entries.single()
    }

    @Test fun stateFollowsEachOutcome() {
        val voice = JournalEntry(audioFile = "a.m4a", transcriptLanguage = "en-GB")
        // A phone with a recogniser for the language: the words land in the note.
        var asked: String? = null
        // The stub records the language it was asked for, checked below against the entry's
        // transcriptLanguage.
        SpeechService.installedRecogniser = { _, language -> asked = language; "call the agent" }
        transcribed(voice).let {
            assertEquals(JournalEntry.Transcript.done, it.transcriptState)
            assertEquals("call the agent", it.body)
        }
        assertEquals("en-GB", asked)
        // Nothing recognised: failed, so the note offers "Transcribe again".
        SpeechService.installedRecogniser = { _, _ -> " " }
        assertEquals(JournalEntry.Transcript.failed, transcribed(voice).transcriptState)
        // No offline model and no connection: waiting, to retry when back online.
        SpeechService.installedRecogniser = null
        // Setting the active network info to null makes Robolectric's ConnectivityManager report
        // no connection. With the recogniser hook also null, nothing can transcribe now.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(JournalEntry.Transcript.waiting, transcribed(voice).transcriptState)
        // A text-only note is left alone.
        assertNull(transcribed(JournalEntry(text = "typed")).transcriptState)
    }
}
