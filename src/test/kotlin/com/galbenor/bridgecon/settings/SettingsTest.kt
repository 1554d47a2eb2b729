/*
 * Drives the Settings sheet opened from Home's gear in MainActivity: the about lines, the app
 * information link, closing, the purchase card as entitlements change, appearance, and language.
 * The RuleChain runs freshApp with its setup block before the activity rule launches the activity.
 * Controls are found by click label or by scrolled-to text. Intents the screen starts are read
 * from Robolectric's shadow of the activity.
 */
package com.galbenor.bridgecon.settings

import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.view.WindowCompat
import com.galbenor.bridgecon.MainActivity
import com.galbenor.bridgecon.TestBilling
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.data.AppPrefs
import com.galbenor.bridgecon.store.Purchases
import com.galbenor.bridgecon.stubs.PlayBilling
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings' jobs from Home's gear. No update check runs here: the last one is marked as just done. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * This is not a rule by itself; the chain below wraps it so the setup step runs first.
     */
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = freshApp { AppPrefs.putLong("update.lastCheck", System.currentTimeMillis()) }
    }).around(rule)

    private fun clickLabelled(label: String) =
        rule.onNode(SemanticsMatcher("click label $label") { it.config.getOrNull(SemanticsActions.OnClick)?.label == label })
            .performClick()

    private fun text(s: String) = rule.onNodeWithText(s).performScrollTo()

    private fun openSettings() {
        clickLabelled("Settings")
        rule.waitForIdle()
    }

    /**
     * Returns the next intent the activity started and removes it from the shadow's queue, so each
     * call sees a new one.
     */
    private fun nextStarted() = shadowOf(rule.activity).nextStartedActivity

    @Test
    fun settingsOpensFromHomeAndCloses() {
        openSettings()
        text("Bridge Con 1.0.2").assertExists()
        text("Radio phrases in the GMDSS scripts stay in English — that's how they're said on air.").assertExists()
        text("App information").performClick()
        val intent = nextStarted()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        // The details screen is opened for the app's own package, given as a package: URI.
        assertEquals("package:com.galbenor.bridgecon", intent.dataString)
        clickLabelled("Close")
        rule.waitForIdle()
        rule.onNodeWithText("App information").assertDoesNotExist()
        rule.onNodeWithText("Tides").assertExists()
    }

    @Test
    fun purchaseCardFollowsTheEntitlements() {
        openSettings()
        text("Free version · trial available").assertExists()
        text("GMDSS, the Vessel identifier and ETA are free, and every tool has a free part.").assertExists()
        text("Unlock all tools").performClick()
        rule.onNodeWithText("Unlock tools").assertExists()
        rule.onNodeWithText("Close").performScrollTo().performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Unlock tools").assertDoesNotExist()

        // Bought elsewhere: restore brings it in.
        TestBilling.paid {
            // The purchase is made on the billing stub, outside the app. The wait polls until
            // Purchases is no longer busy and owns tides, then the restore message and partial
            // unlock line must show.
            PlayBilling.purchase(Tool.tides.productID, null)
            text("Restore purchases").performClick()
            rule.waitUntil(5_000) { Purchases.shared.busy == null && Purchases.shared.entitlements.owns(Tool.tides) }
        }
        text("Purchases restored.").assertExists()
        text("Some tools unlocked").assertExists()

        // A trial shows 7 days left. buyAll then switches the card to All tools unlocked and
        // removes the unlock button.
        TestBilling.paid { runBlocking { Purchases.shared.startTrial() } }
        text("Free trial: 7 days left").assertExists()
        TestBilling.paid { runBlocking { Purchases.shared.buyAll(rule.activity) } }
        text("All tools unlocked").assertExists()
        rule.onNodeWithText("Unlock all tools").assertDoesNotExist()
    }

    @Test
    fun appearanceIsKeptAndFollowed() {
        // Reads on the UI thread whether the status bar icons are set for a light background: true
        // in light mode, false in dark.
        fun lightBars() = rule.runOnUiThread<Boolean> {
            WindowCompat.getInsetsController(rule.activity.window, rule.activity.window.decorView).isAppearanceLightStatusBars
        }
        openSettings()
        text("Follows the phone's light or dark setting.").assertExists()
        assertTrue(lightBars())
        text("Dark").performClick()
        rule.waitForIdle()
        // The choice is stored as a lowercase key in AppPrefs.
        assertEquals("dark", AppPrefs.getString("app.appearance"))
        text("At night on the bridge, Dark keeps your night vision.").assertExists()
        assertFalse(lightBars())
        text("Light").performClick()
        rule.waitForIdle()
        assertEquals("light", AppPrefs.getString("app.appearance"))
        assertTrue(lightBars())
    }

    @Test
    fun languageSwitchesHomeAndSettings() {
        // The trial is started first so the Russian trial line has something to show.
        TestBilling.paid { runBlocking { Purchases.shared.startTrial() } }
        openSettings()
        text("Русский").performClick()
        rule.waitForIdle()
        text("Настройки").assertExists()
        text("Пробный период: осталось 7 дней").assertExists()
        text("Тёмная").assertExists()
        assertEquals("ru", AppPrefs.getString("app.language"))
        text("Українська").performClick()
        rule.waitForIdle()
        text("Налаштування").assertExists()
        text("Мова та сповіщення в налаштуваннях Android").performClick()
        // The link opens Android's per-app language settings.
        assertEquals(Settings.ACTION_APP_LOCALE_SETTINGS, nextStarted().action)
        // Click labels follow the chosen language, so Close is matched by its Ukrainian label.
        clickLabelled("Закрити")
        rule.waitForIdle()
        text("Припливи").assertExists()
        clickLabelled("Налаштування")
        rule.waitForIdle()
        // Choosing the system language resolves against the test device's locale, which brings
        // English back.
        text("Системна").performClick()
        rule.waitForIdle()
        text("Settings").assertExists()
    }
}
