package com.galbenor.bridgecon.ui.sage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.l10n.markdown
import com.galbenor.bridgecon.ui.l10n.tr

/**
 * A traffic-light assessment for an About sheet: what the tool must not be used for (red), what
 * to watch (yellow) and what it can be relied on for (green), one row each.
 */
@Composable
fun CockpitAssessment(red: String, yellow: String, green: String) {
    InfoCard(tr("Cockpit assessment")) {
        for ((colour, text) in listOf(Sage.alert to red, hex(0xD9A21B) to yellow, Sage.go to green)) {
            AssessmentRow(colour, text)
        }
    }
}

@Composable
private fun AssessmentRow(colour: Color, text: String) {
    Row(
        Modifier.padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(Modifier.padding(top = 5.dp).size(12.dp).background(colour, CircleShape))
        Text(text.markdown(), color = Sage.ink, style = SageFont.sage(15))
    }
}
