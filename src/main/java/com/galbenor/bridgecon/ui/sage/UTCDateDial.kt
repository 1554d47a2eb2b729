package com.galbenor.bridgecon.ui.sage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.TextStyle
import java.util.Locale

/**
 * Day, month and year wheels for [date] read in UTC; a change keeps the time of day. A day past
 * the end of the chosen month falls back to that month's last day.
 */
@Composable
fun UTCDateDial(date: Instant, onDateChange: (Instant) -> Unit) {
    val t = date.atZone(ZoneOffset.UTC)
    fun set(year: Int, month: Int, day: Int) {
        val first = t.withDayOfMonth(1).withYear(year).withMonth(month)
        onDateChange(first.withDayOfMonth(day.coerceAtMost(first.toLocalDate().lengthOfMonth())).toInstant())
    }
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DialWheel(t.dayOfMonth, { set(t.year, t.monthValue, it) },
            (1..t.toLocalDate().lengthOfMonth()).map { DialItem(it, it.toString()) }, width = 64.dp, visibleRows = 3)
        DialWheel(t.monthValue, { set(t.year, it, t.dayOfMonth) },
            (1..12).map { DialItem(it, java.time.Month.of(it).getDisplayName(TextStyle.SHORT, Locale.getDefault())) },
            width = 84.dp, visibleRows = 3)
        DialWheel(t.year, { set(it, t.monthValue, t.dayOfMonth) },
            (2000..2100).map { DialItem(it, it.toString()) }, width = 84.dp, visibleRows = 3)
    }
}
