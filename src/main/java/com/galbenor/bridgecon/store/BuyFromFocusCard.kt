package com.galbenor.bridgecon.store

import android.app.Activity
import com.galbenor.bridgecon.core.store.Tool

/**
 * Buy action of the focus card: buys the given tool when an activity is available.
 */
internal suspend fun buyFromFocusCard(activity: Activity?, purchases: Purchases, tool: Tool) {
    // A null activity makes this a silent no-op; the tool is not bought.
    if (activity != null) purchases.buy(tool, activity)
}
