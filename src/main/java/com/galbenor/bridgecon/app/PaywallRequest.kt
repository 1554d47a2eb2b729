package com.galbenor.bridgecon.app

import com.galbenor.bridgecon.core.store.Tool

/**
 * A null tool means the request names no particular tool.
 */
private class PaywallRequest(val tool: Tool?)
