/*
 * Keeps a composable lambda in an object field, so it is created once and reused wherever the pill
 * button's content is needed; the lambda lays out a bold symbol followed by a bold label, both
 * sized 13.
 */
package com.galbenor.bridgecon.feature.gmdss

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

internal object ComposableSingletonsCardFace {
    // Content of the pill button that opens the full-screen "Big text" view.
    internal val bigTextLabel: @Composable RowScope.() -> Unit = {
        GmdssSymbol("arrow.up.left.and.arrow.down.right", 13.dp, Sage.card, weight = SageWeight.bold)
        Text(tr("Big text"), style = SageFont.sage(13, SageWeight.bold))
    }
}
