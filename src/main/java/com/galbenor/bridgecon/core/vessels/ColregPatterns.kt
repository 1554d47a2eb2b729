package com.galbenor.bridgecon.core.vessels

/**
 * Lights-only pattern table, drawn from rules 23-30 of the Colregs.
 */
internal val colregPatterns: List<ColregLights.Pattern> = listOf(

    // ---- Aground -----------------------------------------------------------
    ColregLights.Pattern(
        key = "aground", name = "Aground",
        citation = "Rule 30(d)",
        lamps = listOf(listOf(ColregLights.Lamp.red, ColregLights.Lamp.red)),
        whites = setOf(ColregLights.Whites.one, ColregLights.Whites.twoStepped),
        sideRule = ColregLights.SideRule.never,
        status = "Aground",
        standing = ColregLights.Standing.keepWellClear,
        description = "Anchor lights plus two reds: she's on the bottom. Check the chart for the shoal she found."),

    // ---- Not under command -------------------------------------------------
    ColregLights.Pattern(
        key = "nuc", name = "Not under command",
        citation = "Rule 27(a)",
        lamps = listOf(listOf(ColregLights.Lamp.red, ColregLights.Lamp.red)),
        whites = setOf(ColregLights.Whites.none, ColregLights.Whites.one),
        sideRule = ColregLights.SideRule.whenMakingWay,
        standing = ColregLights.Standing.keepWellClear,
        description = "Anchor lights fore and aft as well? Then she's aground, not drifting."),

    // ---- Restricted in ability to manoeuvre --------------------------------
    ColregLights.Pattern(
        key = "ram-anchor", name = "Restricted in ability to manoeuvre, at anchor",
        citation = "Rule 27(b)",
        lamps = listOf(listOf(ColregLights.Lamp.red, ColregLights.Lamp.white, ColregLights.Lamp.red)),
        whites = setOf(ColregLights.Whites.one, ColregLights.Whites.twoStepped),
        sideRule = ColregLights.SideRule.never,
        status = "At anchor",
        standing = ColregLights.Standing.keepWellClear,
        description = "Often diving, survey or cable work \u2014 give a wide berth."),

    ColregLights.Pattern(
        key = "ram", name = "Restricted in ability to manoeuvre",
        citation = "Rule 27(b)",
        lamps = listOf(listOf(ColregLights.Lamp.red, ColregLights.Lamp.white, ColregLights.Lamp.red)),
        whites = setOf(ColregLights.Whites.none, ColregLights.Whites.one, ColregLights.Whites.twoStepped),
        sideRule = ColregLights.SideRule.whenMakingWay,
        standing = ColregLights.Standing.keepWellClear,
        description = "Two whites in line or a yellow over her stern light too? A tow that can't deviate (Rule 27(c))."),

    ColregLights.Pattern(
        key = "dredger", name = "Dredging or underwater operations",
        citation = "Rule 27(d)",
        lamps = listOf(listOf(ColregLights.Lamp.red, ColregLights.Lamp.white, ColregLights.Lamp.red)),
        whites = setOf(ColregLights.Whites.none, ColregLights.Whites.one, ColregLights.Whites.twoStepped),
        sideRule = ColregLights.SideRule.whenMakingWay,
        extras = setOf(ColregLights.Extra.dredgeSides),
        standing = ColregLights.Standing.keepWellClear,
        description = "Pass on the side of the two greens \u2014 the two reds mark the obstruction."),

    // ---- Constrained by draught --------------------------------------------
    ColregLights.Pattern(
        key = "cbd", name = "Constrained by her draught",
        citation = "Rule 28",
        lamps = listOf(listOf(ColregLights.Lamp.red, ColregLights.Lamp.red, ColregLights.Lamp.red)),
        whites = setOf(ColregLights.Whites.one, ColregLights.Whites.twoStepped),
        inland = true,
        sideRule = ColregLights.SideRule.expected,
        standing = ColregLights.Standing.dontImpede,
        description = "A deep-draught ship in or near a channel. International rules only."),

    // ---- Mine clearance ----------------------------------------------------
    ColregLights.Pattern(
        key = "mines", name = "Mine clearance",
        citation = "Rule 27(f)",
        lamps = listOf(emptyList()),
        whites = setOf(ColregLights.Whites.one, ColregLights.Whites.twoStepped),
        inland = true,
        sideRule = ColregLights.SideRule.expected,
        extras = setOf(ColregLights.Extra.greenTriangle),
        standing = ColregLights.Standing.keepWellClear,
        description = "Dangerous to approach within 1000 m \u2014 stay outside that distance."),

    // ---- Fishing -----------------------------------------------------------
    ColregLights.Pattern(
        key = "trawler", name = "Trawling",
        citation = "Rule 26(b)",
        lamps = listOf(listOf(ColregLights.Lamp.green, ColregLights.Lamp.white)),
        whites = setOf(ColregLights.Whites.none, ColregLights.Whites.one),
        sideRule = ColregLights.SideRule.whenMakingWay,
        standing = ColregLights.Standing.fishing,
        description = "A masthead light behind and above the green suggests 50 m or more."),

    ColregLights.Pattern(
        key = "fishing", name = "Fishing, not trawling",
        citation = "Rule 26(c)",
        lamps = listOf(listOf(ColregLights.Lamp.red, ColregLights.Lamp.white)),
        whites = setOf(ColregLights.Whites.none, ColregLights.Whites.one),
        sideRule = ColregLights.SideRule.whenMakingWay,
        standing = ColregLights.Standing.fishing,
        description = "A white low off to one side marks gear reaching over 150 m that way. Red over white is fishing; white over red is a pilot."),

    ColregLights.Pattern(
        key = "purse-seiner", name = "Purse seiner",
        citation = "Annex II",
        lamps = listOf(listOf(ColregLights.Lamp.red, ColregLights.Lamp.white), emptyList()),
        whites = setOf(ColregLights.Whites.none, ColregLights.Whites.one),
        sideRule = ColregLights.SideRule.whenMakingWay,
        flashing = ColregLights.Flashing.yellowPair,
        standing = ColregLights.Standing.fishing,
        description = "Two yellows flashing alternately: her net is out and she's hampered by it."),

    // ---- Pilot vessel ------------------------------------------------------
    ColregLights.Pattern(
        key = "pilot-anchor", name = "Pilot vessel at anchor",
        citation = "Rule 29(b)",
        lamps = listOf(listOf(ColregLights.Lamp.white, ColregLights.Lamp.red)),
        whites = setOf(ColregLights.Whites.one, ColregLights.Whites.twoStepped),
        sideRule = ColregLights.SideRule.never,
        status = "At anchor",
        standing = ColregLights.Standing.anchored,
        description = "White over red is a pilot. Red over white would be fishing."),

    ColregLights.Pattern(
        key = "pilot", name = "Pilot vessel on duty",
        citation = "Rule 29(a)",
        lamps = listOf(listOf(ColregLights.Lamp.white, ColregLights.Lamp.red)),
        whites = setOf(ColregLights.Whites.none),
        sideRule = ColregLights.SideRule.expected,
        standing = ColregLights.Standing.powerByAspect,
        description = "White over red is a pilot. Red over white would be fishing. She may be stopped yet show sidelights."),

    // ---- Towing and pushing ------------------------------------------------
    ColregLights.Pattern(
        key = "tow", name = "Towing, tow up to 200 m",
        citation = "Rule 24(a)",
        lamps = listOf(listOf(ColregLights.Lamp.white, ColregLights.Lamp.white)),
        whites = setOf(ColregLights.Whites.none, ColregLights.Whites.one),
        sideRule = ColregLights.SideRule.expected,
        standing = ColregLights.Standing.powerByAspect,
        description = "Look astern of her for the tow's lights. Never pass between a tug and her tow."),

    // Two whites in a vertical line that can be taken for a tug's.
    ColregLights.Pattern(
        key = "power-in-line", name = "Power-driven 50 m+, masthead lights in line",
        citation = "Rules 23(a), 14",
        lamps = listOf(listOf(ColregLights.Lamp.white, ColregLights.Lamp.white)),
        whites = setOf(ColregLights.Whites.none),
        sideRule = ColregLights.SideRule.expected,
        standing = ColregLights.Standing.powerByAspect,
        description = "If the two whites open out as she yaws, with the lower one forward, it's one ship heading at you \u2014 not a tug.",
        sortKey = 6),

    ColregLights.Pattern(
        key = "pushing", name = "Pushing ahead or towing alongside",
        citation = "Rule 24(c)",
        lamps = listOf(listOf(ColregLights.Lamp.white, ColregLights.Lamp.white)),
        whites = setOf(ColregLights.Whites.none, ColregLights.Whites.one),
        sideRule = ColregLights.SideRule.expected,
        standing = ColregLights.Standing.powerByAspect,
        description = "No yellow light above her stern light, and the unit ahead of her shows sidelights.",
        sortKey = 8),

    ColregLights.Pattern(
        key = "tow-long", name = "Towing, tow over 200 m",
        citation = "Rule 24(a)",
        lamps = listOf(listOf(ColregLights.Lamp.white, ColregLights.Lamp.white, ColregLights.Lamp.white)),
        whites = setOf(ColregLights.Whites.none, ColregLights.Whites.one),
        sideRule = ColregLights.SideRule.expected,
        standing = ColregLights.Standing.powerByAspect,
        description = "A long tow follows her \u2014 give a very wide berth astern of her."),

    ColregLights.Pattern(
        key = "tow-astern", name = "Towing vessel, seen from astern",
        citation = "Rule 24(a)",
        lamps = listOf(listOf(ColregLights.Lamp.yellow, ColregLights.Lamp.white)),
        whites = setOf(ColregLights.Whites.none),
        sideRule = ColregLights.SideRule.never,
        status = "Underway",
        standing = ColregLights.Standing.overtaking,
        description = "Yellow over white, low aft: towing light over stern light."),

    // ---- Power-driven ------------------------------------------------------
    // Lower masthead light forward.
    ColregLights.Pattern(
        key = "power-large", name = "Power-driven vessel, 50 m or more",
        citation = "Rule 23(a)",
        lamps = listOf(emptyList()),
        whites = setOf(ColregLights.Whites.twoStepped),
        sideRule = ColregLights.SideRule.expected,
        standing = ColregLights.Standing.powerByAspect,
        description = "The lower masthead light is forward \u2014 it points her heading."),

    ColregLights.Pattern(
        key = "power", name = "Power-driven vessel underway",
        citation = "Rule 23(a)",
        lamps = listOf(emptyList()),
        whites = setOf(ColregLights.Whites.one),
        inland = true,
        sideRule = ColregLights.SideRule.expected,
        standing = ColregLights.Standing.powerByAspect,
        description = "Under 50 m, or a bigger ship whose after masthead light is still out of range. Under 12 m it may be one all-round white."),

    // ---- Air-cushion and WIG -----------------------------------------------
    ColregLights.Pattern(
        key = "hovercraft", name = "Air-cushion vessel (hovercraft)",
        citation = "Rule 23(b)",
        lamps = listOf(emptyList()),
        whites = setOf(ColregLights.Whites.one, ColregLights.Whites.twoStepped),
        inland = true,
        sideRule = ColregLights.SideRule.expected,
        flashing = ColregLights.Flashing.yellow,
        standing = ColregLights.Standing.powerByAspect,
        description = "Fast and can slide sideways \u2014 keep a wide margin."),

    ColregLights.Pattern(
        key = "wig", name = "WIG craft near the surface",
        citation = "Rule 23(c)",
        lamps = listOf(emptyList()),
        whites = setOf(ColregLights.Whites.one, ColregLights.Whites.twoStepped),
        inland = true,
        sideRule = ColregLights.SideRule.expected,
        flashing = ColregLights.Flashing.red,
        standing = ColregLights.Standing.wigKeepsClear,
        description = "High-intensity flashing red: taking off, landing or flying close to the water."),

    // ---- Sailing -----------------------------------------------------------
    ColregLights.Pattern(
        key = "sailing", name = "Sailing vessel underway",
        citation = "Rule 25(a)",
        lamps = listOf(emptyList()),
        whites = setOf(ColregLights.Whites.none),
        sideRule = ColregLights.SideRule.required,
        standing = ColregLights.Standing.sailing,
        description = "No white masthead light. If one appears she's motor-sailing \u2014 a power-driven vessel."),

    ColregLights.Pattern(
        key = "sailing-rg", name = "Sailing vessel, red over green",
        citation = "Rule 25(c)",
        lamps = listOf(listOf(ColregLights.Lamp.red, ColregLights.Lamp.green)),
        whites = setOf(ColregLights.Whites.none),
        sideRule = ColregLights.SideRule.expected,
        standing = ColregLights.Standing.sailing,
        description = "Red over green at the masthead is never combined with a tricolour lantern."),

    // ---- Being towed -------------------------------------------------------
    ColregLights.Pattern(
        key = "towed", name = "Vessel being towed",
        citation = "Rule 24(e)",
        lamps = listOf(emptyList()),
        whites = setOf(ColregLights.Whites.none),
        sideRule = ColregLights.SideRule.required,
        standing = ColregLights.Standing.keepWellClear,
        description = "Look ahead of her for the tug's vertical whites. Never pass between them.",
        sortKey = 12),

    // ---- Single whites: at anchor, seen from astern, small craft -----------
    ColregLights.Pattern(
        key = "anchor-small", name = "At anchor, under 50 m",
        citation = "Rule 30(b)",
        lamps = listOf(emptyList()),
        whites = setOf(ColregLights.Whites.one),
        sideRule = ColregLights.SideRule.never,
        status = "At anchor",
        standing = ColregLights.Standing.anchored,
        description = "Steady and not moving? If the bearing holds while you close fast, it may be a stern light."),

    ColregLights.Pattern(
        key = "stern", name = "Power-driven or sailing vessel, seen from astern",
        citation = "Rules 21(c), 13",
        lamps = listOf(emptyList()),
        whites = setOf(ColregLights.Whites.one),
        sideRule = ColregLights.SideRule.never,
        status = "Underway \u2014 you see only her stern",
        standing = ColregLights.Standing.overtaking,
        description = "From astern a power-driven or sailing vessel shows only her white stern light. A yellow light above it would mean she's towing. Range closing with a steady bearing: you're overtaking.",
        sortKey = 4),

    ColregLights.Pattern(
        key = "anchor-large", name = "At anchor, 50 m or more",
        citation = "Rule 30(a)",
        lamps = listOf(emptyList()),
        whites = setOf(ColregLights.Whites.twoStepped),
        sideRule = ColregLights.SideRule.never,
        deckExtras = setOf(ColregLights.Extra.deckLights),
        status = "At anchor",
        standing = ColregLights.Standing.anchored,
        description = "The forward light is the higher one. Deck lights blazing: probably 100 m or more."),

    ColregLights.Pattern(
        key = "small-craft", name = "Small craft under 7 m, or rowing",
        citation = "Rules 23(d), 25(d)",
        lamps = listOf(emptyList()),
        whites = setOf(ColregLights.Whites.one),
        sideRule = ColregLights.SideRule.whenMakingWay,
        standing = ColregLights.Standing.powerByAspect,
        description = "A single low white moving quickly is probably a small boat.",
        sortKey = 15))
