/*
 * Holds the Reset button text for the SAR pattern view as a stored RowScope lambda, the receiver
 * that a Material3 Button's content slot expects; the word passes through tr.
 */
package com.galbenor.bridgecon.feature.iamsar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galbenor.bridgecon.ui.l10n.tr

internal object ComposableSingletonsSARPatternView {
    val resetButtonText: @Composable RowScope.() -> Unit = {
        Text(tr("Reset"))
    }
}
