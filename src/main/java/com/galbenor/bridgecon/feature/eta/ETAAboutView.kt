package com.galbenor.bridgecon.feature.eta

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.Glyph

/**
 * About sheet for the ETA feature.
 */
@Composable
fun ETAAboutView(onDismiss: () -> Unit) {
    // Every visible string passes through tr. The primary action only supplies a label here;
    // closing goes through the caller's onDismiss.
    AboutSheet(
        glyph = Glyph.eta,
        title = tr("ETA"),
        subtitle = tr("Arrival in ship's time, UTC and port time"),
        onDismiss = onDismiss,
        appIcons = { ETAIcons() },
        primaryAction = {
            Text(tr("Got it"))
        },
    )
}
