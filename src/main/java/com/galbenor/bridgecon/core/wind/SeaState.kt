/*
 * Turns what an observer sees of the sea into a Beaufort force from 0 to 12, and that force into
 * text and speeds. A caller walks the questions map from the key "see": each answer either gives a
 * force or names the key of the next question. The key "feel" has no entry in the map, so that
 * answer leaves the map rather than naming a question. Every lookup by force clamps it to 0–12, so
 * out-of-range input reads as calm or hurricane instead of throwing. Knot ranges and means come
 * from TrueWind.beaufortLimits, not from a table kept here.
 */
package com.galbenor.bridgecon.core.wind

/**
 * Judging the true wind from the sea: the WMO Beaufort sea criteria, the question path that
 * leads to a force, the conditions that make the sea mislead, and the wind felt on deck.
 */
object SeaState {

    /**
     * The colour weight that tone gives a force: ink below force 6, accent at 6 and 7, alert from
     * 8 up.
     */
    enum class Tone { ink, accent, alert }

    /** How the sea looks at a force: a short headline and the WMO description. */
    data class Look(val headline: String, val detail: String)

    /**
     * In every answer listed here exactly one of force and next is set; next is a key into
     * questions.
     */
    data class Answer(val title: String, val force: Int? = null, val next: String? = null)

    /**
     * The answers are listed in the order they are offered, lightest sea first.
     */
    data class Question(val text: String, val hint: String, val answers: List<Answer>)

    /** A wind felt on deck: its range and mean in knots, and an SF symbol name. */
    data class Feel(val title: String, val detail: String, val range: String, val mean: Double, val icon: String)

    /** What can make the sea look lighter (+1: the wind is stronger than it looks) or rougher (−1). */
    enum class Condition(val title: String, val badge: String?, val shift: Int) {
        /**
         * The badge repeats the shift's sign for display; ice has no badge and a zero shift, so it
         * moves the force neither way.
         */
        offshore("Offshore wind near land", "+1", 1),
        rising("Wind rising", "+1", 1),
        rain("Heavy rain", "+1", 1),
        dropping("Wind dropping", "\u22121", -1),
        againstCurrent("Wind against current", "\u22121", -1),
        shallows("Shallow water", "\u22121", -1),
        ice("Ice or slush", null, 0),
    }

    /**
     * Indexed by force, 13 entries for 0 to 12, like waves and looks; that shared length is what
     * lets one clamp to 0–12 index all three lists.
     */
    val names = listOf(
        "Calm", "Light air", "Light breeze", "Gentle breeze", "Moderate breeze", "Fresh breeze",
        "Strong breeze", "Near gale", "Gale", "Strong gale", "Storm", "Violent storm", "Hurricane",
    )

    /** Probable wave height in metres, open sea (WMO). */
    private val waves = listOf("0", "0.1", "0.2", "0.6", "1", "2", "3", "4", "5.5", "7", "9", "11.5", "14")

    /**
     * Indexed by force, from calm at 0 to hurricane at 12.
     */
    private val looks = listOf(
        Look("Sea like a mirror", "Calm, under 1 kn. Smoke rises straight."),
        Look("Ripples, no crests", "Ripples like scales, without foam crests."),
        Look("Small wavelets", "Short but clearer wavelets; glassy crests that do not break."),
        Look("Crests begin to break", "Large wavelets, glassy foam, perhaps scattered white horses."),
        Look("Fairly frequent white horses", "Small waves, becoming longer."),
        Look("Many white horses", "Moderate waves of a longer form; a chance of some spray."),
        Look("Large waves, foam crests", "White foam crests more extensive everywhere; probably some spray."),
        Look("Sea heaps up", "Foam from breaking waves begins to blow in streaks along the wind."),
        Look("Spindrift", "Moderately high, longer waves; crest edges break into spindrift; well-marked streaks."),
        Look("Crests topple", "High waves, dense streaks of foam; crests tumble and roll over; spray may cut visibility."),
        Look("Sea looks white", "Very high waves with long overhanging crests; foam in great patches; heavy tumbling."),
        Look("Covered in foam", "Exceptionally high waves; long white patches of foam everywhere; visibility affected."),
        Look("Air full of foam", "Sea completely white with driving spray; visibility very seriously affected."),
    )

    /**
     * Clamped rather than checked: look(-2) returns the calm entry and look(15) the hurricane
     * entry.
     */
    fun look(force: Int): Look = looks[force.coerceIn(0, 12)]

    /**
     * Tested from the top down, so the first threshold met wins: force 9 is alert and force 7 is
     * accent.
     */
    fun tone(force: Int): Tone = when {
        force >= 8 -> Tone.alert
        force >= 6 -> Tone.accent
        else -> Tone.ink
    }

