/*
 * Icon-and-caption content for two home-screen actions. Each is a plain composable lambda with no
 * layout scope, so any parent can host it and decides how its two children are laid out.
 */
package com.galbenor.bridgecon.feature.journal

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.OrigamiIcon
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

internal val newNoteLabel: @Composable () -> Unit
    get() = _newNoteLabel

/**
 * The modifier reserves 36 dp for the icon while size = 32 dp is passed separately, and the
 * caption is semibold 13 in Sage.ink. workoutLabel repeats the same shape with the dumbbell glyph.
 */
private var _newNoteLabel: @Composable () -> Unit = {
        OrigamiIcon(Glyph.mic, Modifier.size(36.dp), size = 32.dp)
        Text(
            text = tr(
                "New note"
            ), color = Sage.ink,
            style = SageFont.sage(size = 13, weight = SageWeight.semibold)
        )
    }
internal val workoutLabel: @Composable () -> Unit
    get() = _workoutLabel

private var _workoutLabel: @Composable () -> Unit = {
        OrigamiIcon(Glyph.dumbbell, Modifier.size(36.dp), size = 32.dp)
        Text(
            text = tr(
                "Workout"
            ), color = Sage.ink,
            style = SageFont.sage(size = 13, weight = SageWeight.semibold)
        )
    }
