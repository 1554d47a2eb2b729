/*
 * Builds the About sheet from composable lambdas kept as vals in one object, several of which nest
 * others. heroSection hands heroFigures to HeroCard as its content and heroLabels as its footer.
 * infoSections emits three InfoCards whose content is howToUseSteps, sourcesNotes and
 * keepInMindNote. Every caption and note goes through tr, while the figure numbers are passed as
 * fixed strings.
 */
package com.galbenor.bridgecon.feature.checklists

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutFigure
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.AboutStep
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageWeight

// Content blocks of the checklists "About" sheet.
internal object ComposableSingletonsChecklistsAboutView {
    // Three figures side by side, each taking an equal share of the row.
    internal val heroFigures: @Composable ColumnScope.() -> Unit = {
        Row(verticalAlignment = Alignment.Top) {
            // The counts are literal strings rather than values read from checklist data, so they
            // only change when edited here.
            AboutFigure("35", tr("checklists"), Modifier.weight(1f))
            // The embedded \n forces a two-line caption, and it is part of the exact text handed
            // to tr.
            AboutFigure("397", tr("points with\nhow-to steps"), Modifier.weight(1f))
            AboutFigure("13", tr("emergency\nchecklists"), Modifier.weight(1f))
        }
    }
    /**
     * The Spacer with weight 1f takes all leftover width, pushing the first label to the start of
     * the footer row and the second to its end.
     */
    internal val heroLabels: @Composable RowScope.() -> Unit = {
        SageLabel(tr("Swipe"), SF.handDraw, style = SageFont.sage(13, SageWeight.semibold), color = Sage.onAccent)
        Spacer(Modifier.weight(1f))
        SageLabel(tr("Offline"), SF.wifiSlash, style = SageFont.sage(13, SageWeight.semibold), color = Sage.onAccent)
    }
    internal val heroSection: @Composable ColumnScope.() -> Unit = {
        HeroCard(footer = heroLabels, content = heroFigures)
    }
    /**
     * Step numbers are explicit ints, so inserting a step means renumbering the later ones. The **
     * pairs travel inside the text given to tr and AboutStep.
     */
    internal val howToUseSteps: @Composable ColumnScope.() -> Unit = {
        AboutStep(1, tr("One point per card, with a short list of how to do it."))
        AboutStep(2, tr("**Swipe right — done.** **Swipe left — postpone:** the point goes to the end of the list."))
        AboutStep(3, tr("When a postponed point comes back: **right — done**, **left — not done**."))
        AboutStep(4, tr("At the end you see what's not done, and can share the record. Close any time — the run is kept."))
    }
    /**
     * Each AboutNote is one paragraph, and the whole source list is one string for tr, so any
     * wording change alters the exact text it receives.
     */
    internal val sourcesNotes: @Composable ColumnScope.() -> Unit = {
        AboutNote(tr("Built on the ICS Bridge Procedures Guide (6th ed.) and IMO (SOLAS V, STCW A-VIII/2, A.893 passage planning, MSC.1/Circ.1503/Rev.2 ECDIS), with MCA guidance, P&I club advice, BMP Maritime Security (2025), BIMCO cyber guidelines and the 2025 GNSS guidance from Gard, INTERTANKO and the Nautical Institute. Written in our own words."))
        AboutNote(tr("Added beyond the usual cards: challenge-and-response and who has the con, ECDIS look-ahead and alarm tests, abort points in the MPX, the anchor-watch weather limit, blackout actions from the Dali report, GNSS spoofing signs, cyber incidents, and 13 emergency checklists."))
    }
    /**
     * This is a single note, wrapped in a lambda so InfoCard can take it as content like the other
     * sections.
     */
    internal val keepInMindNote: @Composable ColumnScope.() -> Unit = {
        AboutNote(tr("Your company's SMS and the Master's orders come first. Use these as a reminder and a record, not as a replacement for the ship's own procedures."))
    }
    /**
     * The three cards are emitted into the caller's column in this order, one after another.
     */
    internal val infoSections: @Composable ColumnScope.() -> Unit = {
        InfoCard(tr("How to use it"), content = howToUseSteps)
        InfoCard(tr("What they're built from"), content = sourcesNotes)
        InfoCard(tr("Keep in mind"), content = keepInMindNote)
    }
}
