package com.galbenor.bridgecon

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.galbenor.bridgecon.app.AppModule
import com.galbenor.bridgecon.app.AppSection
import com.galbenor.bridgecon.app.LaunchOptions
import com.galbenor.bridgecon.app.RootView
import com.galbenor.bridgecon.data.AppPrefs
import com.galbenor.bridgecon.store.AppReview
import com.galbenor.bridgecon.store.PaddleCheckout
import com.galbenor.bridgecon.store.Purchases
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.sage.AppAppearance
import com.galbenor.bridgecon.ui.sage.SageAppearance
import com.galbenor.bridgecon.update.AppUpdater
import com.galbenor.bridgecon.update.UpdateServer
import com.galbenor.bridgecon.update.checkForUpdate
import kotlinx.coroutines.launch

/**
 * The app's one activity. Its intent may carry the launch options as extras: "tool" (an
 * AppModule name), "section" (an AppSection name), "paywall" (a tool's raw value) and
 * "designSystem" (true for the design catalog). The web checkout returns to it as
 * bridgecon://purchased.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppPrefs.init(this)
        L10n.init(this)
        AppAppearance.load()
        Purchases.shared.reload()
        AppReview.installer = packageManager.getInstallerPackageName(packageName)
        AppUpdater.current = packageManager.getPackageInfo(packageName, 0).longVersionCode
        UpdateServer.fallback = getString(R.string.update_server)
        handleCheckoutReturn(intent)
        val now = System.currentTimeMillis()
        // At most one update check a day.
        if (now - AppPrefs.getLong("update.lastCheck") >= DAY_MS) lifecycleScope.launch { checkForUpdate(now, this@MainActivity) }
        val launch = LaunchOptions(
            tool = AppModule.fromRaw(intent.getStringExtra("tool")),
            section = AppSection.fromRaw(intent.getStringExtra("section")),
            paywall = intent.getStringExtra("paywall"),
            designSystem = intent.getBooleanExtra("designSystem", false),
        )
        setContent { SageAppearance { RootView(launch) } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleCheckoutReturn(intent)
    }

    override fun onResume() {
        super.onResume()
        AppUpdater.resume(this)
    }

    /** Back from the web checkout: what was bought there reaches billing, so restore asks for it. */
    private fun handleCheckoutReturn(intent: Intent?) {
        if (PaddleCheckout.isReturn(intent)) lifecycleScope.launch { Purchases.shared.restore() }
    }

    private companion object {
        const val DAY_MS = 86_400_000L
    }
}
