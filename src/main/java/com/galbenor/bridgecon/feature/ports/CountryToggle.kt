package com.galbenor.bridgecon.feature.ports

/** Click handler for one country row: runs [haptic], then hands [onChange] the [selected] set with this country's code added or
 * removed. */
internal class CountryToggle(
    private val haptic: () -> Unit,
    private val onChange: (Set<String>) -> Unit,
    private val selected: Set<String>,
    private val country: Triple<String, String, Int>,
) : () -> Unit {
    /**
     * Builds a new set either way; [selected] itself is never modified.
     */
    override fun invoke() {
        haptic()
        onChange(if (country.first in selected) selected - country.first else selected + country.first)
    }
}
