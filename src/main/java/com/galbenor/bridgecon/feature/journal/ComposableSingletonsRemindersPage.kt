/*
 * A single "Done" caption for the reminders page in Sage.ink at size 15, held as a RowScope lambda
 * created once so callers always receive the same instance.
 */
package com.galbenor.bridgecon.feature.journal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont

internal val doneLabel: @Composable RowScope.() -> Unit
    get() = _doneLabel

private var _doneLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = tr("Done"), color = Sage.ink, style = SageFont.sage(size = 15)
        )
    }
