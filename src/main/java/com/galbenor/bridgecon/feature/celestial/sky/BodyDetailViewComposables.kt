/*
 * Holds a row-scoped label that shows a north location icon (15 dp, semibold, current content
 * color) beside the localized text "Solve with ABC tables" on one line.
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

internal object BodyDetailViewComposables {
    /**
     * The icon takes its tint from LocalContentColor, so it follows whatever color the enclosing
     * component sets.
     */
    val solveWithAbcTablesLabel: @Composable RowScope.() -> Unit = {
            SfIcon(SF.locationNorthLine, 15.dp, SageWeight.semibold, LocalContentColor.current)
            Text(tr("Solve with ABC tables"), maxLines = 1)
        }
}
