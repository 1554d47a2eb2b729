/*
 * Holds three composable lambdas with a RowScope receiver, each kept once as an object val so
 * every caller reuses the same instance. Two of them pair a 15 dp semibold icon tinted Sage.onDark
 * with translated text, and one shows text only.
 */
package com.galbenor.bridgecon.feature.checklists

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon

// Labels shown inside the pill buttons of the checklist run summary.
internal object ComposableSingletonsChecklistRunSummary {
    /**
     * maxLines = 1 keeps this label, and the close label, on a single line.
     */
    internal val runAgainLabel: @Composable RowScope.() -> Unit = {
        SfIcon(SF.arrowCounterclockwise, 15.dp, SageWeight.semibold, Sage.onDark)
        Text(tr("Run again"), maxLines = 1)
    }
    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text(tr("Close"), maxLines = 1)
    }
    /**
     * Its Text sets no maxLines, so a long translation can wrap here.
     */
    internal val shareRecordLabel: @Composable RowScope.() -> Unit = {
        SfIcon(SF.squareAndArrowUp, 15.dp, SageWeight.semibold, Sage.onDark)
        Text(tr("Share the record"))
    }
}
