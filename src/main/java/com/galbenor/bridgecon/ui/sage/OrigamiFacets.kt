package com.galbenor.bridgecon.ui.sage

import androidx.compose.ui.geometry.Offset

/**
 * Origami-style facet geometry for each [Glyph]: flat polygons in a 24×24 viewbox, each
 * filled with a fixed [Facet.Tone] (light = sunlit planes, face = base, shade = shadowed
 * planes, deep = darkest crease, pale = pale facet / page, hole = negative space).
 */
internal object OrigamiFacets {

    // Shorthand for the fixed tones.
    private val pale = Facet.Tone.pale
    private val light = Facet.Tone.light
    private val face = Facet.Tone.face
    private val shade = Facet.Tone.shade
    private val deep = Facet.Tone.deep
    private val hole = Facet.Tone.hole

    private fun p(x: Float, y: Float) = Offset(x, y)
    private fun F(tone: Facet.Tone, points: List<Offset>) = Facet(tone, points)

    /** The facets for a glyph in the 0..24 viewbox. */
    fun facets(g: Glyph): List<Facet> = when (g) {
        Glyph.celestial -> buildList {
            // Five-point star, each arm split into a lit and a shaded facet.
            val c = p(12f, 12.8f)
            for (s in 0 until 5) {
                val a = s * 72f - 90f
                val t = polar(c, 11.5f, a)
                // Inner corners at ±36° fall halfway between neighbouring tips, which are 72°
                // apart.
                add(F(face, listOf(t, polar(c, 4.6f, a - 36f), c)))
                add(F(shade, listOf(t, polar(c, 4.6f, a + 36f), c)))
            }
        }

        Glyph.compass -> {
            // 8 alternating-depth wedges around a dark ring, with a split needle on top.
            val c = p(12f, 12f)
            val out = ArrayList<Facet>()
            for (s in 0 until 8) {
                // Boundaries are offset 22.5° from the eight points, so each wedge is centred on
                // one; s = 0 spans −112.5°..−67.5° around straight up.
                val a0 = s * 45f - 112.5f
                val a1 = (s + 1) * 45f - 112.5f
                out += F(if (s % 2 == 0) light else pale,
                    listOf(c, polar(c, 11.4f, a0), polar(c, 11.4f, a1)))
            }
            // The same −112.5° start lines the octagon's corners up with the wedge boundaries.
            out += F(hole, polygon(c, 9.2f, 8, -112.5f))
            // Needle: two tips, each split into two tones.
            val t1 = polar(c, 8f, -76f); val t2 = polar(c, 8f, 104f)
            val edgeL = polar(c, 3f, 14f); val edgeR = polar(c, 3f, 194f)
            out += F(face, listOf(t1, edgeR, c))
            out += F(deep, listOf(t1, edgeL, c))
            out += F(light, listOf(t2, edgeR, c))
            out += F(pale, listOf(t2, edgeL, c))
            out
        }

        Glyph.eta -> listOf(
            // Two side posts, an hourglass of four facets between them, and top and
            // bottom bars.
            F(deep, rect(4.4f, 3f, 5.6f, 21f)),
            F(deep, rect(18.4f, 3f, 19.6f, 21f)),
            F(light, listOf(p(6.6f, 4f), p(12f, 4f), p(12f, 12f))),
            F(face, listOf(p(12f, 4f), p(17.4f, 4f), p(12f, 12f))),
            F(face, listOf(p(12f, 12f), p(12f, 20f), p(6.6f, 20f))),
            F(shade, listOf(p(12f, 12f), p(17.4f, 20f), p(12f, 20f))),
            F(shade, rect(2.5f, 1.5f, 21.5f, 4f)),
            F(shade, rect(2.5f, 20f, 21.5f, 22.5f)),
        )

        // Each band spans y to y + 6.4 (3.8 of wave plus 2.6 of depth), so bands 6 apart overlap
        // by 0.4.
        Glyph.tides -> {
            // Three stacked wave bands, each darker than the one above.
            swell(4.6f, pale, light) + swell(10.6f, light, face) + swell(16.6f, face, shade)
        }

        Glyph.wind -> buildList {
            // A mast with a tapering pennant folded into four pairs of panels.
            add(F(deep, rect(2.4f, 1.5f, 4f, 23f))) // the mast
            // The top edge runs from y 3 at the mast (x = 4) to 6.5 at the tip (x = 22.5), and the
            // bottom from 13 to 10.5, so the pennant narrows from 10 to 4 tall. The fold sits 55%
            // of the way down: 8.5 at the mast, 8.7 at the tip.
            fun top(x: Float) = 3f + ((x - 4f) / 18.5f) * 3.5f
            fun bottom(x: Float) = 13f - ((x - 4f) / 18.5f) * 2.5f
            fun fold(x: Float) = top(x) + (bottom(x) - top(x)) * 0.55f
            // Five x stops from 4 to 22.5, 4.625 apart, give four columns.
            val xs = (0..4).map { 4f + it * 18.5f / 4f }
            for (i in 0 until 4) {
                val a = xs[i]; val b = xs[i + 1]
                val upper = i % 2 == 0
                add(F(if (upper) face else pale,
                    listOf(p(a, top(a)), p(b, top(b)), p(b, fold(b)), p(a, fold(a)))))
                add(F(if (upper) shade else light,
                    listOf(p(a, fold(a)), p(b, fold(b)), p(b, bottom(b)), p(a, bottom(a)))))
            }
        }

        Glyph.airDraft -> {
            // Bridge deck with gussets over a boat, and the water line below.
            val f = mutableListOf<Facet>()
            f += F(shade, rect(0.5f, 2f, 23.5f, 4.5f))                              // top deck
            f += F(deep, listOf(p(0.5f, 4.5f), p(4.5f, 4.5f), p(0.5f, 8.5f)))     // its gusset
            f += F(deep, listOf(p(23.5f, 4.5f), p(19.5f, 4.5f), p(23.5f, 8.5f)))
            // Sail halves, then the hull.
            f += F(light, listOf(p(12f, 7.5f), p(7f, 15.5f), p(12f, 15.5f)))
            f += F(face, listOf(p(12f, 7.5f), p(12f, 15.5f), p(17f, 15.5f)))
            f += F(face, listOf(p(2f, 15.5f), p(12f, 15.5f), p(12f, 20.5f), p(6f, 20.5f)))
            f += F(shade, listOf(p(12f, 15.5f), p(22f, 15.5f), p(18f, 20.5f), p(12f, 20.5f)))
            // Water line.
            f += F(pale, rect(0.5f, 21.5f, 23.5f, 23f))
            f
        }

        Glyph.checklists -> buildList {
            // A tall notebook (page body) + three checked rows.
            add(F(pale, listOf(p(4f, 1.5f), p(15.5f, 1.5f), p(20f, 6f), p(20f, 22.5f), p(4f, 22.5f))))
            add(F(shade, listOf(p(15.5f, 1.5f), p(15.5f, 6f), p(20f, 6f))))   // dog-ear
            // Each row's check mark and ruled line are placed relative to y, so rows sit 5 apart.
            for (y in listOf(8f, 13f, 18f)) {
                // Check mark.
                add(F(face, listOf(p(6.2f, y), p(7.2f, y - 1f), p(8.1f, y - 0.1f),
                    p(10.2f, y - 2.2f), p(11.2f, y - 1.2f), p(8.1f, y + 1.9f))))
                add(F(light, rect(12.6f, y - 0.8f, 17.6f, y + 0.8f)))   // ruled line
            }
        }

        Glyph.gmdss -> buildList {
            // Mast with a diamond top and signal chevrons radiating to both sides.
            add(F(light, listOf(p(12f, 9.5f), p(8f, 22.5f), p(12f, 22.5f))))
            add(F(face, listOf(p(12f, 9.5f), p(12f, 22.5f), p(16f, 22.5f))))
            add(F(shade, listOf(p(12f, 4.9f), p(14f, 7.5f), p(12f, 10.1f), p(10f, 7.5f))))
            // Signal chevrons, left/right × near/far.
            for (right in listOf(false, true)) {
                add(chevron(5.6f, 7.5f, 2.6f, 3.4f, 1.5f, right, face))
                add(chevron(1.6f, 7.5f, 3.4f, 5.8f, 1.6f, right, light))
            }
        }

        Glyph.vessels -> buildList {
            // Mast with a ball shape at top and bottom and a faceted diamond between.
            val c = p(12f, 12f)
            add(F(pale, rect(11.4f, 0f, 12.6f, 24f)))                 // mast
            addAll(ball(p(12f, 4f), 3.9f))                            // top ball
            add(F(light, listOf(p(12f, 7.8f), p(8.1f, 12f), c)))      // diamond
            add(F(face, listOf(p(12f, 7.8f), p(15.9f, 12f), c)))
            add(F(face, listOf(p(8.1f, 12f), p(12f, 16.2f), c)))
            add(F(shade, listOf(p(15.9f, 12f), p(12f, 16.2f), c)))
            addAll(ball(p(12f, 20f), 3.9f))                           // bottom ball
        }

        Glyph.buoyage -> buildList {
            // Two stacked cone topmarks over a stepped buoy body on a base.
            addAll(cone(0.6f)); addAll(cone(5.4f))
            add(F(deep, rect(11.4f, 9.8f, 12.6f, 10.8f)))         // attachment link
            add(F(light, rect(10.2f, 10.8f, 13.8f, 12.4f)))       // body top rim
            add(F(shade, listOf(p(9.6f, 12.4f), p(12f, 12.4f), p(12f, 15.6f), p(8.6f, 15.6f))))
            add(F(deep, listOf(p(12f, 12.4f), p(14.4f, 12.4f), p(15.4f, 15.6f), p(12f, 15.6f))))
            add(F(pale, listOf(p(8.6f, 15.6f), p(12f, 15.6f), p(12f, 18.8f), p(7.6f, 18.8f))))
            add(F(light, listOf(p(12f, 15.6f), p(15.4f, 15.6f), p(16.4f, 18.8f), p(12f, 18.8f))))
            add(F(light, listOf(p(3f, 18.8f), p(12f, 18.8f), p(12f, 22f), p(4.8f, 22f))))
            add(F(face, listOf(p(12f, 18.8f), p(21f, 18.8f), p(19.2f, 22f), p(12f, 22f))))
            add(F(pale, rect(0.6f, 21.4f, 23.4f, 23.4f)))         // base
        }

        Glyph.binoculars -> buildList {
            // Two mirrored tubes joined by a bridge.
            add(F(shade, rect(9.4f, 8.6f, 14.6f, 11.4f)))
            for (right in listOf(false, true)) {
                val g = if (right) face else light
                val m = if (right) shade else face
                // mx reflects across x = 12, so the right tube reuses the left tube's numbers.
                fun mx(x: Float) = if (right) 24f - x else x
                // Eyepiece.
                add(F(g, listOf(p(mx(4.8f), 2.4f), p(mx(8.4f), 2.4f), p(mx(8.4f), 6.6f), p(mx(4.8f), 6.6f))))
                add(F(g, listOf(p(mx(3.8f), 7f), p(mx(6.6f), 7f), p(mx(6.6f), 13f), p(mx(2.6f), 13f))))
                add(F(m, listOf(p(mx(6.6f), 7f), p(mx(9.4f), 7f), p(mx(10.6f), 13f), p(mx(6.6f), 13f))))
                // Barrel front + lens (two concentric facets).
                val ce = p(mx(6.6f), 16.8f)
                add(F(m, polygon(ce, 5.2f, 10, -90f)))
                add(F(if (right) deep else shade, polygon(ce, 3f, 10, -90f)))
            }
        }

        Glyph.helm -> buildList {
            val c = p(12f, 12f)
            // Tones follow the spokes clockwise from straight up: lit on the upper left, deepest
            // on the lower right.
            val wedgeColors = listOf(face, shade, shade, deep, shade, face, light, light)
            for (s in 0 until 8) {
                val a = s * 45f - 90f
                // Each spoke is a trapezoid, wide at the hub (±50° at radius 1.6) and narrow at
                // the rim (±4° at 11.4).
                add(F(wedgeColors[s], listOf(
                    polar(c, 1.6f, a - 50f), polar(c, 11.4f, a - 4f),
                    polar(c, 11.4f, a + 4f), polar(c, 1.6f, a + 50f))))
            }
            // Rim: 8 ring segments between the spokes, alternating tone.
            for (s in 0 until 8) {
                // Segments start midway between spokes (−67.5°) and bend at a2, so each spans one
                // gap as two flat pieces 2 units deep.
                val a = s * 45f - 67.5f
                val a2 = a + 22.5f; val a3 = a + 45f
                val tone = if (s % 2 == 0) light else face
                add(F(tone, listOf(
                    polar(c, 8.4f, a), polar(c, 8.4f, a2), polar(c, 8.4f, a3),
                    polar(c, 6.4f, a3), polar(c, 6.4f, a2), polar(c, 6.4f, a))))
            }
            add(F(deep, polygon(c, 2.6f, 8, -112.5f)))   // hub
        }

        Glyph.chart -> {
            // Folded chart with a plotted course line.
            val a = p(11.5f, 10.5f); val b = p(19.5f, 13.5f)
            listOf(
                F(light, listOf(p(1.5f, 4f), p(8.5f, 6f), p(8.5f, 22f), p(1.5f, 20f))),
                F(shade, listOf(p(8.5f, 6f), p(15.5f, 4f), p(15.5f, 20f), p(8.5f, 22f))),
                F(pale, listOf(p(15.5f, 4f), p(22.5f, 6f), p(22.5f, 22f), p(15.5f, 20f))),
                F(deep, bar(p(4f, 17f), a, 1.3f)),
                F(deep, bar(a, b, 1.3f)),
                F(face, polygon(a, 2f, 4, 0f)),
                F(face, polygon(b, 2f, 4, 0f)),
            )
        }

        Glyph.ladder -> buildList {
            add(F(shade, rect(6.2f, 1f, 7.6f, 23f)))
            add(F(shade, rect(16.4f, 1f, 17.8f, 23f)))
            // Two-tone rungs; the flagged one reaches past the rails.
            for ((y, lean) in listOf(3.5f to false, 8.5f to false, 13.5f to true, 18.5f to false)) {
                // Normal rungs run 4.6..19.4, past the rails at 6.2 and 17.8; the flagged one runs
                // 2..22. Each rung is 2.4 tall, in two 1.2 bands.
                val x1 = if (lean) 2f else 4.6f; val x2 = if (lean) 22f else 19.4f
                add(F(light, rect(x1, y, x2, y + 1.2f)))
                add(F(face, rect(x1, y + 1.2f, x2, y + 2.4f)))
            }
        }

        Glyph.flame -> listOf(
            F(light, listOf(p(12f, 1.5f), p(10.6f, 6f), p(9.6f, 10.6f), p(7.8f, 8.6f),
                p(5.4f, 13.4f), p(6.8f, 19f), p(12f, 22.5f))),                  // left planes
            F(face, listOf(p(12f, 1.5f), p(16.4f, 7.6f), p(18.6f, 13.4f), p(17.2f, 19f), p(12f, 22.5f))), // right planes
            F(pale, listOf(p(12f, 10f), p(9.4f, 15.2f), p(10f, 19f), p(12f, 20.6f))),      // inner planes
            F(light, listOf(p(12f, 10f), p(12f, 20.6f), p(14f, 19f), p(14.6f, 15.2f))),
        )

        Glyph.bolt -> listOf(
            F(light, listOf(p(15.6f, 1.5f), p(5.4f, 13.6f), p(13.2f, 13.6f))),         // sunlit bolt
            F(shade, listOf(p(10.8f, 10.4f), p(18.6f, 10.4f), p(8.4f, 22.5f))),        // shadowed bolt
        )

        Glyph.warning -> listOf(
            F(light, listOf(p(12f, 1.8f), p(1.2f, 21.6f), p(12f, 21.6f))),          // sunlit half
            F(face, listOf(p(12f, 1.8f), p(12f, 21.6f), p(22.8f, 21.6f))),          // shaded half
            F(hole, rect(10.9f, 8f, 13.1f, 15f)),                                    // stem
            F(hole, rect(10.9f, 16.8f, 13.1f, 19f)),                                 // dot
        )

        Glyph.cloud -> listOf(
            // Cloud mass with three round puffs, and two fog bars below.
            F(face, rect(4.5f, 11f, 20.5f, 15.4f)),                          // mass
            F(light, polygon(p(8f, 11.2f), 4.2f, 10, -90f)),                  // left puff
            F(pale, polygon(p(13.6f, 8.6f), 5.4f, 12, -90f)),                 // big top puff
            F(light, polygon(p(18.2f, 11.8f), 3.6f, 10, -90f)),               // right puff
            F(shade, rect(4.5f, 13.2f, 20.5f, 15.4f)),                        // underside
            F(face, rect(2f, 17.4f, 22f, 19f)),                               // fog bars
            F(shade, rect(5f, 20.8f, 19f, 22.4f)),
        )

        Glyph.snowflake -> buildList {
            val c = p(12f, 12f)
            for (s in 0 until 6) {
                val ang = s * 60f - 90f
                val tip = polar(c, 6.6f, ang)
                // Arms 0 to 2 point up, upper right and lower right; the rest take light.
                val tone = if (s < 3) face else light
                add(F(tone, bar(c, polar(c, 11f, ang), 1.6f)))
                // Branches fork 6.6 out along each arm and are 3.4 long, at ±50° from it.
                add(F(shade, bar(tip, polar(tip, 3.4f, ang - 50f), 1.3f)))
                add(F(shade, bar(tip, polar(tip, 3.4f, ang + 50f), 1.3f)))
            }
        }

        Glyph.boat -> listOf(
            // Two sail halves and a two-tone hull, over a swell.
            F(light, listOf(p(12f, 2.5f), p(6.4f, 11.5f), p(12f, 11.5f))),           // sail left
            F(face, listOf(p(12f, 2.5f), p(12f, 11.5f), p(17.6f, 11.5f))),           // sail right
            F(face, listOf(p(1.5f, 11.5f), p(12f, 11.5f), p(12f, 17f), p(5.5f, 17f))),   // hull
            F(shade, listOf(p(12f, 11.5f), p(22.5f, 11.5f), p(18.5f, 17f), p(12f, 17f))),
        ) + swell(16.4f, light, pale)

        Glyph.almanac -> buildList {
            // Book with spine and page edge, a small star on the cover.
            val c = p(13.3f, 11f)
            add(F(deep, rect(3.4f, 2.5f, 6f, 22.5f)))                        // spine band
            add(F(pale, rect(6f, 20.6f, 20.6f, 22.5f)))                      // page edge
            add(F(face, listOf(p(6f, 1.5f), p(20.6f, 1.5f), p(6f, 20.6f))))  // cover
            add(F(shade, listOf(p(20.6f, 1.5f), p(20.6f, 20.6f), p(6f, 20.6f))))
            for (s in 0 until 5) {
                val a = s * 72f - 90f
                val t = polar(c, 5.6f, a)
                add(F(pale, listOf(t, polar(c, 2.3f, a - 36f), c)))
                add(F(light, listOf(t, polar(c, 2.3f, a + 36f), c)))
            }
        }

        Glyph.increments -> listOf(
            F(light, rect(5f, 6.6f, 19f, 8.4f)),    // horizontal bar
            F(face, rect(5f, 8.4f, 19f, 10.2f)),    // its underside
            F(light, rect(10.2f, 1.6f, 12f, 15.2f)),  // vertical bar
            F(face, rect(12f, 1.6f, 13.8f, 15.2f)),   // its shaded edge
            F(light, rect(5f, 18.6f, 19f, 20.4f)),    // minus bar
            F(shade, rect(5f, 20.4f, 19f, 22.2f)),
        )

        Glyph.azimuth -> buildList {
            // A half-circle scale of six alternating segments.
            val c = p(12f, 18.8f)
            for (s in 0 until 6) {
                // Angles 180° to 360° pass through 270°, which is up, so the six 30° segments form
                // the upper half of a ring with radii 7.6..10.5.
                val a0 = 180f + s * 30f; val a1 = a0 + 30f
                add(F(if (s % 2 == 0) pale else light, listOf(
                    polar(c, 10.5f, a0), polar(c, 10.5f, a1),
                    polar(c, 7.6f, a1), polar(c, 7.6f, a0))))
            }
            // Long bearing pointer, split into two tones.
            val tip = polar(c, 15.5f, -62f); val back = polar(c, 2.6f, -62f)
            // The side points at −152° and 28° sit at right angles to the pointer, which leans 28°
            // clockwise of vertical; the tip lands near (19.3, 5.1).
            add(F(face, listOf(tip, polar(c, 3.4f, -152f), back)))           // lit side
            add(F(deep, listOf(tip, back, polar(c, 3.4f, 28f))))             // dark side
            add(F(shade, polygon(c, 1.8f, 8, -112.5f)))                       // hub
        }

        Glyph.sextant -> buildList {
            // The pivot is near the top edge and 90° is straight down, so the 58°..122° band hangs
            // symmetric about the vertical and reaches y 21.8 at radius 19.6.
            val c = p(12f, 2.2f)
            // Main arc band: 4 alternating depth facets over 58°→122°.
            for (s in 0 until 4) {
                val a0 = 58f + s * 16f; val a1 = a0 + 16f
                add(F(if (s % 2 == 0) light else pale, listOf(
                    polar(c, 19.6f, a0), polar(c, 19.6f, a1),
                    polar(c, 16.6f, a1), polar(c, 16.6f, a0))))
            }
            // 98° is 8° from straight down, toward the 122° arm.
            val tip = polar(c, 19.6f, 98f)
            // The arms reach radius 17, just past the band's inner edge at 16.6.
            add(F(light, bar(c, polar(c, 17f, 122f), 1.7f)))                  // frame arms
            add(F(face, bar(c, polar(c, 17f, 58f), 1.7f)))
            add(F(shade, bar(p(6.8f, 9.2f), p(17.6f, 9.2f), 2.6f)))          // cross brace
            add(F(deep, rect(15.8f, 7.6f, 18.6f, 10.8f)))                    // telescope
            add(F(deep, bar(c, tip, 1.3f)))                                   // index arm
            add(F(face, polygon(c, 2.2f, 4, 0f)))                             // pivot
        }

        Glyph.observatory -> {
            // With the default arc radius 9 around (12,12), the dome spans x 3..21 and y 3..12,
            // and each quarter closes back to the centre.
            val c = p(12f, 12f)
            // Semicircular dome = two facets; slit; two-tone building with a door; base.
            listOf(
                F(light, arc(c, 180f, 270f) + c),
                F(face, arc(c, 270f, 360f) + c),
                F(hole, rect(12.6f, 2.4f, 15f, 12f)),                        // slit
                F(shade, rect(4.5f, 12f, 12f, 20.6f)),                       // building, left half
                F(deep, rect(12f, 12f, 19.5f, 20.6f)),                       // building, right half
                F(hole, rect(10.4f, 15.6f, 13.6f, 20.6f)),                   // door
                F(pale, rect(1.5f, 20.6f, 22.5f, 22.4f)),                    // base
            )
        }

        Glyph.calendar -> buildList {
            add(F(shade, rect(2.5f, 4f, 21.5f, 9f)))                          // header band
            add(F(pale, listOf(p(2.5f, 9f), p(21.5f, 9f), p(21.5f, 17.6f), p(17.1f, 22f), p(2.5f, 22f))))
            add(F(light, listOf(p(21.5f, 17.6f), p(17.1f, 22f), p(17.1f, 17.6f))))      // corner page fold
            add(F(deep, rect(6.4f, 1.8f, 8.2f, 6.6f)))                        // binder rings
            add(F(deep, rect(15.8f, 1.8f, 17.6f, 6.6f)))
            // 3×3 day cells: the last one left empty, one highlighted.
            for ((ri, y) in listOf(11.2f, 14.6f, 18f).withIndex()) {
                for ((ci, x) in listOf(5f, 10.2f, 15.4f).withIndex()) {
                    // The skipped cell would span x 15.4..18.8 and y 18..20.4, overlapping the
                    // fold triangle at x ≥ 17.1, y ≥ 17.6.
                    if (ri == 2 && ci == 2) continue
                    val tone = if (ri == 0 && ci == 1) deep else face
                    add(F(tone, rect(x, y, x + 3.4f, y + 2.4f)))
                }
            }
        }

        Glyph.mic -> {
            // Rounded capsule in two halves with grille slots, a cradle arc around it,
            // a stem and a two-tone foot.
            val top = p(12f, 5.4f); val bottom = p(12f, 10.8f); val cradle = p(12f, 11.6f)
            // One half of the capsule: a quarter arc at the top and one at the bottom.
            fun side(s: Float): List<Offset> {
                // s = −1 builds the left half and s = 1 the right; step takes the sign of s so
                // strideThrough walks the right way. The left half uses 270, 240, 210, 180 on the
                // top centre, then 180, 150, 120, 90 on the bottom one.
                val mid = 90f * s + 270f
                val step = 30f * s
                // The mid angle is used on both centres, which joins the two quarter arcs with a
                // straight vertical side, e.g. x 8.5 from y 5.4 to 10.8. On the right half, angles
                // past 360 are simply wrapped by sin and cos.
                return strideThrough(270f, mid, step).map { polar(top, 3.5f, it) } +
                    strideThrough(mid, 270f + 180f * s, step).map { polar(bottom, 3.5f, it) }
            }
            // This is a U band 1.4 thick: the outer arc at radius 6.9 runs right to left through
            // the bottom, and the inner arc at 5.5 runs back again, with straight arm ends up to y
            // 8.6. 5.1 and 18.9 are 12 ∓ 6.9; 6.5 and 17.5 are 12 ∓ 5.5.
            val arm = listOf(p(18.9f, 8.6f)) +
                strideThrough(0f, 180f, 20f).map { polar(cradle, 6.9f, it) } +
                listOf(p(5.1f, 8.6f), p(6.5f, 8.6f)) +
                strideThrough(180f, 0f, -20f).map { polar(cradle, 5.5f, it) } +
                listOf(p(17.5f, 8.6f))
            // The stem starts at y 18.5, the cradle's lowest outer point (11.6 + 6.9).
            listOf(
                F(shade, arm),
                F(light, side(-1f)),
                F(face, side(1f)),
                F(hole, rect(8.5f, 6.6f, 15.5f, 7.4f)),                      // grille slots
                F(hole, rect(8.5f, 9f, 15.5f, 9.8f)),
                F(deep, rect(11.3f, 18.5f, 12.7f, 21f)),                     // stem
                F(face, rect(7.5f, 21f, 12f, 22.6f)),                        // foot
                F(shade, rect(12f, 21f, 16.5f, 22.6f)),
            )
        }

        Glyph.bell -> buildList {
            // Bell body split into a lit and a shaded half, with crown, inner highlight,
            // rim and clapper.
            val outer = listOf(
                p(12f, 3f), p(9.4f, 3.8f), p(7.9f, 6f), p(7.3f, 10f), p(6.6f, 14.6f),
                p(4.2f, 17.4f), p(3.8f, 18.4f), p(12f, 18.4f))
            add(F(shade, polygon(p(12f, 2.4f), 1.4f, 8, -112.5f)))  // crown
            add(F(light, outer))
            // Mirrors across x = 12. Both halves share the centre-line points, so no gap opens
            // between them.
            add(F(face, outer.map { p(24f - it.x, it.y) }))
            add(F(pale, listOf(p(9.8f, 5.4f), p(8.9f, 15.6f), p(10.4f, 15.6f), p(10.8f, 5.4f)))) // highlight
            add(F(shade, rect(3.4f, 17.6f, 20.6f, 19.6f)))                    // rim
            add(F(deep, polygon(p(12f, 21.4f), 1.9f, 8, -112.5f)))            // clapper
        }

        Glyph.idCard -> listOf(
            // Card split diagonally into two tones, with a photo and text lines.
            F(pale, listOf(p(1.5f, 4.5f), p(22.5f, 4.5f), p(1.5f, 19.5f))),         // upper half
            F(light, listOf(p(22.5f, 4.5f), p(22.5f, 19.5f), p(1.5f, 19.5f))),      // lower half
            F(face, rect(4f, 7.5f, 10.2f, 16.5f)),                          // photo
            F(pale, polygon(p(7.1f, 10.4f), 1.7f, 8, -112.5f)),              // photo head
            F(pale, listOf(p(4.8f, 16.5f), p(5.4f, 13.6f), p(8.8f, 13.6f), p(9.4f, 16.5f))), // photo shoulders
            F(shade, rect(12.2f, 8.4f, 20f, 10f)),                           // line
            F(face, rect(12.2f, 11.8f, 19f, 13.2f)),                          // line
            F(face, rect(12.2f, 15f, 17f, 16.4f)),                            // line
        )

        Glyph.drop -> {
            // Teardrop: lit left half, mirrored right half, and a highlight.
            val c = p(12f, 15f)
            // Tip, then 211° down to 90° on a radius-7 circle around (12,15). This traces the left
            // half outline from about (6.0, 11.4) to the bottom point (12, 22).
            val body = listOf(p(12f, 1.5f)) + listOf(211f, 187f, 163f, 139f, 115f, 90f)
                .map { a -> polar(c, 7f, a) }
            listOf(
                F(light, body),
                F(face, body.map { p(24f - it.x, it.y) }),
                F(pale, listOf(p(8.6f, 12.2f), p(7.5f, 15.6f), p(8.8f, 18.6f), p(9.3f, 15.4f))),
            )
        }

        Glyph.pin -> buildList {
            // Map pin: light body + mirrored face, with a hole at its centre.
            val c = p(12f, 9f)
            // Tip at the bottom, then 149° round to 270° on a radius-7 circle, whose top is y 2;
            // mirroring gives the right half.
            val body = listOf(p(12f, 22.5f)) + listOf(149f, 180f, 210f, 240f, 270f)
                .map { a -> polar(c, 7f, a) }
            add(F(light, body))
            add(F(face, body.map { p(24f - it.x, it.y) }))
            add(F(hole, polygon(c, 2.7f, 10, -90f)))
        }

        Glyph.globe -> buildList {
            // Globe made of four meridian slices, with an equator line.
            val lat = strideThrough(-90f, 90f, 22.5f)
            // A meridian is a half ellipse from the top (−90°) to the bottom (90°) with horizontal
            // half-width k. ±10.5 gives the rim and 0 gives the straight centre line.
            fun meridian(k: Float) = lat.map { l ->
                val rad = l * 3.1415927f / 180f
                p(kotlin.math.cos(rad) * k + 12f, 12f + kotlin.math.sin(rad) * 10.5f)
            }
            val k = listOf(-10.5f, -5.25f, 0f, 5.25f, 10.5f)
            val tones = listOf(light, pale, face, shade)
            for (i in 0 until 4) {
                // One meridian runs down and the next is reversed to come back up, so each slice
                // outline does not cross itself.
                add(F(tones[i], meridian(k[i]) + meridian(k[i + 1]).reversed()))
            }
            add(F(hole, rect(1f, 11.4f, 23f, 12.6f)))                         // equator
        }

        Glyph.pencil -> {
            // Slim diagonal body + faceted tip, ferrule and eraser.
            fun leg(t0: Float, t1: Float, i: (Float) -> Offset, o: (Float) -> Offset): List<Offset> =
                listOf(i(t0), i(t1), o(t1), o(t0))
            // u runs up-right along the pencil and v down-right across it (0.7071 ≈ cos 45°); o at
            // (3, 21) is the point. at(l, k) is l along and k across, so the far end at l = 24
            // lands near (20.0, 4.0).
            val u = p(0.7071f, -0.7071f); val v = p(0.7071f, 0.7071f); val o = p(3f, 21f)
            fun at(l: Float, k: Float) = p(o.x + u.x * l + v.x * k, o.y + u.y * l + v.y * k)
            // leg walks one edge forward and the other back, so each quad keeps its corners in
            // order. The body is ±2.4 wide and narrows to ±0.9 where the point starts at l = 2.
            listOf(
                F(pale, listOf(at(2f, -0.9f), at(5.6f, -2.4f), at(5.6f, 0f), at(2f, 0f))),
                F(light, listOf(at(2f, 0f), at(5.6f, 0f), at(5.6f, 2.4f), at(2f, 0.9f))),
                F(deep, listOf(at(0f, 0f), at(2f, -0.9f), at(2f, 0.9f))), // point
                F(light, leg(5.6f, 19.6f, { at(it, -2.4f) }, { at(it, 0f) })),
                F(face, leg(5.6f, 19.6f, { at(it, 0f) }, { at(it, 2.4f) })),
                F(pale, leg(19.6f, 21f, { at(it, -2.4f) }, { at(it, 2.4f) })),  // ferrule
                F(shade, leg(21f, 24f, { at(it, -2.4f) }, { at(it, 2.4f) })),   // eraser
            )
        }

        Glyph.epirb -> {
            // Beacon: domed top, two-tone body with a band, a base, and signal chevrons
            // either side.
            val c = p(12f, 7f)
            // The dome quarters have radius 4 around (12,7), so the dome spans x 8..16, the same
            // width as the body.
            fun quarter(tone: Facet.Tone, a0: Float, a1: Float) = F(
                tone, arc(c, a0, a1, 4f) + c)
            listOf(
                quarter(pale, 180f, 270f), quarter(light, 270f, 360f),
                F(face, rect(8f, 7f, 12f, 19f)),                                 // body, left half
                F(shade, rect(12f, 7f, 16f, 19f)),                               // body, right half
                F(deep, rect(8f, 10.2f, 16f, 12f)),                              // band
                F(light, listOf(p(6.4f, 19f), p(12f, 19f), p(12f, 22.6f), p(5.4f, 22.6f))),  // base
                F(face, listOf(p(12f, 19f), p(17.6f, 19f), p(18.6f, 22.6f), p(12f, 22.6f))),
                chevron(2.4f, 6.4f, 2.2f, 3f, 1.3f, false, light),
                chevron(2.4f, 6.4f, 2.2f, 3f, 1.3f, true, face),
            )
        }

        Glyph.cancel -> {
            // Octagon split down the middle into a lit and a shaded half, with an ×
            // cut out of it.
            val c = p(12f, 12f)
            fun oct(i: Int) = vertex(c, i % 8)
            val cosd = kotlin.math.cos(kotlin.math.PI.toFloat() / 8f)
            // cos(π/8) = cos 22.5° ≈ 0.924, so yTop ≈ 2.02 and yBot ≈ 21.98. These are the
            // midpoints of the flat top and bottom edges, where x = 12 splits the octagon.
            val yTop = 12f - 10.8f * cosd
            val yBot = 12f + 10.8f * cosd
            // Vertices 0, 7, 6, 5 lie left of x = 12 and 1 to 4 lie right of it. They are walked
            // in order so neither half crosses itself.
            listOf(
                F(light, listOf(p(12f, yTop), oct(0), oct(7), oct(6), oct(5), p(12f, yBot))),
                F(face, listOf(p(12f, yTop), oct(1), oct(2), oct(3), oct(4), p(12f, yBot))),
                F(hole, bar(p(8f, 8f), p(16f, 16f), 2.6f)),
                F(hole, bar(p(16f, 8f), p(8f, 16f), 2.6f)),
            )
        }

        Glyph.radio -> buildList {
            // Handheld radio: antenna, knob, two-tone body, display and speaker slots.
            add(F(deep, rect(13.4f, 1f, 15.2f, 7f)))                 // antenna
            add(F(shade, rect(8.6f, 4.4f, 11f, 7f)))                 // knob
            add(F(light, rect(6.6f, 7f, 12f, 22.6f)))                // body
            add(F(face, rect(12f, 7f, 17.4f, 22.6f)))
            add(F(pale, rect(8.4f, 9f, 15.6f, 12.8f)))               // display
            // Three speaker slots.
            for (y in listOf(15f, 17.2f, 19.4f)) add(F(shade, rect(8.4f, y, 15.6f, y + 1f)))
        }

        Glyph.bubble -> buildList {
            val out = listOf(
                p(3f, 3f), p(21f, 3f), p(22.4f, 4.4f), p(22.4f, 15.2f), p(21f, 16.6f),
                p(11.4f, 16.6f), p(5.6f, 21.8f), p(6.6f, 16.6f), p(3f, 16.6f), p(1.6f, 15.2f),
                p(1.6f, 4.4f))
            add(F(face, out))
            // Lit upper-left plane; shaded tail.
            add(F(light, listOf(p(1.6f, 4.4f), p(3f, 3f), p(21f, 3f), p(1.6f, 15.2f))))
            add(F(shade, listOf(p(11.4f, 16.6f), p(5.6f, 21.8f), p(6.6f, 16.6f))))    // tail
            // Exclamation.
            add(F(hole, rect(10.9f, 5.6f, 13.1f, 11.6f)))
            add(F(hole, rect(10.9f, 12.8f, 13.1f, 14.8f)))
        }

        Glyph.search -> buildList {
            // Square spiral of bars, each pair of legs longer than the last, with a
            // small diamond at the centre.
            val c = p(12f, 12f)
            var cur = c
            val dirs = listOf(p(0f, -1f), p(1f, 0f), p(0f, 1f), p(-1f, 0f))
            val tones = listOf(face, light, shade, face)
            repeat(12) { s ->
                val d = dirs[s % 4]
                // s / 2 is integer division, so lengths go 2.8, 2.8, 5.6, 5.6 and so on up to
                // 16.8, 16.8. The 12 legs end at (3.6, 20.4), and with the 0.7 overhang and
                // half-width the spiral stays within 2.9..21.1 on both axes.
                val len = ((s / 2) + 1) * 2.8f
                val next = p(cur.x + d.x * len, cur.y + d.y * len)
                val w = 1.4f
                // Each bar overlaps its neighbours by half its width at both ends.
                add(F(tones[s % 4], bar(
                    p(cur.x - d.x * w / 2f, cur.y - d.y * w / 2f),
                    p(next.x + d.x * w / 2f, next.y + d.y * w / 2f), w)))
                cur = next
            }
            add(F(deep, polygon(c, 1.7f, 4, 0f)))               // centre point
        }

        // Both cross arms are 3.2 thick and 9.3 long, centred at (12, 14.25), the middle of the
        // bag body's 7..21.5 height.
        Glyph.medical -> listOf(
            // Bag handle.
            F(shade, rect(8.6f, 2.6f, 15.4f, 4.2f)),      // crossbar
            F(shade, rect(8.6f, 2.6f, 10.2f, 7f)),        // left post
            F(shade, rect(13.8f, 2.6f, 15.4f, 7f)),       // right post
            // Bag body, split diagonally into two tones.
            F(light, listOf(p(2f, 7f), p(22f, 7f), p(2f, 21.5f))),
            F(face, listOf(p(22f, 7f), p(22f, 21.5f), p(2f, 21.5f))),
            F(hole, rect(10.4f, 9.6f, 13.6f, 18.9f)),     // cross, vertical
            F(hole, rect(7.35f, 12.65f, 16.65f, 15.85f)), // cross, horizontal
        )

        Glyph.dumbbell -> buildList {
            // A bar with two plates on each end.
            add(F(shade, rect(4f, 11f, 20f, 13f)))                          // bar
            // Two mirrored plate stacks. Each plate = an upper facet + a darker lower one.
            val plates = listOf(
                // outer plate of each pair
                listOf(2.2f, 5f, 8.4f, 15.6f),
                // inner plate
                listOf(5.4f, 8.6f, 5.6f, 18.4f),
            )
            for (pl in plates) {
                // Each entry is x0, x1, yTop, yBot. Plates split at y 12, the bar's centre line;
                // the outer plate stands ±3.6 about it and the inner ±6.4.
                val xo0 = pl[0]; val xo1 = pl[1]; val yTop = pl[2]; val yBot = pl[3]
                for (right in listOf(false, true)) {
                    fun mx(x: Float) = if (right) 24f - x else x
                    val g = if (right) face else light
                    add(F(g, listOf(
                        p(mx(xo0), yTop), p(mx(xo1), yTop), p(mx(xo1), 12f), p(mx(xo0), 12f))))
                    add(F(if (right) deep else shade, listOf(
                        p(mx(xo0), 12f), p(mx(xo1), 12f), p(mx(xo1), yBot), p(mx(xo0), yBot))))
                }
            }
        }

        Glyph.rest -> {
            // Crescent moon in alternating strips, with a small star.
            crescent(p(11.2f, 12.8f), 10.5f, p(16.4f, 8.2f), 8.6f, 7) +
                sparkle(p(19f, 5.2f), 3.2f)
        }

        Glyph.journal -> buildList {
            // Open book: dark covers behind two pages folded at the centre.
            add(F(deep, listOf(p(0.8f, 6f), p(12f, 9f), p(12f, 23f), p(0.8f, 20f))))
            add(F(deep, listOf(p(23.2f, 6f), p(12f, 9f), p(12f, 23f), p(23.2f, 20f))))
            add(F(light, listOf(p(2f, 3.5f), p(12f, 6.5f), p(12f, 21.5f), p(2f, 18.5f))))
            add(F(face, listOf(p(22f, 3.5f), p(12f, 6.5f), p(12f, 21.5f), p(22f, 18.5f))))
        }

        Glyph.ports -> buildList {
            // Anchor: a ring, shank and stock, and two mirrored flukes.
            val top = p(12f, 3.5f)
            for (s in 0 until 8) {
                // s < 4 covers −90° to 90° clockwise, which is the right half of the ring.
                add(F(if (s < 4) face else light,
                    listOf(top, polar(top, 2.7f, s * 45f - 90f), polar(top, 2.7f, (s + 1) * 45f - 90f))))
            }
            add(F(hole, polygon(top, 1.3f, 8, -90f)))
            add(F(light, rect(11f, 6f, 12f, 20.5f)))                // shank
            add(F(shade, rect(12f, 6f, 13f, 20.5f)))
            add(F(face, rect(6.8f, 7.6f, 17.2f, 8.5f)))             // stock
            add(F(shade, rect(6.8f, 8.5f, 17.2f, 9.4f)))
            for (mirror in listOf(false, true)) {
                val side = if (mirror) shade else face
                val right = if (mirror) face else light
                fun mx(x: Float) = if (mirror) 24f - x else x
                add(F(side, listOf(p(mx(12f), 22.6f), p(mx(7.6f), 21.3f), p(mx(8.4f), 18.5f), p(mx(12f), 19.6f))))
                add(F(right, listOf(p(mx(7.6f), 21.3f), p(mx(4.1f), 17.6f), p(mx(5.9f), 16.1f), p(mx(8.4f), 18.5f))))
                add(F(if (mirror) deep else shade, listOf(p(mx(2.6f), 12.3f), p(mx(1.4f), 18.4f), p(mx(5f), 16.9f))))
                add(F(if (mirror) shade else face, listOf(p(mx(2.6f), 12.3f), p(mx(5f), 16.9f), p(mx(7.2f), 15.4f))))
            }
        }

        Glyph.iamsar -> buildList {
            // Two concentric rings of eight segments, alternating in tone.
            val c = p(12f, 12f)
            for (s in 0 until 8) {
                val a0 = -112.5f + s * 45f
                val wax = s % 2 == 0
                val angles = listOf(a0, a0 + 22.5f, a0 + 45f)
                // The outer arc runs forward and the inner arc reversed, closing an annular sector
                // without crossing. Segments start at −112.5°, so segment 0 is centred on straight
                // up.
                fun ring(rOut: Float, rIn: Float) =
                    angles.map { polar(c, rOut, it) } + angles.reversed().map { polar(c, rIn, it) }
                add(F(if (wax) face else pale, ring(11.4f, 8.2f)))
                add(F(if (wax) shade else light, ring(8.2f, 5.2f)))
            }
        }

        Glyph.settings -> buildList {
            // Eight gear teeth, each split into a lit and a shaded half.
            val c = p(12f, 12f)
            for (q in 0 until 8) {
                val a = q * 45f - 90f
                // Each tooth is centred on a. Its root spans ±22.5° to ±12° at radius 8.3, its
                // flanks rise to ±8° at 11, and the two halves meet on a. Neighbouring teeth, 45°
                // apart, share their root corner at a ± 22.5°.
                add(F(light, listOf(
                    c, polar(c, 8.3f, a - 22.5f), polar(c, 8.3f, a - 12f),
                    polar(c, 11f, a - 8f), polar(c, 11f, a))))
                add(F(face, listOf(
                    c, polar(c, 11f, a), polar(c, 11f, a + 8f),
                    polar(c, 8.3f, a + 12f), polar(c, 8.3f, a + 22.5f))))
            }
            add(F(hole, polygon(c, 4f, 12, 0f)))               // axle hole
        }
    }

