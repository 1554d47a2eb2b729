/*
 * Holds a row-scoped label that shows a counter-clockwise arrow icon (13 dp, semibold, current
 * content color) beside the localized text "From Sky" on one line.
 */
package com.galbenor.bridgecon.feature.celestial.sight

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon

internal object SightReductionViewComposables {
    /**
     * The RowScope receiver lets this lambda be passed straight to any slot that expects row
     * content.
     */
    val fromSkyLabel: @Composable RowScope.() -> Unit = {
            SfIcon(SF.arrowCounterclockwise, 13.dp, SageWeight.semibold, LocalContentColor.current)
            Text(tr("From Sky"), maxLines = 1)
        }
}
