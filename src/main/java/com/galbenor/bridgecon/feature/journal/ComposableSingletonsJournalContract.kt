/*
 * Row-scoped labels for the contract form: two field captions in Sage.ink at size 15 and the text
 * of a save button. Each is built once, so callers get the same lambda instance every time.
 */
package com.galbenor.bridgecon.feature.journal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont

internal val signedOnLabel: @Composable RowScope.() -> Unit
    get() = _signedOnLabel

private var _signedOnLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = tr(
                "Signed on"
            ), color = Sage.ink,
            style = SageFont.sage(
                size = 15
            )
        )
    }
internal val expectedSignOffLabel: @Composable RowScope.() -> Unit
    get() = _expectedSignOffLabel

private var _expectedSignOffLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = tr(
                "Expected sign-off"
            ), color = Sage.ink,
            style = SageFont.sage(
                size = 15
            )
        )
    }
internal val saveButtonLabel: @Composable RowScope.() -> Unit
    get() = _saveButtonLabel

/**
 * No color or style is given, so Material3 Text falls back to the ambient content color and text
 * style. This lets the enclosing button decide how the caption looks.
 */
private var _saveButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = tr(
                "Save"
            )
        )
    }
