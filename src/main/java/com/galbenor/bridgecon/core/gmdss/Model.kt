package com.galbenor.bridgecon.core.gmdss

import kotlinx.serialization.Serializable

/** One procedure: a deck of cards entered at [entry]; [urgent] flows are the emergency rows. */
class Flow(
    val id: String,
    val title: String,
    val subtitle: String,
    val glyph: String,
    val urgent: Boolean,
    val entry: String,
    val cards: List<Card>,
    val sources: List<String>,
)

/** One answer on a card: its label and the id of the card it leads to (null closes the flow). */
data class Choice(val label: String, val next: String?)

/**
 * One card of a flow. [left] is the "no" side (null where a left swipe only goes back), [right]
 * the "yes" side. [listen] is a listening period in seconds, [table] a frequency table.
 */
class Card(
    val id: String,
    val tag: String,
    val icon: String,
    val title: String,
    val detail: String?,
    val tone: Tone,
    val left: Choice?,
    val right: Choice,
    val listen: Int? = null,
    val table: List<List<String>>? = null,
    val script: Script? = null,
    finished: Boolean = false,
    includeDetails: Boolean = false,
) {
    enum class Tone { ask, act, say, warn, wrong, done }

    /** The quiz's closing card shows the score. */
    val scores: Boolean = finished

    /** The card that asks for the MAYDAY's position, persons, nature and help needed. */
    val asksMayday: Boolean = includeDetails
}

/** A quiz question; [yes] is the right answer. */
class QuizItem(val question: String, val yes: Boolean, val why: String)

/**
 * A voice script. Its lines hold tokens such as `{name}` that [GMDSS.fill] replaces with the
 * ship's details; an empty line is a pause.
 */
class Script(val title: String, val lines: List<String>, val note: String? = null)

/** The ship as every voice script names it; all fields are kept as typed. */
@Serializable
data class ShipDetails(
    val name: String = "",
    val callSign: String = "",
    val mmsi: String = "",
    val terminalID: String = "",
    val persons: String = "",
)
