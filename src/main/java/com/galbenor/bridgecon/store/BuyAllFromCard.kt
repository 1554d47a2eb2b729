package com.galbenor.bridgecon.store

import android.app.Activity

/**
 * Buy action of the all-tools card: starts Purchases.buyAll when an activity is available.
 */
internal suspend fun buyAllFromCard(activity: Activity?, purchases: Purchases) {
    // With no activity the tap does nothing, and nothing is reported.
    if (activity != null) purchases.buyAll(activity)
}
