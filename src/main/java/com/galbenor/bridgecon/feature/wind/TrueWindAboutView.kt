package com.galbenor.bridgecon.feature.wind

import androidx.compose.runtime.Composable
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.HowLine

/** About true wind: how it's computed, where anemometer error comes from. */
@Composable
fun TrueWindAboutView(onDismiss: () -> Unit) = AboutSheet(
    glyph = Glyph.wind,
    title = tr("True wind"),
    subtitle = tr("From the anemometer, heading and the ship's motion"),
    onDismiss = onDismiss,
    hero = ComposableSingletonsTrueWindAboutView.heroSection,
    content = {
        ComposableSingletonsTrueWindAboutView.infoCards(this)
        HowLine(tr("Error source"))
        HowLine(tr("What you gain"))
        AboutNote(tr("This phase shows how well true wind can be recovered from your instruments, and flags uncertainty instead of hiding it. A single open-water correction pass follows once those handling comparisons have been calibrated."))
    },
)
