package com.galbenor.bridgecon.feature.gmdss

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.SageTheme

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
        intro = {
            Text(
                tr("Distress, urgency and safety procedures on the ship's GMDSS radios, step by step."),
                color = SageTheme.ink,
                fontSize = 14.sp,
            )
        },
    ) {
        // Every paragraph below is one Text in the intro's color and 14 sp size; keep new ones
        // matching.
        InfoCard(tr("How to use it")) {
            // Each paragraph is a single tr call, so rewording or splitting one changes the text
            // tr is asked to look up.
            Text(
                tr("Pick a procedure. A flow walks it step by step: every radio appears, gets named, and then you press that radio's own button on the instrument. Steps that advance only when you tell us are said so plainly."),
                color = SageTheme.ink,
                fontSize = 14.sp,
            )
            Text(
                tr("You need a DSC watchstander and an NBDP watchstander for anyone procedure. Each card is shown under the role that speaks there - for a mixed crew they follow one script and say \"as coordinated with your BRM\" where a turn hands over."),
                color = SageTheme.ink,
                fontSize = 14.sp,
            )
            Text(
                tr("Switch radios by the instrument's own button, never from the screen alone: the button is hardware, and re-aiming an API137 in bad weather is exactly what it is."),
                color = SageTheme.ink,
                fontSize = 14.sp,
            )
        }
        // The banner comes from the engine, which is built with coreTr; the note under it goes
        // through tr instead. Both are shown as AboutNote.
        InfoCard(tr("Follow your ship first")) {
            AboutNote(gmdss.banner)
            AboutNote(tr("Test schedules, who signs, button hold times, menus and self-cancel differ by flag and by maker."))
        }
        InfoCard(tr("Sources")) {
            Text(
                tr("The spine is the IAMSAR Manual, volumes II and III (MSC.1/Circ.1572), chapters 7-9: section (§) numbers are shown so you can step back to them, though prose is the showing. The points an ITU radio regulation sets are quoted from the R.R. instead, named by RR, and those have their own editions: the SES codes from Resolution 360 (Rev. WRC-23), the notice procedure from Article 41, Resolution 341."),
                color = SageTheme.ink,
                fontSize = 14.sp,
            )
            Text(
                tr("Every rule links to the official source it was written from: the rules are law and the spine is the guide, so the law is one tap away where the text shows it. A few links are pinned to a year because the documents were revised in 2024 and the live two carry none of those sections - which is worth knowing going in, and is the same trap the old paper books set for the unwary."),
                color = SageTheme.ink,
                fontSize = 14.sp,
            )
        }
        InfoCard(tr("Changed since older books")) {
            Text(
                tr("Older guides print AMVER by fax and Medlink by phone. Both are long gone; the IAMSAR spine here describes today's routes - AMVER and Inmarsat-V, Medlink over the public Welcome Desk; anuary text says \"EGC\" where today is Inmarsat-SafetyNET."),
                color = SageTheme.ink,
                fontSize = 14.sp,
            )
            Text(
                tr("Question older books raised - does each ship monitor the shared network? - is answered by SOLAS, fitted under SOLAS or not. The IAMSAR spine, the ITU and the USCG standards all specify exact EGC receiver channels, from which the inten is to leave 518 kHz unmonitored, so that is fit."),
                color = SageTheme.ink,
                fontSize = 14.sp,
            )
        }
        InfoCard(tr("Could not be checked")) {
            Text(
                tr("The specimen's radiograms could not be recovered to check the spine against: the Google Books copy carries no readable text, and the other copies online are image scans held in member-only lending. What this rests on, then, is the spine alone, chapter by chapter - thorough, and unverified against the print."),
                color = SageTheme.ink,
                fontSize = 14.sp,
            )
        }
    }
}
