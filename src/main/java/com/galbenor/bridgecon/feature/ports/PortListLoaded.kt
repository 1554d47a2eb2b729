package com.galbenor.bridgecon.feature.ports

import com.galbenor.bridgecon.core.ports.PortBook

/**
 * Returns the [PortBook] held by [PortInfoBook], or null.
 */
class PortListLoaded {
    /**
     * A null from PortInfoBook reaches the caller unchanged, so callers must handle it.
     */
    suspend operator fun invoke(): PortBook? = PortInfoBook.get()
}