    // — Geometry helpers ————————————————————————————————————————————————

    private fun cone(rimY: Float): List<Facet> {
        // Triangle 4.4 tall and 7.2 wide, split on x = 12. In the buoyage glyph, cones at 0.6 and
        // 5.4 end at 5.0 and 9.8, so the second meets the top of the attachment link.
        val base = rimY + 4.4f
        return listOf(
            F(shade, listOf(p(12f, rimY), p(8.4f, base), p(12f, base))),
            F(deep, listOf(p(12f, rimY), p(12f, base), p(15.6f, base))),
        )
    }

    /**
     * Point at distance r from c. 0° points right and, with y growing downward as on a Compose
     * canvas, 90° points down and −90° up, so angles turn clockwise on screen.
     */
    private fun polar(c: Offset, r: Float, degrees: Float): Offset {
        val a = degrees * 3.1415927f / 180f
        return p(c.x + kotlin.math.cos(a) * r, c.y + r * kotlin.math.sin(a))
    }

    /** A band of 16 wave panels whose top edge follows a sine; rising panels take [up]. */
    private fun swell(y: Float, up: Facet.Tone, down: Facet.Tone): List<Facet> {
        // 16 panels of width 1.3125 span x 1.5..22.5, and the sine has a period of 8 panels,
        // giving two full waves. The top edge runs from y at the crests (i = 2 and 10) to y + 3.8
        // at the troughs (i = 6 and 14).
        fun top(i: Int) = p(1.5f + 1.3125f * i, y + 1.9f - 1.9f * kotlin.math.sin(i * 6.2831855f / 8f))
        return (0 until 16).map { i ->
            val a = top(i)
            val b = top(i + 1)
            // A smaller y is higher on screen, so b.y < a.y means the edge rises; a level step
            // would take down. Each panel is a parallelogram 2.6 deep.
            F(if (b.y < a.y) up else down, listOf(a, b, p(b.x, b.y + 2.6f), p(a.x, a.y + 2.6f)))
        }
    }

