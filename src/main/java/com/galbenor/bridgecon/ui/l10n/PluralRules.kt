/*
 * Picks the plural category for a count, using East Slavic rules for ru and uk and one or other
 * for every other language.
 */
package com.galbenor.bridgecon.ui.l10n

import kotlin.math.abs

/** CLDR plural categories for integer counts in the app's languages. */
object PluralRules {
    fun category(lang: String, n: Long): String {
        val v = abs(n)
        return when (lang) {
            "ru", "uk" -> {
                val mod10 = v % 10
                val mod100 = v % 100
                when {
                    mod10 == 1L && mod100 != 11L -> "one"
                    // 21 and 101 give one, 11 gives many, 23 gives few, and 13 and 25 give many.
                    mod10 in 2..4 && mod100 !in 12..14 -> "few"
                    else -> "many"
                }
            }
            else -> if (v == 1L) "one" else "other"
        }
    }
}
