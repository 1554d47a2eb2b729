/*
 * Lets a journal form show and edit a moment stored as epoch seconds. The row shows the date, and
 * optionally the time, in tappable capsules. Either capsule opens a modal sheet. The sheet
 * converts the value to a LocalDateTime in the system zone and lets year, month, day, hour and
 * minute wheels rewrite that selection. On confirm it converts the selection back to seconds,
 * clamped to the optional bounds, and passes it out.
 */
package com.galbenor.bridgecon.feature.journal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.journal.nowSeconds
import com.galbenor.bridgecon.ui.l10n.CPrintf
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.DialItem
import com.galbenor.bridgecon.ui.sage.DialWheel
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageSheet
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SheetActions
import com.galbenor.bridgecon.ui.sage.sageInset
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.tracking
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Month
import java.time.ZoneId
import java.time.format.TextStyle

/** Editable date row for a journal form: a date capsule and, with [showTime], a time capsule; tapping either opens
 *  a [LocalDateSheet]. [onValue] receives epoch seconds. */
@Composable
fun JournalDateRow(
    label: String,
    value: Double,
    onValue: (Double) -> Unit,
    showTime: Boolean = true,
    labelColor: Color = Sage.ink,
    min: Double? = null,
    max: Double? = null,
    modifier: Modifier = Modifier,
) {
    // Both capsules set the same flag, so they open one sheet; the sheet's dismiss callback clears
    // it.
    var sheet by remember { mutableStateOf(false) }
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = labelColor, style = SageFont.sage(15), modifier = Modifier.weight(1f))
        Capsule(JournalDates.date(value)) { sheet = true }
        if (showTime) Capsule(JournalDates.time(value)) { sheet = true }
    }
    // The sheet's title is the row label, and the row's bounds pass through unchanged.
    if (sheet) LocalDateSheet(label, value, showTime, min, max, { onValue(it) }) { sheet = false }
}

@Composable
private fun Capsule(text: String, onClick: () -> Unit) {
    Text(text,
        modifier = Modifier.sagePressable(onClick, 0.95f).sageInset().padding(horizontal = 11.dp, vertical = 6.dp),
        style = SageFont.sageNum(15), color = Sage.tint)
}

/** Date sheet with year / month / day wheels (the day wheel only offers days of the chosen month) and, with
 *  [showTime], hour / minute wheels. The chosen value is clamped to [min]..[max] and reported in epoch seconds. */
@Composable
internal fun LocalDateSheet(title: String, value: Double, showTime: Boolean,
    min: Double?, max: Double?, onValue: (Double) -> Unit, onDismiss: () -> Unit) {
    val zone = ZoneId.systemDefault()
    // Seconds become milliseconds before conversion, and toLong drops any fraction below a
    // millisecond.
    fun ldt(s: Double): LocalDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli((s * 1000).toLong()), zone)
    // The selection is seeded once from value with seconds and nanos zeroed, because the wheels
    // only reach minute precision. A later change to value does not reset an open sheet.
    var sel by remember { mutableStateOf(ldt(value).withSecond(0).withNano(0)) }
    fun epochOf(t: LocalDateTime): Double {
        var s = t.atZone(zone).toEpochSecond().toDouble()
        // Out-of-range selections snap to the bound: with min at 1000.0, a selection worth 900.0
        // yields 1000.0. The sheet's subtitle uses this too, so it already shows the clamped value
        // the confirm button would report.
        min?.let { if (s < it) s = it }; max?.let { if (s > it) s = it }
        return s
    }

    SageModalSheet(onDismiss, false) {
        val dismiss = LocalDismiss.current
        SageSheet(title, if (showTime) JournalDates.dateTime(epochOf(sel)) else JournalDates.date(epochOf(sel))) {
            fun daysIn(year: Int, month: Int) = LocalDate.of(year, month, 1).lengthOfMonth()
            // Goes through day 1 so no intermediate step hits a day missing from the month, then clamps the day.
            fun push(year: Int, month: Int, day: Int) {
                // For example, Jan 31 2023 moved to February becomes Feb 1, then day min(31, 28) =
                // 28, giving Feb 28 2023.
                sel = sel.withDayOfMonth(1).withYear(year).withMonth(month).withDayOfMonth(minOf(day, daysIn(year, month)))
            }
            fun twoDigits(range: IntRange) = range.map { DialItem(it, CPrintf.format("%02d", it)) }

            val date = sel.toLocalDate()
            // Month names are taken in standalone short form in the app's chosen locale, indexed
            // from 0 for month 1.
            val months = (1..12).map { Month.of(it).getDisplayName(TextStyle.SHORT_STANDALONE, L10n.locale) }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)) {
                // Each wheel rebuilds the full date from the other two current parts, so changing
                // one part keeps the rest except for day clamping.
                Dial("YEAR", date.year, { push(it, date.monthValue, date.dayOfMonth) }, (1950..2100).map { DialItem(it, it.toString()) }, 92)
                Dial("MONTH", date.monthValue, { push(date.year, it, date.dayOfMonth) }, (1..12).map { DialItem(it, months[it - 1]) }, 76)
                // The day items follow the selected month, e.g. 01..29 once February 2024 is
                // selected.
                Dial("DAY", date.dayOfMonth, { push(date.year, date.monthValue, it) }, twoDigits(1..daysIn(date.year, date.monthValue)), 64)
            }
            if (showTime) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally), verticalAlignment = Alignment.CenterVertically) {
                    // Hour and minute edits change only their own field and leave the date intact.
                    DialWheel(sel.hour, { h -> sel = sel.withHour(h) },
                        twoDigits(0..23), visibleRows = 3)
                    Text(":", style = SageFont.sageNum(22, SageWeight.semibold), color = Sage.accentText)
                    DialWheel(sel.minute, { m -> sel = sel.withMinute(m) },
                        twoDigits(0..59), visibleRows = 3)
                }
            }
            // The first action jumps to now (with time) or today (date only); the confirm action
            // reports the clamped seconds and then closes the sheet.
            SheetActions(if (showTime) tr("Now") else tr("Today"), {
                val now = ldt(nowSeconds()).withSecond(0).withNano(0)
                // In date-only mode the time of day is kept, so 2020-03-05 14:30 with today
                // 2024-07-09 becomes 2024-07-09 14:30.
                sel = if (showTime) now else sel.withYear(now.year).withDayOfYear(now.dayOfYear)
            }, dismiss) { onValue(epochOf(sel)); dismiss() }
        }
    }
}

@Composable
private fun <T> Dial(label: String, selection: T, onSelect: (T) -> Unit, items: List<DialItem<T>>, width: Int) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = Sage.onDarkMuted, style = SageFont.sage(11, SageWeight.semibold).tracking(0.8f))
        // The width arrives as a plain Int and is turned into dp here, so callers size each column
        // in dp units.
        DialWheel(selection, onSelect, items, width = width.dp)
    }
    Spacer(Modifier)
}
