package com.galbenor.bridgecon.feature.journal

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.Glyph

// The Journal's About sheet, shown through the shared About sheet.

@Composable
fun JournalAboutView(onDismiss: () -> Unit) {
    // Every string goes through tr; the about and privacy bodies are passed as composable slots
    // for the shared sheet.
    AboutSheet(
        glyph = Glyph.journal,
        title = tr("Journal"),
        subtitle = tr("Your contract, your notes, your health \u2014 on this phone only"),
        onDismiss = onDismiss,
        about = {
            Text(tr("Keep your contract, notes and health log in one place."))
        },
        privacy = {
            Text(tr("Journal entries are stored on this phone only."))
        },
    )
}
