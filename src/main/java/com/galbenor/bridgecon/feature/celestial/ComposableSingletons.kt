package com.galbenor.bridgecon.feature.celestial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.SageLabel

// Content of the reset pill button.
internal val resetPillLabel: @Composable RowScope.() -> Unit = {
    SageLabel(tr("Reset"), SF.arrowCounterclockwise)
}
