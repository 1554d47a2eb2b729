/*
 * Lets the user retype just the UT time of day of an instant in a small sheet, and Now fills in
 * the current UT time. The text is parsed only on Done; until it parses, the sheet stays open and
 * nothing is reported.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.galbenor.bridgecon.ui.l10n.tr
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** Edits the UT time of day of [value] (HH:mm:ss), keeping its date. */
@Composable
fun TimeEditSheet(value: Instant, onValue: (Instant) -> Unit, onDismiss: () -> Unit) {
    // Offset UTC keeps the date part fixed in UT while only the time is swapped.
    val utc = value.atOffset(ZoneOffset.UTC)
    // The same pattern formats both the start value and Now, so both show seconds and fit the
    // eight-character limit.
    val format = DateTimeFormatter.ofPattern("HH:mm:ss")
    var text by remember { mutableStateOf(utc.toLocalTime().format(format)) }
    SageModalSheet(onDismiss, large = false) {
        val dismiss = LocalDismiss.current
        SageSheet(tr("Time"), tr("UT")) {
            // Eight characters fits hh:mm:ss; LocalTime.parse also accepts "14:05", which sets the
            // seconds to zero.
            SageTextField(text, { text = it.take(8) }, "hh:mm:ss")
            SheetActions(
                secondaryTitle = tr("Now"),
                secondary = { text = LocalTime.now(ZoneOffset.UTC).format(format) },
                onCancel = dismiss,
                onDone = {
                    runCatching { LocalTime.parse(text.trim()) }.getOrNull()?.let { time ->
                        onValue(utc.with(time).toInstant())
                        dismiss()
                    }
                },
            )
        }
    }
}
