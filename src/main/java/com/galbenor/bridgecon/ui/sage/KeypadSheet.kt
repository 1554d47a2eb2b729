/*
 * Collects a number on an on-screen keypad in a large sheet, keeping it as the typed string so
 * digit limits can be enforced key by key. press applies each key to that string. The display, the
 * over-ceiling colour and note, and Done all read the same parsed number on each recomposition.
 * Done hands back null for an empty field and stays open while the value is at or above the
 * ceiling.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.l10n.tr
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A number typed on a keypad: up to [wholeDigits] digits before the point and [decimals] after,
 * below [ceiling]. Done hands back the number, or null when the field was cleared.
 */
@Composable
fun KeypadSheet(
    title: String,
    value: Double?,
    onValue: (Double?) -> Unit,
    onDismiss: () -> Unit,
    hint: String? = null,
    unit: String = "",
    wholeDigits: Int = 3,
    ceiling: Double = 1000.0,
    decimals: Int = 1,
    ceilingNote: String? = null,
) {
    var text by remember {
        // The start value is rounded half-even to decimals places with trailing zeros dropped, so
        // 12.50 shows as 12.5, 3.0 as 3 and 100.0 as 100; null starts empty.
        mutableStateOf(value?.let { BigDecimal(it).setScale(decimals, RoundingMode.HALF_EVEN).stripTrailingZeros().toPlainString() } ?: "")
    }
    // The value shown at first is replaced by the first digit typed; the delete key edits it.
    var fresh by remember { mutableStateOf(true) }
    val number = text.toDoubleOrNull()
    // At the ceiling counts as over, so with 360 a bearing of 359.9 passes but 360 does not.
    val over = number != null && number >= ceiling

    fun press(key: String) {
        // Any key but delete replaces the pre-filled value, while delete trims it instead.
        if (fresh && key != "⌫") text = ""
        fresh = false
        // A point is added once and only when decimals allow; on an empty field it becomes "0.".
        val next = when (key) {
            "⌫" -> text.dropLast(1)
            "." -> if (decimals == 0 || text.contains('.')) text else (text.ifEmpty { "0" }) + "."
            else -> {
                val whole = text.substringBefore('.')
                val frac = if (text.contains('.')) text.substringAfter('.') else null
                when {
                    // Once a point is typed, digits go after it until decimals are filled; with 2
                    // decimals, "4.25" ignores another digit.
                    frac != null -> if (frac.length < decimals) text + key else text
                    // A lone leading zero is replaced, so 0 then 7 gives "7", not "07".
                    whole == "0" -> key
                    // Whole digits stop at wholeDigits; with 3, "359" ignores a fourth digit.
                    whole.length < wholeDigits -> text + key
                    else -> text
                }
            }
        }
        text = next
    }

    SageModalSheet(onDismiss, true) {
        val dismiss = LocalDismiss.current
        SageSheet(title, hint) {
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text.ifEmpty { "—" },
                    Modifier.alignByBaseline().testTag("keypad.value"),
                    color = if (over) Sage.alert else Sage.onDark,
                    style = SageFont.sageNum(44, SageWeight.light),
                )
                if (unit.isNotEmpty()) {
                    Text(unit, Modifier.alignByBaseline(), color = Sage.onDarkMuted, style = SageFont.sage(17, SageWeight.medium))
                }
            }
            if (over && ceilingNote != null) {
                Text(ceilingNote, color = Sage.alert, style = SageFont.sage(13))
            }
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                for (row in listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf(".", "0", "⌫"))) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        for (key in row) {
                            Box(
                                Modifier
                                    .weight(1f)
                                    .height(52.dp)
                                    .sagePressable({ press(key) }, 0.95f, label = if (key == "⌫") tr("Delete") else key)
                                    .sageCard(Sage.tileRadius)
                                    .testTag("keypad.$key"),
                                contentAlignment = Alignment.Center,
                            ) {
                                if (key == "⌫") SfIcon(SF.deleteLeft, 20.dp, SageWeight.medium, Sage.ink)
                                else Text(key, color = Sage.ink, style = SageFont.sageNum(22, SageWeight.medium))
                            }
                        }
                    }
                }
            }
            Box(Modifier.padding(top = 4.dp).fillMaxWidth()) {
                // Clear empties the field and ends the fresh state, so Done then hands back null.
                SheetActions(tr("Clear"), { text = ""; fresh = false }, dismiss) {
                    // An over-ceiling value keeps the sheet open. Otherwise number is null only
                    // for empty text, because a trailing point such as "0." still parses.
                    if (!over) {
                        onValue(number)
                        dismiss()
                    }
                }
            }
        }
    }
}
