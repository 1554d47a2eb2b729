package com.galbenor.bridgecon.core.iamsar

/**
 * The IAMSAR content: the topics, built through [TopicMaker] with a localizer, grouped for the
 * home page, plus the facts shown beside the recovery turns.
 */
object IAMSAR {
    /** Topics that read without the purchase. */
    val free: Set<String> = setOf("mob", "alert")

    enum class Group {
        respond, scene, rescue, ownShip;

        fun title(tr: Tr = English): String = tr(
            when (this) {
                respond -> "Respond"
                scene -> "On scene"
                rescue -> "Rescue"
                ownShip -> "Own ship"
            },
            emptyList()
        )
    }

    data class Topic(
        val id: String,
        val group: Group,
        val title: String,
        val subtitle: String,
        val glyph: String,
        val blocks: List<Block>,
    )

    /** A piece of a topic page: text blocks, or a place for a player or a calculator. */
    sealed class Block {
        data class Lead(val text: String) : Block()
        data class Steps(val title: String, val items: List<String>) : Block()
        data class Points(val title: String, val items: List<String>) : Block()
        data class Never(val items: List<String>) : Block()
        data class Note(val text: String) : Block()
        data class Links(val ids: List<String>) : Block()
        data class Player(val manoeuvre: SARManoeuvre) : Block()
        /** The recovery turns, played. */
        data object Turns : Block()
        /** The search patterns, one row each. */
        data object Patterns : Block()
        /** Time to the scene. */
        data object Eta : Block()
        /** The datum from drift and leeway. */
        data object Drift : Block()
        /** The search radius and square. */
        data object Radius : Block()
    }

    /** Every topic, in the order the home page lists them. */
    fun all(tr: Tr = English): List<Topic> = with(TopicMaker(tr)) {
        listOf(
            mob(), alert(), proceed(),
            osc(), datum(), patterns(), ending(),
            survivors(), helicopter(), ditching(), medical(),
            abandon(),
        )
    }

    fun topic(id: String, tr: Tr = English): Topic? = all(tr).firstOrNull { it.id == id }

    /** The line under the home page's list. */
    fun banner(tr: Tr = English): String = tr(
        "A guide for the bridge, after the IAMSAR Manual, Volume III. The RCC's instructions and the Master's orders come first.",
        emptyList()
    )

    /** The rudder orders of a recovery turn, and what is good and bad about it. */
    class Facts(val orders: List<String>, val good: List<String>, val watch: List<String>)

    fun facts(m: SARManoeuvre, tr: Tr = English): Facts {
        fun t(items: List<String>) = items.map { tr(it, emptyList()) }
        return when (m) {
            SARManoeuvre.williamson -> Facts(
                t(listOf(
                    "Rudder hard over to the person's side.",
                    "60° off the original course: rudder hard over the other way.",
                    "20° short of the reciprocal: midships, and steady on it.",
                    "Slow down and stop the engine before the person is near the propeller."
                )),
                t(listOf("Brings her back down her own track.", "Works at night and in poor visibility.")),
                t(listOf("Slow: she goes well away before she comes back.", "Takes her away from a person already in sight."))
            )
            SARManoeuvre.anderson -> Facts(
                t(listOf(
                    "Rudder hard over to the person's side.",
                    "About 250° round: midships and stop the engine.",
                    "Come up slowly with the person on the lee side."
                )),
                t(listOf("The quickest way back.", "Good for handy ships and twin screws.")),
                t(listOf("Hard for a single-screw ship that turns slowly.", "The approach is curved: keep the person in sight."))
            )
            SARManoeuvre.scharnow -> Facts(
                t(listOf(
                    "Rudder hard over.",
                    "240° off the original course: hard over the other way.",
                    "20° short of the reciprocal: midships, and steady on it.",
                    "Run back down the wake."
                )),
                t(listOf("Puts her back in her wake in less distance.", "Good when the person was missed for a while.")),
                t(listOf("Not for a person just seen going over: she has passed them.", "Needs sea room on the turning side."))
            )
            else -> Facts(emptyList(), emptyList(), emptyList())
        }
    }

    /** Each recovery turn with when to use it. */
    fun whichTurn(tr: Tr = English): List<Pair<String, String>> = listOf(
        "Williamson" to "Seen going over, or missed at night or in poor visibility: it brings you back down your own track.",
        "Anderson" to "Seen going over and close by, in a ship that turns tightly.",
        "Scharnow" to "Missed for a while: it puts you back in your wake in less distance."
    ).map { (a, b) -> tr(a, emptyList()) to tr(b, emptyList()) }
}
