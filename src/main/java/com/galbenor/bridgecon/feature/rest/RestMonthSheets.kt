/*
 * Two modal bottom sheets for editing rest-hour entries: one picks a range of day slots and a
 * mark, the other edits a free-text remark. Each keeps its edits in remembered local state while
 * the sheet is open. The caller only hears about them when an action button runs apply or save,
 * and that same button then closes the sheet through the dismiss function read from LocalDismiss.
 * Closing by Cancel or by dismissing the sheet reports nothing back.
 */
package com.galbenor.bridgecon.feature.rest

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.rest.RestHoursStore.Mark
import com.galbenor.bridgecon.core.rest.rangeHours
import com.galbenor.bridgecon.core.rest.slotClock
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.DialItem
import com.galbenor.bridgecon.ui.sage.DialWheel
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageSheet
import com.galbenor.bridgecon.ui.sage.SageWeight

/** Range sheet: mark pill + "from"/"to" timewheels + duration summary + accent action. */
@Composable
fun RangeSheet(
    title: String, initial: Mark,
    onDismiss: () -> Unit, apply: (from: Int, to: Int, mark: Mark) -> Unit,
) {
    // Only mark starts from the caller's value; from and to always open at 16 and 24, whatever
    // range is being edited.
    var mark by remember { mutableStateOf(initial) }
    var from by remember { mutableIntStateOf(16) }
    // from is a slot index in 0 until 48, while to is an exclusive end in 1..48; apply receives to
    // - 1, the last included slot. For example, from 16 and to 24 calls apply(16, 23, mark).
    var to by remember { mutableIntStateOf(24) }   // toIndex convention: shown to - 1
    SageModalSheet(onDismiss, false) {
        // Read inside the SageModalSheet content, where LocalDismiss is provided, so the buttons
        // below can close the sheet.
        val dismiss = LocalDismiss.current
        SageSheet(tr("From \u2013 to"), title) {
            PillSegmented(mark, { mark = it }, listOf(
                Mark.work  to tr("Work"),
                Mark.drill to tr("Drill"),
                Mark.rest  to tr("Rest"),
            ))
            Row(
                Modifier.fillMaxWidth().height(150.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The end wheel runs one slot later than the start wheel. Its top value, 48, has
                // no slot of its own, so it is labelled "24:00" as the end of the day.
                DialWheel(from, { from = it }, (0 until 48).map { DialItem(it, slotClock(it)) }, width = 96.dp, visibleRows = 3)
                Text(tr("to"), color = Sage.onDarkMuted, style = SageFont.sage(15, SageWeight.semibold))
                DialWheel(to, { to = it }, (1..48).map { DialItem(it, if (it == 48) "24:00" else slotClock(it)) }, width = 96.dp, visibleRows = 3)
            }
            // The summary turns alert-coloured under the same to > from test that disables Apply,
            // so an empty or reversed range, such as 20 to 20, can never be applied.
            val h = rangeHours(from, to, coreTr)
            Text(h, Modifier.fillMaxWidth(), if (to > from) Sage.onDark else Sage.alert,
                textAlign = TextAlign.Center, style = SageFont.sageNum(15, SageWeight.semibold))
            PillButton(
                onClick = { apply(from, to - 1, mark); dismiss() },
                modifier = Modifier.fillMaxWidth(), kind = PillKind.accent, enabled = to > from,
            ) { Text(tr("Apply")) }
        }
    }
}

/** Remark sheet: well textarea, preset chips, action row. */
@Composable
fun RemarkSheet(
    title: String, initial: String,
    onDismiss: () -> Unit, save: (String) -> Unit,
) {
    // Starts from the caller's remark and is edited locally until Save or Clear.
    var text by remember { mutableStateOf(initial) }
    val presets = listOf("In port", "At sea", "Cargo work", "Pilotage", "Mooring",
        "Bunkering", "Drill", "Emergency", "Overtime", "Sick").map { tr(it) }
    SageModalSheet(onDismiss, false) {
        val dismiss = LocalDismiss.current
        SageSheet(tr("Remark"), title) {
            androidx.compose.foundation.text.BasicTextField(
                text, { text = it },
                modifier = Modifier.fillMaxWidth().height(130.dp)
                    .background(Sage.well, RoundedCornerShape(Sage.tileRadius))
                    .padding(14.dp),
                textStyle = SageFont.sage(17).copy(color = Sage.onDark),
                cursorBrush = androidx.compose.ui.graphics.SolidColor(Sage.accentText),
            )
            androidx.compose.foundation.layout.FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A chip replaces blank text with the preset as written; otherwise it appends ", "
                // and the lowercased preset to the trimmed text. For example, "In port " plus
                // Drill gives "In port, drill". Nothing stops the same preset from being appended
                // twice.
                presets.forEach { s ->
                    PillButton(s, { text = text.trim().let { t -> if (t.isEmpty()) s else "$t, ${s.lowercase()}" } }, Modifier, PillKind.ghost, true)
                }
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Shown whenever the local text is non-empty. It saves an empty string, not the
                // edited text, so it erases the stored remark.
                if (text.isNotEmpty()) {
                    PillButton(
                        { save(""); dismiss() },
                        kind = PillKind.ghost,
                    ) { Text(tr("Clear"), color = Sage.onDarkMuted) }
                }
                // The weighted spacer pushes Cancel and Save to the end of the row.
                Spacer(Modifier.weight(1f))
                PillButton(tr("Cancel"), dismiss, kind = PillKind.ghost)
                // Saves the text as typed, without trimming.
                PillButton(tr("Save"), { save(text); dismiss() }, kind = PillKind.accent)
            }
            Spacer(Modifier.padding(bottom = 4.dp))
        }
    }
}
