/*
 * Turns an IALA.Mark into display text. Each function switches on the mark's kind, and for a
 * cardinal on its quadrant, to pick a key, then passes it through tr, whose default is English.
 * name builds on title, and memoryAid is the only one that reads region. notes picks a list of
 * keys and translates each one separately. photoID is the one member that skips tr: it builds an
 * image key from kind.key, adding the paint name for port and starboard marks.
 */
package com.galbenor.bridgecon.core.buoyage

import com.galbenor.bridgecon.core.buoyage.IALA.Kind
import com.galbenor.bridgecon.core.buoyage.IALA.Quadrant

/** What a mark is called, what it marks and what to do about it; every line through [tr]. */

/** The mark in general, the same in both regions. */
fun title(mark: IALA.Mark, tr: Tr = English): String = with(mark) { tr(when (kind) {
    // The keys here are the English sentences themselves, with no placeholders, so each call
    // passes an empty argument list.
    Kind.Port -> "Port hand mark"
    Kind.Starboard -> "Starboard hand mark"
    Kind.PreferredStarboard -> "Preferred channel to starboard"
    Kind.PreferredPort -> "Preferred channel to port"
    is Kind.Cardinal -> when (kind.quadrant) {
        Quadrant.north -> "North cardinal mark"
        Quadrant.east -> "East cardinal mark"
        Quadrant.south -> "South cardinal mark"
        Quadrant.west -> "West cardinal mark"
    }
    Kind.IsolatedDanger -> "Isolated danger mark"
    Kind.SafeWater -> "Safe water mark"
    Kind.Special -> "Special mark"
    Kind.Wreck -> "Emergency wreck marking"
}, emptyList()) }

/** The buoy itself: a lateral mark is named with its region's colour. */
fun name(mark: IALA.Mark, tr: Tr = English): String = with(mark) { when (kind) {
    // Port and starboard marks are named by body paint, not by kind. Red picks the red key and any
    // other paint picks the green one. The title is lowercased before it fills %@ so that it reads
    // mid-phrase after the colour word.
    Kind.Port, Kind.Starboard ->
        tr(if (bodyPaint == IALA.Paint.red) "Red %@" else "Green %@", listOf(title(mark, tr).lowercase()))
    else -> title(mark, tr)
} }

fun shortName(mark: IALA.Mark, tr: Tr = English): String = with(mark) { when (kind) {
    // Port, starboard, cardinal and special marks use dotted "buoy.short" keys, while the other
    // kinds pass English phrases as keys.
    Kind.Port -> tr("buoy.short.port", emptyList())
    Kind.Starboard -> tr("buoy.short.starboard", emptyList())
    Kind.PreferredStarboard -> tr("Preferred starboard", emptyList())
    Kind.PreferredPort -> tr("Preferred port", emptyList())
    is Kind.Cardinal -> tr("buoy.short.${kind.quadrant.name}", emptyList())
    Kind.IsolatedDanger -> tr("Isolated danger", emptyList())
    Kind.SafeWater -> tr("Safe water", emptyList())
    Kind.Special -> tr("buoy.short.special", emptyList())
    Kind.Wreck -> tr("Wreck", emptyList())
} }

/** The mark's meaning in a few words. */
fun cue(mark: IALA.Mark, tr: Tr = English): String = with(mark) { tr(when (kind) {
    // These are the short forms of the instructions that action gives in full below.
    Kind.Port -> "Leave it to port going in"
    Kind.Starboard -> "Leave it to starboard going in"
    Kind.PreferredStarboard -> "Main channel to starboard of it"
    Kind.PreferredPort -> "Main channel to port of it"
    is Kind.Cardinal -> when (kind.quadrant) {
        Quadrant.north -> "Pass to the north of it"
        Quadrant.east -> "Pass to the east of it"
        Quadrant.south -> "Pass to the south of it"
        Quadrant.west -> "Pass to the west of it"
    }
    Kind.IsolatedDanger -> "A small danger right under it"
    Kind.SafeWater -> "Safe water all round it"
    Kind.Special -> "A special area or feature"
    Kind.Wreck -> "A new wreck, not yet charted"
}, emptyList()) }

