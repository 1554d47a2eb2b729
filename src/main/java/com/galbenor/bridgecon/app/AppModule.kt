package com.galbenor.bridgecon.app

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Glyph

/** The app's modules: celestial and one a tool screen of [ToolDestination]. */
enum class AppModule {
    celestial, compass, eta, tides, wind, airDraft, checklists, vessels, rest, journal, gmdss, ports, iamsar, buoyage;

    companion object {
        fun fromRaw(raw: String?): AppModule? = entries.firstOrNull { it.name == raw }
    }
}

/** Celestial's sections, in the side menu's order. */
enum class AppSection(val glyph: Glyph) {
    sky(Glyph.celestial), almanac(Glyph.almanac), increments(Glyph.increments), abc(Glyph.azimuth),
    sight(Glyph.sextant), observatory(Glyph.observatory);

    val title: String
        get() = when (this) {
            sky -> tr("Sky")
            almanac -> tr("Almanac")
            increments -> tr("Increments")
            abc -> tr("ABC tables")
            sight -> tr("Sight reduction")
            observatory -> tr("Observatory")
        }

    val subtitle: String
        get() = when (this) {
            sky -> tr("Bodies above you now")
            almanac -> tr("GHA, Dec and twilight by date")
            increments -> tr("Increments and corrections")
            abc -> tr("Azimuth by the A, B and C tables")
            sight -> tr("From sextant altitude to a line of position")
            observatory -> tr("Live data from observatories")
        }

    companion object {
        val allCases: List<AppSection> = entries.toList()
        fun fromRaw(raw: String?): AppSection? = entries.firstOrNull { it.name == raw }
    }
}

/**
 * How the app starts: a module, a celestial section, the paywall for a tool (its raw value, or
 * any other text for all tools), or the design catalog. MainActivity reads them from its intent.
 */
data class LaunchOptions(
    val tool: AppModule? = null,
    val section: AppSection? = null,
    val paywall: String? = null,
    val designSystem: Boolean = false,
)
