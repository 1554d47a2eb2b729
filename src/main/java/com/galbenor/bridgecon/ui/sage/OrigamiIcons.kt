/*
 * Draws flat icons whose glyphs are lists of polygon facets in a 24x24 grid, scaled onto a Compose
 * Canvas and filled by tone. Each tone's colour comes from the tint, mixed toward black or white
 * in OKLAB through `mix`, which converts sRGB to linear light, then to OKLAB, and back again. Hole
 * facets erase pixels with `BlendMode.Clear`, so the Canvas draws into an off-screen layer.
 * `OrigamiTile` puts one such icon inside a card or inset shape.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.remember
import kotlin.math.cbrt
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * The origami icon family, drawn as arrays of flat facets in a 24x24
 * grid. Each facet carries a tone and is coloured against the given
 * tint; rendering is plain Compose Canvas.
 */

@Composable
fun OrigamiIcon(
    glyph: Glyph,
    modifier: Modifier = Modifier,
    tint: Color = Sage.fold,
    size: Dp = 38.dp,
) {
    val facets = glyph.facets
    // One colour is built per tone entry, so the draw lambda only looks colours up, and `getValue`
    // below cannot miss a key.
    val toned = Facet.Tone.entries.associateWith { colour(tint, it) }
    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.Center,
    ) {
        // The lambda is remembered against the facets and the tone map. Maps compare by content,
        // so a recomposition with the same tint reuses the lambda.
        val sage = remember(facets, toned) {
            { scope: DrawScope ->
                val sx = scope.size.width / 24f
                // The x and y scales are independent, so a canvas that is not square stretches the
                // glyph.
                val sy = scope.size.height / 24f
                scope.scale(sx, sy, pivot = Offset.Zero) {
                    for (region in facets) {
                        val path = Path()
                        region.points.forEachIndexed { i, (x, y) ->
                            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
                        }
                        path.close()
                        // A hole clears whatever lies under its shape, so it only cuts facets
                        // drawn earlier in the list. Facets listed after it paint over the hole.
                        if (region.tone == Facet.Tone.hole) {
                            scope.drawPath(path, Color.Black, blendMode = BlendMode.Clear)
                        } else {
                            val fill = toned.getValue(region.tone)
                            scope.drawPath(path, fill)
                            // The thin stroke reaches 0.06 grid units past each edge, so
                            // neighbouring facets overlap slightly instead of meeting at a bare
                            // edge.
                            scope.drawPath(
                                path, fill,
                                style = Stroke(width = 0.12f, join = StrokeJoin.Round),
                            )
                        }
                    }
                }
            }
        }
        // BlendMode.Clear (holes) composites against this off-screen layer.
        Canvas(
            modifier = Modifier.size(size).graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen),
            onDraw = sage,
        )
    }
}

/**
 * Each tone is a fixed blend of the tint. For example, shade moves the tint 20% toward black and
 * pale moves it 60% toward white.
 */
private fun colour(tint: Color, tone: Facet.Tone): Color = when (tone) {
    Facet.Tone.face -> tint
    Facet.Tone.shade -> mix(tint, Color.Black, 0.20f)
    Facet.Tone.deep -> mix(tint, Color.Black, 0.38f)
    Facet.Tone.light -> mix(tint, Color.White, 0.28f)
    Facet.Tone.pale -> mix(tint, Color.White, 0.60f)
    Facet.Tone.hole -> Color.Transparent
}

/**
 * Linear blend in OKLAB.
 */
fun mix(a: Color, b: Color, t: Float): Color {
    val (al, aa, ab) = oklab(a)
    val (bl, ba, bb) = oklab(b)
    // Lightness and the two colour axes are interpolated in double precision, while alpha is
    // blended linearly as a float.
    val d = t.toDouble()
    return fromOklab(
        al + (bl - al) * d,
        aa + (ba - aa) * d,
        ab + (bb - ab) * d,
        a.alpha + (b.alpha - a.alpha) * t,
    )
}

/**
 * This is the sRGB decoding curve. It expects a channel value in 0..1 and returns linear light.
 */
private fun toLinear(c: Float): Double =
    if (c <= 0.04045f) c / 12.92 else ((c + 0.055) / 1.055).pow(2.4)

/**
 * This is the sRGB encoding curve. The result is clamped, so blends that fall outside the gamut
 * still give valid channels in 0..1.
 */
private fun toSrgb(c: Double): Float =
    (if (c <= 0.0031308) 12.92 * c else 1.055 * c.pow(1.0 / 2.4) - 0.055)
        .toFloat().coerceIn(0f, 1f)

/**
 * The linear RGB is mapped to cone-like responses, each response is cube-rooted, and a second
 * matrix turns those into lightness plus two colour axes.
 */
private fun oklab(c: Color): Triple<Double, Double, Double> {
    val r = toLinear(c.red)
    val g = toLinear(c.green)
    val b = toLinear(c.blue)
    val l = cbrt(0.4122214708 * r + 0.5363325363 * g + 0.0514459929 * b)
    val m = cbrt(0.2119034982 * r + 0.6806995451 * g + 0.1073969566 * b)
    val s = cbrt(0.0883024619 * r + 0.2817188376 * g + 0.6299787005 * b)
    return Triple(
        0.2104542553 * l + 0.7936177850 * m - 0.0040720468 * s,
        1.9779984951 * l - 2.4285922050 * m + 0.4505937099 * s,
        0.0259040371 * l + 0.7827717662 * m - 0.8086757660 * s,
    )
}

/**
 * This reverses `oklab`: cube the responses, map them back to linear RGB, then encode to sRGB. The
 * alpha passes through unchanged.
 */
private fun fromOklab(l: Double, a: Double, bb: Double, alpha: Float): Color {
    val l3 = (l + 0.3963377774 * a + 0.2158037573 * bb).pow(3.0)
    val m3 = (l - 0.1055613458 * a - 0.0638541728 * bb).pow(3.0)
    val s3 = (l - 0.0894841775 * a - 1.2914855480 * bb).pow(3.0)
    return Color(
        toSrgb(+4.0767416621 * l3 - 3.3077115913 * m3 + 0.2309699292 * s3),
        toSrgb(-1.2684380046 * l3 + 2.6097574011 * m3 - 0.3413193965 * s3),
        toSrgb(-0.0041960863 * l3 - 0.7034186147 * m3 + 1.7076147010 * s3),
        alpha,
    )
}

/** Standard origami tile: the card (on-page) or inset well,
 *  holding one icon at 60% of the tile size. */
@Composable
fun OrigamiTile(
    glyph: Glyph,
    modifier: Modifier = Modifier,
    size: Dp = 48.dp,
    tint: Color = Sage.fold,
    onPage: Boolean = false,
) {
    // When `onPage` is true the tile is drawn as a raised card; otherwise it is drawn as an inset
    // well. Both use the shared tile radius.
    val shaped = if (onPage) {
        Modifier.sageCard(cornerRadius = Sage.tileRadius)
    } else {
        Modifier.sageInset(cornerRadius = Sage.tileRadius)
    }
    Box(
        modifier = modifier.size(size).then(shaped),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is 60% of the tile, rounded to whole dp. For example, a 48dp tile gives 28.8,
        // which rounds to a 29dp icon.
        OrigamiIcon(glyph, size = (0.6f * size.value).roundToInt().dp, tint = tint)
    }
}
