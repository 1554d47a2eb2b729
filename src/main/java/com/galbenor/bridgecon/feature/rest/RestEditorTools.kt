/*
 * Builds the rest-hours editor's tool panel in Compose: a row of brush chips, and below it a row
 * of equally weighted tool cells. Brush choice is reported through onBrush, and every tool tap is
 * forwarded to a callback in EditorActions. Plain tools run their action directly. Menu tools each
 * hold their own open flag, list titled sections in a dropdown, and close it before running the
 * chosen item. Paste is built from the clipboard and is disabled while it is null.
 * RestCircleButton is a separate round icon button that triggers a haptic before its action.
 */
package com.galbenor.bridgecon.feature.rest

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.rest.RestHours
import com.galbenor.bridgecon.core.rest.RestHoursStore
import com.galbenor.bridgecon.core.rest.monthDays
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.LocalSageRaisedButtons
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.hex
import com.galbenor.bridgecon.ui.sage.rememberHaptics
import com.galbenor.bridgecon.ui.sage.sageDisc
import com.galbenor.bridgecon.ui.sage.sagePressable

/**
 * The tool panel: the three selectable brushes, then the tool row —
 * From–to, Copy, the Paste and Watch menus, Clear and Remark.
 */
@Composable
fun EditorTools(

    store: RestHoursStore,

    rev: Int,

    day: Int,

    brush: Brush,

    onBrush: (Brush) -> Unit,

    clipboard: Clipboard?,

    actions: EditorActions,

    modifier: Modifier = Modifier,

) {

    // The column stacks the brush row above the tool row with 10 dp between them.
    Column(

        modifier,

        verticalArrangement = Arrangement.spacedBy(10.dp),

    ) {


        // The three brushes (selectable).
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {

            // Chips follow the declaration order of Brush.entries, and each gets weight 1f, so all
            // three share the row width equally.
            Brush.entries.forEach { mode ->

                val selected = brush == mode

                // Only the selected chip gets a mode-specific fill. Every unselected chip uses the
                // card colour and a hairline border.
                val tint = if (selected) when (

                    mode

                ) {

                    Brush.work -> Sage.accent

                    Brush.drill -> Sage.alert

                    // The eraser's selected fill is a fixed hex colour rather than a Sage palette
                    // entry.
                    Brush.eraser -> hex(0x5A6B80L)

                } else Sage.card

                // This foreground colour is shared by the icon and the label, so both always
                // change together with selection.
                val onTint = if (selected) when (

                    mode

                ) {

                    Brush.work -> Sage.onAccent

                    Brush.drill -> Sage.onAlert

                    // For the selected eraser, the label's colour is left unspecified, so Text
                    // takes its colour from the style or the surrounding content colour instead.
                    Brush.eraser -> Color.Unspecified

                } else Sage.onDark

                // Each mode maps to a pair of translated label and symbol, which is destructured
                // into two values here.
                val (label, sym) = when (mode) {

                    Brush.work -> tr("Work") to RestSymbol.paintbrushPointedFill

                    Brush.drill -> tr("Drill") to RestSymbol.bellFill

                    Brush.eraser -> tr("Eraser") to RestSymbol.eraserFill

                }

                // When selected, the border is transparent rather than removed, so the selected
                // chip keeps the same 1 dp outline footprint as the others.
                Row(

                    Modifier

                        .weight(1f)

                        .sagePressable(onClick = { onBrush(mode) }, scale = 0.95f)

                        .background(tint, CircleShape)

                        .border(
                            1.dp,
                            if (selected) Color.Transparent else Sage.hairline,
                            CircleShape,
                        )

                        .padding(vertical = 12.dp),

                    horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),

                    verticalAlignment = Alignment.CenterVertically,

                ) {

                    // The icon size of 15 dp matches the 15-point label so the two line up in the
                    // chip.
                    RestIcon(sym, 15.dp, onTint)

                    Text(
                        label,
                        style = SageFont.sage(15, SageWeight.semibold),
                        color = onTint,
                        maxLines = 1
                    )

                }

            }

        }


        // The tool row: equal weighted cells, each label fitted to one line.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // From–to range.
            Tool(
                title = tr("From–to"),
                icon = RestSymbol.clock,
                modifier = Modifier.weight(1f),
                action = actions.range)

            // Copy.
            Tool(
                title = tr("Copy"),
                icon = RestSymbol.docOnDoc,
                modifier = Modifier.weight(1f),
                action = actions.copy)

            // Paste — a menu, greyed until copied.
            MenuTool(
                title = tr("Paste"),
                icon = RestSymbol.docOnClipboard,
                modifier = Modifier.weight(1f),
                enabled = clipboard != null,
                sections = clipboard?.let { c ->
                    listOf(
                        tr("Copied: %@", store.shipTime(c.from, "EEE d MMM")) to listOf(

                            tr("Paste to this day") to { actions.paste(listOf(day)) },

                            tr("Paste to every day to the month end") to {

                                // The target days are the month's days from the current day
                                // onward, with the current day included. For example, if monthDays
                                // returned 1 through 30 and day were 28, paste would receive 28,
                                // 29 and 30.
                                actions.paste(

                                    store.monthDays(day).filter { it >= day }

                                )

                            },

                        ),

                    )

                } ?: emptyList(),

            )

            // Watch — apply a watch to this day or to the month end.
            MenuTool(
                title = tr("Watch"),
                icon = RestSymbol.clockArrow2,
                modifier = Modifier.weight(1f),
                sections = listOf(
                    tr("This day") to RestHours.Watch.entries.map { w ->
                        w.title(coreTr) to {
                            // Both Watch sections list every RestHours.Watch entry, titled via
                            // coreTr. The only difference is the target list: just this day, or
                            // this day through the month end.
                            actions.watch(
                                w,
                                listOf(day),
                            )
                        }
                    },
                    tr("This day to the month end") to RestHours.Watch.entries.map { w ->
                        w.title(coreTr) to { actions.watch(w, store.monthDays(day).filter { it >= day }) }
                    },
                ),

                )

            // Clear.
            Tool(
                title = tr("Clear"),
                icon = RestSymbol.trash,
                modifier = Modifier.weight(1f),
                action = actions.clear)

            // Remark — a filled bubble when the day has a remark.
            Tool(

                title = tr("Remark"),

                icon = if (store.remark(day).isEmpty()) RestSymbol.textBubble else RestSymbol.textBubbleFill,
                modifier = Modifier.weight(1f),
                action = actions.remark
            )
        }
    }
}


