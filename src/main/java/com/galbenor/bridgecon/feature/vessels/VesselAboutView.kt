package com.galbenor.bridgecon.feature.vessels

import androidx.compose.runtime.Composable
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.HowLine

/** About vessel identification: what the lights at night mean. */
@Composable
fun VesselAboutView(onDismiss: () -> Unit) = AboutSheet(
    glyph = Glyph.vessels,
    title = tr("Vessel identifier"),
    subtitle = tr("Lights at night, by COLREG 1972"),
    onDismiss = onDismiss,
    hero = aboutSheetHeroContent,
    content = {
        aboutSheetInfoCards(this)
        HowLine(tr("What the lights mean"))
        AboutNote(tr("An inspection counts the arrangement of vertical lights — it is this sequence (the \"night signature\") that classifies a powered vessel, not the colour of a single deck light. This app does no counting; it simply names the result, to prove speaking the right code."))
    },
)