    /**
     * Both ends are included and the step is 15°, so a 90° quarter yields 7 points; callers append
     * the centre to close a fan.
     */
    private fun arc(c: Offset, a0: Float, a1: Float, r: Float = 9f): List<Offset> =
        strideThrough(a0, a1, 15f).map { polar(c, r, it) }

    private fun rect(x0: Float, y0: Float, x1: Float, y1: Float) =
        listOf(p(x0, y0), p(x1, y0), p(x1, y1), p(x0, y1))

    /**
     * n corners evenly spaced from startDeg. −90 puts a corner at the top, −112.5 with n = 8 puts
     * a flat edge on top, and 4 corners from 0 make an upright diamond.
     */
    private fun polygon(c: Offset, r: Float, n: Int, startDeg: Float) =
        (0 until n).map { i -> polar(c, r, startDeg + i * 360f / n) }

    /**
     * Values from, from + by, … up to and including to, in either direction. by must not be zero,
     * because then neither exit test fires and the loop never ends. If by points away from to, the
     * first value already fails the test and the list is empty.
     */
    private fun strideThrough(from: Float, to: Float, by: Float): List<Float> {
        val out = ArrayList<Float>()
        var i = 0
        while (true) {
            // Each value is i·by + from rather than a running sum, so rounding does not build up
            // over the steps.
            val a = i * by + from
            // The 0.0001 slack keeps to in the list when i·by lands a hair past it. (−90, 90,
            // 22.5) gives 9 values ending at 90, and (180, 0, −20) gives 10 values ending at 0.
            if ((by > 0f && a > to + 0.0001f) || (by < 0f && a < to - 0.0001f)) return out
            out += a
            i++
        }
    }

