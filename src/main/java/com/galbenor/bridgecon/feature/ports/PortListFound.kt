/*
 * Wraps one port-list query as a callable: the loaded book, request and comparator are fixed at
 * construction and handed to PortList.list on each call.
 */
package com.galbenor.bridgecon.feature.ports

import com.galbenor.bridgecon.core.ports.PortBook
import com.galbenor.bridgecon.core.ports.PortList
import com.galbenor.bridgecon.core.ports.PortRow

import java.util.Comparator

class PortListFound(
    private val loaded: PortBook,
    private val request: PortList.Request,
    private val compare: Comparator<String>
) {
    suspend operator fun invoke(): List<PortRow> = PortList.list(loaded, request, compare)
}