    /** The knots a force covers, as "17–21" or "64+". */
    fun range(force: Int): String {
        val f = force.coerceIn(0, 12)
        // Used as the lower bound of force f at limits[f - 1], with the next force's lower bound
        // at limits[f]; with 17 and 22 there, force 5 prints "17–21".
        val limits = TrueWind.beaufortLimits
        return when (f) {
            // Force 0 has no lower limit to print.
            0 -> "0"
            // Force 12 has no upper limit, so only its lower bound is shown, with a plus.
            12 -> "${limits[11]}+"
            else -> "${limits[f - 1]}\u2013${limits[f] - 1}"
        }
    }

    /** The middle of a force's range in knots: what a force stands for when a speed is needed. */
    fun meanKnots(force: Int): Double {
        val f = force.coerceIn(0, 12)
        val limits = TrueWind.beaufortLimits
        return when (f) {
            // Calm stands for no wind at all.
            0 -> 0.0
            // The hurricane range is open-ended, so a fixed speed stands in for the missing
            // middle.
            12 -> 68.0
            else -> (limits[f - 1] + limits[f] - 1) / 2.0
        }
    }

    /**
     * tr gets a format and its arguments; the force's name goes through tr on its own, with no
     * arguments, before being placed into the title. The default is English.
     */
    fun resultTitle(force: Int, tr: (String, List<Any>) -> String = English): String =
        tr("Force %lld · %@", listOf(force, tr(names[force.coerceIn(0, 12)], emptyList())))

    /**
     * The wave height comes from the waves list as written text, not computed from the knots.
     */
    fun resultDetail(force: Int, tr: (String, List<Any>) -> String = English): String =
        tr("%@ kn · waves about %@ m", listOf(range(force), waves[force.coerceIn(0, 12)]))

    /** The question path, from "see"; an answer gives a force or the next question ("feel" leaves for the deck). */
    val questions: Map<String, Question> = mapOf(
        "see" to Question(
            "Are there white horses?",
            "Look upwind at open water, away from the bow wave and wake.",
            listOf(
                Answer("None at all", next = "calm"),
                Answer("A few, here and there", next = "few"),
                Answer("Many, everywhere", next = "many"),
                Answer("I can't see the sea", next = "feel"),
            ),
        ),
        "calm" to Question(
            "How does the surface look?",
            "Judge the short wind waves, not the long swell.",
            listOf(
                Answer("Like a mirror", force = 0),
                Answer("Ripples like scales", force = 1),
                Answer("Small wavelets, glassy crests", force = 2),
            ),
        ),
        "few" to Question(
            "How big are the waves?",
            "Compare the crests with the ship's freeboard.",
            listOf(
                Answer("Large wavelets, crests just breaking", force = 3),
                Answer("Small waves, white horses fairly often", force = 4),
            ),
        ),
        "many" to Question(
            "Is the foam blown in streaks?",
            "Streaks lie along the wind, where it blows from.",
            listOf(
                Answer("No — white horses, some spray", next = "spray"),
                Answer("Yes, streaks along the wind", next = "streaks"),
            ),
        ),
        "spray" to Question(
            "How big are the waves?",
            "Longer waves with more foam mean more wind.",
            listOf(
                Answer("Moderate, longer waves", force = 5),
                Answer("Large waves, foam crests everywhere", force = 6),
            ),
        ),
        "streaks" to Question(
            "What do the crests do?",
            "Watch a few crests as they pass.",
            listOf(
                Answer("The sea heaps up, foam starts to streak", force = 7),
                Answer("Spindrift blows off the crests", force = 8),
                Answer("Crests topple and roll; spray cuts visibility", force = 9),
                Answer("The whole sea looks white", next = "white"),
            ),
        ),
        "white" to Question(
            "How much foam?",
            "At this force the foam tells more than the waves.",
            listOf(
                Answer("Great patches, overhanging crests", force = 10),
                Answer("Covered in long white patches", force = 11),
                Answer("The air is full of foam and spray", force = 12),
            ),
        ),
    )

    /** Apparent wind felt on the bridge wing, by its signs. */
    val feels: List<Feel> = listOf(
        Feel("Barely felt", "Smoke drifts, flags hang", "1\u20133 kn", 2.0, "smoke"),
        Feel("Felt on the face", "Flags stir", "4\u20136 kn", 5.0, "leaf"),
        Feel("Flags stand out", "A light flag flies fully", "7\u201310 kn", 8.5, "flag"),
        Feel("Clothes flap", "Loose paper blows away", "11\u201316 kn", 13.5, "wind"),
        Feel("A steady push", "It hums in the rigging", "17\u201321 kn", 19.0, "wind"),
        Feel("Whistling in the wires", "Hard to face it for long", "22\u201327 kn", 24.5, "tornado"),
        Feel("Hard to walk into", "You lean into it", "28\u201333 kn", 30.5, "figure.walk"),
        Feel("Hard to stand", "Hold on; doors slam", "34+ kn", 37.0, "exclamationmark.triangle"),
    )
}
