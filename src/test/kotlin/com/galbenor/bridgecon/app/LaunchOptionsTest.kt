/*
 * Launches MainActivity with intent extras and checks what each option puts on screen first: a
 * paywall, a tool, or the design catalogue.
 */
package com.galbenor.bridgecon.app

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.galbenor.bridgecon.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start's options reach RootView through MainActivity's intent. */
@RunWith(RobolectricTestRunner::class)
class LaunchOptionsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun start(vararg extras: Pair<String, Any>, check: () -> Unit) {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        // Booleans go in as booleans and every other value as its string form, the same way
        // LaunchApp passes its options.
        for ((k, v) in extras) if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v.toString())
        // use closes the scenario, so a second start within the same test begins afresh.
        ActivityScenario.launch<MainActivity>(intent).use { check() }
    }

    @Test
    fun paywallOption() = start("paywall" to "celestial") {
        rule.onNodeWithText("Sky, almanac, ABC tables, sight reduction").assertExists()
    }

    /** A tool given at launch passes the same lock as a Home tile. */
    @Test
    fun toolOptionOpensThroughTheLock() {
        // Checklists opens straight to its content, while celestial shows its paywall with Home's
        // title still visible.
        start("tool" to "checklists") { rule.onNodeWithText("Restricted visibility").assertExists() }
        start("tool" to "celestial") {
            rule.onNodeWithText("Sky, almanac, ABC tables, sight reduction").assertExists()
            rule.onNodeWithText("Bridge Con").assertExists()
        }
    }

    @Test
    fun designCatalogOption() = start("designSystem" to true) {
        rule.onNodeWithText("Paper design system").assertExists()
    }
}
