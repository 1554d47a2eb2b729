package com.galbenor.bridgecon.store

import android.app.Activity
import com.galbenor.bridgecon.core.store.Tool

/**
 * Buy action of a tool list row: buys that row's tool when an activity is available.
 */
internal suspend fun buyFromToolList(activity: Activity?, purchases: Purchases, tool: Tool) {
    // Skipped entirely when the activity is null; the row's tool stays unbought.
    if (activity != null) purchases.buy(tool, activity)
}
