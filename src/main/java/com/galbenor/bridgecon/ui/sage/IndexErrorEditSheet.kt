/*
 * Edits a signed index correction as an unsigned number of minutes plus an off-or-on-the-arc
 * choice that gives the sign. The subtitle rewords the current entry through IndexError.describe
 * on each recomposition.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.galbenor.bridgecon.ui.l10n.tr
import kotlin.math.abs

/**
 * Edits the sextant's index correction in minutes: off the arc adds (+), on the arc
 * subtracts (−), as [IndexError] words it.
 */
@Composable
fun IndexErrorEditSheet(value: Double, onValue: (Double) -> Unit, onDismiss: () -> Unit) {
    // The field holds only the size; the sign lives in offArc, and zero counts as off the arc.
    var text by remember { mutableStateOf("%.1f".format(java.util.Locale.US, abs(value))) }
    var offArc by remember { mutableStateOf(value >= 0.0) }
    SageModalSheet(onDismiss, large = false) {
        val dismiss = LocalDismiss.current
        // Only values below 60 are accepted. An unparsable or larger entry gives null, which hides
        // the description and makes Done do nothing. For example, "2,5" on the arc returns −2.5.
        val minutes = text.replace(',', '.').toDoubleOrNull()?.takeIf { it < 60.0 }
        SageSheet(tr("Index error"), minutes?.let { IndexError.describe(if (offArc) it else -it) }) {
            SageTextField(text, { text = it.filter { c -> c.isDigit() || c == '.' || c == ',' }.take(4) }, tr("Minutes"))
            PillSegmented(offArc, { offArc = it }, listOf(true to tr("Off the arc"), false to tr("On the arc")))
            SheetActions(onCancel = dismiss, onDone = {
                minutes?.let {
                    onValue(if (offArc) it else -it)
                    dismiss()
                }
            })
        }
    }
}
