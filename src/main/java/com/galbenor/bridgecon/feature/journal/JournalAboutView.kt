package com.galbenor.bridgecon.feature.journal

import androidx.compose.runtime.Composable
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.Glyph

// The Journal's About sheet, shown through the shared About sheet.

@Composable
fun JournalAboutView(onDismiss: () -> Unit) {
    // Every string goes through tr; the hero and the body cards are the composable slots held in
    // ComposableSingletonsJournalAboutView.
    AboutSheet(
        glyph = Glyph.journal,
        title = tr("Journal"),
        subtitle = tr("Your contract, your notes, your health \u2014 on this phone only"),
        onDismiss = onDismiss,
        hero = aboutSheetHeroCard,
        content = aboutSheetContent,
    )
}