/** What to do on meeting it. */
fun action(mark: IALA.Mark, tr: Tr = English): String = with(mark) { tr(when (kind) {
    // Each sentence is said from a vessel going in, which is why the preferred-channel cases name
    // the side opposite to their own kind.
    Kind.Port -> "Going in, keep it on your port side."
    Kind.Starboard -> "Going in, keep it on your starboard side."
    Kind.PreferredStarboard -> "Going in, keep it to port to follow the main channel."
    Kind.PreferredPort -> "Going in, keep it to starboard to follow the main channel."
    is Kind.Cardinal -> when (kind.quadrant) {
        Quadrant.north -> "Pass north of it: the safe water lies to the north."
        Quadrant.east -> "Pass east of it: the safe water lies to the east."
        Quadrant.south -> "Pass south of it: the safe water lies to the south."
        Quadrant.west -> "Pass west of it: the safe water lies to the west."
    }
    Kind.IsolatedDanger -> "Give it a wide berth: the danger is on and around it."
    Kind.SafeWater -> "Pass on either side; often the fairway's middle or a landfall."
    Kind.Special -> "Look on the chart for what it marks."
    Kind.Wreck -> "Keep well clear of it and the wreck it marks."
}, emptyList()) }

/** What the mark marks. */
fun purpose(mark: IALA.Mark, tr: Tr = English): String = with(mark) { tr(when (kind) {
    // Kinds that share a meaning share one key, so the two laterals and the two preferred-channel
    // marks each give the same text.
    Kind.Port, Kind.Starboard ->
        "The side of a channel, in the direction of buoyage: in from the sea, or clockwise round a continent."
    Kind.PreferredStarboard, Kind.PreferredPort ->
        "Where a channel divides: the broad band shows which way the main channel goes."
    is Kind.Cardinal ->
        "A danger, a shoal or a bend, with the safe water on the side the mark is named for."
    Kind.IsolatedDanger -> "A danger of small extent with navigable water all round it."
    Kind.SafeWater -> "Navigable water all round: a landfall, a fairway's middle or a channel's line."
    Kind.Special -> "Something that isn't for navigation: a spoil ground, a cable, a military or leisure zone, data buoys."
    Kind.Wreck -> "A new danger not yet in the charts and publications, for the first days after it happens."
}, emptyList()) }

/** A way to remember it. */
fun memoryAid(mark: IALA.Mark, tr: Tr = English): String = with(mark) { tr(when (kind) {
    // All four lateral-family kinds give one line chosen by region; any region other than a gets
    // the Region B text.
    Kind.Port, Kind.Starboard, Kind.PreferredStarboard, Kind.PreferredPort ->
        if (region == IALA.Region.a) "Region A: red to port going in." else "Region B: red right returning."
    is Kind.Cardinal -> when (kind.quadrant) {
        // Each cardinal's aid describes its topmark cones and where the black falls.
        Quadrant.north -> "Cones point up, to the north: black on top."
        Quadrant.east -> "Cones base to base, like an egg: E for egg. Black top and bottom."
        Quadrant.south -> "Cones point down, to the south: black below."
        Quadrant.west -> "Cones point to point, like a wine glass: W for wine. Black in the middle."
    }
    Kind.IsolatedDanger -> "Two black balls: danger here, and Fl(2) for the two."
    Kind.SafeWater -> "One red ball, stripes upright: all's well around it."
    Kind.Special -> "Yellow X: an exception, not a danger."
    Kind.Wreck -> "Blue and yellow: new, so not on your chart."
}, emptyList()) }

/** A few things good to know. */
fun notes(mark: IALA.Mark, tr: Tr = English): List<String> = with(mark) { when (kind) {
    // The list for a kind keeps its order, and each string is passed to tr only after the when has
    // picked it.
    Kind.Port, Kind.Starboard -> listOf(
        "Marks are often numbered from seaward: even on one side, odd on the other.",
        "Leaving harbour, everything swaps: keep it on the other side.",
    )
    Kind.PreferredStarboard, Kind.PreferredPort -> listOf(
        "Its light, Fl(2+1), is used for no other mark.",
        "Both branches may be safe; the band shows the one the authority prefers.",
    )
    is Kind.Cardinal -> listOf(
        "The quick flashes count like a clock face: 3 for east, 6 for south, 9 for west.",
        "South adds a long flash after the six, so it can't be taken for east or west.",
    )
    // Kinds with a single note still return a one-item list, so callers can treat every kind
    // alike.
    Kind.IsolatedDanger -> listOf("Don't pass close: it stands on the danger itself.")
    Kind.SafeWater -> listOf("It is the only mark with a red sphere topmark and upright stripes.")
    Kind.Special -> listOf("Its shape may be any that doesn't clash with a navigation mark.")
    Kind.Wreck -> listOf(
        "It may be doubled when the wreck is dangerous enough.",
        "It stays until the wreck is charted, then gives way to other marks.",
    )
}.map { tr(it, emptyList()) } }

/** The photo of a real one: laterals by their colour, the others by their kind. */
val IALA.Mark.photoID: String
    get() = if (kind == Kind.Port || kind == Kind.Starboard) "${kind.key}-${bodyPaint.name}" else kind.key
