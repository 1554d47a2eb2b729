/*
 * Shows the about sheet for the checklists feature, with the checklists glyph and title and
 * subtitle passed through tr.
 */
package com.galbenor.bridgecon.feature.checklists

import androidx.compose.runtime.Composable
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.Glyph

/**
 * Holds no state of its own; onDismiss is handed to AboutSheet unchanged.
 */
@Composable
fun ChecklistsAboutView(onDismiss: () -> Unit) {
  // The hero card and the info cards are the blocks in ComposableSingletonsChecklistsAboutView.
  AboutSheet(
    glyph = Glyph.checklists,
    title = tr("Bridge checklists"),
    subtitle = tr("35 checklists, every point with what to do"),
    onDismiss = onDismiss,
    hero = ComposableSingletonsChecklistsAboutView.heroSection,
    content = ComposableSingletonsChecklistsAboutView.infoSections,
  )
}
