/*
 * Shared Compose pieces for the journal's editor sheets and lists: a themed text field, a save
 * bar, a delete flow with confirmation, an animated empty state, a staggered entrance modifier and
 * a tap or long-press menu wrapper. Results go back to callers only through the callbacks they
 * pass in. The delete path runs SaveBar to DeleteButton to ConfirmDelete: a remembered flag in
 * DeleteButton decides whether the dialog is shown. Each animation keeps its own Animatable and
 * starts once, from a LaunchedEffect keyed on Unit.
 */
package com.galbenor.bridgecon.feature.journal

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.spring
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.OrigamiIcon
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageMenu
import com.galbenor.bridgecon.ui.sage.SageMenuItem
import com.galbenor.bridgecon.ui.sage.SageTextField
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.rememberHaptics
import com.galbenor.bridgecon.ui.sage.stiffness

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Text field with a placeholder prompt, styled for dark backgrounds.
@Composable
internal fun JournalField(
    prompt: String,
    text: String,
    onText: (String) -> Unit,
    modifier: Modifier = Modifier,
) = SageTextField(
    value = text,
    onValueChange = onText,
    placeholder = prompt,
    modifier = modifier,
    style = SageFont.sage(17),
    color = Sage.onDark,
    placeholderColor = Sage.onDarkMuted,
    horizontalPadding = 16.dp,
    verticalPadding = 13.dp,
)

// Uniform cancel / delete / save row for every editor sheet. When [delete] is non-null
// it sits at the start of the row as a button that asks for confirmation before
// [delete] runs.
@Composable
internal fun SaveBar(
    disabled: Boolean,
    delete: (() -> Unit)?,
    save: () -> Unit,
    cancel: () -> Unit,
) = Row(
    Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(10.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    // The delete button comes before the spacer, so it sits at the start of the row; with no
    // delete, Cancel and Save still end up at the end.
    if (delete != null) DeleteButton(delete)
    // The weight of 1f takes all leftover width, which pushes the following pills to the end of
    // the row.
    Spacer(Modifier.weight(1f))
    PillButton(tr("Cancel"), cancel, kind = PillKind.ghost)
    // A disabled save is both faded to 0.45 alpha and given enabled = false; the alpha only
    // changes the look, and enabled is what blocks the tap.
    PillButton(
        save,
        Modifier.graphicsLayer { alpha = if (disabled) 0.45f else 1f },
        PillKind.accent,
        enabled = !disabled,
    ) {
        Text(tr("Save"))
    }
}

// Destructive action with a confirmation step — shows a ghost pill that opens a
// dialog before [action] runs.
@Composable
fun DeleteButton(action: () -> Unit) {
    // The flag is kept per DeleteButton; the dialog is composed only while it is true, and
    // cancelling or confirming sets it back to false.
    var confirm by remember { mutableStateOf(false) }
    PillButton({ confirm = true }, kind = PillKind.ghost) {
        Text(tr("Delete"), color = Sage.alert)
    }
    // The action is passed on unchanged; the confirm button calls onDismiss first, which clears
    // the flag, and then the action.
    if (confirm) ConfirmDelete(
        title = tr("Delete this?"),
        message = null,
        button = tr("Delete"), onDismiss = { confirm = false }, action = action,
    )
}

// Destructive confirmation dialog: confirming dismisses it and then runs [action].
@Composable
internal fun ConfirmDelete(
    title: String,
    message: String?,
    button: String,
    onDismiss: () -> Unit,
    action: () -> Unit,
) = AlertDialog(
    onDismissRequest = onDismiss,
    title = {
        Text(
            title,
            color = Sage.ink,
            style = SageFont.sage(17, SageWeight.semibold),
        )
    },
    text = message?.let {
        {
            // When message is null, the text slot itself is null, so the dialog has no body;
            // DeleteButton always passes null.
            Text(
                it,
                color = Sage.inkMuted,
                style = SageFont.sage(14),
            )
        }
    },
    confirmButton = {
        TextButton(onClick = {
            onDismiss()
            action()
        }) {
            Text(
                button,
                color = Sage.alert,
            )
        }
    },
    dismissButton = {
        TextButton(onClick = onDismiss) {
            Text(
                tr("Cancel"),
                color = Sage.inkMuted,
                style = SageFont.sage(17),
            )
        }
    },
    containerColor = Sage.card,
)

// Shown when a journal list is empty: the glyph gently bobs above a centred message.
@Composable
internal fun EmptyJournalState(
    glyph: Glyph,
    text: String,
    modifier: Modifier = Modifier,
) {
    // The value moves between 0 and 1 and is scaled by -6dp below, so 1 lifts the glyph 6dp and 0
    // leaves it at rest.
    val float = remember { Animatable(0f) }
    // Keyed on Unit, the loop starts once when this enters composition and runs until it leaves,
    // which cancels the coroutine; after the first rise, each full cycle takes 3.2 s.
    LaunchedEffect(Unit) {
        float.animateTo(1f, tween(1_600)) // rise
        while (true) {
            float.animateTo(0f, tween(1_600))  // settle
            float.animateTo(1f, tween(1_600))  // rise
        }
    }
    Column(
        modifier
            .fillMaxWidth()
            .padding(vertical = 30.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        OrigamiIcon(
            glyph,
            Modifier.graphicsLayer {
                // The value is read inside the graphicsLayer block, so each frame updates only the
                // layer and not the whole composable.
                translationY = -6.dp.toPx() * float.value
            },
            size = 48.dp,
        )
        Text(
            text,
            color = Sage.onDarkMuted,
            style = SageFont.sage(15),
            textAlign = TextAlign.Center,
        )
    }
}

// Staggered first-appearance animation: waits 55 ms per index (capped at 8), then
// springs in from transparent, 22dp lower and at 97% scale.
fun Modifier.staggerIn(index: Int): Modifier = composed {
    // composed gives every element that uses this modifier its own Animatable, so items animate on
    // their own.
    val shown = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        // For example, index 3 waits 165 ms, and indices 8 and above all wait 440 ms, so long
        // lists do not keep lagging.
        delay(index.coerceAtMost(8) * 55L)
        launch { shown.animateTo(1f, spring(dampingRatio = 0.82f, stiffness = stiffness(0.55f))) }
    }
    graphicsLayer {
        val v = shown.value
        // A damping ratio below 1 lets the spring overshoot past 1, so alpha is clamped;
        // translation and scale are not, so near the end they briefly pass their rest values.
        alpha = v.coerceIn(0f, 1f)
        // At v = 0 the element sits 22dp lower at 0.97 scale; at v = 1 it has no offset and full
        // scale.
        translationY = (1f - v) * 22.dp.toPx()
        scaleX = 0.97f + v * 0.03f
        scaleY = 0.97f + v * 0.03f
    }
}

// Wraps [content] so a tap runs [onTap] and a long press opens the [items] menu
// with a haptic tick.
@Composable
fun MenuBox(
    onTap: () -> Unit,
    items: List<SageMenuItem>,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // A long press sets this; the menu's onDismiss clears it, so the next long press can open the
    // menu again.
    var open by remember { mutableStateOf(false) }
    val haptics = rememberHaptics()
    // With indication = null, pressing shows no ripple.
    Box(
        modifier.combinedClickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onLongClick = {
                haptics()
                open = true
            },
            onClick = onTap,
        ),
        contentAlignment = Alignment.Center,
    ) {
        content()
        // The menu is composed on every pass and shown according to the open flag.
        SageMenu(open, onDismiss = { open = false }, items = items)
    }
}
