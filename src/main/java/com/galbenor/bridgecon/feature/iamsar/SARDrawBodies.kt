/*
 * Draws search-and-rescue units and a staged hi-line transfer onto a Compose DrawScope, as
 * extension functions reading SARDraw's scope, colours c, time t, size w and h, and scene. body
 * chooses a glyph by the unit's body kind, places it at the frame-mapped fix position and turns it
 * to the fix heading through the at helper. hiLine lays out sea, ship, crew, raft rings, line and
 * a side-view helicopter, moving them between positions keyed to SARManoeuvre.HiLine phase marks.
 * Those moves chain three helpers: k turns t into clamped 0..1 progress through an interval,
 * smooth eases it, and mix interpolates between two offsets.
 */
package com.galbenor.bridgecon.feature.iamsar

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.translate
import com.galbenor.bridgecon.core.iamsar.SARManoeuvre
import com.galbenor.bridgecon.core.iamsar.SARPlayerMath
import com.galbenor.bridgecon.core.iamsar.SARScene
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/// Unit glyphs and the hi-line rig. When the scene is drawn to scale the glyphs
/// follow the frame's scale (ships clamped so small craft stay readable).

// Draws block with the origin moved to offset and rotated by degrees about it.
private fun DrawScope.at(offset: Offset, degrees: Float, block: DrawScope.() -> Unit) {
    // Translating first makes the rotation pivot on offset; rotating before translating would
    // swing the glyph about the canvas origin instead.
    translate(offset.x, offset.y) {
        rotate(degrees, Offset.Zero, block)
    }
}

