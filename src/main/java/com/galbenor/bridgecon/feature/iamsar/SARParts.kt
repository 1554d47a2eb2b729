package com.galbenor.bridgecon.feature.iamsar

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

/** The colours a SAR scene is drawn in, read from the palette once per composition. */
class SARColors(
    val accent: Color,
    val accentText: Color,
    val onAccent: Color,
    val go: Color,
    val alert: Color,
    val sea: Color,
    val seaDeep: Color,
    val ink: Color,
    val inkMuted: Color,
    val card: Color,
    val well: Color,
    val hairline: Color,
)

/** The words drawn on a SAR scene, translated before drawing. */
class SARWords(val relativeWind: String, val wind: String, val shipsHead: String)

/** A numbered line of an info card. */
@Composable
fun SARInfoRow(number: String, text: AnnotatedString) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth().padding(vertical = 9.dp)) {
        Text(number, color = Sage.accentText, style = SageFont.sageNum(15, SageWeight.bold), modifier = Modifier.width(18.dp))
        Text(text, color = Sage.ink, style = SageFont.sage(15), modifier = Modifier.weight(1f))
    }
}

/** A numbered line of an info card, from markdown. */
@Composable
fun SARInfoRow(number: String, text: String) = SARInfoRow(number, sarText(text))

/** A stepper's value: the calculators' centred label. */
@Composable
internal fun AnimatedContentScope.ValueText(s: String) = ComposableSingletonsSARCalculators.animatedLabel(this, s)
