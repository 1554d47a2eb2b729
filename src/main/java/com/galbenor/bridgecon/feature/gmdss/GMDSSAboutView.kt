package com.galbenor.bridgecon.feature.gmdss

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.Sage

/**
 * The about sheet for the GMDSS instrument: how to use it, the ship-first
 * caveats, the sources, what changed since older books and what could not be checked.
 */
@Composable
fun GMDSSAboutView(onDismiss: () -> Unit) {
    // Built here only for its banner. The engine is keyed on the language, so this sheet picks up
    // a language change the same way the instrument does.
    val gmdss = rememberGMDSS()
    AboutSheet(
        glyph = Glyph.gmdss,
        title = tr("GMDSS"),
        subtitle = tr("What to do, in plain words, from the rules themselves"),
        onDismiss = onDismiss,
        hero = ComposableSingletonsGMDSSAboutView.aboutSheetHero,
    ) {
        Text(
            tr("Distress, urgency and safety procedures on the ship's GMDSS radios, step by step."),
            color = Sage.ink,
            fontSize = 14.sp,
        )
        // The cards' contents are the blocks in ComposableSingletonsGMDSSAboutView.
        InfoCard(tr("How to use it"), content = ComposableSingletonsGMDSSAboutView.howToUseSteps)
        // The banner comes from the engine, which is built with coreTr; the note under it goes
        // through tr instead. Both are shown as AboutNote.
        InfoCard(tr("Follow your ship first")) {
            AboutNote(gmdss.banner)
            AboutNote(tr("Test schedules, who signs, button hold times, menus and self-cancel differ by flag and by maker."))
        }
        InfoCard(tr("Sources"), content = ComposableSingletonsGMDSSAboutView.sourceNotes)
        InfoCard(tr("Changed since older books"), content = ComposableSingletonsGMDSSAboutView.currentRuleSteps)
        InfoCard(tr("Could not be checked"), content = ComposableSingletonsGMDSSAboutView.uncheckedSourcesNote)
    }
}
