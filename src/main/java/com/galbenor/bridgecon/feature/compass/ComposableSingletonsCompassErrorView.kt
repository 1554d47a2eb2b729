/*
 * Holds the contents of three pill buttons on the compass error screen, each as a RowScope lambda
 * that puts an icon before a translated label. The Model and Use sight buttons draw a CompassIcon
 * at 13 dp in the card colour with weight 2.3f. New observation instead draws an SF symbol in the
 * onDark colour. Each text call sets no colour, so the label colour comes from the surrounding
 * button.
 */
package com.galbenor.bridgecon.feature.compass

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon

// Pill button contents of the compass error screen.
internal object ComposableSingletonsCompassErrorViewKt {

    /**
     * Weight 2.3f is passed so the stroke matches the icon in useSightButtonContent.
     */
    val modelButtonContent: @Composable RowScope.() -> Unit = {
        CompassIcon(
            CompassSymbol.arrowCounterclockwise,
            13.dp,
            Sage.card,
            weight = 2.3f
        )
        Text(tr("Model"))
    }

    val useSightButtonContent: @Composable RowScope.() -> Unit = {
        CompassIcon(
            CompassSymbol.clipboard,
            13.dp,
            Sage.card,
            weight = 2.3f
        )
        Text(tr("Use sight"))
    }

    /**
     * This uses SfIcon with a SageWeight rather than CompassIcon, so its size and weight arguments
     * take a different form.
     */
    val newObservationButtonContent: @Composable RowScope.() -> Unit = {
        SfIcon(
            SF.plus,
            13.dp,
            SageWeight.semibold,
            Sage.onDark
        )
        Text(tr("New observation"))
    }
}
