/*
 * Holds a row-scoped label that shows a clock icon (13 dp, semibold, current content color) beside
 * the localized text "Now", kept to a single line.
 */
package com.galbenor.bridgecon.feature.celestial.sky

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon

internal object SkyViewComposables {
    /**
     * The icon is tinted from LocalContentColor, so it matches the color of the label text.
     */
    val nowLabel: @Composable RowScope.() -> Unit = {
            SfIcon(SF.clockArrow, 13.dp, SageWeight.semibold, LocalContentColor.current)
            Text(tr("Now"), maxLines = 1)
        }
}
