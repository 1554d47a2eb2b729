package com.galbenor.bridgecon.core.gmdss

import kotlin.math.abs

/**
 * Walks a [Flow] one card at a time (a choice may lead on into another flow's cards). [history] holds the ids from the entry to the card on top;
 * a left swipe on a card without a "no" side goes back one card.
 */
class Deck(private val flow: Flow, private val cardsByID: Map<String, Card>, openCard: String? = null) {

    enum class Side { left, right }

    sealed class Outcome {
        /** The flow closes. */
        data object Dismiss : Outcome()
        /** The choice leads to no card: the card springs back. */
        data object Snap : Outcome()
        /** Nothing on that side. */
        data object None : Outcome()
        /** A new card is on top; the old one flies off towards [direction] (-1 left, 1 right). */
        data class Fly(val direction: Int) : Outcome()
    }

    var history: List<String> = listOf(openCard?.takeIf { it in cardsByID } ?: flow.entry)
        private set

    val card: Card get() = cardsByID.getValue(history.last())

    val canGoLeft: Boolean get() = card.left != null || history.size > 1

    /** Wrong quiz answers on the way to the card on top. */
    val wrongCount: Int get() = history.count { cardsByID[it]?.tone == Card.Tone.wrong }

    fun leftLabel(back: String): String = card.left?.label ?: back

    fun choose(side: Side): Outcome {
        val choice = if (side == Side.right) card.right else card.left ?: return back()
        val next = choice.next ?: return Outcome.Dismiss
        history = when {
            next == "@start" -> listOf(flow.entry)
            next in cardsByID -> history + next
            else -> return Outcome.Snap
        }
        return Outcome.Fly(if (side == Side.right) 1 else -1)
    }

    fun back(): Outcome {
        if (history.size < 2) return Outcome.None
        history = history.dropLast(1)
        return Outcome.Fly(-1)
    }

    companion object {
        /** 1 for a swipe right, -1 left, 0 to spring back: past 28% of the width, or flung past 60%. */
        fun swipeEnd(x: Float, projected: Float, width: Float): Int = when {
            x > width * 0.28f || projected > width * 0.6f -> 1
            x < -width * 0.28f || projected < -width * 0.6f -> -1
            else -> 0
        }

        /** The card's offset for a drag; null for a mostly vertical drag, resisted leftwards when nothing is there. */
        fun dragX(x: Float, y: Float, canGoLeft: Boolean): Double? = when {
            abs(y) > abs(x) -> null
            x < 0f && !canGoLeft -> x * 0.25
            else -> x.toDouble()
        }

        /** The nudge that teaches the swipe: (offset, pause in ms) steps, smaller once learned. */
        fun hintSteps(width: Float, learned: Boolean, canGoLeft: Boolean): List<Pair<Double, Long>> {
            val amp = width * if (learned) 0.08 else 0.14
            val right = listOf(amp to 350L, 0.0 to 250L)
            return if (canGoLeft) right + listOf(-amp to 350L, 0.0 to 250L) else right
        }
    }
}
