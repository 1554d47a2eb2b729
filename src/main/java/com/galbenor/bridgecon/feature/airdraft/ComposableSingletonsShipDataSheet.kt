/*
 * Holds the label of the ship-data sheet's Done button as one reused lambda.
 */
package com.galbenor.bridgecon.feature.airdraft

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.galbenor.bridgecon.ui.l10n.tr

/** Label of the ship-data sheet's Done button. */
@Suppress("UnusedReceiverParameter")
internal object ComposableSingletonsShipDataSheet {

    /**
     * Text takes its default style and color from the composition around it.
     */
    val doneButton: @Composable RowScope.() -> Unit = {
        Text(tr("Done"))
    }
}
