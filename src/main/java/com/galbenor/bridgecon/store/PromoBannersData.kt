/*
 * Holds the fixed text and icon data for the promo slides as one read-only list of Strength
 * records, with no behaviour of its own. Each Strength pairs a string id with a Glyph, an optional
 * AppModule, a headline and a proof line. Because Strength is a data class, two entries with equal
 * fields compare equal. The list is built once, when PromoBannersData is first accessed, and keeps
 * the order written below, so any code that iterates it or indexes into it sees the same sequence
 * each time.
 */
package com.galbenor.bridgecon.store

import com.galbenor.bridgecon.app.AppModule
import com.galbenor.bridgecon.ui.sage.Glyph

/**
 * The promo slide contents: one strength per slide, with its glyph, the app module
 * it belongs to (null when it belongs to none), headline and detail text.
 */
object PromoBannersData {
    /**
     * Thirteen entries, and each id is distinct. Modules are not unique: "tides" and "tideAlerts"
     * both carry Glyph.tides and AppModule.tides, so a search by module finds two matches for
     * tides, while a search by id finds one. Only "offline" has a null module, so code that opens
     * a module from a slide must handle that case. Renaming an id or reordering entries changes
     * what any code that reads by id or by position gets.
     */
    val strengths = listOf(
        Strength(
            "offline", Glyph.boat, null,
            "Made for sea, not for signal",
            "Works offline at sea. No account, no ads, no tracking."
        ),
        Strength(
            "tides", Glyph.tides, AppModule.tides,
            "Tides to the minute, offline",
            "Our own harmonic engine matches NOAA within 0.3 min and 1 mm (median, 80 ports). 5,900 ports worldwide."
        ),
        Strength(
            "tideAlerts", Glyph.tides, AppModule.tides,
            "Warned before the tide turns",
            "Alerts before HW and LW, set for alongside, at anchor or underway."
        ),
        Strength(
            "checklists", Glyph.checklists, AppModule.checklists,
            "397 checklist points, each with how-to",
            "35 checklists from the ICS Bridge Procedures Guide, SOLAS and STCW. Swipe: done or postpone."
        ),
        Strength(
            "gmdss", Glyph.gmdss, AppModule.gmdss,
            "Distress procedure, one decision at a time",
            "Distress, received and false alerts in plain words, with the right calls and channels."
        ),
        Strength(
            "rest", Glyph.rest, AppModule.rest,
            "Rest hours the way inspectors read them",
            "Month grid and a days × hours PDF. 10 h in 24 and 77 h in 7 days checked as you log."
        ),
        Strength(
            "celestial", Glyph.celestial, AppModule.celestial,
            "Almanac and tables in your pocket",
            "The sky, almanac data for any date, ABC tables and sight reduction. No books needed."
        ),
        Strength(
            "compass", Glyph.compass, AppModule.compass,
            "Compass error from one bearing",
            "From a body or a transit, variation from the World Magnetic Model, every line kept in the book."
        ),
        Strength(
            "airDraft", Glyph.airDraft, AppModule.airDraft,
            "Air draft from the drafts you read",
            "Height at the bridge and clearance under a span, worked from fore and aft drafts."
        ),
        Strength(
            "vessels", Glyph.vessels, AppModule.vessels,
            "Lights at night, named in seconds",
            "Pick the lights you see: the vessel, its COLREG rule and what to do."
        ),
        Strength(
            "eta", Glyph.eta, AppModule.eta,
            "ETA in ship's and port time",
            "Great circle or rhumb line from two positions, and the speed to arrive on time."
        ),
        Strength(
            "wind", Glyph.wind, AppModule.wind,
            "True wind without an anemometer",
            "Judge the sea state and get Beaufort and true wind."
        ),
        Strength(
            "journal", Glyph.journal, AppModule.journal,
            "A private log of your contract",
            "Voice notes with transcripts, port calls, and reminders before documents expire."
        ),
    )
}

/** One promo slide: its id, glyph, the module it opens (null for none), headline and proof line. */
data class Strength(val id: String, val glyph: Glyph, val module: AppModule?, val title: String, val proof: String)
