/*
 * Draws one star row of a lazy list: it looks up the row by index, puts a divider indented 20 dp
 * before each row but the first, and hands StarRow a select callback bound to that row.
 */
package com.galbenor.bridgecon.feature.celestial.sky

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.sky.BodyAzimuthRow
import com.galbenor.bridgecon.ui.sage.CardDivider
import androidx.compose.runtime.remember

@Composable
private fun LazyItemScope.starRowsItemContent(
    items: List<BodyAzimuthRow>,
    onSelect: (CelestialBodyID) -> Unit,
    index: Int
) {
        val row = items[index]
        if (index > 0) {
            CardDivider(
                Modifier.padding(start = 20.dp)
            )
        }
        // The callback is keyed on onSelect and row, so StarRow receives the same lambda until
        // either one changes.
        val onSelectRow = remember(onSelect, row) {
            { onSelect(row.bodyID) }
        }
        StarRow(
            row = row,
            onSelect = onSelectRow
        )
}
