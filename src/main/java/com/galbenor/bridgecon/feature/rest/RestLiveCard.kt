/*
 * Renders the live rest-hours card, with toggles for work and drill, running status lines and the
 * next rest deadline. Both toggles send their change through model.edit. The lines below them read
 * the same store, so state flags decide which lines appear and what the buttons show. The text
 * lines are built from store.now and coreTr, while the fixed labels go through tr.
 */
package com.galbenor.bridgecon.feature.rest

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.rest.RestHours
import com.galbenor.bridgecon.core.rest.RestHoursStore
import com.galbenor.bridgecon.core.rest.deadlineDetail
import com.galbenor.bridgecon.core.rest.deadlineTitle
import com.galbenor.bridgecon.core.rest.drillLine
import com.galbenor.bridgecon.core.rest.dutyLine
import com.galbenor.bridgecon.core.rest.isLate
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageCard
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.rememberHaptics

/** Work and drill toggles, the live drill and duty lines, and the next rest deadline if there is one. */
@Composable
internal fun LiveCard(model: RestHoursModel, deadline: RestHours.Deadline?) {
    // Everything below reads the same store instance: toggle labels, the visibility of the status
    // lines and the deadline lateness.
    val store = model.store
    // A haptic is fired on each toggle tap before the edit is sent.
    val haptics = rememberHaptics()
    SageCard {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // This value is read once per composition and only sets the look of the button.
                val working = store.isWorking
                // The click checks isWorking again inside the edit block, not the captured working
                // value, so the toggle acts on the state at edit time.
                PillButton(
                    onClick = { haptics(); model.edit { if (isWorking) endWork() else startWork() } },
                    modifier = Modifier.weight(1f),
                    kind = if (working) PillKind.ink else PillKind.accent,
                ) {
                    // The icon and its tint change with the pill kind. Working shows stop on ink
                    // with the card tint, and idle shows play on accent with the onAccent tint.
                    RestIcon(if (working) RestSymbol.stopFill else RestSymbol.playFill, 15.dp,
                        if (working) Sage.card else Sage.onAccent)
                    Text(tr(if (working) "End work" else "Start work"), maxLines = 1)
                }
                // This mirrors the work toggle, but the pill has no weight, so it takes its
                // natural width and the work pill fills the rest of the row.
                val drilling = store.isDrilling
                PillButton(
                    onClick = { haptics(); model.edit { if (isDrilling) endDrill() else startDrill() } },
                    kind = if (drilling) PillKind.alert else PillKind.ghost,
                ) {
                    RestIcon(if (drilling) RestSymbol.bellSlashFill else RestSymbol.bellBadgeFill, 15.dp,
                        if (drilling) Sage.onAlert else Sage.onDark)
                    Text(tr(if (drilling) "End drill" else "Drill"), maxLines = 1)
                }
            }

            // The block expands and fades in only while drilling, so the card height changes
            // smoothly.
            AnimatedVisibility(
                visible = store.isDrilling,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // The alpha runs from 1 to 0.3 over 800 ms and then back. One
                    // bright-dim-bright pulse of the dot therefore takes 1600 ms.
                    val transition = rememberInfiniteTransition(label = "drill")
                    val pulse by transition.animateFloat(
                        1f, 0.3f,
                        infiniteRepeatable(tween(800), RepeatMode.Reverse), label = "dot",
                    )
                    Box(Modifier.size(9.dp).alpha(pulse).background(Sage.alert, CircleShape))
                    // drillLine may return null. During the exit animation the content can still
                    // be composed after drilling ends, and the text then falls back to empty.
                    Text(store.drillLine(store.now, coreTr) ?: "",
                        color = Sage.alert, style = SageFont.sageNum(14, SageWeight.semibold))
                }
            }

            // The duty line follows isWorking in the same way that the drill row follows
            // isDrilling.
            AnimatedVisibility(
                visible = store.isWorking,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
            ) {
                // As with the drill line, a null dutyLine shows as empty text.
                Text(store.dutyLine(store.now, coreTr) ?: "",
                    color = Sage.ink, style = SageFont.sageNum(14, SageWeight.semibold))
            }

            // The deadline row is drawn only when a deadline is passed in.
            deadline?.let { DeadlineLine(model, it) }

            Text(
                tr("Start / End work when you go on and come off duty. Drill or call-out in your rest? Tap Drill when it starts and End drill when it's over — it all counts as work, marked red."),
                color = Sage.inkMuted, style = SageFont.sage(12),
            )
        }
    }
}

/**
 * Shows a bed icon with the title and detail. When store.isLate reports the deadline as missed,
 * the icon becomes an alert triangle and the title turns alert-coloured.
 */
@Composable
private fun DeadlineLine(model: RestHoursModel, deadline: RestHours.Deadline) {
    val store = model.store
    // One lateness check drives both the icon choice and the title colour, so the two always
    // agree.
    val late = store.isLate(deadline)
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (late) SfIcon(SF.exclamationTriangleFill, 17.dp, SageWeight.regular, tint = Sage.alert)
        else RestIcon(RestSymbol.bedDoubleFill, 17.dp, Sage.accentText)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The title comes from the store, so it can depend on the current state. The detail
            // below is built from the deadline alone.
            Text(store.deadlineTitle(deadline, coreTr),
                color = if (late) Sage.alert else Sage.ink,
                style = SageFont.sage(16, SageWeight.semibold))
            Text(deadlineDetail(deadline, coreTr),
                color = Sage.inkMuted, style = SageFont.sage(13))
        }
    }
}
