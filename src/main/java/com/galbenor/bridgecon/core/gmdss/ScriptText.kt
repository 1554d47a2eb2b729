package com.galbenor.bridgecon.core.gmdss

import kotlin.math.ceil

/** The words around the scripts and the ship, in the engine's language. */
class ScriptText(private val g: GMDSS) {

    /** A piece of a filled line; [blank] marks a token still to be filled, shown by its name. */
    data class Run(val text: String, val blank: Boolean)

    private val blanks: Map<String, String> = mapOf(
        "name" to g.t("ship's name"), "callsign" to g.t("call sign"), "mmsi" to g.t("MMSI"),
        "terminal" to g.t("terminal ID"), "persons" to g.t("number"), "position" to g.t("position"),
        "nature" to g.t("nature of distress"), "help" to g.t("help needed"),
        "distressed" to g.t("ship in distress"), "station" to g.t("coast station or RCC"),
        "channel" to g.t("channel"), "time" to g.t("time"), "distressPosition" to g.t("its position"),
        "distressNature" to g.t("its distress and needs"), "problem" to g.t("the problem"),
        "request" to g.t("the help you need"), "warning" to g.t("the subject"),
    )

    fun segments(line: String): List<Run> {
        val runs = mutableListOf<Run>()
        var at = 0
        for (m in GMDSS.token.findAll(line)) {
            if (m.range.first > at) runs += Run(line.substring(at, m.range.first), false)
            runs += Run(blanks[m.groupValues[1]] ?: m.groupValues[1], true)
            at = m.range.last + 1
        }
        if (at < line.length) runs += Run(line.substring(at), false)
        return runs
    }

    fun toneLabel(tone: Card.Tone): String = when (tone) {
        Card.Tone.ask -> g.t("QUESTION")
        Card.Tone.act -> g.t("DO")
        Card.Tone.say -> g.t("SAY")
        Card.Tone.warn -> g.t("WARNING")
        Card.Tone.wrong -> g.t("WRONG")
        Card.Tone.done -> g.t("DONE")
    }

    fun shipRowTitle(ship: ShipDetails): String = ship.name.ifBlank { g.t("Your ship") }

    fun shipRowSubtitle(ship: ShipDetails): String =
        listOfNotNull(ship.callSign.ifBlank { null }, ship.mmsi.ifBlank { null }?.let { "MMSI $it" })
            .joinToString(" · ").ifEmpty { g.t("Name, call sign and MMSI for the voice scripts") }

    /** The ship as the MAYDAY names it, with a dash for each detail still missing. */
    fun maydayShipLine(ship: ShipDetails): String =
        listOf(ship.name, ship.callSign, if (ship.mmsi.isBlank()) "" else "MMSI ${ship.mmsi}")
            .joinToString(" · ") { it.ifBlank { "—" } }

    companion object {
        /** Whole seconds left of a [seconds] listening period after [elapsed] seconds; all of it before the start. */
        fun listenLeft(seconds: Int, elapsed: Double?): Int =
            if (elapsed == null) seconds else ceil(seconds - elapsed).toInt().coerceIn(0, seconds)

        fun listenClock(remaining: Int): String = "%d:%02d".format(remaining / 60, remaining % 60)

        /** A typed MMSI that isn't nine digits. */
        fun mmsiWarning(ship: ShipDetails): Boolean =
            ship.mmsi.isNotEmpty() && !(ship.mmsi.length == 9 && ship.mmsi.all { it.isDigit() })
    }
}
