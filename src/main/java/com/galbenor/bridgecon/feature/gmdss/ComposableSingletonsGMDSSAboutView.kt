/*
 * Holds the about sheet's content as composable lambdas in object fields, each created once and
 * then handed to the layouts that show it. aboutSheetHero passes heroFooter and heroFigures to
 * HeroCard as its footer and content slots, so HeroCard decides where they sit. The remaining
 * fields are column blocks of numbered steps or notes, meant to be placed inside a column that the
 * caller provides. The texts all go through tr, and the double-asterisk emphasis markers stay
 * inside the strings passed to it.
 */
package com.galbenor.bridgecon.feature.gmdss

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutFigure
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.AboutStep
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

internal object ComposableSingletonsGMDSSAboutView {
    // The hero card's footer band: check date on the left, offline badge on the right.
    internal val heroFooter: @Composable RowScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Symbol and text both use Sage.onAccent, so the date stays readable on the
            // accent-coloured card; the Spacer with weight 1f after this Row pushes the badge to
            // the far right.
            GmdssSymbol("checkmark.seal", 13.dp, Sage.onAccent)
            Text(
                tr("Checked 26 Oct 2026"),
                color = Sage.onAccent,
                style = SageFont.sage(13, SageWeight.semibold)
            )
        }
        Spacer(Modifier.weight(1f))
        SageLabel(tr("Offline"), SF.wifiSlash, style = SageFont.sage(13, SageWeight.semibold), color = Sage.onAccent)
    }

    // Three equally wide key figures above the hero card's footer.
    internal val heroFigures: @Composable ColumnScope.() -> Unit = {
        Row(verticalAlignment = Alignment.Top) {
            // All three figures get weight 1f, so each takes a third of the row; giving one of
            // them 2f would make it half the width. The line breaks in the labels keep each one to
            // two lines.
            AboutFigure("2024", tr("GMDSS rules\nin force"), Modifier.weight(1f))
            AboutFigure("RR", tr("ITU voice\nformats"), Modifier.weight(1f))
            AboutFigure("IMO", tr("flow for alerts\nreceived"), Modifier.weight(1f))
        }
    }

    /**
     * Footer and figures are passed to HeroCard as slots rather than composed here.
     */
    internal val aboutSheetHero: @Composable ColumnScope.() -> Unit = {
        HeroCard(footer = heroFooter, content = heroFigures)
    }

    /**
     * Each step number is passed in by hand and does not follow the step's place in the block, so
     * a new step put in the middle means renumbering every step after it.
     */
    internal val currentRuleSteps: @Composable ColumnScope.() -> Unit = {
        AboutStep(1, tr("Another ship's DSC alert: acknowledge **by voice**. By DSC **only if a coast station or RCC tells you** — older books allowed it after 5 minutes."))
        AboutStep(2, tr("After a VHF or MF alert, **never** an all-ships DSC distress relay."))
        AboutStep(3, tr("On HF, inform a coast station or RCC; a DSC relay only on their instruction."))
        AboutStep(4, tr("Sea area **A3** is the cover of the satellite service you carry — Inmarsat **or Iridium**."))
        AboutStep(5, tr("Inmarsat Fleet 77 closed in 2020; radio telex (NBDP) is no longer required. NAVTEX type L can't be switched off."))
    }

    /**
     * A single note, kept as its own block so it can be placed apart from the numbered steps.
     */
    internal val uncheckedSourcesNote: @Composable ColumnScope.() -> Unit = {
        AboutNote(tr("IAMSAR Vol. III, the STCW Code B-VIII/2 test schedule, Cospas-Sarsat documents and satellite terminal manuals weren't available to check. Steps that rest on them say so, or point to the manual."))
    }

    /**
     * Same hand-numbered AboutStep pattern as currentRuleSteps; step 3 names the same Big text
     * label that the card-face pill button shows.
     */
    internal val howToUseSteps: @Composable ColumnScope.() -> Unit = {
        AboutStep(1, tr("One card, one decision. Swipe **right** for yes or done, **left** for no or the other way — or tap the two buttons."))
        AboutStep(2, tr("Your answer picks the next card. The back arrow at the top takes back the last answer."))
        AboutStep(3, tr("Gold cards are what to **say**: your ship's details are filled in; **Big text** shows it full screen to read into the handset."))
    }

    /**
     * Each note opens with a bold group name, which lets a reader scan the sources by group: ITU,
     * IMO, National, Book.
     */
    internal val sourceNotes: @Composable ColumnScope.() -> Unit = {
        AboutNote(tr("**ITU** Radio Regulations 2024 (Art. 30–34, App. 14–16), Res. 349 (Rev.WRC-23), ITU-R M.493-16, M.541-11, M.585, M.628-5, M.1371-6."))
        AboutNote(tr("**IMO** SOLAS IV as amended by MSC.496(105) (1 Jan 2024); MSC.1/Circ.1657/Rev.1 (6 Jul 2026) — the flow for alerts received; MSC.1/Circ.1656 and 1658; MSC.514(105) false alerts; MSC.471, 510, 513, 515 equipment standards."))
        AboutNote(tr("**National** UK MCA MGN 324 and MIN 636, USCG NAVCEN, AMSA 343."))
        AboutNote(tr("**Book** D. Bréhaut, *GMDSS: A User's Handbook*, 6th ed. (2017) — used where still current."))
    }
}
