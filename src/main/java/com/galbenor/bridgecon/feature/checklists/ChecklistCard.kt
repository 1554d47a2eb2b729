/*
 * Draws one checklist item as a full-size swipe card: a header row, the item text, and a tinted
 * tile of numbered steps, all in a scrolling body. Two inputs drive most choices. The checklist's
 * emergency flag switches the accent colours to the alert palette. The second flag adds a
 * postponed badge, an accent border and a pinned footer hint. The caller supplies the item, its
 * checklist and a number that only decides whether the position counter appears.
 */
package com.galbenor.bridgecon.feature.checklists

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.checklists.Checklists
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.markdown
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.tracking
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sageShadow
import com.galbenor.bridgecon.ui.sage.SageWeight

/**
 * One swipe card: the item's section label, its text and its numbered steps.
 * [second] marks an item that came back after being postponed.
 */
@Composable
internal fun ChecklistCard(
    checklist: Checklists.Checklist,
    item: Checklists.Item,
    second: Boolean,
    number: Int,
    modifier: Modifier = Modifier,
) {
    // Read once, then used for the header label colour, the step badge fills, their digit colour
    // and the border when the item is not postponed.
    val emergency = checklist.isEmergency
    // The same shape goes to the shadow and to the border, so both follow one outline.
    val shape = RoundedCornerShape(Sage.cardRadius)

    // Card border: accent wash for a postponed item, alert tint for emergency, hairline otherwise.
    val borderColor =
        if (second) Sage.accentText.copy(alpha = 0.8f)
        else if (!emergency) Sage.hairline
        else Sage.alert.copy(alpha = 0.5f)

    // Padding comes last in the chain, so the 24dp inset lies inside the 1.5dp border and the
    // children never draw over it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .sageShadow(shape, Sage.shadow, 16.dp, y = 8.dp)
            .sageCard(shadow = false)
            .border(1.5.dp, borderColor, shape)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Scrollable body; the postponed hint below stays pinned to the card bottom.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Section label + postponed label / position counter.
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // When the item has no section of its own, the checklist title is shown instead.
                // Uppercasing uses the app's chosen locale rather than the device default.
                // weight(1f) gives this label whatever width the trailing badge or counter leaves.
                FitText(
                    text = (item.section ?: checklist.title).uppercase(L10n.locale),
                    style = SageFont.sage(12, SageWeight.bold)
                        .tracking(0.8f),
                    color = if (emergency) Sage.alert else Sage.accentText,
                    modifier = Modifier.weight(1f),
                    minScale = 0.8f,
                )
                // Branches are tried in order, so a postponed item shows the badge and never the
                // counter, even when number is positive. If neither case holds, the row has only
                // the label.
                when {
                    // The badge colours come from the accent pair whatever the emergency flag, so
                    // a postponed emergency item still gets an accent badge.
                    second -> SageLabel(
                        tr("Postponed"),
                        SF.clockArrow,
                        Modifier.background(Sage.accent, CircleShape)
                            .padding(horizontal = 9.dp, vertical = 4.dp),
                        SageFont.sage(11, SageWeight.heavy),
                        Sage.onAccent,
                    )
                    // The shown position comes from the item's zero-based id, not from number. For
                    // example, id 2 in a seven-item checklist reads "3 / 7".
                    number > 0 -> Text(
                        text = "${item.id + 1} / ${checklist.items.size}",
                        style = SageFont.sageNum(13, SageWeight.semibold),
                        color = Sage.inkMuted,
                    )
                }
            }

            Text(item.text,
                style = SageFont.sage(26, SageWeight.bold),
                color = Sage.ink)

            // What to do: the item's steps as a dense scannable list.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .background(Sage.well, RoundedCornerShape(Sage.tileRadius))
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The index i starts at zero and is shown plus one, so the first step is badged 1.
                // An empty step list still draws the padded tile with no rows.
                item.how.forEachIndexed { i, line ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The fixed 22dp circle keeps every badge the same size, whatever the
                        // width of its digits.
                        Box(
                            modifier = Modifier.size(22.dp)
                                .background(if (emergency) Sage.alert else Sage.accent, CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text("${i + 1}", style = SageFont.sageNum(12, SageWeight.bold),
                                color = if (emergency) Sage.onAlert else Sage.onAccent)
                        }
                        // Each step string is passed through markdown before display.
                        Text(
                            markdown(line),
                            style = SageFont.sage(16),
                            color = Sage.inkMuted,
                        )
                    }
                }
            }
        }

        // This hint sits outside the weighted, scrolling column. It therefore stays at the card's
        // bottom while a long body scrolls above it.
        if (second) {
            // The hint is translated through tr. It explains the swipe directions only to users
            // who see an item for the second time.
            Text(
                tr("This came back after you postponed it. Swipe right if it's done now, left if it can't be done."),
                style = SageFont.sage(13, SageWeight.semibold),
                color = Sage.accentText,
            )
        }
    }
}
