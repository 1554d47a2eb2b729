package com.galbenor.bridgecon

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.galbenor.bridgecon.app.AppModule
import com.galbenor.bridgecon.app.AppSection
import com.galbenor.bridgecon.app.LaunchOptions
import com.galbenor.bridgecon.app.RootView
import com.galbenor.bridgecon.data.AppPrefs
import com.galbenor.bridgecon.store.Purchases
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.sage.AppAppearance
import com.galbenor.bridgecon.ui.sage.SageAppearance

/**
 * The app's one activity. Its intent may carry the launch options as extras: "tool" (an
 * AppModule name), "section" (an AppSection name), "paywall" (a tool's raw value) and
 * "designSystem" (true for the design catalog).
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppPrefs.init(this)
        L10n.init(this)
        AppAppearance.load()
        Purchases.shared.reload()
        val launch = LaunchOptions(
            tool = AppModule.fromRaw(intent.getStringExtra("tool")),
            section = AppSection.fromRaw(intent.getStringExtra("section")),
            paywall = intent.getStringExtra("paywall"),
            designSystem = intent.getBooleanExtra("designSystem", false),
        )
        setContent { SageAppearance { RootView(launch) } }
    }
}
