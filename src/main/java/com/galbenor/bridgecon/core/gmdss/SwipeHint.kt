/*
 * Three hint delay constants, and learned is true once swipes exceeds zero.
 */
package com.galbenor.bridgecon.core.gmdss

object SwipeHint {
    const val firstDelay: Long = 3_000L
    const val idleDelay: Long = 20_000L
    const val repeatDelay: Long = 6_000L

    fun learned(swipes: Int): Boolean = swipes > 0
}
