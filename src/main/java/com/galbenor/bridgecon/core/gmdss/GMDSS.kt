package com.galbenor.bridgecon.core.gmdss

/**
 * The GMDSS procedures, every text passed through [tr]: the three alert flows, the reference
 * flows, the quiz, the MAYDAY choices and the voice scripts.
 */
class GMDSS(private val tr: (String, List<Any>) -> String = ::substitute) {

    fun t(key: String, vararg args: Any): String = tr(key, args.toList())

    /** A keyed string; the English [default] when the catalogue has no text under [key]. */
    fun loc(key: String, default: String): String = tr(key, emptyList()).takeIf { it != key } ?: t(default)

    /** Distress (DSC) and voice frequencies: the header, VHF, MF, then the HF bands. */
    internal val frequencyTable: List<List<String>> = listOf(
        listOf(t("Band"), t("DSC"), t("Voice")),
        listOf("VHF", "ch 70", "ch 16"),
        listOf("MF", "2187.5", "2182"),
        listOf("HF 4", "4207.5", "4125"),
        listOf("HF 6", "6312", "6215"),
        listOf("HF 8", "8414.5", "8291"),
        listOf("HF 12", "12577", "12290"),
        listOf("HF 16", "16804.5", "16420"),
    )

    val distress: Flow = distressFlow()
    val received: Flow = receivedFlow()
    val cancelFalse: Flow = cancelFalseFlow()

    val flows: List<Flow> = listOf(
        distress, received, cancelFalse,
        urgencyFlow(), survivalFlow(), watchFlow(),
        testsFlow(), seaAreasFlow(), mistakesFlow(), frequenciesFlow(),
    )

    val cardsByID: Map<String, Card> = flows.flatMap { it.cards }.associateBy { it.id }

    val quiz: List<QuizItem> get() = quizItems

    val banner: String = t("Your flag, your company's SMS and the Master's orders come first. These cards are a reminder of the rules, not a replacement for them.")

    /** The nature of distress: (the words said in the MAYDAY, the chip's label). */
    val natures: List<Pair<String, String>> = listOf(
        "ON FIRE" to t("Fire"),
        "FLOODING" to t("Flooding"),
        "IN COLLISION" to t("Collision"),
        "AGROUND" to t("Grounding"),
        "LISTING, IN DANGER OF CAPSIZING" to t("Listing"),
        "SINKING" to t("Sinking"),
        "DISABLED AND ADRIFT" to t("Adrift"),
        "ABANDONING SHIP" to t("Abandoning"),
        "UNDER PIRACY ATTACK" to t("Piracy"),
        "PERSON OVERBOARD" to t("Man overboard"),
    )

    /** The help asked for: (the words said in the MAYDAY, the chip's label). */
    val helpNeeded: List<Pair<String, String>> = listOf(
        "REQUIRE IMMEDIATE ASSISTANCE" to t("Immediate help"),
        "REQUIRE MEDICAL ASSISTANCE" to t("Medical"),
        "REQUIRE EVACUATION" to t("Evacuation"),
        "REQUIRE A TOW" to t("Tow"),
        "REQUIRE ESCORT" to t("Escort"),
    )

    /** The details a MAYDAY needs that the ship doesn't have yet, named for the reader. */
    fun missing(ship: ShipDetails): List<String> = listOfNotNull(
        t("name").takeIf { ship.name.isBlank() },
        t("call sign").takeIf { ship.callSign.isBlank() },
        t("MMSI").takeIf { ship.mmsi.isBlank() },
    )

    companion object {
        /** Puts the ship's details and the typed fill-ins in place of their tokens; empty ones stay tokens. */
        fun fill(line: String, ship: ShipDetails, position: String, nature: String, help: String): String {
            val values = mapOf(
                "name" to ship.name, "callsign" to ship.callSign, "mmsi" to ship.mmsi,
                "terminal" to ship.terminalID, "persons" to ship.persons,
                "position" to position, "nature" to nature, "help" to help,
            )
            return token.replace(line) { m ->
                values[m.groupValues[1]]?.trim()?.takeIf { it.isNotEmpty() } ?: m.value
            }
        }

        internal val token = Regex("\\{(\\w+)\\}")
    }
}
