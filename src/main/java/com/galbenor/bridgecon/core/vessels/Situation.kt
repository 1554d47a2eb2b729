package com.galbenor.bridgecon.core.vessels

/** Where she heads, as read from her lights, with the short facts seen. */
data class Situation(
    val heading: Heading,
    /** Read from the stepped whites alone, not from a sidelight. */
    val uncertain: Boolean = false,
    /** Stopped: whether the higher of her two whites is left of the lower. */
    val vTipAft: Boolean? = null,
    val notes: List<String>,
) {
    enum class Heading { towardYou, toLeft, toRight, away, stopped, unknown }

    /** At anchor the forward light is the higher one (Rule 30(a)), so her bow lies on its side. */
    val bowToLeft: Boolean? get() = vTipAft

    val headline: String
        get() = when (heading) {
            Heading.towardYou -> "Heading toward you"
            Heading.toLeft -> if (uncertain) "Probably heading to your left" else "Heading to your left"
            Heading.toRight -> if (uncertain) "Probably heading to your right" else "Heading to your right"
            Heading.away -> "Heading away from you"
            Heading.stopped -> "Stopped"
            Heading.unknown -> "Heading unknown"
        }
}

/** A note on what her lights tell of her aspect. */
data class AspectNote(val text: String, val detail: String)
