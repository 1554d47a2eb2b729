/*
 * Holds one empty column-scoped composable lambda for slots that draw nothing.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal val aboutSheetEmptyContent: @Composable ColumnScope.() -> Unit = {}
