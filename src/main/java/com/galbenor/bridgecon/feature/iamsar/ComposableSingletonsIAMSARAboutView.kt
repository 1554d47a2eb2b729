/*
 * Keeps the fixed content of the IAMSAR about sheet as composable lambdas held in an object, so
 * each block is created once and passed to its container rather than rebuilt on every call.
 * aboutSheetHero fills a HeroCard with a footer and a row of three figures. aboutSheetCards stacks
 * three InfoCards whose bodies are the howToUse, builtFrom and keepInMind lambdas. Every visible
 * string, including the bare figures, goes through tr before display.
 */
package com.galbenor.bridgecon.feature.iamsar

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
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

internal object ComposableSingletonsIAMSARAboutView {
    /**
     * In the footer, both labels use the same 13-point semibold style and the onAccent colour. The
     * weighted Spacer takes the free width between them, which pushes the second label to the far
     * end.
     */
    val aboutSheetHero: @Composable ColumnScope.() -> Unit = {
        HeroCard(
            footer = {
                SageLabel(
                    tr("Play \u00b7 pause \u00b7 scrub"),
                    SF.playCircle,
                    style = SageFont.sage(13, SageWeight.semibold),
                    color = Sage.onAccent
                )
                Spacer(Modifier.weight(1f))
                SageLabel(
                    tr("Offline"),
                    SF.wifiSlash,
                    style = SageFont.sage(13, SageWeight.semibold),
                    color = Sage.onAccent
                )
            }
        ) {
            // Three key figures side by side, sharing the width equally
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The counts are literals and are not derived from any data, so they must be
                // edited by hand when situations, patterns or animations are added or removed.
                // Each figure has weight 1f, so with three of them each takes a third of the row.
                AboutFigure(tr("12"), tr("situations"), Modifier.weight(1f))
                AboutFigure(tr("8"), tr("search patterns"), Modifier.weight(1f))
                AboutFigure(tr("15"), tr("animations"), Modifier.weight(1f))
            }
        }
    }
    /**
     * Step numbers are passed explicitly instead of coming from the position in the list, so
     * inserting a step means renumbering the steps after it.
     */
    val howToUse: @Composable ColumnScope.() -> Unit = {
        AboutStep(1, tr("On top, the three wanted fastest: **person overboard**, **a distress alert**, **search patterns**."))
        AboutStep(2, tr("Each situation: what to do, in order; what to get ready; what never to do."))
        AboutStep(3, tr("Every turn and pattern plays as an animation. Pause it, or drag the slider to any moment."))
        AboutStep(4, tr("Search patterns take your own track spacing, speed and courses, and give you each leg to steer."))
    }
    val builtFrom: @Composable ColumnScope.() -> Unit = {
        AboutNote(
            tr("Based on the IAMSAR Manual, Volume III (IMO/ICAO), and SOLAS V/33; not reproduced. Every word and drawing here is our own.")
        )
        AboutNote(
            tr("Check the current edition on board: IAMSAR is amended every few years, and the copy you carry is the reference.")
        )
    }
    /**
     * The leeway percentages exist only in this text; nothing in this object feeds them into any
     * calculation.
     */
    val keepInMind: @Composable ColumnScope.() -> Unit = {
        AboutNote(
            tr("The RCC's instructions, the Master's orders and your company's SMS come first.")
        )
        AboutNote(
            tr("The turns are drawn for a typical ship; yours will turn her own way. Know her turning circle and stopping distance.")
        )
        AboutNote(
            tr("The leeway in the drift sum is a rough guide: about 7% of the wind speed for a raft without a drogue, 3% with one, none for a person in the water.")
        )
    }
    /**
     * Cards appear in call order. Each content slot is given the lambda object itself, not
     * anything it has already drawn.
     */
    val aboutSheetCards: @Composable ColumnScope.() -> Unit = {
        InfoCard(tr("How to use it"), content = howToUse)
        InfoCard(tr("What it's built from"), content = builtFrom)
        InfoCard(tr("Keep in mind"), content = keepInMind)
    }

}
