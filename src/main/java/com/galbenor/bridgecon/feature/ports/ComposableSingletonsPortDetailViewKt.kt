package com.galbenor.bridgecon.feature.ports

import androidx.compose.runtime.Composable
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.store.LockedNote
import com.galbenor.bridgecon.ui.l10n.tr

/** The detail screen's locked card content, for those without the ports tool. */
@Composable
internal fun PortDetailFallbackContent() {
    LockedNote(Tool.ports, tr("The port plan, where the pilot boards, VTS and radio, drafts and depths"))
}
