/*
 * Draws an SARScene at time t on a Compose Canvas. sarColors maps the SAGE palette into an
 * SARColors value. SARCanvas gathers those colours, a remembered text measurer, the density and
 * three translated labels, then builds a SARDraw inside a density scale. As a result, every
 * drawing coordinate is in dp. The scene's style picks the drawing routine.
 */
package com.galbenor.bridgecon.feature.iamsar

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer

import com.galbenor.bridgecon.core.iamsar.SARScene
import com.galbenor.bridgecon.core.iamsar.SARScene.Style
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage

/** The SAGE palette picked for the SAR drawing. */
@Composable
internal fun sarColors(): SARColors = SARColors(
    Sage.accent,
    Sage.accentText,
    Sage.onAccent,
    Sage.go,
    Sage.alert,
    Sage.sea,
    Sage.seaDeep,
    Sage.ink,
    Sage.inkMuted,
    Sage.card,
    Sage.well,
    Sage.hairline,
)

/** The live SAR scene drawing: density scaling + style dispatch. */
@Composable
fun SARCanvas(
    scene: SARScene,
    t: Double,
    modifier: Modifier = Modifier,
) {
    val c = sarColors()
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current.density
    val words = SARWords(
        relativeWind = tr("Relative wind"),
        wind = tr("Wind"),
        shipsHead = tr("Ship's head"),
    )
    Canvas(modifier) {
        // canvas size in dp; drawing happens in dp units scaled up by density
        val cw = (this@Canvas.size.width / density).toDouble()
        val ch = (this@Canvas.size.height / density).toDouble()
        // Scaling about the origin turns one drawing unit into one dp, so stroke widths and
        // offsets in SARDraw stay the same size on any screen.
        scale(density, density, Offset.Zero) {
            // Density is passed as well because text measured inside this scaled block would
            // otherwise be enlarged twice.
            val d = SARDraw(this@Canvas, scene, t, c, words, measurer,
                density, cw, ch, coreTr)
            // The when is exhaustive over Style, so adding a style requires a branch here; plan
            // and ship-frame scenes share one routine.
            when (scene.style) {
                Style.plan, Style.shipFrame -> d.plan()
                Style.hiLine -> d.hiLine()
            }
        }
    }
}
