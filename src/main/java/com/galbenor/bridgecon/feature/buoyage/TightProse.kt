package com.galbenor.bridgecon.feature.buoyage

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont

/** A paragraph of prose set close, for the fold cards; [text] is the English key. */
@Composable
fun TightProse(text: String) {
    Text(tr(text), color = Sage.ink, style = SageFont.sage(14).copy(lineHeight = 18.sp))
}
