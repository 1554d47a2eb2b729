/*
 * Shows a modal calendar of port-local days for the station zone held by the store. The picker
 * state holds each day as UTC-midnight millis. Today selects the current port date. Done turns the
 * selection back into a day, keeps the current time of day, and then either writes store.day or
 * calls onLocked.
 */
package com.galbenor.bridgecon.feature.tides

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.tides.TideDate
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageSheet
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/** Day picker sheet in port time. Done keeps the current time of day on the chosen day,
 * or calls [onLocked] when that day isn't allowed. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DaySheet(store: TideModel, allowed: (TideDate) -> Boolean, onLocked: () -> Unit, onDismiss: () -> Unit) {
    // The date picker works in UTC midnight millis.
    fun LocalDate.utcMillis(): Long = atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

    val zone = store.zone
    // The selected day in the station's zone. Its date seeds the picker, and Done reuses its time
    // of day.
    val current = store.day.toInstant().atZone(zone)
    // The picker needs the port-local date, not the instant. At UTC−5, 22:00 port time is 03:00
    // UTC on the next day, so passing the raw instant would highlight the wrong day.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = current.toLocalDate().utcMillis(),
    )
    SageModalSheet(onDismiss) {
        val dismiss = LocalDismiss.current
        SageSheet(tr("Day"), tr("Port time")) {
            DatePicker(
                state = state,
                modifier = Modifier.fillMaxWidth(),
                colors = DatePickerDefaults.colors(
                    containerColor = Color.Transparent,
                    weekdayContentColor = Sage.onDarkMuted,
                    subheadContentColor = Sage.onDark,
                    navigationContentColor = Sage.tint,
                    yearContentColor = Sage.onDark,
                    currentYearContentColor = Sage.tint,
                    selectedYearContentColor = Sage.onAccent,
                    selectedYearContainerColor = Sage.accent,
                    dayContentColor = Sage.onDark,
                    selectedDayContentColor = Sage.onAccent,
                    selectedDayContainerColor = Sage.accent,
                    todayContentColor = Sage.tint,
                    todayDateBorderColor = Sage.tint,
                ),
                title = null,
                headline = null,
                showModeToggle = false,
            )
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                PillButton(tr("Today"), {
                    // Today is taken in the port zone, not the device zone, so it matches the
                    // calendar's days.
                    val today = Instant.now().atZone(zone).toLocalDate()
                    state.selectedDateMillis = today.utcMillis()
                    // Moves the visible month so the new selection is on screen. The value was
                    // just set above, so it is non-null.
                    state.displayedMonthMillis = state.selectedDateMillis!!
                }, kind = PillKind.ghost)
                Spacer(Modifier.weight(1f))
                PillButton(tr("Cancel"), dismiss, kind = PillKind.ghost)
                Spacer(Modifier.width(10.dp))
                PillButton(tr("Done"), {
                    val chosen = state.selectedDateMillis?.let {
                        // Reading the UTC-midnight millis back in UTC gives exactly the day that
                        // was tapped.
                        Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()
                    }
                    if (chosen != null) {
                        // If the selected day shows 14:30 port time, picking another day gives
                        // 14:30 port time on that day. A time inside a daylight-saving gap follows
                        // ZonedDateTime's usual shift.
                        val picked = chosen.atTime(current.toLocalTime()).atZone(zone).toInstant()
                        val date = TideDate.of(picked)
                        // A rejected day leaves store.day unchanged.
                        if (allowed(date)) store.day = date else onLocked()
                    }
                    // The sheet closes in every case, including when nothing is selected.
                    dismiss()
                }, kind = PillKind.accent)
            }
        }
    }
}
