/*
 * Keeps the buoyage page's direction-of-buoyage explanation as one composable lambda in an object,
 * built once and handed to a column slot.
 */
package com.galbenor.bridgecon.feature.buoyage

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont

/**
 * Content of the buoyage page's fold card explaining the direction of buoyage.
 */
object ComposableSingletonsBuoyagePage {

    /**
     * The note is translated first and drawn as one Text in ink colour. As a ColumnScope extension
     * it runs only inside a column, though it uses nothing from that scope.
     */
    val directionOfBuoyageNote: @Composable ColumnScope.() -> Unit = {
        val note = tr("Lateral marks are read going with the direction of buoyage: in from the sea to a harbour, river or estuary. Offshore the authority sets it, mostly clockwise round the continents, and the chart shows it with an arrow. Going the other way, port and starboard swap.")
        val noteStyle = SageFont.sage(15)
        Text(note, color = Sage.ink, style = noteStyle)
    }
}
