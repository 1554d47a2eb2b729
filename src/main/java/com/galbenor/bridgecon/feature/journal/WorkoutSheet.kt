/*
 * A modal sheet that logs a new workout or edits an existing one in the journal store. Kind,
 * minutes and date live in local Compose state, seeded from the given workout or from defaults
 * (strength, 20 minutes, the current time). The kind tiles, minute stepper and date row change
 * only that state. The store changes only when save or delete runs, and each of those then closes
 * the sheet.
 */
package com.galbenor.bridgecon.feature.journal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.journal.Workout
import com.galbenor.bridgecon.core.journal.nowSeconds
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageSheet
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.sagePressable

// Workout sheet — kind, minutes, date and delete.
@Composable
fun WorkoutSheet(
    store: JournalStore,
    workout: Workout?,
    onDismiss: () -> Unit,
) {
    // remember has no key, so these values are seeded once; if a different workout is passed while
    // the sheet stays composed, the old values remain.
    var kind by remember { mutableStateOf(workout?.kind ?: Workout.Kind.strength) }
    var minutes by remember { mutableIntStateOf(workout?.minutes ?: 20) }
    var date by remember { mutableDoubleStateOf(workout?.date ?: nowSeconds()) }

    SageModalSheet(onDismiss, false) {
        // Save, delete and the cancel slot of SaveBar all close the sheet through this dismiss.
        val dismiss = LocalDismiss.current
        SageSheet(if (workout == null) tr("Log a workout") else tr("Edit workout")) {
            // Kind picker.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Builds one equal-width tile per enum entry. Tapping a tile only sets kind; the
                // selected tile gets the accent background and onAccent tint.
                Workout.Kind.entries.forEach { k ->
                    val sel = kind == k
                    val on = if (sel) Sage.onAccent else Sage.onDark
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .sagePressable({ kind = k }, 0.94f)
                            .background(
                                if (sel) Sage.accent else Sage.card,
                                RoundedCornerShape(Sage.tileRadius),
                            )
                            .padding(vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        JournalIcon(JournalSymbol.named(k.icon), 20.dp, tint = on)
                        FitText(
                            tr(k.titleKey),
                            style = SageFont.sage(11, SageWeight.semibold),
                            color = on,
                            minScale = 0.7f,
                        )
                    }
                }
            }

            // Minutes stepper.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Clamps at 5. From 5 it stays 5. An edited value of 7 goes to 5, and 22 steps 17,
                // 12, 7, 5.
                CircleIconButton(SF.minus, onClick = { minutes = maxOf(5, minutes - 5) })
                Text(
                    tr("%lld min", minutes),
                    style = SageFont.sageNum(34, SageWeight.light),
                    color = Sage.onDark,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.weight(1f),
                )
                // Caps at 180. From 178 it goes to 180, and from 180 it stays 180.
                CircleIconButton(SF.plus, onClick = { minutes = minOf(180, minutes + 5) })
            }

            // max is read again on each recomposition, so the latest date that can be picked is
            // the current time.
            JournalDateRow(
                tr("When"),
                date,
                { date = it },
                labelColor = Sage.onDark,
                max = nowSeconds(),
            )

            Spacer(Modifier)

            // The delete action is null for a new workout, so only existing entries can be
            // deleted.
            SaveBar(
                false,
                if (workout == null) null else {
                    {
                        store.update { data ->
                            data.copy(workouts = data.workouts.filter { it.uid != workout.uid })
                        }
                        dismiss()
                    }
                },
                {
                    // An edit copies the stored workout, so its uid and any unlisted fields are
                    // kept; a new one starts from Workout() defaults. The kind is stored by its
                    // enum name.
                    val w = (workout ?: Workout()).copy(
                        date = date,
                        minutes = minutes,
                        kindRaw = kind.name,
                    )
                    // The branch depends on whether a workout was passed in. An edit replaces only
                    // the entry with a matching uid; if that entry is already gone, map changes
                    // nothing and the save is dropped.
                    store.update { data ->
                        if (workout == null) {
                            data.copy(workouts = data.workouts + w)
                        } else {
                            data.copy(workouts = data.workouts.map { if (it.uid == w.uid) w else it })
                        }
                    }
                    // Runs after the store update has been issued, so the sheet closes on the new
                    // data.
                    dismiss()
                },
                dismiss,
            )
        }
    }
}