    /**
     * Builds n strips between two circle arcs that share both end points. The circles must cross
     * at two points and have distinct centres: with d = 0 the divisions give non-finite values,
     * and with d outside |r1 − r2|..r1 + r2 the square root gets a negative argument and every
     * point becomes NaN.
     */
    private fun crescent(c1: Offset, r1: Float, c2: Offset, r2: Float, n: Int): List<Facet> {
        // Two intersection points of the two circles.
        val dx = c2.x - c1.x; val dy = c2.y - c1.y
        val d = kotlin.math.hypot(dx, dy)
        // a is the distance from c1 to the chord through both crossings, measured along the centre
        // line; hgt is half that chord. For the rest glyph d ≈ 6.94, a ≈ 6.09 and hgt ≈ 8.56.
        val a = (r1 * r1 - r2 * r2 + d * d) / (2f * d)
        val hgt = kotlin.math.sqrt(r1 * r1 - a * a)
        val mid = p(c1.x + a * dx / d, c1.y + a * dy / d)
        // The crossings sit hgt either side of mid, along the perpendicular (−dy, dx)/d to the
        // centre line.
        val ends = listOf(
            p(mid.x - dy * hgt / d, mid.y + hgt * dx / d),
            p(mid.x + dy * hgt / d, mid.y - hgt * dx / d),
        )
        // Both rims run the way that points away from the second circle's centre.
        val away = kotlin.math.atan2(c1.y - c2.y, c1.x - c2.x)
        val full = 6.2831855f
        // Wraps an angle into 0 until 2π. Kotlin's % keeps the sign of the dividend, so a negative
        // remainder needs one full turn added.
        fun turn(x: Float): Float {
            val m = x % full
            return if (m < 0f) m + full else m
        }
        fun arcPts(c: Offset, r: Float): List<Offset> {
            val start = kotlin.math.atan2(ends[0].y - c.y, ends[0].x - c.x)
            // A positive sweep runs from ends[0] to ends[1] with increasing angle, which is
            // clockwise on screen.
            var sweep = turn(kotlin.math.atan2(ends[1].y - c.y, ends[1].x - c.x) - start)
            // If the direction from c2 toward c1 is not inside that sweep, the arc goes the other
            // way round. On c1 this picks the outer rim and on c2 the rim lying inside c1, so the
            // two rims bound the crescent.
            if (turn(away - start) > sweep) sweep -= full
            // Both rims have n + 1 points and the same end points, so point i on one rim pairs
            // with point i on the other; the first and last strips close down to triangles.
            return (0..n).map { i ->
                val ang = i * sweep / n + start
                p(c.x + kotlin.math.cos(ang) * r, c.y + kotlin.math.sin(ang) * r)
            }
        }
        val rimA = arcPts(c1, r1); val rimB = arcPts(c2, r2)
        // Strips alternate face and shade; the rest glyph's n = 7 gives four face and three shade
        // strips.
        return (0 until n).map { i ->
            F(if (i % 2 == 0) face else shade, listOf(rimA[i], rimA[i + 1], rimB[i + 1], rimB[i]))
        }
    }

