package com.galbenor.bridgecon.feature.tides

import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.core.tides.TideAlerts
import com.galbenor.bridgecon.core.tides.TideDatabase
import com.galbenor.bridgecon.core.tides.TideStore
import com.galbenor.bridgecon.store.ShowPaywallAction
import kotlinx.coroutines.delay

private suspend fun compute(store: TideModel, db: TideDatabase): TideStore.Day? =
    store.compute(db)

/**
 * Alerts are taken from store.now at call time.
 */
private suspend fun nextAlerts(store: TideModel, db: TideDatabase): List<TideAlerts.Alert> =
    store.upcomingAlerts(db, store.now)

private suspend fun showPaywallAfterDelay(showPaywall: ShowPaywallAction) {
    // delay is cancellable, so if the calling coroutine is cancelled within these 500 ms, the
    // paywall never shows.
    delay(500)
    showPaywall(Tool.tides)
}
