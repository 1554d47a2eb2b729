/*
 * Renders a read-only about sheet for Air Draft with no state of its own, where onDismiss is
 * handed straight to AboutSheet. The hero and the opening content come from
 * ComposableSingletonsAirDraftAboutView, followed by three titled sections of label and text rows.
 */
package com.galbenor.bridgecon.feature.airdraft

import androidx.compose.runtime.Composable
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.Glyph

/**
 * "About" sheet for Air Draft. Read-only copy, no state.
 */
@Composable
fun AirDraftAboutView(onDismiss: () -> Unit) {
    // The trailing lambda binds to AboutSheet's content: the info cards, then the sections below.
    AboutSheet(
        glyph = Glyph.airDraft,
        title = tr("Air draft"),
        subtitle = tr("At the bridge, from the drafts as read"),
        onDismiss = onDismiss,
        hero = ComposableSingletonsAirDraftAboutView.heroSection,
    ) {
        // Passing this hands the sheet's content receiver on, so the shared content draws into the
        // same sheet ahead of the sections.
        ComposableSingletonsAirDraftAboutView.aboutContent(this)
        // Each title, label and body goes through tr, so the sheet follows the current
        // translation.
        AboutSection(tr("What it does")) {
            AboutRow(tr("The marks"), tr("Enter the AIS audit at the bridge and read off the air draft without the tug model"))
            AboutRow(tr("Two drafts, six marks"), tr("The first draft plus a second one from another point — six marks give 15 answers"))
        }
        AboutSection(tr("How it works")) {
            AboutRow(tr("Constants"), tr("The S modes are computed once (S=0, S₁, S₂, S₁₂) and answer all 15 zones"))
            AboutRow(tr("Reading off"), tr("Draft readings are read in ½-dm steps; know the exact method for your material"))
        }
        // The status rows give usage caveats rather than feature descriptions.
        AboutSection(tr("Current status")) {
            AboutRow(tr("Reference"), tr("Implemented from the model; follow the method approved for the operator"))
            AboutRow(tr("Per vessel"), tr("L and B are taken from the vessel — added to the list before use"))
        }
    }
}
