package com.galbenor.bridgecon.feature.rest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage

/**
 * Content for a RowScope slot: a 15 dp gear icon coloured Sage.onDark, then the Settings caption
 * on one line.
 */
internal val restHoursSettingsCaption: @Composable RowScope.() -> Unit = {
    RestIcon(RestSymbol.gearshape, 15.dp, Sage.onDark)
    Text(tr("Settings"), maxLines = 1)
}