    /**
     * Rectangle of the given width centred on the segment a→b, with square ends exactly at a and
     * b. For a (0,0), b (4,0) and width 2 the corners are (0,1), (4,1), (4,−1), (0,−1).
     */
    private fun bar(a: Offset, b: Offset, width: Float): List<Offset> {
        val dx = b.x - a.x; val dy = b.y - a.y
        val len = kotlin.math.hypot(dx, dy)
        val half = width / 2f
        // Half-width normal; a zero-length bar has no direction.
        val n = if (len > 0f) p(-dy / len * half, dx / len * half) else Offset.Zero
        return listOf(
            p(a.x + n.x, a.y + n.y), p(b.x + n.x, b.y + n.y),
            p(b.x - n.x, b.y - n.y), p(a.x - n.x, a.y - n.y),
        )
    }

    private fun ball(c: Offset, r: Float): List<Facet> {
        // Four quadrant fans (upper-left lit, lower-right in shade), each with a flat
        // inner chord and two rim points.
        val ri = r * kotlin.math.cos(kotlin.math.PI.toFloat() / 8f); val ro = r
        val q1 = F(light, listOf(c, polar(c, ri, 180f), polar(c, ro, 202.5f), polar(c, ro, 247.5f), polar(c, ri, 270f)))
        val q2 = F(face, listOf(c, polar(c, ri, 270f), polar(c, ro, 292.5f), polar(c, ro, 337.5f), polar(c, ri, 360f)))
        val q3 = F(shade, listOf(c, polar(c, ri, 0f), polar(c, ro, 22.5f), polar(c, ro, 67.5f), polar(c, ri, 90f)))
        val q4 = F(face, listOf(c, polar(c, ri, 90f), polar(c, ro, 112.5f), polar(c, ro, 157.5f), polar(c, ri, 180f)))
        return listOf(q1, q2, q3, q4)
    }

