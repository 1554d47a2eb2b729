package com.galbenor.bridgecon.store

import androidx.compose.runtime.staticCompositionLocalOf
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Glyph

/** The [Purchases] of the composition; there is no default, so it has to be provided. */
val LocalPurchases = staticCompositionLocalOf<Purchases> { error("No Purchases provided") }

/** Display text for a tool, in the UI's language. */
val Tool.title: String
    get() = when (this) {
        // No else branch: the when has to cover every Tool, so a new tool does not compile until
        // it has a title here.
        Tool.celestial -> tr("Celestial")
        Tool.tides -> tr("Tides")
        Tool.checklists -> tr("Checklists")
        Tool.rest -> tr("Rest hours")
        Tool.compass -> tr("Compass error")
        Tool.airDraft -> tr("Air draft")
        Tool.journal -> tr("Journal")
        Tool.wind -> tr("True wind")
        Tool.ports -> tr("Port info")
        Tool.iamsar -> tr("IAMSAR")
        Tool.buoyage -> tr("IALA buoyage")
    }

/** The glyph that stands for a tool. */
val Tool.glyph: Glyph
    get() = when (this) {
        // Exhaustive like title, so every Tool needs its own glyph.
        Tool.celestial -> Glyph.celestial
        Tool.tides -> Glyph.tides
        Tool.checklists -> Glyph.checklists
        Tool.rest -> Glyph.rest
        Tool.compass -> Glyph.compass
        Tool.airDraft -> Glyph.airDraft
        Tool.journal -> Glyph.journal
        Tool.wind -> Glyph.wind
        Tool.ports -> Glyph.ports
        Tool.iamsar -> Glyph.iamsar
        Tool.buoyage -> Glyph.buoyage
    }

/** What paying for this tool actually buys, as one line. */
val Tool.unlocks: String
    get() = when (this) {
        // Exhaustive as well, so each new Tool needs its paid line here.
        Tool.celestial -> tr("Sky, almanac, ABC tables, sight reduction")
        Tool.tides -> tr("Any day, tidal window, alerts before HW and LW")
        Tool.checklists -> tr("All 35 checklists for watch, port, pilot and weather")
        Tool.rest -> tr("Month editor, PDF and CSV for inspections")
        Tool.compass -> tr("The compass error book")
        Tool.airDraft -> tr("Air draft and overhead clearance")
        Tool.journal -> tr("Voice notes, reminders, port schedule, documents")
        Tool.wind -> tr("True wind from the sea state")
        Tool.ports -> tr("Port plans, pilotage, VTS and radio, drafts and depths")
        Tool.iamsar -> tr("Search patterns played out, and every situation from on scene to rescue")
        Tool.buoyage -> tr("Every mark's light at night, and all marks on one page")
    }

/** What the free tier does, or null if nothing of the tool is free. */
val Tool.free: String?
    get() = when (this) {
        // Null marks a tool with nothing free, and only these two return it.
        Tool.celestial, Tool.airDraft -> null
        // Every other tool names its free part, which keeps the when exhaustive.
        Tool.tides -> tr("Today and tomorrow, any port")
        Tool.checklists -> tr("Emergency checklists and taking over the watch")
        Tool.rest -> tr("Logging and the week")
        Tool.compass -> tr("Compass error from one observation")
        Tool.journal -> tr("Notes, contract, water and exercise")
        Tool.wind -> tr("True wind from the anemometer")
        Tool.ports -> tr("Every port's position, the world map, water density and your notes")
        Tool.iamsar -> tr("Person overboard and a distress alert")
        Tool.buoyage -> tr("Every mark by day, what it marks, and a real one")
    }
