/*
 * Turns an observation of a vessel's lights into advice and explanatory notes for the observer.
 * action picks a fixed advice line from the vessel's standing, and only for powerByAspect does it
 * look at which sidelights are seen. aspect builds AspectNote entries from the observation, and
 * returns early when the viewpoint is astern. situation interprets placed lights, chooses a
 * Heading and gathers short notes, using steppedWhites to read the horizontal offset between two
 * lone whites. None of these functions keeps state; each works only on its arguments.
 */
package com.galbenor.bridgecon.core.vessels

import com.galbenor.bridgecon.core.vessels.ColregLights.Extra
import com.galbenor.bridgecon.core.vessels.ColregLights.Lamp
import com.galbenor.bridgecon.core.vessels.ColregLights.Match
import com.galbenor.bridgecon.core.vessels.ColregLights.Observation
import com.galbenor.bridgecon.core.vessels.ColregLights.PlacedLight
import com.galbenor.bridgecon.core.vessels.ColregLights.SideRule
import com.galbenor.bridgecon.core.vessels.ColregLights.Sidelights
import com.galbenor.bridgecon.core.vessels.ColregLights.Standing
import com.galbenor.bridgecon.core.vessels.ColregLights.Viewpoint
import com.galbenor.bridgecon.core.vessels.ColregLights.Whites
import kotlin.math.abs

/** Advice for the observer, given her standing and the sidelights she shows. */
fun ColregLights.action(standing: Standing, raw: Observation): String = when (standing) {
    Standing.keepWellClear -> "Keep well clear — she can't get out of your way."
    Standing.dontImpede -> "Don't impede her — she's confined to deep water."
    Standing.fishing -> "Keep clear of her and her gear."
    Standing.sailing -> "If you're power-driven, keep clear of her."
    Standing.overtaking -> "You're overtaking — keep clear of her."
    Standing.anchored -> "She's stationary — pass at a safe distance."
    Standing.wigKeepsClear -> "She must keep clear of you — watch her closely."
    // Only this standing depends on the observation. The when has no else, so its four cases must
    // cover every Sidelights value, and adding a value means adding a case here.
    Standing.powerByAspect -> when (raw.normalized.sides) {
        Sidelights.both -> "Head-on — alter course to starboard."
        Sidelights.red -> "She's on your starboard side: give way — turn to starboard, don't cross ahead."
        Sidelights.green -> "She's on your port side: stand on, ready to act if she doesn't."
        Sidelights.none -> "Take compass bearings — a steady bearing means risk of collision."
    }
}

/** Notes on what the visible lights imply, given the observer's viewpoint. */
fun ColregLights.aspect(raw: Observation, view: Viewpoint = Viewpoint.any): List<AspectNote> {
    // The astern branch ignores sidelights and whites entirely and reads raw.stack, not the
    // normalized form used below.
    if (view == Viewpoint.astern) {
        val notes = mutableListOf(AspectNote(
            text = "You're astern of her",
            detail = "From astern you see only her stern light, a yellow towing light if she tows, " +
                "and her all-round lights. Masthead lights and sidelights don't show abaft " +
                "22.5° behind her beam."
        ))
        // Only a stack made entirely of whites gets the extra note.
        if (raw.stack.isNotEmpty() && raw.stack.all { it == Lamp.white }) {
            // The isNotEmpty check is needed because all{} is true for an empty list, so an empty
            // stack would otherwise get this note.
            notes.add(AspectNote(
                text = "Whites one above another",
                detail = "Seen from astern these can't be masthead lights: they're anchor lights, " +
                    "or you're not right astern of her."))
        }
        return notes
    }
    // From here notes come from the normalized observation, and several can apply at once. With no
    // sidelights, no lone white and no yellow-over-white stack, the list comes back empty.
    val n = raw.normalized
    val notes = mutableListOf<AspectNote>()

    when (n.sides) {
        Sidelights.both -> notes.add(AspectNote(
            text = "Heading straight at you",
            detail = "Both sidelights: if you're both power-driven it's head-on — each alters " +
                "to starboard (Rule 14)."))
        Sidelights.red -> notes.add(AspectNote(
            text = "You see her port side",
            detail = "She's crossing from your right to your left. On your starboard side with " +
                "a steady bearing, you give way (Rule 15)."))
        Sidelights.green -> notes.add(AspectNote(
            text = "You see her starboard side",
            detail = "She's crossing from your left to your right. On your port side with a " +
                "steady bearing, she gives way and you stand on — ready to act (Rule 17)."))
        Sidelights.none -> {}
    }

    // A sidelight is required as well, so two stepped whites seen without sidelights add no note
    // here.
    if (n.whites == Whites.twoStepped && n.sides != Sidelights.none) {
        notes.add(AspectNote(
            text = "Two masthead lights",
            detail = "The lower one is forward and points her heading. If they close into line " +
                "she's turning toward you."))
    }

    // A lone white with nothing else visible is ambiguous.
    if (n.sides == Sidelights.none && n.whites == Whites.one
        && n.stack.isEmpty() && n.flashing == null
    ) {
        notes.add(AspectNote(
            text = "A single white",
            detail = "From one viewpoint a stern light looks like an anchor light. If the " +
                "bearing holds while you close, you're overtaking."))
    }

    // Yellow over white: a towing vessel seen from astern.
    if (n.stack == listOf(Lamp.yellow, Lamp.white)) {
        // List equality checks order and length, so white over yellow, or a third lamp in the
        // stack, doesn't match.
        notes.add(AspectNote(
            text = "You're astern of a tug",
            detail = "Her tow is between you and her. Look for the tow's lights closer to you."))
    }

    return notes
}

