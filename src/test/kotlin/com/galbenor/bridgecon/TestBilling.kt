package com.galbenor.bridgecon

import android.app.Activity
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.store.Purchases
import com.galbenor.bridgecon.stubs.PlayBilling
import kotlinx.coroutines.runBlocking

/**
 * Test code alone sets the billing stand-in to paid: [unlock] buys tools through the app's own
 * Purchases while billing completes, then sets billing back to unpaid.
 */
object TestBilling {
    fun unlock(activity: Activity, vararg tools: Tool) = paid {
        runBlocking { tools.forEach { Purchases.shared.buy(it, activity) } }
    }

    /** Runs [block] with billing completing every purchase. */
    fun <T> paid(block: () -> T): T {
        PlayBilling.paid = true
        try {
            return block()
        } finally {
            PlayBilling.paid = false
            PlayBilling.reset()
        }
    }
}
