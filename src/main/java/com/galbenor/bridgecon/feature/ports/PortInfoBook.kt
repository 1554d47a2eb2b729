package com.galbenor.bridgecon.feature.ports

import android.icu.text.Collator
import android.icu.text.ListFormatter
import android.icu.text.RuleBasedCollator
import android.os.Build

import com.galbenor.bridgecon.core.ports.CountryNames
import com.galbenor.bridgecon.core.ports.PortBook
import com.galbenor.bridgecon.ui.l10n.L10n

/**
 * Loaded world port book (core/ports) + localized country names + the device
 * collator, cached for the current UI language. [get] returns null while the
 * port records are not available yet.
 */
object PortInfoBook {

    /**
     * Language and book sit in one Pair so a reader on another thread always sees a matching pair.
     */
    @Volatile
    private var built: Pair<String, PortBook>? = null

    /**
     * Returns the book for the current language, building it when the
     * language changed. Returns null while the port records are not available.
     */
    fun get(): PortBook? {
        val lang = L10n.language.value
        built?.let { if (it.first == lang) return it.second }
        // Nothing is cached while records are missing, so a later call retries.
        val ports = PortBook.ports ?: return null
        val country = AndroidCountryNames(L10n.locale)
        val created = PortBook(ports, country)
        // Concurrent callers may each build a book; the last assignment is kept.
        built = lang to created
        return created
    }

    /** Non-blocking peek (null if nothing built for this locale yet). */
    fun ready(): PortBook? = built
        ?.takeIf { it.first == L10n.language.value }?.second

    /** Numeric-aware collator for the current locale — the device name sort. */
    fun collator(): Comparator<String> {
        val c = Collator.getInstance(L10n.locale) as RuleBasedCollator
        // Digits compare by value, so "Berth 9" sorts before "Berth 10".
        c.setNumericCollation(true)
        return Comparator { a, b -> c.compare(a, b) }
    }

    /** "A, B and C" or "A, B or C" — the platform list formatter where
     *  available, a connector fallback for "or" before Android 13. */
    val list: (List<String>, Boolean) -> String = { words, and ->
        when {
            // An empty list gives "" and one word is returned as is.
            words.size <= 1 -> words.firstOrNull().orEmpty()
            and -> ListFormatter.getInstance(L10n.locale).format(words)
            Build.VERSION.SDK_INT >= 33 -> ListFormatter.getInstance(
                L10n.locale, ListFormatter.Type.OR, ListFormatter.Width.WIDE,
            ).format(words)
            else -> {
                val conn = when (L10n.language.value) { "ru" -> "или"; "uk" -> "або"; else -> "or" }
                // Only English with three or more words gets the serial comma: "A, B, or C", but
                // "A or B".
                val comma = if (L10n.language.value == "en" && words.size > 2) "," else ""
                "${words.dropLast(1).joinToString(", ")}$comma $conn ${words.last()}"
            }
        }
    }

    /** Country names in the current locale. */
    val names: CountryNames
        get() = AndroidCountryNames(L10n.locale)
}
