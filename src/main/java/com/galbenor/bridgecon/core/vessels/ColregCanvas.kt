/*
 * Turns a layout of placed lights into candidate observations, then into ranked vessel matches.
 * interpret sets aside flashing yellow or red lights and a spread-out trio of green lights. It
 * then groups the rest with verticalLines, picks one mast stack and folds the leftover lights into
 * sidelights and stern whites. identify scores every candidate observation and keeps the best
 * match per id before ranking. Positions are compared against a fixed x tolerance of 0.06 and a
 * centre at x = 0.5.
 */
package com.galbenor.bridgecon.core.vessels

import com.galbenor.bridgecon.core.vessels.ColregLights.Extra
import com.galbenor.bridgecon.core.vessels.ColregLights.Flashing
import com.galbenor.bridgecon.core.vessels.ColregLights.Lamp
import com.galbenor.bridgecon.core.vessels.ColregLights.Match
import com.galbenor.bridgecon.core.vessels.ColregLights.Observation
import com.galbenor.bridgecon.core.vessels.ColregLights.PlacedLight
import com.galbenor.bridgecon.core.vessels.ColregLights.Sidelights
import com.galbenor.bridgecon.core.vessels.ColregLights.Viewpoint
import com.galbenor.bridgecon.core.vessels.ColregLights.Whites
import kotlin.math.abs

/** Interprets the placed lights as one or more candidate observations. */
fun ColregLights.interpret(lights: List<PlacedLight>): List<Observation> {
    var remaining = lights
    val extras = linkedSetOf<Extra>()
    val yellowFlashes = lights.filter { it.flashing && it.lamp == Lamp.yellow }
    val warningFlashes = lights.filter { it.flashing && it.lamp == Lamp.red }
    // Two or more flashing yellows give yellowPair and one gives yellow. Flashing red is reported
    // only when no flashing yellow exists.
    val flashing = when {
        yellowFlashes.size >= 2 -> Flashing.yellowPair
        yellowFlashes.size == 1 -> Flashing.yellow
        else -> if (warningFlashes.isNotEmpty()) Flashing.red else null
    }
    if (flashing != null) {
        // Once any flashing signal is chosen, every flashing yellow and red light is dropped,
        // including flashing reds that lost to yellow.
        remaining = lights.filterNot { it.flashing && (it.lamp == Lamp.yellow || it.lamp == Lamp.red) }
    }
    // These are the three smallest-y green lights. They count as a triangle only if no two of them
    // share an x position.
    val greenTriangle = remaining.filter { it.lamp == Lamp.green }.sortedBy { it.y }.take(3)
    if (greenTriangle.size == 3 && spreadApart(greenTriangle)) {
        extras += Extra.greenTriangle
        val removedIds = greenTriangle.map { it.id }.toSet()
        remaining = remaining.filterNot { it.id in removedIds }
    }
    val verticalLines = verticalLines(remaining)
    val mastLines = verticalLines.filter { it.size >= 2 }
    // Lines of two or more lights compete for the stack, while lone lights go straight to the
    // leftovers.
    val extraLights = verticalLines.filter { it.size == 1 }.flatten().toMutableList()

    // The mast stack is the longest line; among equally long ones the one nearest the centre wins.
    var stackLine = emptyList<PlacedLight>()
    mastLines.forEachIndexed { index, line ->
        if (index == 0) {
            stackLine = line
        } else {
            // The pairs compare size first, then the negated distance from centre. For two 3-light
            // lines at mean x 0.45 and 0.7, the scores are -0.05 and -0.2, so the first wins. A
            // full tie keeps the earlier line.
            val current = stackLine.size to -abs(meanX(stackLine) - 0.5)
            val candidate = line.size to -abs(meanX(line) - 0.5)
            if (current.first < candidate.first ||
                (current.first == candidate.first && current.second < candidate.second)
            ) {
                stackLine = line
            }
        }
    }

    val stackId = stackLine.firstOrNull()?.id
    // The stack is removed by its first light's id; with no mast lines, stackId is null and
    // nothing is filtered.
    var additionalMastLines = mastLines.filter { it.firstOrNull()?.id != stackId }
    val redPair = additionalMastLines.indexOfFirst { line -> line.size == 2 && line.all { it.lamp == Lamp.red } }
    val greenPair = additionalMastLines.indexOfFirst { line -> line.size == 2 && line.all { it.lamp == Lamp.green } }
    // Dredge sides need both a two-red and a two-green line; only the first of each is consumed.
    if (redPair >= 0 && greenPair >= 0) {
        extras += Extra.dredgeSides
        additionalMastLines = additionalMastLines.filterIndexed { index, _ -> index != redPair && index != greenPair }
    }
    // Every remaining mast line, including unmatched pairs, feeds the sidelight and white counts.
    extraLights += additionalMastLines.flatten()

    val stack = stackLine.map { it.lamp }
    val sides = sidelights(
        extraLights.any { it.lamp == Lamp.red },
        extraLights.any { it.lamp == Lamp.green },
    )
    val whiteCount = extraLights.count { it.lamp == Lamp.white }
    // Stern whites are capped at 2.
    val stern = Whites.of(minOf(2, whiteCount))
    val baseObservation = Observation(stack, stern, sides, flashing, extras.toSet())
    val alternatives = mutableListOf(baseObservation)

    // A white above a red or green light may also be read as a white light plus a sidelight
    // instead of a mast stack; offer that reading as an alternative.
    if (
        baseObservation.stack.size == 2 &&
        baseObservation.stack[0] == Lamp.white &&
        baseObservation.stack[1] != Lamp.white &&
        baseObservation.sides == Sidelights.none
    ) {
        // The else branch yields none, so the check before adding the variant drops it.
        val impliedSides = when (baseObservation.stack[1]) {
            Lamp.red -> Sidelights.red
            Lamp.green -> Sidelights.green
            else -> Sidelights.none
        }
        val overtakingVariant = baseObservation.copy(
            stack = emptyList(),
            whites = Whites.of(minOf(2, baseObservation.whites.rawValue + 1)),
            sides = impliedSides,
        )
        if (overtakingVariant.sides != Sidelights.none) alternatives += overtakingVariant
    }

    return alternatives
}

