package com.galbenor.bridgecon.celestial

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.TestBilling
import com.galbenor.bridgecon.app.ObserverStore
import com.galbenor.bridgecon.core.astro.Observer
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.feature.celestial.sky.SkyViewModel
import java.time.Instant

/** Steps shared by the celestial tests: the app from its start, into Celestial behind the paywall. */
typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

val testObserver = Observer(Instant.parse("2026-06-21T21:37:42Z"), 45.0, -20.0, 10.0)

/** Buys Celestial with the billing stand-in set to paid, opens it from Home and passes the intro. */
fun AppRule.openCelestial() {
    ObserverStore.shared.observer = testObserver
    SkyViewModel.shared.apply { selected = null; hideBelowHorizon = true; windowStartDeg = 90.0 }
    TestBilling.unlock(activity, Tool.celestial)
    onNodeWithText("Celestial").performScrollTo().performClick()
    mainClock.advanceTimeBy(1000)
    onNodeWithText("Continue").performScrollTo().performClick()
    waitForIdle()
}

/** A node by its click label or content description. */
fun AppRule.onLabel(label: String) = onNode(SemanticsMatcher("label $label") { node ->
    node.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true ||
        node.config.getOrNull(SemanticsActions.OnClick)?.label == label
})

fun AppRule.openMenu() {
    onLabel("Menu").performClick()
    mainClock.advanceTimeBy(1000)
    waitForIdle()
}

/** Opens the side menu and picks a section by its title. */
fun AppRule.section(title: String) {
    openMenu()
    onAllNodesWithText(title)[0].performClick()
    waitForIdle()
}

/** Replaces the text of the editable field that now holds [current]. */
fun AppRule.type(current: String, text: String) {
    onNode(hasSetTextAction() and hasText(current)).performTextReplacement(text)
}

/** Waits for work done off the main thread, letting the main looper run in between. */
fun AppRule.waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in 30 s" }
        waitForIdle()
        Thread.sleep(20)
    }
    waitForIdle()
}
