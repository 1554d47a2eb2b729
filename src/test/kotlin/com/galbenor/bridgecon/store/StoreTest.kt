/*
 * Exercises purchase, trial, restore, web checkout, the promo carousel and the review prompt
 * through MainActivity, with the PlayBilling and PlayReview stubs in place of the real services.
 * Billing is unpaid unless a test sets PlayBilling.paid or runs inside TestBilling.paid. Tests
 * that change the stub put it back in finally, so its state does not leak into later tests.
 * Results are checked both on screen and directly on Purchases.shared. RateActionTest hosts the
 * rate action alone in a bare ComponentActivity.
 */
package com.galbenor.bridgecon.store

import android.content.Intent
import androidx.activity.ComponentActivity
import android.net.Uri
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.TestBilling
import com.galbenor.bridgecon.app.ReviewPrompt
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.stubs.PlayBilling
import com.galbenor.bridgecon.stubs.PlayReview
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Tool tiles sit in a scrolling list, so each one is scrolled into view before it is clicked.
     */
    private fun openPaywallFor(tile: String) = rule.onNodeWithText(tile).performScrollTo().performClick()
    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /** Billing answers on another thread: wait for what the screen then says. */
    private fun shows(text: String) {
        // Polls the semantics tree until a node with the text appears, failing after 5 seconds.
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun paywallShowsTheToolAndCloses() {
        openPaywallFor("Air draft")
        rule.onNodeWithText("Air draft and overhead clearance").assertExists()
        // The price can appear more than once, and the first match is enough.
        rule.onAllNodesWithText("$1.99")[0].assertExists()
        rule.onNodeWithText("Free: Today and tomorrow, any port").performScrollTo().assertExists()
        tap("Close")
        rule.onNodeWithText("Air draft and overhead clearance").assertDoesNotExist()
    }

    @Test
    fun buyWithBillingUnpaidLeavesTheToolLocked() {
        openPaywallFor("Air draft")
        // Clicking the price starts a purchase, which the unpaid stub declines.
        rule.onAllNodesWithText("$1.99")[0].performClick()
        shows("The purchase did not complete.")
        assertFalse(Purchases.shared.has(Tool.airDraft))
        tap("Unlock all tools")
        shows("The purchase did not complete.")
        assertFalse(Purchases.shared.entitlements.ownsAll)
    }

    @Test
    fun trialStartsOnlyThroughBilling() {
        // The carousel also offers "Try all free for 7 days". With the banners closed, tap finds a
        // single such node.
        Purchases.shared.bannersClosed = true
        openPaywallFor("Celestial")
        tap("Try all free for 7 days")
        rule.waitForIdle()
        // Outside a paid billing block the trial button leaves nothing behind.
        assertFalse(Purchases.shared.entitlements.trialTaken)
        // Only inside TestBilling.paid does the tap start the trial, so the test waits on the flag
        // itself.
        TestBilling.paid {
            tap("Try all free for 7 days")
            rule.waitUntil(5_000) { Purchases.shared.entitlements.trialTaken }
        }
        assertTrue(Tool.allCases.all { Purchases.shared.has(it) })
        // The trial has just started, so all seven days remain.
        assertEquals(7, Purchases.shared.entitlements.trialDaysLeft(Instant.now()))
        rule.onNodeWithText("Try all free for 7 days").assertDoesNotExist()
    }

    @Test
    fun restoreFindsNothingThenWhatWasBought() {
        openPaywallFor("Celestial")
        tap("Restore purchases")
        shows("No purchases found for this Google account.")
        // The purchase is made directly on the stub, not through the app's UI, so the app can
        // learn of it only through Restore.
        PlayBilling.paid = true
        try {
            PlayBilling.purchase(Tool.celestial.productID, null)
            tap("Restore purchases")
            shows("Purchases restored.")
            assertTrue(Purchases.shared.has(Tool.celestial))
        } finally {
            // Restores the unpaid default and clears the stub's purchases for later tests.
            PlayBilling.paid = false
            PlayBilling.reset()
        }
    }

    @Test
    fun webCheckoutOpensATabAndItsReturnRefreshes() {
        openPaywallFor("Celestial")
        tap("Pay by card on the web")
        // The checkout is launched for a result. Its URI carries the install id in "u" and the
        // product in "p".
        val tab = shadowOf(rule.activity).nextStartedActivityForResult.intent
        assertEquals(InstallId.value, tab.data!!.getQueryParameter("u"))
        assertEquals(Tool.celestial.productID, tab.data!!.getQueryParameter("p"))
        PlayBilling.paid = true
        try {
            PlayBilling.purchase(Tool.celestial.productID, null)
            // The return deep link is sent to a fresh MainActivity launch. The wait shows that
            // handling the return reloads purchases and finds the stub's purchase.
            val back = Intent(Intent.ACTION_VIEW, Uri.parse("bridgecon://purchased")).setClass(rule.activity, MainActivity::class.java)
            ActivityScenario.launch<MainActivity>(back).use { rule.waitUntil(5_000) { Purchases.shared.has(Tool.celestial) } }
        } finally {
            PlayBilling.paid = false
            PlayBilling.reset()
        }
    }

    @Test
    fun promoCarouselAdvancesOpensAndHidesForGood() {
        // With the clock held by hand, the carousel's timed advance happens only when the test
        // allows it.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Made for sea, not for signal").assertExists()
        // 6.5 seconds move the carousel from its first slide to the next.
        rule.mainClock.advanceTimeBy(6_500)
        rule.onNodeWithText("Tides to the minute, offline").assertExists()
        // Tides animate for ever: the clock is taken in hand again until Home is back.
        rule.mainClock.autoAdvance = true
        rule.onNodeWithText("Tides to the minute, offline").performClick()
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeBy(2_000)
        // The missing title shows that Home has given way to the tides tool.
        rule.onNodeWithText("Bridge Con").assertDoesNotExist()
        // Back is dispatched on the UI thread to return to Home.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.mainClock.advanceTimeBy(2_000)
        rule.mainClock.autoAdvance = true
        rule.onAllNodesWithText("Try all free for 7 days")[0].performClick()
        rule.onNodeWithText("Unlock tools").assertExists()
        tap("Close")
        // Taps the control whose click label asks to hide the banners. Afterwards the carousel
        // stays hidden and bannersClosed is set.
        rule.onNodeWithContentDescriptionOrLabel("Hide these until the app opens again")
        rule.onNodeWithText("Tides to the minute, offline").assertDoesNotExist()
        assertTrue(Purchases.shared.bannersClosed)
    }

    /**
     * Matches a node only by the label of its OnClick action. onNode then requires exactly one
     * match before clicking.
     */
    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onNodeWithContentDescriptionOrLabel(label: String) =
        onNode(androidx.compose.ui.test.SemanticsMatcher("click label $label") {
            it.config.getOrElseNullable(androidx.compose.ui.semantics.SemanticsActions.OnClick) { null }?.label == label
        }).performClick()

    /** The rule reads the module on screen after its pause: opening GMDSS or IAMSAR within it stops the ask. */
    @Test
    fun reviewIsAskedOnceAndNeverDuringGmdssOrIamsar() {
        // PlayReview.requests counts across tests, so it is compared with its value at the start
        // rather than with zero.
        val before = PlayReview.requests
        // Records a review moment, lets 0.5 seconds pass, and opens the tool if one is given. It
        // then lets 2 seconds pass there, goes back, and lets 2 more seconds pass so that any
        // pending ask fires.
        fun momentThenOpen(tool: String?) {
            tool?.let { rule.onNodeWithText(it).performScrollTo() }
            rule.mainClock.autoAdvance = false
            ReviewPrompt().record(ReviewPrompt.Moment.tideAlerts)
            rule.mainClock.advanceTimeBy(500)
            tool?.let { rule.onNodeWithText(it).performClick() }
            rule.mainClock.advanceTimeBy(2_000)
            if (tool != null) rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            rule.mainClock.advanceTimeBy(2_000)
            rule.mainClock.autoAdvance = true
        }
        momentThenOpen("GMDSS")
        momentThenOpen("IAMSAR")
        // Neither visit to GMDSS nor to IAMSAR triggered a request.
        assertEquals(before, PlayReview.requests)
        momentThenOpen(null)
        // A moment with no tool open asks once. The next check shows that a second moment does not
        // ask again.
        assertEquals(before + 1, PlayReview.requests)
        momentThenOpen(null)
        assertEquals(before + 1, PlayReview.requests)
    }

    @Test
    fun checkoutLinkFormsAndReturn() {
        // The checkout URL keeps the user and product strings as given, space included, and adds
        // the language.
        val u = PaddleCheckout.url("user 1", "bridge.all")
        assertEquals("user 1", u.getQueryParameter("u"))
        assertEquals("bridge.all", u.getQueryParameter("p"))
        assertEquals("en", u.getQueryParameter("lang"))
        assertTrue(PaddleCheckout.isReturn(Intent(Intent.ACTION_VIEW, Uri.parse("bridgecon://purchased"))))
        assertFalse(PaddleCheckout.isReturn(Intent(Intent.ACTION_VIEW, Uri.parse("bridgecon://other"))))
        // An intent with no data is not treated as a return.
        assertFalse(PaddleCheckout.isReturn(Intent()))
    }
}

/** The rate action on its own, as a screen hands it out. */
@RunWith(RobolectricTestRunner::class)
class RateActionTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun rateOpensTheSheetOrTheStorePage() {
        // With no installer recorded, the rate action shows the app's own sheet. With the store's
        // installer package set, it starts a "market" link instead.
        AppReview.installer = null
        rule.setContent { val rate = rememberRateAction(); Button(onClick = rate) { Text("Rate") } }
        rule.onNodeWithText("Rate").performClick()
        rule.onNodeWithText("Enjoying Sage?").assertExists()
        AppReview.installer = "com.android.vending"
        rule.onNodeWithText("Rate").performClick()
        // The link is started through the application, so it is read from the application's
        // shadow.
        assertEquals("market", shadowOf(rule.activity.application).nextStartedActivity.data!!.scheme)
    }
}
