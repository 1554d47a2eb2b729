/*
 * STAND-IN for Play's in-app review (a host service that can't be had here): it counts the
 * requests the app makes and shows nothing, as Play may also do.
 */
package com.galbenor.bridgecon.stubs

object PlayReview {
    @Volatile var requests: Int = 0
        private set

    fun requestReview() {
        requests++
    }
}