/**
 * A tool's face: the icon over a one-line label that scales down to fit,
 * at least 44 dp tall.
 */
@Composable

private fun ToolFace(title: String, icon: RestSymbol) {

    // The 44 dp minimum height gives each cell a steady touch area. Centred spacing keeps the icon
    // and label grouped in the middle when the cell is taller than they are.
    Column(

        horizontalAlignment = Alignment.CenterHorizontally,

        modifier = Modifier

            .fillMaxWidth()

            .defaultMinSize(minHeight = 44.dp),

        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),

    ) {

        RestIcon(icon, 18.dp, Sage.onDark)

        // FitText may shrink the 11-point label down to 0.8 of its size, about 8.8 points, before
        // a long translation stops fitting on one line.
        FitText(

            title,

            SageFont.sage(11, SageWeight.medium),

            Sage.onDark,

            minScale = 0.8f,

        )

    }

}


/** A plain tool. */
@Composable

private fun Tool(

    title: String,

    icon: RestSymbol,

    modifier: Modifier,

    action: () -> Unit,

) {

    // The caller's modifier carries the weight, so the whole equal-width cell is pressable, not
    // just the face.
    Box(

        modifier.sagePressable(onClick = action, scale = 0.92f)

    ) {

        ToolFace(title, icon)

    }

}


/** A tool with a popup menu of titled sections. */
@Composable

private fun MenuTool(

    title: String,

    icon: RestSymbol,

    modifier: Modifier,

    enabled: Boolean = true,

    sections: List<Pair<String, List<Pair<String, () -> Unit>>>>,

) {

    // The remembered flag is local to each MenuTool, so the Paste and Watch menus open and close
    // independently.
    var open by remember { mutableStateOf(false) }

    // When disabled, the cell is dimmed to 0.4 alpha and its press is turned off, so the menu
    // cannot be opened.
    Box(

        modifier

            .alpha(if (enabled) 1f else 0.4f)

            .sagePressable(onClick = { open = true }, scale = 0.92f, enabled = enabled),

    ) {

        ToolFace(title, icon)

        DropdownMenu(

            expanded = open,

            onDismissRequest = { open = false },

            shape = RoundedCornerShape(12.dp),

            containerColor = Sage.card,

        ) {

            // A divider is drawn before every section except the first, followed by the section's
            // muted header.
            sections.forEachIndexed { index, (header, items) ->

                if (index > 0) HorizontalDivider(

                    color = Sage.hairline

                )

                Text(

                    header,

                    style = SageFont.sage(13),

                    color = Sage.inkMuted,

                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),

                )

                // Each item closes the menu first and then runs its action, so the popup is
                // already dismissed when the action changes state.
                items.forEach { (label, run) ->

                    DropdownMenuItem(

                        text = {

                            Text(

                                label,

                                style = SageFont.sage(16),

                                color = Sage.ink,

                            )

                        },

                        onClick = { open = false; run() },

                    )

                }

            }

        }

    }

}


/**
 * A round icon button.
 */
@Composable

fun RestCircleButton(

    symbol: RestSymbol,

    size: Dp,

    label: String,

    enabled: Boolean = true,

    action: () -> Unit,

) {

    // The haptic is fired before the action inside the same click handler, so feedback comes even
    // when the action is slow.
    val haptic = rememberHaptics()

    // The raised-buttons flag picks the card or tile colour and is also handed to sageDisc,
    // keeping the fill and the disc effect in step.
    val effects = LocalSageRaisedButtons.current

    Box(

        Modifier

            .size(size)

            .alpha(if (enabled) 1f else 0.35f)

            .sagePressable(onClick = { haptic(); action() }, scale = 0.86f, enabled = enabled, label = label)

            .sageDisc(if (effects) Sage.card else Sage.tile, effects),

        contentAlignment = Alignment.Center

    ) {

        // The icon is scaled to 36 percent of the button, so a 44 dp button gets a glyph of about
        // 15.8 dp.
        RestIcon(symbol, size * 0.36f, Sage.onDark, weight = 2.3f)

    }

}