    /**
     * reach is the horizontal run from the point to the arm ends, half is the vertical half-span,
     * and thick is the horizontal stroke width. Mirroring reflects across x = 12, so a left-side
     * chevron pointing left becomes a right-side one pointing right.
     */
    private fun chevron(x: Float, cy: Float, reach: Float, half: Float, thick: Float, mirrored: Boolean, tone: Facet.Tone): Facet {
        // A thick "<" chevron pointing left as a single facet; mirrored points right.
        val pts = listOf(
            p(x + reach, cy - half),          // upper arm end
            p(x, cy),                         // point
            p(x + reach, cy + half),          // lower arm end
            p(x + reach + thick, cy + half),  // lower arm end, inner
            p(x + thick, cy),                 // point, inner
            p(x + reach + thick, cy - half),  // upper arm end, inner
        )
        val mapped = if (mirrored) pts.map { p(24f - it.x, it.y) } else pts
        return F(tone, mapped)
    }

    /**
     * Four-point star with arms up, right, down and left. Each arm narrows to a waist 0.3·r from
     * the centre at ±45°, e.g. 0.96 for r = 3.2.
     */
    private fun sparkle(c: Offset, r: Float): List<Facet> = (0 until 4).flatMap { i ->
        val a = -90f + i * 90f; val tip = polar(c, r, a); val base = r * 0.3f
        listOf(
            F(light, listOf(tip, polar(c, base, a - 45f), c)),
            F(face, listOf(tip, polar(c, base, a + 45f), c)),
        )
    }

    /**
     * Octagon vertex i at radius 10.8, starting from −112.5°, so vertices 0 and 1 bound the flat
     * top edge.
     */
    private fun vertex(c: Offset, i: Int): Offset = polar(c, 10.8f, -112.5f + 45f * i)
}
