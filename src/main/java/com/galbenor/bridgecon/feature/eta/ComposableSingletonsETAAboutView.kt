/*
 * Holds the fixed Compose content for the ETA calculator's about screen as lambdas on one object,
 * so each block is built once when the object initializes and is then reused. heroSection hands
 * heroLabels and heroFigures to HeroCard. infoCards places four InfoCards, each given one of the
 * step, note or check lambdas as its content. All reader-facing text goes through tr, except the
 * short figure codes "GC", "RL" and "3".
 */
package com.galbenor.bridgecon.feature.eta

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

internal object ComposableSingletonsETAAboutView {
    /**
     * Step numbers are passed by hand rather than counted, so inserting or reordering a step means
     * renumbering the ones after it.
     */
    val howItsWorkedSteps: @Composable ColumnScope.() -> Unit = {
        AboutStep(
            1,
            tr("**Great circle**: the central angle between the positions × 60 = nautical miles; initial and final courses by spherical trigonometry."),
        )
        AboutStep(
            2,
            tr("**Rhumb line**: tan course = d.long ÷ DMP, with meridional parts for the WGS84 spheroid as in Norie's tables; distance = d.lat × sec course, or the departure along a parallel."),
        )
        AboutStep(
            3,
            tr("ETA = departure + distance ÷ speed + allowance, shown in UTC, ship's time and the port's time. **Arrive by** turns it round: speed = distance ÷ the hours available."),
        )
    }

    /**
     * This is the only card whose content is a single AboutNote rather than numbered steps or
     * checks.
     */
    val keepInMindNote: @Composable ColumnScope.() -> Unit = {
        AboutNote(
            tr("A single great circle or rhumb line from position to position — not the route round the land. For a real passage, type the distance from the passage plan. Current and weather are in the speed you enter."),
        )
    }

    /**
     * Numbering restarts at 1 here because each lambda fills its own card.
     */
    val whatYouEnterSteps: @Composable ColumnScope.() -> Unit = {
        AboutStep(
            1,
            tr("The **distance to go** from the passage plan — or two positions, and the app works the distance."),
        )
        AboutStep(
            2,
            tr("The **speed** you expect to make over the ground, and when you leave: now, or a set time."),
        )
        AboutStep(
            3,
            tr("Any **allowance** — waiting for the pilot, a slow channel — and the ship's and the port's time zones."),
        )
    }

    /** The four cards are emitted in this order. */
    val infoCards: @Composable ColumnScope.() -> Unit = {
        InfoCard(tr("What you enter"), content = whatYouEnterSteps)
        InfoCard(tr("How it's worked"), content = howItsWorkedSteps)
        InfoCard(tr("Keep in mind"), content = keepInMindNote)
        InfoCard(tr("Verified against"), content = verifiedChecks)
    }

    /**
     * Declared after infoCards, yet reading it there is sound: infoCards only reads this field
     * when its lambda runs, after the object has finished initializing. Each AboutCheck pairs a
     * reference source with the tolerance that was met.
     */
    val verifiedChecks: @Composable ColumnScope.() -> Unit = {
        AboutCheck(
            tr("Meridional parts, Bowditch Table 6 / Norie's (30°, 60°)"),
            tr("to 0.1′"),
        )
        AboutCheck(
            tr("Hand-worked great circle and rhumb line, Lizard to New York"),
            tr("to 0.5 nm"),
        )
    }

    /**
     * The explicit Arrangement.Start and Alignment.Top place children from the left and align them
     * to the top.
     */
    val heroFigures: @Composable ColumnScope.() -> Unit = {
        Row(Modifier, Arrangement.Start, Alignment.Top) {
            // Every figure gets weight 1, so the three share the row's width equally; a 300 dp row
            // gives each 100 dp. The \n in each caption splits it onto two lines.
            AboutFigure(
                "GC",
                tr("great circle\non the sphere"),
                Modifier.weight(1.0f),
            )
            AboutFigure(
                "RL",
                tr("rhumb line,\nWGS84 DMP"),
                Modifier.weight(1.0f),
            )
            AboutFigure(
                "3",
                tr("clocks:\nship, UTC, port"),
                Modifier.weight(1.0f),
            )
        }
    }

    /**
     * The weighted Spacer takes all leftover width, pushing "Offline" to the start and "Kept until
     * changed" to the end. Modifier.weight is why this lambda needs a RowScope receiver.
     */
    val heroLabels: @Composable RowScope.() -> Unit = {
        SageLabel(
            tr("Offline"),
            SF.wifiSlash,
            style = SageFont.sage(13, SageWeight.semibold),
            color = Sage.onAccent,
        )
        Spacer(Modifier.weight(1.0f))
        SageLabel(
            tr("Kept until changed"),
            SF.tray,
            style = SageFont.sage(13, SageWeight.semibold),
            color = Sage.onAccent,
        )
    }

    /**
     * HeroCard takes the labels row before the figures, passed by position.
     */
    val heroSection: @Composable ColumnScope.() -> Unit = {
        HeroCard(Modifier, heroLabels, heroFigures)
    }
}
