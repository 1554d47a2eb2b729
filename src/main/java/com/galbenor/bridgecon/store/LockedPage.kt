package com.galbenor.bridgecon.store

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageEmptyState
import com.galbenor.bridgecon.ui.sage.SageScreen

/**
 * A page of a part-free tool that needs the purchase: its [title] with a way back, what it holds,
 * and a button that opens the paywall for [tool].
 */
@Composable
fun LockedPage(tool: Tool, title: String, message: String, onBack: () -> Unit) {
    val showPaywall = LocalShowPaywall.current
    SageScreen(null, title, onBack) {
        SageEmptyState(
            glyph = tool.glyph,
            title = tool.unlocks,
            message = message,
            modifier = Modifier.padding(horizontal = Sage.gutter),
            actionTitle = tr("Unlock %@", tool.title),
            action = { showPaywall(tool) },
        )
    }
}
