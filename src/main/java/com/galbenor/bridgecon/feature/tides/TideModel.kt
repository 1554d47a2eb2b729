package com.galbenor.bridgecon.feature.tides

import com.galbenor.bridgecon.core.tides.Tr
import com.galbenor.bridgecon.ui.l10n.coreTr

/** The Tides feature's [Tr] bridge to the app's core translations. */
internal val tideTr: Tr = Tr { key, args -> coreTr(key, args.toList()) }
