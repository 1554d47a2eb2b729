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
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon

/** Stands in for a paid part of [tool]: what it gives ([reason]) and a button to the paywall. */
@Composable
fun LockedNote(tool: Tool, reason: String, modifier: Modifier = Modifier) {
    val showPaywall = LocalShowPaywall.current
    Column(modifier.fillMaxWidth().padding(vertical = 6.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            SfIcon(SF.lockFill, 13.dp, SageWeight.semibold, Sage.accentText)
            Text(reason, color = Sage.ink, style = SageFont.sage(15))
        }
        PillButton(tr("Unlock"), { showPaywall(tool) }, kind = PillKind.accent, compact = true)
    }
}
