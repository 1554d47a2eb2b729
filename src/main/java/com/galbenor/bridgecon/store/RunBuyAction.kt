package com.galbenor.bridgecon.store

/**
 * Coroutine body of the buy button: runs the button's own suspending action.
 */
internal suspend fun runBuyAction(action: suspend () -> Unit) = action()
