package com.galbenor.bridgecon.core.vessels

/**
 * Identifies a vessel from the lights seen at night (COLREG Rules 23-30): the lamps, the
 * observation read from where they stand, the pattern table and the ranked matches.
 */
object ColregLights {

    enum class Lamp { white, red, green, yellow }

    /** From where the observer sees her. */
    enum class Viewpoint { any, aheadOrAbeam, astern }

    /** White lights standing alone: none, one, or two at different heights. */
    enum class Whites(val rawValue: Int) {
        none(0), one(1), twoStepped(2);

        companion object {
            fun of(count: Int): Whites = entries.first { it.rawValue == minOf(2, maxOf(0, count)) }
        }
    }

    enum class Sidelights { none, red, green, both }

    enum class Flashing { yellow, red, yellowPair }

    enum class Extra { greenTriangle, dredgeSides, deckLights }

    /** When a pattern shows sidelights. */
    enum class SideRule {
        /** Never: she is stopped or seen where sidelights don't show. */
        never,
        /** Always: sidelights are her only lights beside the stern light. */
        required,
        /** Underway she shows them; not seeing them is doubtful. */
        expected,
        /** Only when making way through the water. */
        whenMakingWay,
    }

    /** Who keeps clear, with the advice and the rules behind it. */
    enum class Standing(val advice: String, refs: List<String>) {
        keepWellClear("Keep well clear: she can't manoeuvre as the rules expect.", listOf("18(a)", "18(b)")),
        dontImpede("Don't impede her safe passage.", listOf("18(d)")),
        fishing("Keep out of the way of her and her gear.", listOf("18(a)", "18(b)")),
        sailing("Power-driven, you keep out of her way.", listOf("18(a)")),
        overtaking("The overtaking vessel keeps out of the way.", listOf("13(a)", "13(b)")),
        anchored("She's not underway: pass her at a safe distance.", emptyList()),
        wigKeepsClear("In flight near the surface she keeps clear of you.", listOf("18(f)")),
        powerByAspect("Apply the steering rules by her aspect.", listOf("14(a)", "15", "17(a)"));

        val ruleText: List<ColregText.Paragraph> = ColregText.paragraphs(refs)
    }

    enum class Confidence { likely, possible, check }

    /** A light placed on the night canvas; x and y are fractions of its width and height. */
    data class PlacedLight(
        val id: String,
        val x: Double,
        val y: Double,
        val lamp: Lamp,
        val flashing: Boolean = false,
    )

    /** What the placed lights read as: the vertical stack, lone whites, sidelights and the rest. */
    data class Observation(
        val stack: List<Lamp> = emptyList(),
        val whites: Whites = Whites.none,
        val sides: Sidelights = Sidelights.none,
        val flashing: Flashing? = null,
        val extras: Set<Extra> = emptySet(),
    ) {
        /**
         * A white over a red or green with nothing beside it is a masthead light over a
         * sidelight seen near the beam: read as one more white and that sidelight.
         */
        val normalized: Observation
            get() {
                if (stack.size != 2 || stack[0] != Lamp.white || sides != Sidelights.none) return this
                val side = when (stack[1]) {
                    Lamp.red -> Sidelights.red
                    Lamp.green -> Sidelights.green
                    else -> return this
                }
                return copy(stack = emptyList(), whites = Whites.of(whites.rawValue + 1), sides = side)
            }
    }

    data class Pattern(
        val key: String,
        val name: String,
        val citation: String,
        /** The stacks she may show; an empty stack means none. */
        val lamps: List<List<Lamp>>,
        val whites: Set<Whites>,
        /** Lit differently under the US Inland Rules. */
        val inland: Boolean = false,
        val sideRule: SideRule,
        /** Extras she must show. */
        val extras: Set<Extra> = emptySet(),
        /** Extras she may show. */
        val deckExtras: Set<Extra> = emptySet(),
        val flashing: Flashing? = null,
        val status: String? = null,
        val standing: Standing,
        /** What to check to confirm her. */
        val description: String,
        /** Orders equal scores: lower comes first. */
        val sortKey: Int = 0,
    ) {
        /** The rule paragraphs cited, e.g. "Rules 23(a), 14" gives 23(a), 14(a) and 14(b). */
        val ruleText: List<ColregText.Paragraph>
            get() = ColregText.paragraphs(
                citation.removePrefix("Rules ").removePrefix("Rule ").split(", ").flatMap { ref ->
                    if (ref in ColregText.text) listOf(ref)
                    else ColregText.text.keys.filter { it.startsWith("$ref(") || it.startsWith("$ref ") }
                }
            )
    }

