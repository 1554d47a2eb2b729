/*
 * Shows a tappable card in place of a locked feature, with a lock icon, the caller's text and an
 * unlock line that names the tool. Tapping anywhere on the row passes the tool to the opener from
 * LocalShowPaywall, so the screen that provides that local decides how the paywall appears.
 */
package com.galbenor.bridgecon.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable

/** A locked feature in place: what it unlocks, and a tap that opens the paywall for [tool]. */
@Composable
fun LockedNote(tool: Tool, text: String, modifier: Modifier = Modifier) {
    val showPaywall = LocalShowPaywall.current
    Row(
        modifier.fillMaxWidth().sagePressable({ showPaywall(tool) }, label = text).sageCard().padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SfIcon(SF.lockFill, 17.dp, SageWeight.semibold, Sage.accentText)
        Column(Modifier.weight(1f)) {
            Text(text, color = Sage.ink, style = SageFont.sage(15, SageWeight.semibold))
            // %@ is filled with the tool's title.
            Text(tr("Unlock %@", tool.title), color = Sage.accentText, style = SageFont.sage(13))
        }
    }
}