/** Derives where the vessel is heading and the short notes describing what is seen. */
fun ColregLights.situation(m: Match, lights: List<PlacedLight>, view: Viewpoint): Situation {
    // Only the first interpretation is used. If interpret yields none, a default Observation() is
    // used instead.
    val raw = interpret(lights).firstOrNull() ?: Observation()
    val n = seen(raw, view).normalized
    val stacked = steppedWhites(lights)
    // A pattern without sidelights that carries a status is a stopped vessel,
    // unless it is one of the stern-light patterns.
    val stopped = m.pattern.sideRule == SideRule.never &&
        m.pattern.key !in listOf("stern", "tow-astern") &&
        m.pattern.status != null

    // The match's status comes first; at most one heading note, one size note and one flashing
    // note follow it.
    val notes = mutableListOf(m.status)
    // Branch order sets priority: a stopped pattern wins over the astern view, and the stern
    // patterns win over sidelights. For example, pattern key "stern" gives Heading.away even when
    // both sidelights are seen.
    val sit: Situation = when {
        // vTipAft compares the x of the lower-y white with that of the higher-y one. It is null
        // unless steppedWhites finds exactly two.
        stopped -> Situation(
            heading = Situation.Heading.stopped,
            vTipAft = stacked?.let { it.first.x < it.second.x },
            notes = emptyList()
        )
        view == Viewpoint.astern || m.pattern.key == "stern" || m.pattern.key == "tow-astern" -> {
            notes.add("You see her stern")
            Situation(heading = Situation.Heading.away, notes = emptyList())
        }
        n.sides == Sidelights.both -> {
            notes.add("Both sidelights")
            Situation(heading = Situation.Heading.towardYou, notes = emptyList())
        }
        n.sides == Sidelights.red -> {
            notes.add("Her port side")
            Situation(heading = Situation.Heading.toLeft, notes = emptyList())
        }
        n.sides == Sidelights.green -> {
            notes.add("Her starboard side")
            Situation(heading = Situation.Heading.toRight, notes = emptyList())
        }
        else -> {
            // No sidelights: a clear horizontal offset between the stepped
            // whites gives an uncertain heading; otherwise it is unknown.
            stacked?.takeIf { abs(it.second.x - it.first.x) > 0.06 }
                ?.let {
                    // Example: first.x = 0.40 and second.x = 0.30 differ by 0.10, which is over
                    // 0.06, so the heading is toLeft with uncertain set. A difference of 0.05
                    // falls through to unknown.
                    Situation(
                        heading = if (it.second.x < it.first.x) Situation.Heading.toLeft else Situation.Heading.toRight,
                        uncertain = true,
                        notes = emptyList()
                    )
                } ?: Situation(heading = Situation.Heading.unknown, notes = emptyList())
        }
    }

    // Only one size note is added. When deckLights is present it takes precedence, even if the
    // whites are also twoStepped.
    if (n.whites == Whites.twoStepped || Extra.deckLights in n.extras) {
        notes.add(if (Extra.deckLights in n.extras) "Probably 100 m or more" else "50 m or more")
    }
    // The none check keeps the note from appearing twice, for example when m.status already reads
    // "Flashing light".
    if (n.flashing != null && notes.none { it == "Flashing light" }) notes.add("Flashing light")
    // Every branch builds its Situation with empty notes, and this copy replaces them with the
    // collected list.
    return sit.copy(notes = notes)
}

/** The white, non-flashing lights that stand alone on their vertical lines,
 *  ordered by y. Null unless there are exactly two of them. */
fun ColregLights.steppedWhites(lights: List<PlacedLight>): Pair<PlacedLight, PlacedLight>? {
    // Only lines holding a single light survive, so a white that shares its vertical line with
    // another lamp is dropped before the white and non-flashing filter.
    val lines = verticalLines(lights).filter { it.size == 1 }.flatten()
        .filter { it.lamp == Lamp.white && !it.flashing }.sortedBy { it.y }
    // One lone white, or three, gives null rather than a pair.
    return lines.takeIf { it.size == 2 }?.let { Pair(it[0], it[1]) }
}
