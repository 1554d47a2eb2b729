/*
 * Draws one vessel situation as a row: a round dial on the left and, beside it, the translated
 * headline above wrapping note chips. The dial has a fixed pointer near its bottom and, when
 * LightsText.planAngle returns an angle, a hull and forward arrow turned by that angle with a
 * spring animation. A null angle shows a question mark instead of the hull. A stopped heading
 * drops the arrow and adds a pause badge, whatever the angle.
 */
package com.galbenor.bridgecon.feature.vessels

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Text

import com.galbenor.bridgecon.core.vessels.LightsText
import com.galbenor.bridgecon.core.vessels.Situation
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.stiffness
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

/** A heading plan beside the situation's headline and fact chips, in a single centred row. */
@Composable
fun SituationRow(situation: Situation, modifier: Modifier = Modifier) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        HeadingPlan(situation)
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(situation.headline.tr(), style = SageFont.sage(16, SageWeight.semibold), color = Sage.ink)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each note becomes a pill-shaped chip, and FlowRow wraps the chips onto new lines
                // when the column is too narrow.
                for (s in situation.notes) {
                    Text(s.tr(),
                        Modifier.background(Sage.onDarkFaint, CircleShape)
                            .padding(horizontal = 9.dp, vertical = 5.dp),
                        color = Sage.inkMuted, style = SageFont.sage(12, SageWeight.semibold))
                }
            }
        }
    }
}

@Composable
private fun HeadingPlan(situation: Situation) {
    val d = LightsText.planAngle(situation)
    // A null angle still needs a float target, so it falls back to 0. Rotate takes degrees, so the
    // spring turns the hull smoothly when the angle changes rather than jumping.
    val animated by animateFloatAsState(targetValue = (d ?: 0.0).toFloat(), animationSpec = spring(0.75f, stiffness(0.5f)), label = "plan")
    // Theme colours are copied into locals here so that the Canvas draw lambdas below use plain
    // values.
    val well = Sage.well
    val hairline = Sage.hairline
    val accentText = Sage.accentText
    val ink = Sage.ink
    Box(Modifier.size(78.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.size(78.dp)) {
            drawCircle(well)
            // The 1dp stroke is centred on its path, so pulling the radius in by half a dp keeps
            // the ring inside the 78dp canvas.
            drawCircle(hairline, radius = size.minDimension / 2f - 0.5.dp.toPx(), style = Stroke(1.dp.toPx()))
        }
        // The fixed pointer does not rotate. The dial's centre is 39dp from its edge, so a 28dp
        // offset puts this 15dp-tall mark near the bottom, with its lower edge at 35.5dp.
        Canvas(Modifier.offset(y = 28.dp).size(10.dp, 15.dp)) {
            drawPath(Path().apply {
                moveTo(size.width / 2f, 0f); lineTo(size.width, size.height)
                lineTo(size.width / 2f, size.height * 0.75f); lineTo(0f, size.height); close()
            }, accentText)
        }
        if (d != null) {
            // Rotating the whole 78dp box about its centre makes the arrow, set 25dp above centre,
            // orbit together with the hull.
            Box(Modifier.offset(y = (-4).dp).size(78.dp).rotate(animated), contentAlignment = Alignment.Center) {
                // The arrow is hidden when stopped and drawn muted when the situation is
                // uncertain.
                if (situation.heading != Situation.Heading.stopped)
                    VesselIcon(VesselSymbol.arrowUp, 11.dp, if (situation.uncertain) Sage.inkMuted else accentText,
                        Modifier.offset(y = (-25).dp), SageWeight.heavy)
                Canvas(Modifier.size(13.dp, 30.dp)) { drawPath(hull(size.width, size.height), ink) }
            }
        } else VesselIcon(VesselSymbol.questionmark, 18.dp, Sage.inkMuted, Modifier.offset(y = (-4).dp), SageWeight.bold)
        if (situation.heading == Situation.Heading.stopped)
            Box(Modifier.offset(x = 18.dp, y = (-20).dp).background(Sage.accent, CircleShape).padding(4.dp)) {
                VesselIcon(VesselSymbol.pauseFill, 9.dp, Sage.onAccent)
            }
    }
}

/** Hull silhouette filling a w × h box: a curved bow at the top and a square stern. */
private fun hull(w: Float, h: Float): Path = Path().apply {
    moveTo(w / 2f, 0f)
    // The bow curves from the top centre down to each side at 38% of the height; in the 13×30dp
    // box that point is at y = 11.4.
    quadraticTo(w, h * 0.08f, w, h * 0.38f)
    lineTo(w, h); lineTo(0f, h); lineTo(0f, h * 0.38f)
    quadraticTo(0f, h * 0.08f, w / 2f, 0f)
    close()
}
