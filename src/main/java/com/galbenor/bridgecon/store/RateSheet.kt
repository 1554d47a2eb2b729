/*
 * Shows a rating request in a modal sheet with five stars in a row. Tapping star i stores i as the
 * remembered rating, which turns on every star up to i. Each star springs between full and 0.88
 * scale and is drawn as a ten-point path on a Canvas, filled when on and outlined when off.
 */
package com.galbenor.bridgecon.store

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.sagePressable
import kotlin.math.cos
import kotlin.math.sin

/** Asks for a rating of the app, in a modal sheet. */
@Composable
fun RateSheet(onDismiss: () -> Unit) {
    SageModalSheet(onDismiss, false) {
        // Zero means no star is on; being remembered inside the sheet content, the rating starts
        // over when that content leaves composition.
        var rating by remember { mutableIntStateOf(0) }
        Column(Modifier.padding(horizontal = 16.dp)) {
            Text(tr("Enjoying Sage?"))
            Text(tr("A quick review genuinely helps other watchkeepers find the app."))
            Row {
                for (i in 1..5) {
                    // With rating 3, stars 1 to 3 are on and 4 and 5 are off.
                    Star(on = i <= rating, label = i.toString(), onTap = { rating = i })
                }
            }
        }
    }
}

/** One tappable star of the rating: filled when on, outlined when off. */
@Composable
private fun Star(on: Boolean, label: String, onTap: () -> Unit) {
    // A damping ratio below 1 lets the star overshoot its target before it settles, which gives
    // the bounce.
    val scale by animateFloatAsState(
        targetValue = if (on) 1f else 0.88f,
        animationSpec = spring(dampingRatio = 0.45f, stiffness = Spring.StiffnessMediumLow),
        label = "star"
    )
    val accent = Sage.accent
    val onDarkMuted = Sage.onDarkMuted
    Canvas(
        modifier = Modifier
            .size(44.dp)
            .sagePressable(onClick = onTap, label = label)
            .padding(4.dp)
            .graphicsLayer {
                // Scaling in the graphics layer happens at draw time, so the 44dp touch target
                // keeps its size while the star grows or shrinks.
                scaleX = scale
                scaleY = scale
            },
    ) {
        // The two lower points sit at about 0.81 of the radius below centre while the top point
        // sits a full radius above, so lowering the centre evens out the shape.
        val center = Offset(size.width / 2f, size.height / 2f + size.height * 0.04f)
        val radius = size.minDimension / 2f
        val path = Path()
        // Ten points, alternating between the outer and the inner radius.
        for (i in 0 until 10) {
            val r = if (i % 2 == 0) radius else radius * 0.45f
            // Steps of 36 degrees starting at minus 90 put point 0 straight up, since screen y
            // grows downward; point 2 lands at minus 18 degrees.
            val angle = i * Math.PI / 5.0 - Math.PI / 2
            val x = center.x + (r * cos(angle)).toFloat()
            val y = center.y + (r * sin(angle)).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        if (on) {
            drawPath(path, accent)
        } else {
            drawPath(
                path,
                onDarkMuted,
                style = Stroke(width = 1.5.dp.toPx())
            )
        }
    }
}
