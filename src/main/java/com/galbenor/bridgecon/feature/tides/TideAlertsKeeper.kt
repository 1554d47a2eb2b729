package com.galbenor.bridgecon.feature.tides

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.store.LocalPurchases

/** Keeps the tide alerts scheduled: starts the shared model and applies the tides
 * alert window whenever entitlements change, and refreshes alerts on every resume. */
@Composable
internal fun TideAlertsKeeper() {
    val context = LocalContext.current
    val purchases = LocalPurchases.current
    val model = TideModel.shared
    // Re-run whenever the entitlements change.
    val entitlements = purchases.entitlements
    // Keyed on entitlements, so buying or losing access re-applies the alert window.
    LaunchedEffect(entitlements) {
        model.start(context)
        model.setAlertsUntil(purchases.alertsUntil(Tool.tides))
    }
    // Refresh alerts whenever the app returns to the foreground.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        model.start(context)
        // The window is set before the refresh, so the refresh uses the current entitlement.
        model.setAlertsUntil(purchases.alertsUntil(Tool.tides))
        model.refreshAlerts()
    }
}
