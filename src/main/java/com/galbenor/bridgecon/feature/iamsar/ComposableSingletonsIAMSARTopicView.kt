/*
 * Renders the turn entries returned by IAMSAR.whichTurn as a stacked list. Each entry is
 * destructured into two texts: a 15-point semibold heading in ink above 14-point body text in the
 * muted ink colour.
 */
package com.galbenor.bridgecon.feature.iamsar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.iamsar.IAMSAR
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

internal object ComposableSingletonsIAMSARTopicView {
    /**
     * whichTurn is called with coreTr on each composition, and its order is the display order. An
     * empty result draws nothing, and a single entry gets no divider.
     */
    val topicTurns: @Composable ColumnScope.() -> Unit = {
        IAMSAR.whichTurn(coreTr).forEachIndexed { index, (first, second) ->
            // Divider between entries, not above the first one
            if (index > 0) {
                CardDivider()
            }
            // Each entry gets 9 dp above and below it, plus 3 dp between its two lines.
            Column(
                modifier = Modifier.padding(vertical = 9.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp)
            ) {
                Text(
                    first,
                    color = Sage.ink,
                    style = SageFont.sage(15, SageWeight.semibold)
                )
                Text(
                    second,
                    color = Sage.inkMuted,
                    style = SageFont.sage(14)
                )
            }
        }
    }
}