    data class Match(
        val pattern: Pattern,
        val score: Int,
        val confidence: Confidence,
        val status: String,
        val notes: List<String> = emptyList(),
    ) {
        val id: String get() = pattern.key
    }

    val patterns: List<Pattern> get() = colregPatterns

    /** The patterns that can be seen from the viewpoint. */
    fun patterns(view: Viewpoint): List<Pattern> = when (view) {
        Viewpoint.any -> colregPatterns
        // Only a stern light and the all-round lights show from astern.
        Viewpoint.aheadOrAbeam -> colregPatterns.filter { it.key != "stern" && it.key != "tow-astern" }
        Viewpoint.astern -> colregPatterns.filter {
            it.sideRule != SideRule.required && it.key !in mastheadOnly
        }
    }

    /** Patterns whose lights are masthead lights, hidden from astern. */
    private val mastheadOnly = setOf("power", "power-large", "power-in-line", "tow", "tow-long", "pushing")

    /** The observation as the viewpoint lets it be: from astern no sidelight shows. */
    fun seen(raw: Observation, view: Viewpoint): Observation =
        if (view == Viewpoint.astern) raw.copy(sides = Sidelights.none) else raw

    /** Scores each pattern against one observation; patterns that can't fit are left out. */
    fun identify(observation: Observation, view: Viewpoint): List<Match> {
        val o = seen(observation, view)
        return patterns(view).mapNotNull { p -> score(p, o, view)?.let { (score, notes) ->
            Match(p, score, Confidence.check, status(p, o), notes)
        } }
    }

    private fun score(p: Pattern, o: Observation, view: Viewpoint): Pair<Int, List<String>>? {
        if (o.stack !in p.lamps || o.whites !in p.whites || o.flashing != p.flashing) return null
        if (!o.extras.containsAll(p.extras) || !(p.extras + p.deckExtras).containsAll(o.extras)) return null
        val notes = mutableListOf<String>()
        var score = 100
        when (p.sideRule) {
            SideRule.never -> if (o.sides != Sidelights.none) return null
            SideRule.required -> if (o.sides == Sidelights.none) return null
            SideRule.expected -> if (o.sides == Sidelights.none && view != Viewpoint.astern) {
                score -= 30
                notes += "No sidelights seen: look for them as you close."
            }
            SideRule.whenMakingWay -> {}
        }
        // From astern you are overtaking her (Rule 13): the stern-light readings fit best.
        if (view == Viewpoint.astern && p.standing == Standing.overtaking) score += 10
        if (p.inland) notes += "International rules: under Inland Rules she may be lit differently."
        return score to notes
    }

    private fun status(p: Pattern, o: Observation): String = p.status ?: when {
        p.sideRule == SideRule.whenMakingWay ->
            if (o.sides == Sidelights.none) "Not making way" else "Making way"
        else -> "Underway"
    }

    /**
     * Best first: by score, then sort key, then table order. The top one is likely at a full score
     * unless another full score shares its sort key; other full scores are possible, the rest to check.
     */
    fun ranked(matches: Collection<Match>, table: List<Pattern>): List<Match> {
        val sorted = matches.filter { it.pattern in table }
            .sortedWith(compareBy<Match>({ -it.score }, { it.pattern.sortKey }, { table.indexOf(it.pattern) }))
        val tied = sorted.getOrNull(1)?.let { it.score >= 100 && it.pattern.sortKey == sorted[0].pattern.sortKey } ?: false
        return sorted.mapIndexed { i, m ->
            m.copy(confidence = when {
                m.score < 100 -> Confidence.check
                i == 0 && !tied -> Confidence.likely
                else -> Confidence.possible
            })
        }
    }
}