internal fun SARDraw.body(u: SARScene.Unit, fix: SARScene.Fix, f: SARPlayerMath.Frame) {
    val pos = f.v(fix.p).o()
    val col = colour(u.tint)
    val hdg = fix.heading.toFloat()
    when (u.body) {
        SARScene.Body.ship -> {
            // Ship length in pixels follows the frame scale when drawn to scale but never drops
            // below 16, so a frame scale of 10 still gives a 16 px hull with a 3.04 px beam;
            // otherwise the hull is a fixed 22 px with a 7.92 px beam.
            val px = if (scene.toScale) maxOf(f.scale, 16.0).toFloat() else 22f
            val beam = px * (if (scene.toScale) 0.19f else 0.36f)
            // The bow points to local -y, so a heading of 0 draws the ship pointing up; curved
            // shoulders run from the bow to 0.12 px forward of centre and the stern is square.
            val hull = Path().apply {
                moveTo(0f, -px / 2)
                quadraticTo(beam / 2, -px * 0.4f, beam / 2, -px * 0.12f)
                lineTo(beam / 2, px / 2)
                lineTo(-beam / 2, px / 2)
                lineTo(-beam / 2, -px * 0.12f)
                quadraticTo(-beam / 2, -px * 0.4f, 0f, -px / 2)
                close()
            }
            scope.at(pos, hdg) {
                drawPath(hull, if (u.tint == SARScene.Tint.primary) c.accent else col)
                drawPath(hull, c.card, style = Stroke(width = 1f))
                // Only the to-scale ship gets a pale block between 0.24 and 0.36 of its length aft
                // of centre.
                if (scene.toScale) {
                    drawRect(
                        c.card.copy(alpha = 0.85f),
                        topLeft = Offset(-beam * 0.38f, px * 0.24f),
                        size = Size(beam * 0.76f, px * 0.12f),
                    )
                }
            }
        }
        SARScene.Body.aircraft -> {
            val span = if (scene.toScale) f.scale * 0.55 else 20.0
            // The glyph grows with height: not to scale, span 20 at height 0.5 gives 20 × 0.9 = 18
            // px, and at height 1 the full span.
            val px = (span * (0.8 + fix.height * 0.2)).toFloat()
            // A translucent shadow is offset right and down by 10 and 12 px per unit of height,
            // and is skipped near the surface.
            if (fix.height > 0.05) {
                scope.at(pos + Offset(10f * fix.height.toFloat(), 12f * fix.height.toFloat()), hdg) {
                    drawPath(plane(px), c.ink.copy(alpha = 0.12f))
                }
            }
            scope.at(pos, hdg) { drawPath(plane(px), col) }
        }
        SARScene.Body.helicopter -> {
            // To scale the helicopter is 0.36 of the frame scale, enlarged by up to 15 percent
            // with height; otherwise a fixed 24 px.
            val px = (if (scene.toScale) f.scale * 0.36 * (0.85 + fix.height * 0.15) else 24.0).toFloat()
            scope.at(pos, hdg) {
                drawOval(col, Offset(-px * 0.14f, -px * 0.34f), Size(px * 0.28f, px * 0.5f))
                drawRect(col, Offset(-px * 0.04f, px * 0.1f), Size(px * 0.08f, px * 0.42f))
                drawRect(col, Offset(-px * 0.13f, px * 0.46f), Size(px * 0.26f, px * 0.05f))
                val hubY = -px * 0.1f
                translate(0f, hubY) {
                    // The rotor disc and blades spin 900 degrees per unit of t around the hub,
                    // which sits 0.1 px forward of centre.
                    rotate(((t * 900) % 360).toFloat(), Offset.Zero) {
                        drawCircle(col.copy(alpha = 0.12f), px * 0.5f, Offset.Zero)
                        drawPath(
                            Path().apply {
                                moveTo(-px * 0.5f, 0f); lineTo(px * 0.5f, 0f)
                                moveTo(0f, -px * 0.5f); lineTo(0f, px * 0.5f)
                            },
                            col.copy(alpha = 0.7f),
                            style = Stroke(width = 1.4f),
                        )
                    }
                }
                // In the ship frame a dashed trail fades in and out between 8.2 and 15.4.
                if (scene.style == SARScene.Style.shipFrame && t > 8.2 && t < 15.4) {
                    // gate ramps 0 to 1 over 8.2 to 9.6 and taper falls 1 to 0 over 14.0 to 15.4;
                    // at t = 15 the fade is 1 × 0.4/1.4 ≈ 0.29.
                    val gate = minOf(1.0, (t - 8.2) / 1.4)
                    val taper = if (t > 14.0) maxOf(0.0, (15.4 - t) / 1.4) else 1.0
                    val fade = (gate * taper).toFloat()
                    val s = f.scale.toFloat()
                    val tailX = px * 0.14f
                    // The dashed line starts at the tail and its length grows with fade, ending
                    // 0.25 of the frame scale aft and 0.06 to the side.
                    drawLine(
                        c.ink,
                        Offset(tailX, hubY),
                        Offset(tailX + 0.25f * s * fade, hubY - s * 0.06f * fade),
                        strokeWidth = 1.6f,
                        pathEffect = dash(3f, 2f),
                    )
                }
            }
        }
        SARScene.Body.person -> {
            // The ring radius swings between 4 and 10 px, and a person is drawn at fixed pixel
            // sizes whatever the scale.
            val pulse = 7 + 3 * sin(t * 4)
            scope.drawCircle(c.alert.copy(alpha = 0.45f), pulse.toFloat(), pos, style = Stroke(width = 1.4f))
            scope.drawCircle(c.alert, 4.5f, pos)
            scope.drawCircle(c.card, 4.5f, pos, style = Stroke(width = 1.2f))
        }
        SARScene.Body.raft -> {
            // Eight vertices at radius 7 px, started at π/8 so each edge of the octagon lies
            // parallel to an axis.
            val pts = (0 until 8).map { i ->
                val ang = Math.PI * i / 4 + Math.PI / 8
                Offset((pos.x + cos(ang) * 7).toFloat(), (pos.y + sin(ang) * 7).toFloat())
            }
            val p = lines(pts, true)
            scope.drawPath(p, c.alert)
            scope.drawPath(p, c.card, style = Stroke(width = 1.2f))
            scope.drawCircle(c.card, 2.5f, pos)
        }
    }
}

/**
 * Aircraft outline in units of px, nose at -0.5 px, wings reaching ±0.5 px and tailplane ±0.18 px,
 * traced down the right side and back up the left.
 */
private fun plane(px: Float): Path = lines(
    listOf(
        Offset(0f, -0.5f * px), Offset(0.06f * px, -0.36f * px),
        Offset(0.06f * px, -0.1f * px), Offset(0.5f * px, 0.08f * px),
        Offset(0.5f * px, 0.16f * px), Offset(0.06f * px, 0.06f * px),
        Offset(0.05f * px, 0.34f * px), Offset(0.18f * px, 0.44f * px),
        Offset(0.18f * px, 0.5f * px), Offset(0f, 0.45f * px),
        Offset(-0.18f * px, 0.5f * px), Offset(-0.18f * px, 0.44f * px),
        Offset(-0.05f * px, 0.34f * px), Offset(-0.06f * px, 0.06f * px),
        Offset(-0.5f * px, 0.16f * px), Offset(-0.5f * px, 0.08f * px),
        Offset(-0.06f * px, -0.1f * px), Offset(-0.06f * px, -0.36f * px),
    ),
    true,
)

