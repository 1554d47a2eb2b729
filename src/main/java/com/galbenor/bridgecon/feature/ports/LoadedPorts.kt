package com.galbenor.bridgecon.feature.ports

import com.galbenor.bridgecon.core.ports.Port
import com.galbenor.bridgecon.core.ports.PortBook

/** The port book's ports, or null when it has none. */
internal val loadedPorts: List<Port>? get() = PortBook.ports
