/*
 * Shows the compass feature's about sheet with a glyph, translated title and subtitle and a hero
 * section, then cards, two tour stops and a wrapping row of notice pills, in that order. Dismissal
 * is passed straight through to the sheet's onDismiss.
 */
package com.galbenor.bridgecon.feature.compass

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.Glyph

@Composable
fun CompassAboutView(onDismiss: () -> Unit) {
    AboutSheet(
        glyph = Glyph.compass,
        title = tr("Compass error book"),
        subtitle = tr("Gyro and magnetic compass error, variation and deviation"),
        onDismiss = onDismiss,
        hero = ComposableSingletonsCompassAboutViewKt.aboutHero,
    ) {
        // Receives the sheet's content scope as this, so the cards render inside the sheet ahead
        // of the tour stops.
        ComposableSingletonsCompassAboutViewKt.aboutCards(this)
        TourStop("0°–90°", tr("Gyro error table (5° grid)")) { }
        TourStop("×1", tr("Track-distance factor")) { }
        // Pills wrap onto further lines when the row runs out of width, keeping 6 dp between pills
        // and between lines.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            WarnPill(
                tr("Computed gyro error may be outside the observable 0.0–7.5° range noted in derivation docs; reference shows 0.0–7.5% for ×1 factor only."),
                Warn
            )
            WarnPill(
                tr("Plot-friendly for traditional chart board; no live nav trust."),
                Mute
            )
        }
    }
}
