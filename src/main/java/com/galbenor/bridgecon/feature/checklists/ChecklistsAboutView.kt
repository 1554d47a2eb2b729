package com.galbenor.bridgecon.feature.checklists

import androidx.compose.runtime.Composable
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.Glyph

@Composable
fun ChecklistsAboutView(onDismiss: () -> Unit) {
  // Only glyph, title and blurb carry content; bullets and footnote get empty composables.
  AboutSheet(
    glyph = Glyph.checklists,
    title = tr("Bridge checklists"),
    blurb = tr("35 checklists, every point with what to do"),
    onDismiss = onDismiss,
    bullets = {},
    footnote = {},
  )
}
