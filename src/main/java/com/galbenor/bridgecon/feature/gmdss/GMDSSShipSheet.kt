/*
 * Shows a modal sheet for editing the ship record held in GMDSSShipStore.shared. Each field
 * displays a snapshot of that ship and, on change, writes back a copy of the store's current ship
 * with one property replaced, so edits land in the store as they are typed and there is no
 * separate save step. ScriptText.mmsiWarning decides whether an MMSI warning appears below the
 * fields. A Done pill laid over the sheet's top end closes it through the dismiss action that the
 * modal sheet provides.
 */
package com.galbenor.bridgecon.feature.gmdss

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.gmdss.ScriptText
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageSheet

// The "Your ship" editor: name, call sign, MMSI and the optional
// fields every voice script fills in.
@Composable
fun GMDSSShipSheet(
    onDismiss: () -> Unit,
) {
    val shared = GMDSSShipStore.shared
    SageModalSheet(onDismiss = onDismiss) {
        // The Done button uses the dismiss action read from LocalDismiss inside the modal content,
        // not the onDismiss parameter, so closing goes through whatever SageModalSheet supplies.
        val dismiss = LocalDismiss.current
        // Snapshot used for the displayed values; edits always copy the store's current ship.
        val ship = shared.ship
        // A Box lets the Done pill overlay the sheet and align to its top end, beside the title,
        // instead of taking a row in the column.
        Box {
            SageSheet(
                title = tr("Your ship"),
                subtitle = tr("Filled into every voice script"),
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Every onValueChange reads shared.ship when it runs, not the captured ship,
                    // so an edit to one field keeps the other fields' latest values rather than
                    // restoring the older snapshot.
                    GmdssField(
                        value = ship.name,
                        onValueChange = { shared.ship = shared.ship.copy(name = it) },
                        label = tr("Ship's name"),
                        modifier = Modifier.fillMaxWidth(),
                        horizontalPadding = 16.dp,
                        verticalPadding = 13.dp,
                    )
                    GmdssField(
                        value = ship.callSign,
                        onValueChange = { shared.ship = shared.ship.copy(callSign = it) },
                        label = tr("Call sign"),
                        modifier = Modifier.fillMaxWidth(),
                        horizontalPadding = 16.dp,
                        verticalPadding = 13.dp,
                    )
                    // The MMSI stays a string and the field writes every change. Only the soft
                    // keyboard type differs here, and the 9-digit rule is checked separately
                    // below.
                    GmdssField(
                        value = ship.mmsi,
                        onValueChange = { shared.ship = shared.ship.copy(mmsi = it) },
                        label = tr("MMSI (9 digits)"),
                        modifier = Modifier.fillMaxWidth(),
                        keyboardType = KeyboardType.Number,
                        horizontalPadding = 16.dp,
                        verticalPadding = 13.dp,
                    )
                    GmdssField(
                        value = ship.terminalID,
                        onValueChange = { shared.ship = shared.ship.copy(terminalID = it) },
                        label = tr("Satellite terminal ID (optional)"),
                        modifier = Modifier.fillMaxWidth(),
                        horizontalPadding = 16.dp,
                        verticalPadding = 13.dp,
                    )
                    // The persons count is kept as text like the other fields, with a numeric
                    // keyboard.
                    GmdssField(
                        value = ship.persons,
                        onValueChange = { shared.ship = shared.ship.copy(persons = it) },
                        label = tr("Persons on board (optional)"),
                        modifier = Modifier.fillMaxWidth(),
                        keyboardType = KeyboardType.Number,
                        horizontalPadding = 16.dp,
                        verticalPadding = 13.dp,
                    )
                }

                // The check runs on the snapshot at each composition. It only flags the MMSI and
                // does not stop the value being stored.
                if (ScriptText.mmsiWarning(ship)) {
                    SageLabel(
                        tr("An MMSI has 9 digits."),
                        SF.exclamationTriangle,
                        style = SageFont.sage(13),
                        color = Sage.alert,
                    )
                }
                Text(
                    text = tr("Saved as you type."),
                    style = SageFont.sage(12),
                    color = Sage.onDarkMuted,
                )
            }
            // The pill is declared after SageSheet in the Box, so it draws on top of the sheet.
            // Its top padding of 22 dp and end padding of Sage.gutter set its position.
            PillButton(
                title = tr("Done"),
                onClick = dismiss,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(
                        top = 22.dp,
                        end = Sage.gutter,
                    ),
                kind = PillKind.accent,
            )
        }
    }
}
