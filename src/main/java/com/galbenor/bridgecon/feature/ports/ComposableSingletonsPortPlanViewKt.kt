package com.galbenor.bridgecon.feature.ports

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont

/** The plan card's placeholder while the plan loads: a spinner and a line. Both take
 *  Sage.inkMuted, so they share one colour. */
@Composable
internal fun loadingStrap() {
    CircularProgressIndicator(Modifier.size(22.dp), color = Sage.inkMuted, strokeWidth = 2.dp)
    Text(tr("Drawing the plan…"), color = Sage.inkMuted, style = SageFont.sage(13))
}
