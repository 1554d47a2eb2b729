/*
 * Holds three empty composable lambdas, one row-scoped and two column-scoped, for content slots
 * that should draw nothing.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val sageScreenEmptyRow: @Composable RowScope.() -> Unit = {}

internal val sageScreenEmptyColumn: @Composable ColumnScope.() -> Unit = {}

internal val sageScreenSecondEmptyColumn: @Composable ColumnScope.() -> Unit = {}
