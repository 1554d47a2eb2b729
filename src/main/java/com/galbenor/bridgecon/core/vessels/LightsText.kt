/*
 * Turns light observations and rule matches into display strings, passing each phrase through a
 * translation function that defaults to English. With English, keys are the English text itself,
 * and "lamp.under." keys give back the lamp's enum name. describe collects one phrase per present
 * feature in a fixed order and joins them.
 */
package com.galbenor.bridgecon.core.vessels

object LightsText {
    fun name(lamp: ColregLights.Lamp): String = when (lamp) {
        ColregLights.Lamp.white -> "White"
        ColregLights.Lamp.red -> "Red"
        ColregLights.Lamp.green -> "Green"
        ColregLights.Lamp.yellow -> "Yellow"
    }

    /**
     * The capitalised name is translated first and then lowercased, so with English the red lamp
     * gives "red".
     */
    fun word(lamp: ColregLights.Lamp, tr: (String, List<Any>) -> String = English): String =
        tr(name(lamp), emptyList()).lowercase()

    /** Colour word for a lamp below the top of the stack. */
    fun wordUnder(lamp: ColregLights.Lamp, tr: (String, List<Any>) -> String = English): String =
        tr("lamp.under.${lamp.name}", emptyList())

    // ---- Observation ---------------------------------------------

    fun describe(o: ColregLights.Observation, tr: (String, List<Any>) -> String = English): String {
        val parts = mutableListOf<String>()
        // Only a non-empty stack adds a phrase. The top lamp uses word and the lower lamps use
        // wordUnder, so a translation can word lower lamps differently.
        o.stack.firstOrNull()?.let { top ->
            val over = tr("over", emptyList())
            // For a stack of red, white, red under English, this gives "red over white over red",
            // and the next line makes it "red over white over red in a line".
            val rest = (listOf(word(top, tr)) + o.stack.drop(1).map { wordUnder(it, tr) }).joinToString(" $over ")
            parts.add(tr("%@ in a line", listOf(rest)))
        }
        when (o.whites) {
            ColregLights.Whites.one -> parts.add(tr("one white", emptyList()))
            ColregLights.Whites.twoStepped -> parts.add(tr("two whites", emptyList()))
            ColregLights.Whites.none -> {}
        }
        when (o.sides) {
            ColregLights.Sidelights.both -> parts.add(tr("both sidelights", emptyList()))
            ColregLights.Sidelights.red -> parts.add(tr("red sidelight", emptyList()))
            ColregLights.Sidelights.green -> parts.add(tr("green sidelight", emptyList()))
            ColregLights.Sidelights.none -> {}
        }
        when (o.flashing) {
            ColregLights.Flashing.yellow -> parts.add(tr("flashing yellow", emptyList()))
            ColregLights.Flashing.red -> parts.add(tr("flashing red", emptyList()))
            ColregLights.Flashing.yellowPair -> parts.add(tr("two flashing yellows", emptyList()))
            null -> {}
        }
        if (o.extras.contains(ColregLights.Extra.dredgeSides)) {
            parts.add(tr("red pair and green pair either side", emptyList()))
        }
        if (o.extras.contains(ColregLights.Extra.greenTriangle)) {
            parts.add(tr("three greens", emptyList()))
        }
        // When nothing was observed, a dash is returned instead of an empty string.
        if (parts.isEmpty()) return "—"
        return parts.joinToString(" · ")
    }

    // ---- Verdict -------------------------------------------------

    fun chip(c: ColregLights.Confidence): String = when (c) {
        ColregLights.Confidence.likely -> "LIKELY"
        ColregLights.Confidence.possible -> "POSSIBLE"
        ColregLights.Confidence.check -> "CHECK"
    }

    /** Angle in degrees the other vessel points on the plan,
     *  or null when her heading is not known. A stopped vessel
     *  uses which way her bow lies, if given. */
    fun planAngle(s: Situation): Double? = when (s.heading) {
        Situation.Heading.towardYou -> 180.0
        Situation.Heading.toLeft -> -90.0
        Situation.Heading.toRight -> 90.0
        Situation.Heading.away -> 0.0
        // A stopped vessel with bowToLeft null gives null, the same result as an unknown heading.
        Situation.Heading.stopped -> s.bowToLeft?.let { if (it) -90.0 else 90.0 }
        Situation.Heading.unknown -> null
    }

    /**
     * The citation and the status are each translated, then joined as "citation · status".
     */
    fun ruleLine(m: ColregLights.Match, tr: (String, List<Any>) -> String = English): String =
        tr("%@ · %@", listOf(tr(m.pattern.citation, emptyList()), tr(m.status, emptyList())))

    fun sourceNote(tr: (String, List<Any>) -> String = English): String {
        val coast = tr(
            "COLREG 1972 as amended to A.1085(28) — International text as published by the U.S. Coast Guard.",
            emptyList(),
        )
        // The coast sentence is translated first and then placed into the outer sentence's %@.
        return tr(
            "Rule text: %@ The identification is an aid to your lookout — if in doubt, treat her as the vessel you must keep clear of.",
            listOf(coast),
        )
    }
}
