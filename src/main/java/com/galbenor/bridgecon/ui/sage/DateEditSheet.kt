/*
 * Lets the user retype just the UT calendar date of an instant as yyyy-MM-dd in a small sheet. The
 * text is parsed only on Done, and a parse failure leaves the sheet open with nothing reported.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.galbenor.bridgecon.ui.l10n.tr
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/** Edits the UT date of [value] (yyyy-MM-dd), keeping its time of day. */
@Composable
fun DateEditSheet(value: Instant, onValue: (Instant) -> Unit, onDismiss: () -> Unit) {
    // Read at offset UTC so the date shown and the time of day kept both belong to UT, not to the
    // phone's zone.
    val utc = value.atOffset(ZoneOffset.UTC)
    var text by remember { mutableStateOf(utc.toLocalDate().toString()) }
    SageModalSheet(onDismiss, large = false) {
        val dismiss = LocalDismiss.current
        SageSheet(tr("Date"), tr("UT")) {
            // Ten characters is exactly the yyyy-MM-dd form that LocalDate.parse reads.
            SageTextField(text, { text = it.take(10) }, "yyyy-mm-dd")
            SheetActions(
                secondaryTitle = tr("Today"),
                secondary = { text = LocalDate.now(ZoneOffset.UTC).toString() },
                onCancel = dismiss,
                onDone = {
                    runCatching { LocalDate.parse(text.trim()) }.getOrNull()?.let { date ->
                        onValue(utc.with(date).toInstant())
                        // onValue runs first, so the caller has the new instant before the sheet
                        // closes.
                        dismiss()
                    }
                },
            )
        }
    }
}
