/*
 * Renders one row of circular controls for picking a lamp, toggling flashing, and undoing or
 * clearing placed lights. It keeps no state of its own: it reads lamp, flashing and empty from the
 * caller and reports taps through the callbacks, so the caller must feed back the new values for
 * the row to change. Lamp buttons sit at the start, and a flexible spacer pushes the flashing
 * toggle and the undo button to the trailing edge.
 */
package com.galbenor.bridgecon.feature.vessels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.vessels.ColregLights.Lamp
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.hex
import com.galbenor.bridgecon.ui.sage.rememberHaptics
import com.galbenor.bridgecon.ui.sage.sagePressable

/**
 * Lamp palette plus flashing toggle, undo and clear (long press on undo).
 */
@Composable
fun Palette(
    lamp: Lamp,
    onLamp: (Lamp) -> Unit,
    flashing: Boolean,
    onFlashing: (Boolean) -> Unit,
    empty: Boolean,
    onUndo: () -> Unit,
    onClear: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // One button per Lamp entry, in declaration order; only the entry equal to lamp gets the
        // thicker accent border and selected semantics.
        Lamp.entries.forEach { candidate ->
            val selected = candidate == lamp
            // The inner dot is always drawn with flashing = false, so swatches stay steady
            // whatever the flashing toggle says.
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .sagePressable(onClick = { onLamp(candidate) }, label = candidate.title)
                    .semantics { this.selected = selected }
                    .background(hex(0x07111C), CircleShape)
                    .border(if (selected) 2.5.dp else 1.dp,
                        if (selected) Sage.accentText else Sage.hairline, CircleShape),
                contentAlignment = Alignment.Center,
            ) { LampDot(candidate, flashing = false, size = 18.dp) }
        }

        // The spacer takes all leftover width but never less than 4.dp, on top of the 10.dp
        // spacing on each side.
        Spacer(Modifier.weight(1f).widthIn(min = 4.dp))

        // The click sends the negation of the current value, e.g. flashing false sends true; if
        // the caller does not store it, every tap sends true again.
        Box(
            modifier = Modifier
                .size(46.dp)
                .sagePressable(
                    onClick = { onFlashing(!flashing) },
                    label = if (flashing) tr("Flashing on") else tr("Flashing off"),
                )
                .background(if (flashing) Sage.accent else Sage.onDarkFaint, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Icon and tint switch together with the background so the bolt stays readable on the
            // accent fill.
            VesselIcon(
                if (flashing) VesselSymbol.boltFill else VesselSymbol.boltSlash,
                size = 17.dp,
                tint = if (flashing) Sage.onAccent else Sage.onDark,
                weight = SageWeight.semibold,
            )
        }

        // Haptics fire only on long press, marking the clear; a plain undo tap gives none.
        val haptics = rememberHaptics()
        // Both labels are joined into one description, so screen readers hear the undo action and
        // the hold-to-clear hint together.
        val undoLabel = tr("Undo last light")
        val clearHint = tr("Hold to clear all lights")
        // When empty, enabled is false so undo and clear are both off, and the button dims to 40%
        // alpha; indication null means no ripple.
        Box(
            modifier = Modifier
                .size(46.dp)
                .alpha(if (empty) 0.4f else 1f)
                .semantics { contentDescription = "$undoLabel. $clearHint" }
                .combinedClickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    enabled = !empty,
                    role = Role.Button,
                    onLongClick = {
                        haptics()
                        onClear()
                    },
                    onClick = onUndo,
                )
                .background(Sage.onDarkFaint, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The same icon serves undo and clear; only the gesture tells them apart.
            VesselIcon(VesselSymbol.arrowUturnBackward, size = 16.dp, tint = Sage.onDark,
                weight = SageWeight.semibold)
        }
    }
}
