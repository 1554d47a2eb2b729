/*
 * STAND-IN for Google Play Billing (a store service that can't be had here). It answers unpaid:
 * no purchase, bundle or trial completes, and restore finds nothing. Only test code sets [paid];
 * then a purchase completes for the product asked and restore returns what was bought.
 */
package com.galbenor.bridgecon.stubs

import android.app.Activity

object PlayBilling {
    /** Set by tests alone. */
    @Volatile var paid: Boolean = false
    private val bought = LinkedHashSet<String>()

    /** Buys [productID]; true when the purchase completed. */
    fun purchase(productID: String, activity: Activity?): Boolean {
        if (!paid) return false
        synchronized(bought) { bought += productID }
        return true
    }

    /** The products this account owns. */
    fun owned(): Set<String> = if (paid) synchronized(bought) { bought.toSet() } else emptySet()

    /** Forgets every purchase (a new account). */
    fun reset() = synchronized(bought) { bought.clear() }
}
