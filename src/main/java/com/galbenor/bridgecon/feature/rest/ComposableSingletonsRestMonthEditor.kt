package com.galbenor.bridgecon.feature.rest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage

/**
 * Content for a RowScope slot: a 13 dp document icon, two smaller than the Settings gear, then
 * the PDF caption on one line.
 */
internal val restMonthEditorPdfCaption: @Composable RowScope.() -> Unit = {
    RestIcon(RestSymbol.docRichtext, 13.dp, Sage.onDark)
    Text(tr("PDF"), maxLines = 1)
}
