/*
 * Draws one entry of a lazily built country list from the (code, name, port count) triple at the
 * given index in items. A tap runs a CountryToggle made from the current selection, which fires
 * haptic and passes a new set to onChange. The row keeps no selection state of its own, so the
 * checkbox changes only when the caller passes the updated set back in as selected.
 */
package com.galbenor.bridgecon.feature.ports

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageCheckbox
import com.galbenor.bridgecon.ui.sage.SageFont

/** One country row: checkbox, country name and port count, with a divider under it. A tap toggles the country in [selected]
 * through [CountryToggle]. */
internal class CountryRow(
    private val items: List<Triple<String, String, Int>>,
    private val haptic: () -> Unit,
    private val onChange: (Set<String>) -> Unit,
    private val selected: Set<String>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val c = items[index]
        Column {
            val interaction = remember { MutableInteractionSource() }
            // The toggle is rebuilt when any of its inputs change, so a tap always toggles against
            // the current selection and never against a stale set that would undo earlier changes.
            val toggle = remember(haptic, onChange, selected, c) { CountryToggle(haptic, onChange, selected, c) }
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable(interactionSource = interaction, indication = null, onClick = toggle)
                    .padding(vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The checkbox is matched on the country code, not its name.
                SageCheckbox(checked = c.first in selected)
                Text(text = c.second, color = Sage.ink, modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis, maxLines = 1, style = SageFont.sage(16))
                Text(text = "${c.third}", color = Sage.inkMuted,
                    style = SageFont.sageNum(13))
            }
            CardDivider()
        }
    }
}
