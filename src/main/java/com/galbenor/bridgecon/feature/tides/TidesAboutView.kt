/*
 * Builds the tides about sheet from AboutSheet: the tides glyph, a translated title and subtitle,
 * the hero and info cards from ComposableSingletons, then three muted notes on the prediction
 * model and its limits. onDismiss is passed straight through, so the caller alone decides when the
 * sheet closes.
 */
package com.galbenor.bridgecon.feature.tides

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont

@Composable
internal fun TidesAboutView(onDismiss: () -> Unit) {
    AboutSheet(
        glyph = Glyph.tides,
        title = tr("Tides"),
        subtitle = tr("Harmonic prediction for 5,900 ports, offline"),
        onDismiss = onDismiss,
        hero = ComposableSingletons.hero,
    ) {
        // infoCards gets the sheet's content receiver, so its cards land in the same layout scope
        // as the notes below.
        ComposableSingletons.infoCards(this)
        Text(
            tr("Twelve primary constituents per port, wave-speed corrected for US East-Coast inlets. Continental-US v1."),
            style = SageFont.sage(15), color = Sage.inkMuted,
        )
        Text(
            tr("Predictions are station-history best-fit — not a certified government datum. Always cross-check with your chartplotter, depth sounder, and local authorities."),
            style = SageFont.sage(15), color = Sage.inkMuted,
        )
        Text(
            tr("Predictions are station-history best-fit — not certified. Cross-check with chartplotter, depth sounder and local authorities."),
            style = SageFont.sage(15), color = Sage.inkMuted,
        )
    }
}
