/*
 * Supplies the body of the empty-state card as a stored composable lambda that runs inside the
 * card's own column: a heading and an advice line, stacked 6dp apart, each localised through tr.
 */
package com.galbenor.bridgecon.feature.vessels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

// Card content shown when the placed lights match no standard pattern.
internal val lightsEmptyStateContent: @Composable ColumnScope.() -> Unit = {
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The heading uses 17-point semibold in the main ink colour.
        Text(
            text = tr("No standard set of lights matches"),
            style = SageFont.sage(17, SageWeight.semibold),
            color = Sage.ink
        )
        // The two literals are joined before tr runs, so the lookup key is the whole two-sentence
        // string.
        Text(
            text = tr("Check the colours and which lights sit in one vertical line."
                    + " Until you know, keep clear."),
            style = SageFont.sage(15),
            color = Sage.inkMuted
        )
    }
}
