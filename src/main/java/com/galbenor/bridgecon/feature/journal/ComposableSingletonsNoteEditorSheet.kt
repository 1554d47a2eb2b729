/*
 * Button contents for the note editor: a keyboard-down icon, a save caption, and trash and close
 * icons. The icons share the Sage.onDark tone, and each lambda is built once.
 */
package com.galbenor.bridgecon.feature.journal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage

internal val keyboardDownIcon: @Composable RowScope.() -> Unit
    get() = _keyboardDownIcon

private var _keyboardDownIcon: @Composable RowScope.() -> Unit = {
        JournalIcon(
            symbol = JournalSymbol.keyboardDown, size = 14.dp, tint = Sage.onDark
        )
    }
internal val editorSaveLabel: @Composable RowScope.() -> Unit
    get() = _editorSaveLabel

/**
 * Unlike saveLabel, this caption sets no maxLines, so a long translation can wrap onto a second
 * line.
 */
private var _editorSaveLabel: @Composable RowScope.() -> Unit = {
        Text(text = tr("Save"))
    }
internal val editorTrashIcon: @Composable RowScope.() -> Unit
    get() = _editorTrashIcon

private var _editorTrashIcon: @Composable RowScope.() -> Unit = {
        JournalIcon(
            symbol = JournalSymbol.trash, size = 15.dp, tint = Sage.onDark
        )
    }
internal val xmarkIcon: @Composable RowScope.() -> Unit
    get() = _xmarkIcon

/**
 * At 12 dp the close mark is the smallest icon here, compared with 14 dp for keyboardDown and 15
 * dp for trash.
 */
private var _xmarkIcon: @Composable RowScope.() -> Unit = {
        JournalIcon(
            symbol = JournalSymbol.xmark, size = 12.dp, tint = Sage.onDark
        )
    }
