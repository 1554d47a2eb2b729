/*
 * Holds the fixed icons and label used by the compass book's entry actions, as composable lambdas
 * with no parameters. The north-line icon is drawn in the ink colour. The delete text and trash
 * icon both use the alert colour, so they read together as one destructive action.
 */
package com.galbenor.bridgecon.feature.compass

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont

// Icons and labels used by the compass book.
internal object ComposableSingletonsCompassBookViewKt {

    /**
     * The icon is 17 dp, the same size as the trash icon and the 17-point delete text.
     */
    val northLineIcon: @Composable () -> Unit = {
        CompassIcon(
            CompassSymbol.locationNorthLine,
            17.dp,
            Sage.ink
        )
    }

    /**
     * The alert colour marks this as the destructive action.
     */
    val deleteEntryText: @Composable () -> Unit = {
        Text(
            tr("Delete entry"),
            color = Sage.alert,
            style = SageFont.sage(17)
        )
    }

    val deleteEntryIcon: @Composable () -> Unit = {
        CompassIcon(
            CompassSymbol.trash,
            17.dp,
            Sage.alert
        )
    }
}
