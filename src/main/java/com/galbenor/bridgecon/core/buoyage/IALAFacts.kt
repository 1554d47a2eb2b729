package com.galbenor.bridgecon.core.buoyage

import com.galbenor.bridgecon.core.buoyage.IALA.Kind

/**
 * The IALA facts about a mark and its parts: colours, shapes,
 * topmarks, lights, and the regions.
 *
 * Every line goes through [tr] as an English key, with no arguments.
 */

// -- colours of the body --

/**
 * Colour of the body. Lateral marks are plain red or green; preferred
 * channel marks carry one broad band of the other colour.
 */
fun IALA.Mark.colourText(tr: Tr = English): String = when (kind) {
    // Red or green comes from bodyPaint, not from region. Any paint other than red reads as green.
    Kind.Port,
    Kind.Starboard,
    -> if (bodyPaint == IALA.Paint.red) "Red" else "Green"
    Kind.PreferredStarboard,
    Kind.PreferredPort,
    -> if (bodyPaint == IALA.Paint.red) "Red, one broad green band" else "Green, one broad red band"
    is Kind.Cardinal -> when (kind.quadrant) {
        IALA.Quadrant.north -> "Black over yellow"
        IALA.Quadrant.east -> "Black, yellow, black"
        IALA.Quadrant.south -> "Yellow over black"
        IALA.Quadrant.west -> "Yellow, black, yellow"
    }
    Kind.IsolatedDanger -> "Black with broad red bands"
    Kind.SafeWater -> "Red and white stripes, upright"
    Kind.Special -> "Yellow"
    Kind.Wreck -> "Blue and yellow stripes, upright, 4 to 8"
}.let { tr(it, emptyList()) }

// -- shapes --

/**
 * Name of the buoy shape, as a translation key.
 */
fun IALA.Shape.name(tr: Tr = English): String = when (this) {
    // Unlike the other functions here, these pass dotted ids rather than English text to tr, so
    // the translation table must hold these ids.
    IALA.Shape.cone -> tr("buoy.shape.cone", emptyList())
    IALA.Shape.can -> tr("buoy.shape.can", emptyList())
    IALA.Shape.pillar -> tr("buoy.shape.pillar", emptyList())
    IALA.Shape.spar -> tr("buoy.shape.spar", emptyList())
    IALA.Shape.sphere -> tr("buoy.shape.sphere", emptyList())
}

/** Shape of the buoy for the mark's kind. */
fun IALA.Mark.shapeText(tr: Tr = English): String = when (kind) {
    // Port and PreferredStarboard share the can; Starboard and PreferredPort share the cone.
    Kind.Port -> "Can, pillar or spar"
    Kind.Starboard,
    Kind.PreferredPort,
    -> "Cone, pillar or spar"
    Kind.PreferredStarboard -> "Can, pillar or spar"
    is Kind.Cardinal,
    Kind.IsolatedDanger,
    Kind.Wreck,
    -> "Pillar or spar"
    Kind.SafeWater -> "Sphere, pillar or spar"
    Kind.Special -> "Any that can't be taken for a lateral or safe water mark"
}.let { tr(it, emptyList()) }

// -- topmarks --

/** Topmark of the mark, described by its shape and paint. */
fun IALA.Mark.topmarkText(tr: Tr = English): String = when (topmark) {
    is IALA.Topmark.Can -> if (topmark.paint == IALA.Paint.red) "One red can" else "One green can"
    is IALA.Topmark.Cone -> if (topmark.paint == IALA.Paint.red) "One red cone, point up" else "One green cone, point up"
    is IALA.Topmark.Cones -> when (topmark.quadrant) {
        IALA.Quadrant.north -> "Two black cones, points up"
        IALA.Quadrant.east -> "Two black cones, base to base"
        IALA.Quadrant.south -> "Two black cones, points down"
        IALA.Quadrant.west -> "Two black cones, point to point"
    }
    // Spheres is matched as a single value. Sphere is always described as red, whatever its fields
    // hold.
    IALA.Topmark.Spheres -> "Two black spheres"
    is IALA.Topmark.Sphere -> "One red sphere"
    is IALA.Topmark.Saltire -> "Yellow X, if fitted"
    is IALA.Topmark.Cross -> "Yellow upright cross, if fitted"
}.let { tr(it, emptyList()) }

// -- lights --

/** The light the mark's kind calls for: colour and rhythm. */
fun IALA.Mark.lightText(tr: Tr = English): String {
    // A when used as a value must cover every Kind, so adding a Kind breaks the build until each
    // text is added.
    val text = when (kind) {
        // Lateral lights leave out (2+1), which is kept for preferred channel marks below.
        Kind.Port, Kind.Starboard ->
            if (bodyPaint == IALA.Paint.red) "Red, any rhythm but (2+1)" else "Green, any rhythm but (2+1)"
        Kind.PreferredStarboard, Kind.PreferredPort ->
            if (bodyPaint == IALA.Paint.red) "Red, Fl(2+1)" else "Green, Fl(2+1)"
        is Kind.Cardinal -> when (kind.quadrant) {
            // Flash counts follow the clock face: 3 for east, 6 for south, 9 for west. North
            // flashes without a break.
            IALA.Quadrant.north -> "White, Q or VQ without a break"
            IALA.Quadrant.east -> "White, Q(3) 10s or VQ(3) 5s"
            IALA.Quadrant.south -> "White, Q(6)+LFl 15s or VQ(6)+LFl 10s"
            IALA.Quadrant.west -> "White, Q(9) 15s or VQ(9) 10s"
        }
        Kind.IsolatedDanger -> "White, Fl(2)"
        Kind.SafeWater -> "White: Iso, Oc, LFl 10s or Mo(A)"
        Kind.Special -> "Yellow, any rhythm not used for white"
        Kind.Wreck -> "Blue and yellow by turns"
    }
    return tr(text, emptyList())
}

/**
 * Every region other than a reads as Region B.
 */
fun IALA.Region.name(tr: Tr = English): String =
    tr(if (this == IALA.Region.a) "Region A" else "Region B", emptyList())

fun IALA.Region.rule(tr: Tr = English): String = tr(
    if (this == IALA.Region.a) "Red to port going in" else "Red to starboard going in",
    emptyList()
)

fun IALA.Region.waters(tr: Tr = English): String = tr(
    if (this == IALA.Region.a)
        "Europe, Africa, the Middle East, most of Asia, Australia and New Zealand"
    else "North, Central and South America, Japan, Korea and the Philippines",
    emptyList()
)
