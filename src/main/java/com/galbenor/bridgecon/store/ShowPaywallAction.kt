package com.galbenor.bridgecon.store

import com.galbenor.bridgecon.core.store.Tool

/** Opens the paywall, for a given tool or, with null, for none in particular. */
fun interface ShowPaywallAction {
    operator fun invoke(tool: Tool?)

    /**
     * Same as passing null, which opens the paywall for no particular tool.
     */
    operator fun invoke() = invoke(null)
}
