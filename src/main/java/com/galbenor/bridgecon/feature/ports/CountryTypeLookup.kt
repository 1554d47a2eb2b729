package com.galbenor.bridgecon.feature.ports

/** Maps a list index to the [contentType] of the country at that index in [items]. */
internal class CountryTypeLookup(
    private val contentType: (Triple<String, String, Int>) -> Any?,
    private val items: List<Triple<String, String, Int>>,
) : (Int) -> Any? {
    /**
     * An index outside [items] throws instead of yielding null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