/// The hi-line transfer, staged by t from 0 to 1: ship, crew, raft, line and helicopter.
internal fun SARDraw.hiLine() {
    val m = SARManoeuvre.HiLine
    val width = w.toFloat()
    val height = h.toFloat()
    // Layout is in fractions of the canvas: sea at 76 percent of the height, deck at 60 percent,
    // ship's right end at 64 percent of the width.
    val sea = height * 0.76f
    val deck = height * 0.6f
    val shipRight = width * 0.64f

    // drifting, undulating sea
    val swell = Path().apply {
        moveTo(0f, sea)
        // Thirty-one points across the width, 3 px high, whose phase advances with t so the swell
        // drifts.
        for (x in 0..30) {
            val px = x * width / 30f
            lineTo(px, (sea + sin(px / 30.0 + t * 12) * 3).toFloat())
        }
        lineTo(width, height); lineTo(0f, height); close()
    }
    scope.drawPath(swell, c.sea.copy(alpha = 0.22f))

    // the ship
    scope.drawPath(
        lines(
            listOf(
                Offset(width * 0.02f, deck), Offset(shipRight, deck),
                Offset(shipRight - width * 0.03f, height * 0.86f), Offset(width * 0.02f, height * 0.86f),
            ),
            true,
        ),
        c.accent,
    )
    val cabinTop = height * 0.36f
    scope.drawRect(c.accent.copy(alpha = 0.75f), Offset(width * 0.04f, cabinTop), Size(width * 0.16f, deck - cabinTop))
    val bridgeTop = height * 0.3f
    scope.drawRect(c.accent.copy(alpha = 0.6f), Offset(width * 0.06f, bridgeTop), Size(width * 0.1f, height * 0.06f))
    scope.drawLine(
        c.inkMuted.copy(alpha = 0.6f),
        Offset(width * 0.2f, deck - 8f),
        Offset(shipRight, deck - 8f),
        strokeWidth = 1f,
    )

    val staged = Offset(width * 0.56f, height * 0.14f)
    val deckTarget = Offset(width * 0.86f, bridgeTop)
    val waterTarget = Offset(width * 0.86f, height * 0.12f)
    // The phase marks are tested in order, so the helicopter waits at staged, moves to deckTarget
    // between taken and aside, holds until signal, then climbs to waterTarget by lifted.
    val heli = when {
        t < m.taken -> staged
        t < m.aside -> mix(staged, deckTarget, smooth(k(m.taken, m.aside)))
        t < m.signal -> deckTarget
        else -> mix(deckTarget, waterTarget, smooth(k(m.signal, m.lifted)))
    }
    // The hook hangs 14 px below the helicopter's centre and everything lowered from it starts
    // there.
    val hover = Offset(heli.x, heli.y + 14f)
    val shipDeck = Offset(width * 0.5f, deck - 16f)
    val standLeft = Offset(width * 0.36f, deck - 6f)
    val standRight = Offset(width * 0.4f, deck)

    // Only the crew member at the line's deck end raises a harnessed arm, and only while t is from
    // 0.7 up to 0.8.
    crew(Offset(shipDeck.x, deck), harnessed = t >= 0.7 && t < 0.8)
    crew(standRight, harnessed = false)

    // raft canister and its stack of rings
    scope.drawOval(c.ink, Offset(standLeft.x - 9f, standLeft.y - 4f), Size(18f, 10f), style = Stroke(width = 1.2f))
    // Up to six rings appear between taken and hookIn, then drop to 20 percent as t runs from
    // signal to 1; at t = 1 that is 6 × 0.2 = 1.2, drawn as one ring.
    val open = 6.0 * k(m.taken, m.hookIn) * (1 - k(m.signal, 1.0) * 0.8)
    repeat(roundHalfAwayInt(open)) { i ->
        scope.drawOval(
            c.alert.copy(alpha = 0.8f),
            Offset(standLeft.x - 7f + i, standLeft.y - 6f - i * 1.2f),
            Size(12f, 4f),
            style = Stroke(width = 1.0f),
        )
    }
    val anchor = Offset(width * 0.54f, deck - 4f)
    // The line's end rides at the hook until aside, moves to the deck anchor by hookIn, holds
    // there, then after signal heads for 16 px below waterTarget with progress taken from 0.76 to
    // 1.0.
    val raft = when {
        t < m.aside -> hover
        t < m.hookIn -> mix(hover, anchor, smooth(k(m.aside, m.hookIn)))
        t < m.signal -> anchor
        else -> mix(anchor, Offset(waterTarget.x, waterTarget.y + 16f), smooth(k(0.76, 1.0)))
    }

    // line from the hook down to the line's end
    if (t >= m.aside) {
        scope.drawLine(c.ink, hover, raft, strokeWidth = 1.6f)
    }
    // Before lowered an alert-coloured line pays out from the hook to just above the deck with a
    // weighted tip; afterwards a sagging cable joins the line's end to the deck.
    if (t < m.lowered) {
        // line paying out from the hook towards the ship
        val to = mix(hover, Offset(width * 0.53f, deck - 2f), smooth(k(0.0, m.lowered)))
        scope.drawLine(c.alert, hover, to, strokeWidth = 1.6f)
        scope.drawCircle(c.ink, 4f, to)
    } else {
        // Until aside the sag shrinks from 56 to 16 px as t runs from taken to aside, so halfway
        // gives 40 × 0.5 + 16 = 36; after that it stays at 10.
        val sag = if (t < m.aside) (40 * (1 - k(m.taken, m.aside)) + 16).toFloat() else 10f
        val cable = Path().apply {
            moveTo(raft.x, raft.y)
            // The control point sits midway across and sag pixels below the lower end, screen y
            // growing downward.
            quadraticTo((raft.x + shipDeck.x) / 2.0f, maxOf(raft.y, shipDeck.y) + sag, shipDeck.x, shipDeck.y)
        }
        scope.drawPath(cable, c.alert, style = Stroke(width = 1.6f))
    }

    // end of the line
    scope.drawCircle(c.ink, 3.5f, raft)
    // The bar under the line's end shows from 0.06 before the signal mark onward.
    if (t >= m.signal - 0.06) {
        scope.drawRect(c.go, Offset(raft.x - 12f, raft.y + 4f), Size(24f, 6f))
    }

    helicopterSide(heli)
}

