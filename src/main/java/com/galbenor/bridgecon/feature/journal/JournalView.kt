/*
 * Shows the journal as one screen that swaps between its home and five sub-pages with an animated
 * slide, holding the current page in saved state. When it first appears, it starts transcription
 * again for any entries still marked as waiting. Moving from home to reminders, ports or documents
 * passes through a purchase check that shows the paywall instead of changing page. Every sub-page,
 * and the system back gesture, leads straight back to home.
 */
package com.galbenor.bridgecon.feature.journal

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.galbenor.bridgecon.core.journal.JournalEntry
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.store.Purchases
import com.galbenor.bridgecon.store.ShowPaywallAction
import com.galbenor.bridgecon.store.LocalPurchases
import com.galbenor.bridgecon.store.LocalShowPaywall

@Composable
fun JournalView(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val store = remember { JournalStore.get(ctx) }
    val purchases = LocalPurchases.current
    val showPaywall = LocalShowPaywall.current
    // rememberSaveable keeps the open page when the activity is recreated; the screen always
    // starts on home.
    var page by rememberSaveable { mutableStateOf(JournalPage.home) }

    // Enabled only away from home, so on home the back press falls through to whatever handles it
    // outside this screen.
    BackHandler(page != JournalPage.home) { page = JournalPage.home }

    // Keyed on Unit, so it runs once while the view stays composed, not on every page change.
    LaunchedEffect(Unit) {
        store.data
            .entries
            .filter { it.transcriptState == JournalEntry.Transcript.waiting }
            .forEach { transcribe(store, ctx, it.uid) }
    }

    fun nav(tab: JournalPage) {
        // Home, notes and wellbeing are always open; the other three need the journal tool to be
        // purchased.
        val locked =
            (tab == JournalPage.reminders || tab == JournalPage.ports || tab == JournalPage.documents) &&
                !purchases.has(Tool.journal)

        if (locked) {
            showPaywall(Tool.journal)
        } else {
            page = tab
        }
    }

    AnimatedContent(
        targetState = page,
        transitionSpec = {
            val forward = targetState != JournalPage.home
            (
                slideInHorizontally(tween(320)) {
                    // Going away from home, the new page enters from a full width right and the
                    // old one leaves a third left (width 1080 gives 1080 in and -360 out); going
                    // home mirrors this.
                    if (forward) it else -it / 3
                } + fadeIn(tween(200), 0f)
                ) togetherWith
                (
                    slideOutHorizontally(tween(320)) {
                        if (forward) -it / 3 else it
                    } + fadeOut(tween(200), 0f)
                    )
        },
        label = "journalPage"
    ) { p ->
        when (p) {
            JournalPage.home -> {
                // Only home's links go through nav and its paywall check; the sub-pages' back
                // actions set home directly.
                JournalHome(store = store, onBack = onBack, open = ::nav)
            }

            JournalPage.notes -> {
                NotesPage(store = store, onBack = { page = JournalPage.home })
            }

            JournalPage.reminders -> {
                RemindersPage(store = store, onBack = { page = JournalPage.home })
            }

            JournalPage.ports -> {
                PortsPage(store = store, onBack = { page = JournalPage.home })
            }

            JournalPage.documents -> {
                DocumentsPage(store = store, onBack = { page = JournalPage.home })
            }

            JournalPage.wellbeing -> {
                WellbeingPage(store = store, onBack = { page = JournalPage.home })
            }
        }
    }
}
