package com.galbenor.bridgecon.feature.eta

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.Glyph

/**
 * About sheet for the ETA feature.
 */
@Composable
fun ETAAboutView(onDismiss: () -> Unit) {
    // Every visible string passes through tr. The sheet's own button closes it through the
    // caller's onDismiss.
    AboutSheet(
        glyph = Glyph.eta,
        title = tr("ETA"),
        subtitle = tr("Arrival in ship's time, UTC and port time"),
        onDismiss = onDismiss,
        hero = { ETAIcons() },
        content = ComposableSingletonsETAAboutView.infoCards,
    )
}

/** The About sheet's hero card: the three figures under the Offline and kept-until-changed labels. */
@Composable
private fun ColumnScope.ETAIcons() = ComposableSingletonsETAAboutView.heroSection(this)
