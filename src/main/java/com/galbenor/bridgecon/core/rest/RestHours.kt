package com.galbenor.bridgecon.core.rest

import kotlin.math.floor

/**
 * Hours of rest (MLC 2006 Std A2.3, STCW A-VIII/1) on a grid of half-hour slots counted from the
 * Unix epoch: slot n covers the seconds [n × 1800, (n + 1) × 1800) in UTC.
 */
object RestHours {
    /** The slot holding the moment [seconds] (Unix time). */
    fun slot(seconds: Double): Int = floor(seconds / 1800.0).toInt()

    /** The moment (Unix time) at which [slot] begins. */
    fun date(slot: Int): Double = slot * 1800.0

    /** The first slot of the ship's-time day holding [seconds], with the ship [offsetMinutes] ahead of UTC. */
    fun dayStartSlot(seconds: Double, offsetMinutes: Int): Int {
        val local = seconds + offsetMinutes * 60.0
        val midnight = floor(local / 86_400.0) * 86_400.0 - offsetMinutes * 60.0
        return slot(midnight)
    }

    enum class Rule {
        daily, weekly, split, interval;

        fun title(tr: Tr = English): String = when (this) {
            daily -> tr("10 h rest in any 24 h", emptyList())
            weekly -> tr("77 h rest in any 7 days", emptyList())
            split -> tr("At most two rest periods, one of 6 h", emptyList())
            interval -> tr("No more than 14 h between rests", emptyList())
        }

        fun short(tr: Tr = English): String = when (this) {
            daily -> tr("24 h total", emptyList())
            weekly -> tr("7-day total", emptyList())
            split -> tr("two periods, one of 6 h", emptyList())
            interval -> tr("14 h between rests", emptyList())
        }
    }

    /** Work slots from [start] (inclusive) to [end] (exclusive); every other slot in that span is rest. */
    data class Timeline(val work: Set<Int>, val start: Int, val end: Int) {
        fun restFlags(): BooleanArray = BooleanArray(maxOf(0, end - start)) { start + it !in work }
    }

    /** A run of rest slots [start, end). */
    data class Block(val start: Int, val end: Int)

    /** [rule] fails for the windows anchored from [from] to [to]; [found] hours against [required]; [planned] while it reaches past now. */
    data class Breach(
        val rule: Rule,
        val from: Int,
        val to: Int,
        val found: Double,
        val required: Double,
        val planned: Boolean,
    )

    /** [rest24] and [rest7d] are the hours of rest in the last 24 h and 7 days, null before the record covers them. */
    data class Evaluation(
        val breaches: List<Breach>,
        val rest24: Double?,
        val rest7d: Double?,
        val pendingWeekly: Boolean,
    )

    /** Rest must start by slot [restBy], or [rule] breaks; then rest at least [restFor] hours. */
    data class Deadline(val restBy: Int, val rule: Rule, val restFor: Double)

    /** The runs of rest in [rest], whose first flag is slot [start]. */
    fun restBlocks(rest: BooleanArray, start: Int): List<Block> {
        val blocks = ArrayList<Block>()
        var i = 0
        while (i < rest.size) {
            if (!rest[i]) { i++; continue }
            var j = i
            while (j < rest.size && rest[j]) j++
            blocks += Block(start + i, start + j)
            i = j
        }
        return blocks
    }

    /** Watch templates: the work slots within a day (0 = 00:00–00:30). */
    enum class Watch(val spans: List<IntRange>) {
        zeroFour(listOf(0..7, 24..31)),
        fourEight(listOf(8..15, 32..39)),
        eightTwelve(listOf(16..23, 40..47)),
        sixOnFirst(listOf(0..11, 24..35)),
        sixOnSecond(listOf(12..23, 36..47)),
        dayWork(listOf(16..23, 26..33));

        fun title(tr: Tr = English): String {
            val hours = spans.joinToString(" / ") { "${slotClock(it.first).take(2)}–${slotClock(it.last + 1).take(2).let { e -> if (e == "00") "24" else e }}" }
            return if (this == dayWork) tr("Day work %@", listOf(hours)) else tr("Watch %@", listOf(hours))
        }
    }
}

/** The colour of a verdict. */
enum class RestTone { alert, go, accent }

/** A notification to post at [fire] (Unix time). */
data class RestReminder(val id: String, val fire: Double, val title: String, val body: String)
