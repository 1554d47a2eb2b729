/*
 * Small button contents shared across journal screens, each a RowScope lambda created once and
 * reused.
 */
package com.galbenor.bridgecon.feature.journal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage

internal val saveLabel: @Composable RowScope.() -> Unit
    get() = _saveLabel

/**
 * maxLines = 1 keeps "Save" on a single line even when the translated word is long for the button.
 */
private var _saveLabel: @Composable RowScope.() -> Unit = {
        Text(text = tr("Save"), maxLines = 1)
    }
internal val trashIcon: @Composable RowScope.() -> Unit
    get() = _trashIcon

/**
 * Drawn at 15 dp in Sage.onDark. editorTrashIcon in the note editor is a separate identical copy,
 * so changing one leaves the other as it is.
 */
private var _trashIcon: @Composable RowScope.() -> Unit = {
        JournalIcon(
            symbol = JournalSymbol.trash, size = 15.dp, tint = Sage.onDark
        )
    }
internal val cancelLabel: @Composable RowScope.() -> Unit
    get() = _cancelLabel

private var _cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = tr(
                "Cancel"
            ), color = Sage.tint
        )
    }