/** Identifies the vessels a layout of placed lights may show, keeping the best score per id, ranked. */
fun ColregLights.identify(
    placed: List<PlacedLight>,
    view: Viewpoint = Viewpoint.any,
): List<Match> {
    val best = linkedMapOf<String, Match>()
    for (observation in interpret(placed)) {
        for (match in identify(observation, view)) {
            // The comparison is strict, so on equal scores the match from the earlier observation
            // is kept.
            if (match.score > (best[match.id]?.score ?: Int.MIN_VALUE)) {
                best[match.id] = match
            }
        }
    }
    return ranked(best.values, patterns(view))
}

/** Groups placed lights into vertical (same-mast) lines by x position; each line is sorted by y. */
fun ColregLights.verticalLines(lights: List<PlacedLight>): List<List<PlacedLight>> {
    val lines = mutableListOf<MutableList<PlacedLight>>()
    for (light in lights.sortedBy { it.x }) {
        // Lights arrive in x order, so the most recent line that fits is taken. Its mean moves as
        // lights join, so a line can widen beyond 0.06 overall.
        val nearest = lines.indexOfLast { abs(meanX(it) - light.x) <= 0.06 }
        if (nearest >= 0) {
            lines[nearest].add(light)
        } else {
            lines += mutableListOf(light)
        }
    }
    return lines.map { it.sortedBy { light -> light.y } }
}

/**
 * Returns false as soon as any pair lies within 0.06 in x.
 */
private fun spreadApart(lights: List<PlacedLight>): Boolean {
    for (i in lights.indices) {
        for (j in i + 1 until lights.size) {
            if (abs(lights[i].x - lights[j].x) <= 0.06) return false
        }
    }
    return true
}

fun meanX(line: List<PlacedLight>): Double {
    var sum = 0.0
    for (light in line) sum += light.x
    // maxOf guards against division by zero; an empty line gives 0.0.
    return sum / maxOf(1, line.size)
}

private fun sidelights(red: Boolean, green: Boolean): Sidelights = when {
    red && green -> Sidelights.both
    red -> Sidelights.red
    green -> Sidelights.green
    else -> Sidelights.none
}