/**
 * Rounds halves away from zero, so 2.5 gives 3 and -2.5 gives -3.
 */
private fun roundHalfAwayInt(value: Double): Int =
    if (value < 0.0) -(-value + 0.5).toInt() else (value + 0.5).toInt()

private fun SARDraw.helicopterSide(at: Offset) {
    val col = c.go
    // Side view with the nose to the left: body oval, tail boom to the right and a fin at its end.
    scope.drawOval(col, Offset(at.x - 22f, at.y - 8f), Size(34f, 18f))
    scope.drawRect(col, Offset(at.x + 8f, at.y - 3f), Size(28f, 5f))
    scope.drawRect(col, Offset(at.x + 33f, at.y - 10f), Size(4f, 11f))
    // rotor seen edge-on, its apparent span flickering
    val blur = (32.0 * abs(cos(t * 60))).toFloat()
    scope.drawPath(
        Path().apply {
            moveTo(at.x - 4f - blur, at.y - 13f); lineTo(at.x - 4f + blur, at.y - 13f)
            moveTo(at.x - 4f, at.y - 13f); lineTo(at.x - 4f, at.y - 8f)
        },
        col,
        style = Stroke(width = 2f, cap = StrokeCap.Round),
    )
    scope.drawOval(c.card.copy(alpha = 0.8f), Offset(at.x - 18f, at.y - 4f), Size(9f, 7f))
}

private fun SARDraw.crew(at: Offset, harnessed: Boolean) {
    val p = Path().apply {
        // The feet are at at, the body is 14 px tall, and the arm leaves from 11 px up, raised to
        // 24 px when harnessed.
        moveTo(at.x, at.y); lineTo(at.x, at.y - 14f)           // body
        moveTo(at.x, at.y - 11f)
        lineTo(at.x + if (harnessed) 5f else 7f, at.y - if (harnessed) 24f else 16f)
    }
    scope.drawPath(p, c.ink, style = Stroke(width = 2f, cap = StrokeCap.Round))
    scope.drawOval(c.alert, Offset(at.x - 3.5f, at.y - 21f), Size(7f, 7f))
}

/**
 * Straight-line interpolation: t = 0 gives a and t = 1 gives b; this helper does not clamp.
 */
private fun mix(a: Offset, b: Offset, t: Double): Offset = Offset(
    a.x + (b.x - a.x) * t.toFloat(),
    a.y + (b.y - a.y) * t.toFloat(),
)

/**
 * Fraction of the way t has gone through a to b, clamped to 0..1; with a = 0.2 and b = 0.4, t =
 * 0.3 gives 0.5.
 */
private fun SARDraw.k(a: Double, b: Double): Double =
    min(1.0, maxOf(0.0, (t - a) / (b - a)))

/**
 * Smoothstep easing with zero slope at both ends: 0.25 maps to 0.15625 and 0.5 stays 0.5.
 */
private fun smooth(f: Double): Double = f * f * (3 - 2 * f)
