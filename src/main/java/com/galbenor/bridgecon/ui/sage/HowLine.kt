package com.galbenor.bridgecon.ui.sage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

/** One line of an About sheet's "how": a small accent mark and the text. */
@Composable
fun HowLine(text: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        SfIcon(SF.chevronRight, 10.dp, SageWeight.bold, Sage.accentText)
        Text(text, color = Sage.onDark, style = SageFont.sage(15, SageWeight.semibold))
    }
}
