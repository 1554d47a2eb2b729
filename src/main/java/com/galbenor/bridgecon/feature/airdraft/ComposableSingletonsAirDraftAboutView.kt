/*
 * Holds the air-draft About sheet as composable lambdas stored in object fields. Because they are
 * vals, each lambda is built once with the object and the same instance is passed on every
 * recomposition. heroSection hands heroLabels and heroFigures to HeroCard. aboutContent stacks six
 * InfoCards, giving each one of the note or step lambdas declared above as its content. The fields
 * are read only inside lambda bodies, when those bodies run, so the order in which they are
 * declared does not affect what they capture.
 */
package com.galbenor.bridgecon.feature.airdraft

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutCheck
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

/**
 * Content of the air-draft About sheet: the hero card, then the info cards with the
 * method numbered and the notes.
 */
@Suppress("UnusedReceiverParameter")
internal object ComposableSingletonsAirDraftAboutView {

    /**
     * The RowScope receiver is what allows Spacer to use weight(1f). The spacer takes all the
     * leftover width, which pushes the Offline label to the far end of the row.
     */
    val heroLabels: @Composable RowScope.() -> Unit = {
        SageLabel(tr("Draft-survey method"), symbol = SF.function,
            style = SageFont.sage(13, SageWeight.semibold),
            color = Sage.onAccent)
        Spacer(Modifier.weight(1f))
        SageLabel(tr("Offline"), symbol = SF.wifiSlash,
            style = SageFont.sage(13, SageWeight.semibold),
            color = Sage.onAccent)
    }

    /**
     * Each figure gets an equal weight of 1f, so the row is split into thirds whatever the lengths
     * of the texts. The "\n" in each caption forces it onto two lines.
     */
    val heroFigures: @Composable ColumnScope.() -> Unit = {
        Row(Modifier, Arrangement.Start, Alignment.CenterVertically) {
            AboutFigure(
                tr("Trim"), tr("corrected to\nthe perpendiculars"),
                Modifier.weight(1f),
            )
            AboutFigure(
                tr("Hog/sag"), tr("from the\nmidship draft"),
                Modifier.weight(1f),
            )
            // The headline "↑ cm" is passed as it is, not through tr, unlike the headlines of the
            // other two figures.
            AboutFigure("↑ cm", tr("always\nrounded up"), Modifier.weight(1f))
        }
    }

    val heroSection: @Composable ColumnScope.() -> Unit = {
        HeroCard(footer = heroLabels, content = heroFigures)
    }

    /**
     * The double asterisks stay inside the string given to tr, so any handling of them is left to
     * tr and AboutNote.
     */
    val midDraftNote: @Composable ColumnScope.() -> Unit = {
        AboutNote(tr(
            "The highest point — the mast on the bridge — is near the stern, not amidships. With the ship trimmed, the draft **at the bridge** differs from the mean, and so does the air draft. Trimmed by the head, the mean-draft shortcut can understate it by most of a metre.",
        ))
    }

    /**
     * AboutStep numbers are written out by hand and restart at 1 in each list. Adding or removing
     * a step means renumbering the ones after it.
     */
    val enterSteps: @Composable ColumnScope.() -> Unit = {
        AboutStep(1, tr(
            "Once: **LOA**, the **ship's height above the keel**, and the **distance from the stern to the bridge**.",
        ))
        AboutStep(2, tr(
            "Each time: **any two drafts** — forward and aft, or midship and one end — or all three.",
        ))
    }

    /**
     * Worked example of step 3: a height above keel of 30.00 m minus a bridge draft of 6.243 m
     * gives 23.757 m, which is rounded up to 23.76 m.
     */
    val workingSteps: @Composable ColumnScope.() -> Unit = {
        AboutStep(1, tr(
            "The drafts give a straight draft line from stern to bow. With midship and one end, the line is drawn through them.",
        ))
        AboutStep(2, tr(
            "With all three, the midship draft against the mean of the ends shows **hog or sag**, spread along the ship as a curve.",
        ))
        AboutStep(3, tr(
            "The draft **at the bridge** is read off that line. Air draft = height above keel − that draft, rounded **up** to the centimetre.",
        ))
    }

    /**
     * Worked example of the first note: charted clearance 40.00 m, datum 2.00 m above chart datum
     * and tide now 1.20 m give 40.00 + 0.80 = 40.80 m. With an air draft of 38.50 m, the gap is
     * 2.30 m, and it must be at least the margin.
     */
    val underSpanNotes: @Composable ColumnScope.() -> Unit = {
        AboutNote(tr(
            "Clearance now = charted clearance + (its datum above chart datum − tide now). Gap = clearance now − air draft; it must be at least the margin. Use the span you'll pass under.",
        ))
        AboutNote(tr(
            "Under way the ship squats and sits deeper, so the air draft here is the larger, safe figure. Swell and heel are not included.",
        ))
    }

    val keepInMindNote: @Composable ColumnScope.() -> Unit = {
        AboutNote(tr(
            "Drafts are taken as at the stern and the bow; the marks are a little in from the ends, so the result is close, not survey-exact. The master is responsible for the ship's air draft.",
        ))
    }

    /**
     * The first string names the cases that were checked, and the second gives the precision they
     * were checked to.
     */
    val verifiedCheck: @Composable ColumnScope.() -> Unit = {
        AboutCheck(
            tr("Hand-worked cases: two drafts, three drafts, head trim, clearance"),
            tr("to the cm"),
        )
    }

    /**
     * The cards appear in the Column in this order, and each title goes through tr separately from
     * the text of its content.
     */
    val aboutContent: @Composable ColumnScope.() -> Unit = {
        InfoCard(
            title = tr("Why not the mean draft"),
            content = midDraftNote,
        )
        InfoCard(title = tr("What you enter"), content = enterSteps)
        InfoCard(title = tr("How it's worked"), content = workingSteps)
        InfoCard(title = tr("Under a span"), content = underSpanNotes)
        InfoCard(title = tr("Keep in mind"), content = keepInMindNote)
        InfoCard(title = tr("Verified against"), content = verifiedCheck)
    }
}
