package com.galbenor.bridgecon.feature.ports

import com.galbenor.bridgecon.core.ports.PortBook
import com.galbenor.bridgecon.core.ports.PortFilter
import java.util.Comparator

/** Country picker data: one (code, name, port count) triple per country in the port book, with names ordered by [compare].
 * Null when the port book has no ports. */
fun countryPickerCountries(compare: Comparator<String>): List<Triple<String, String, Int>>? =
    PortBook.ports?.let { PortFilter.countries(it, PortInfoBook.names, compare) }
