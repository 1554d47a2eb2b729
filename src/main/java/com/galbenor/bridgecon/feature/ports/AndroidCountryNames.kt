/*
 * Turns region codes into country names in English or the given locale, yielding null for
 * malformed or unnamed codes.
 */
package com.galbenor.bridgecon.feature.ports

import com.galbenor.bridgecon.core.ports.CountryNames
import java.util.Locale

class AndroidCountryNames (private val locale: Locale) : CountryNames {
    override fun english(code: String): String? =
        displayName(code, Locale.ENGLISH)

    override fun local(code: String): String? =
        displayName(code, locale)

    private fun displayName(code: String, locale: Locale): String? {
        // An ill-formed region makes the builder throw, which becomes null here.
        val result = runCatching {
            Locale.Builder().setRegion(code).build()
        }
        val displayName = result.getOrNull()?.getDisplayCountry(locale)
        // An empty name or the code echoed back means no name is known.
        return displayName?.takeIf { it.isNotEmpty() && it != code }
    }
}
