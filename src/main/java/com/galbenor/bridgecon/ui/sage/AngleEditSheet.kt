/*
 * Lets the user type an angle as degrees and decimal minutes, with an optional hemisphere, and
 * reports it as signed decimal degrees. The fields are filled from value only on first
 * composition. Done parses them back and calls onValue only when they are valid, and otherwise
 * leaves the sheet open.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.l10n.tr
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Edits an angle as whole degrees (up to [maxWhole], [wholeDigits] wide) and minutes to 0.1′,
 * with a hemisphere choice where [hemispheres] is given (the positive one for values ≥ 0).
 */
@Composable
fun AngleEditSheet(
    title: String,
    maxWhole: Int,
    wholeDigits: Int,
    hemispheres: Hemispheres?,
    value: Double,
    onValue: (Double) -> Unit,
    onDismiss: () -> Unit,
) {
    // The angle is counted in tenths of a minute, 600 per degree. For example, 12.5 becomes 7500,
    // which splits into degrees "12" and minutes "30.0".
    val tenths = (abs(value) * 600.0).roundToInt()
    var degrees by remember { mutableStateOf((tenths / 600).toString().padStart(wholeDigits, '0')) }
    // Locale.US formats the minutes with a dot, and Done also accepts a comma typed in their
    // place.
    var minutes by remember { mutableStateOf("%.1f".format(java.util.Locale.US, tenths % 600 / 10.0)) }
    var positive by remember { mutableStateOf(value >= 0.0) }
    SageModalSheet(onDismiss, large = false) {
        val dismiss = LocalDismiss.current
        SageSheet(title) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                SageTextField(degrees, { degrees = it.filter(Char::isDigit).take(wholeDigits) }, tr("Degrees"),
                    Modifier.weight(1f))
                Text("°")
                SageTextField(minutes, { minutes = it.filter { c -> c.isDigit() || c == '.' || c == ',' }.take(4) }, tr("Minutes"),
                    Modifier.weight(1f))
                Text("′")
            }
            if (hemispheres != null) {
                PillSegmented(positive, { positive = it }, listOf(true to hemispheres.positive, false to hemispheres.negative))
            }
            SheetActions(onCancel = dismiss, onDone = {
                val d = degrees.toIntOrNull()
                val m = minutes.replace(',', '.').toDoubleOrNull()
                if (d != null && m != null && m < 60.0 && d + m / 60.0 <= maxWhole + 59.95 / 60.0) {
                    // Minutes are rounded to 0.1′: 7.26 gives floor(73.1) = 73, so the angle
                    // becomes d + 73/600.
                    val angle = d + floor(m * 10.0 + 0.5) / 600.0
                    // The sign is negative only when hemispheres exist and the negative one is
                    // chosen.
                    onValue(if (positive || hemispheres == null) angle else -angle)
                    dismiss()
                }
            })
        }
    }
}
