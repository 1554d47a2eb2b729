package com.galbenor.bridgecon.store

/**
 * Coroutine body of the footer's restore button.
 */
internal suspend fun restorePurchases(purchases: Purchases) {
    // No activity is needed here, so unlike the buy actions it always runs.
    purchases.restore()
}
