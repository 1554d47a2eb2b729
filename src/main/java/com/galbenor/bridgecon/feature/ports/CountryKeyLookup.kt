package com.galbenor.bridgecon.feature.ports

/** Maps a list index to the [key] of the country at that index in [items]. */
internal class CountryKeyLookup(
    private val key: (Triple<String, String, Int>) -> Any?,
    private val items: List<Triple<String, String, Int>>,
) : (Int) -> Any? {
    /**
     * The index must lie within [items], or List.get throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
