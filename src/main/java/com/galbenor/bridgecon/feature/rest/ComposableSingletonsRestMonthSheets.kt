package com.galbenor.bridgecon.feature.rest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage

/**
 * Delete caption coloured Sage.alert, unlike the Apply caption below, which keeps the default
 * colour.
 */
internal val restMonthSheetsDeleteCaption: @Composable RowScope.() -> Unit = {
    Text(tr("Delete"), color = Sage.alert)
}

/**
 * Plain caption with every argument but the text left at its default.
 */
internal val restMonthSheetsApplyCaption: @Composable RowScope.() -> Unit = {
    Text(tr("Apply to this day"))
}
