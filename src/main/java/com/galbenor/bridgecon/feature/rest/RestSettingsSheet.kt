/*
 * Shows the settings sheet for the rest-hours record, covering the ship's clock offset, the record
 * start date, the name, rank and ship printed on the record, and the reminder switch. Every change
 * is written through model.edit, apart from the offset buttons, which set ShipClock.offset.
 * Profile text is also mirrored in local state so the fields update as the user types. Tapping the
 * start date sets a flag that opens a second sheet, StartDateSheet, which converts between the
 * ship's local date and the stored UTC value.
 */
package com.galbenor.bridgecon.feature.rest

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.galbenor.bridgecon.app.ShipClock
import com.galbenor.bridgecon.core.rest.RestHours
import com.galbenor.bridgecon.core.rest.RestHoursStore
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageSheet
import com.galbenor.bridgecon.ui.sage.SageSwitch
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SheetActions
import com.galbenor.bridgecon.ui.sage.UTCDateDial
import com.galbenor.bridgecon.ui.sage.sageInset
import com.galbenor.bridgecon.ui.sage.sagePressable
import java.time.Instant

/** Settings sheet for the rest-hours record. */
@Composable
fun RestSettingsSheet(model: RestHoursModel, onDismiss: () -> Unit) {
    val store = model.store
    // Seeded from store.profile only on first composition, because remember has no key, so later
    // store changes do not reach the text fields while the sheet is open.
    val profile = remember { mutableStateOf(store.profile) }
    val pickingStart = remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Runs once the permission dialog closes: a denial stores reminders off, and a grant still
    // turns them on only if RestReminders.allowed(context) agrees.
    val askForPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted -> model.edit { setReminders(granted && RestReminders.allowed(context)) } }
    // On API 33+ without POST_NOTIFICATIONS, switching on launches the permission request instead
    // of editing, and the launcher callback stores the result. Switching off, older APIs and an
    // existing grant all edit directly. The explicit this. targets the edit receiver's setter
    // rather than this local function of the same name.
    fun setReminders(on: Boolean) {
        if (on && Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) askForPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        else model.edit { this.setReminders(on && RestReminders.allowed(context)) }
    }
    // Local state is updated before the edit so the field shows the new text on the next
    // recomposition.
    fun setProfile(newProfile: RestHoursStore.Profile) {
        profile.value = newProfile
        model.edit { this.setProfile(newProfile) }
    }
    SageModalSheet(onDismiss = onDismiss) {
        val dismiss = LocalDismiss.current
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            SageSheet(title = tr("Settings")) {
                // Ship's local time — change the offset, don't fiddle the stored (UTC) values.
                InfoCard(title = tr("Ship's time")) {
                    Row(
                        modifier = Modifier.padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The label is read from the store, while the buttons below write to
                        // ShipClock.offset.
                        Text(store.offsetLabel, Modifier.weight(1f), color = Sage.ink, style = SageFont.sageNum(20, SageWeight.semibold))
                        // The offset is in minutes (StartDateSheet multiplies it by 60), so each
                        // tap moves it 30 minutes: 120 becomes 90 here and 150 with the plus
                        // button.
                        CircleIconButton(SF.minus) { ShipClock.offset = store.offset - 30 }
                        CircleIconButton(SF.plus) { ShipClock.offset = store.offset + 30 }
                    }
                    Text(
                        tr("Change it when the ship's clocks change. The record is kept in UTC, so nothing is lost or counted twice."),
                        Modifier.padding(bottom = 8.dp), color = Sage.inkMuted, style = SageFont.sage(12),
                    )
                }

                // Record start date.
                InfoCard(title = tr("Record starts")) {
                    Row(modifier = Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(tr("Joined the ship / started"), Modifier.weight(1f), color = Sage.ink, style = SageFont.sage(15))
                        // Only sets the flag; the date sheet itself is composed at the end of this
                        // function, outside this modal.
                        Box(modifier = Modifier.sageInset().sagePressable({ pickingStart.value = true }).padding(horizontal = 12.dp, vertical = 7.dp)) {
                            // The stored start is formatted in ship time, so the same record shows
                            // a different date after the offset changes.
                            Text(store.shipTime(store.start, "d MMM yyyy"), color = Sage.accentText, style = SageFont.sageNum(15))
                        }
                    }
                }

                // Profile fields shown on the printed record.
                InfoCard(title = tr("For the printed record")) {
                    // Each field copies the current profile with one property changed, so the
                    // other two values are kept.
                    ProfileField(tr("Your name"), profile.value.name) { setProfile(profile.value.copy(name = it)) }
                    CardDivider()
                    ProfileField(tr("Rank / position"), profile.value.rank) { setProfile(profile.value.copy(rank = it)) }
                    CardDivider()
                    ProfileField(tr("Ship"), profile.value.ship) { setProfile(profile.value.copy(ship = it)) }
                }

                InfoCard(title = tr("Reminders")) {
                    Row(
                        modifier = Modifier.padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(tr("Warn me an hour and 15 minutes before rest is due"), Modifier.weight(1f), color = Sage.ink, style = SageFont.sage(15))
                        // The checked state comes from store.remindersOn, not from the tap. While
                        // a permission request is pending, the switch keeps its stored position
                        // until the callback edits it.
                        SageSwitch(store.remindersOn, ::setReminders)
                    }
                }

                // Done closes the sheet through the LocalDismiss provided by SageModalSheet rather
                // than calling onDismiss directly.
                PillButton(dismiss, Modifier.fillMaxWidth(), PillKind.accent, content = restSettingsDoneCaption)
            }
        }
    }
    // Dismissing the date sheet, by Cancel or Done, clears the flag and removes it.
    if (pickingStart.value) {
        StartDateSheet(model) { pickingStart.value = false }
    }
}

@Composable
private fun ProfileField(prompt: String, value: String, onChange: (String) -> Unit) {
    BasicTextField(
        value = value, onValueChange = onChange,
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        textStyle = SageFont.sage(15).copy(color = Sage.ink),
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Done),
        singleLine = true,
        cursorBrush = SolidColor(Sage.accentText),
    ) { inner ->
        Box {
            // The prompt shows only while the value is empty and is drawn beneath the editable
            // text.
            if (value.isEmpty()) Text(prompt, color = Sage.inkMuted, style = SageFont.sage(15))
            inner()
        }
    }
}

@Composable
private fun StartDateSheet(model: RestHoursModel, onDismiss: () -> Unit) {
    val store = model.store
    // Minutes to seconds: an offset of 330 gives 19800.
    val offsetSeconds = store.offset * 60L
    // The UTC start is shifted by the offset so the dial, which works in UTC, shows the ship's
    // local date. For example, start seconds 0 with offset 60 become Instant 3600.
    val date = remember { mutableStateOf(Instant.ofEpochSecond(RestHours.date(store.start).toLong() + offsetSeconds)) }
    SageModalSheet(onDismiss, false) {
        val dismiss = LocalDismiss.current
        SageSheet(title = tr("Joined the ship / started"), subtitle = store.offsetLabel) {
            // Dial changes stay local; Cancel discards them without touching the store.
            UTCDateDial(date = date.value, onDateChange = { date.value = it })
            // Done reverses the shift, subtracting offsetSeconds to get back to UTC seconds, and
            // passes that value as a Double to RestHours.dayStartSlot together with the edit
            // receiver's offset. The result is stored as the new start, and then the sheet closes.
            SheetActions(onCancel = dismiss, onDone = {
                model.edit { setStart(RestHours.dayStartSlot((date.value.epochSecond - offsetSeconds).toDouble(), offset)) }
                dismiss()
            })
        }
    }
}
