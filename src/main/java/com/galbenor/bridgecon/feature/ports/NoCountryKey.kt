package com.galbenor.bridgecon.feature.ports

/** Default content type for a country list item: none. */
internal object NoCountryKey : (Any?) -> Nothing? {
    /**
     * Null is the lazy list's own default content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
