/*
 * Edits height of eye as free text, taking a comma or a point as the decimal mark, and closes only
 * on a value from 0 to 99.9.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.galbenor.bridgecon.ui.l10n.tr

/** Edits the height of eye in metres, 0 to 99.9. */
@Composable
fun HeightEditSheet(value: Double, onValue: (Double) -> Unit, onDismiss: () -> Unit) {
    // Formatted with a point, whatever the locale, so the check on Done can read it back.
    var text by remember { mutableStateOf("%.1f".format(java.util.Locale.US, value)) }
    SageModalSheet(onDismiss, large = false) {
        val dismiss = LocalDismiss.current
        SageSheet(tr("Height of eye"), tr("metres above the sea")) {
            // A second decimal mark makes the parse fail, and Done then does nothing.
            SageTextField(text, { text = it.filter { c -> c.isDigit() || c == '.' || c == ',' }.take(5) }, tr("Metres"))
            SheetActions(onCancel = dismiss, onDone = {
                text.replace(',', '.').toDoubleOrNull()?.takeIf { it in 0.0..99.9 }?.let {
                    onValue(it)
                    dismiss()
                }
            })
        }
    }
}
