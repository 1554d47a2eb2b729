package com.galbenor.bridgecon.feature.ports

import com.galbenor.bridgecon.core.ports.Port
import com.galbenor.bridgecon.core.ports.PortFilter

/** Number of the [ports] that the [filter] admits. */
internal fun admittedPortCount(ports: List<Port>, filter: PortFilter): Int = ports.count(filter::admits)
