package com.galbenor.bridgecon.store

/**
 * Trial action of the trial card: starts the trial through Purchases.
 */
internal suspend fun startTrialFromCard(purchases: Purchases) {
    // Takes no activity, so the trial starts whenever the card action fires.
    purchases.startTrial()
}
