/*
 * Carries the Tool, which may be null, that a paywall request concerns.
 */
package com.galbenor.bridgecon.app

import com.galbenor.bridgecon.core.store.Tool

internal class PaywallRequest(val tool: Tool?)
