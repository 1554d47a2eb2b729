/*
 * One shared RowScope slot lambda that shows the translated Done caption with default styling.
 */
package com.galbenor.bridgecon.feature.rest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.galbenor.bridgecon.ui.l10n.tr

/**
 * It captures no value, so one instance serves every composition.
 */
internal val restSettingsDoneCaption: @Composable RowScope.() -> Unit = {
    Text(tr("Done"))
}
