/*
 * Captions for the ETA and ETD fields on the ports page, each a RowScope lambda built once.
 */
package com.galbenor.bridgecon.feature.journal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont

internal val etaLabel: @Composable RowScope.() -> Unit
    get() = _etaLabel

/**
 * Uses the same Sage.ink colour and size-15 style as the contract date captions, so the captions
 * on the two forms match.
 */
private var _etaLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = tr("ETA"), color = Sage.ink, style = SageFont.sage(size = 15)
        )
    }
internal val etdLabel: @Composable RowScope.() -> Unit
    get() = _etdLabel

private var _etdLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = tr("ETD"), color = Sage.ink, style = SageFont.sage(size = 15)
        )
    }
