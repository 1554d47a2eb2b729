/*
 * Draws the rest-hours day picker and the card for the picked day in Compose. DayStrip puts one
 * Chip per day value in a horizontal list, scrolls so the picked day sits centred, and passes taps
 * back through onPick. DayCard shows the date and the day total, then one fixed line that holds
 * the live stroke readout, the day's remark or a hint, and below that the DayGrid, which gets the
 * drag and commit actions. All text and figures come from RestHoursStore, and a day is given by
 * its first slot value.
 */
package com.galbenor.bridgecon.feature.rest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.border
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.style.TextOverflow

import com.galbenor.bridgecon.core.rest.RestHoursStore
import com.galbenor.bridgecon.core.rest.dayCardRest
import com.galbenor.bridgecon.core.rest.dayRest
import com.galbenor.bridgecon.core.rest.f1
import com.galbenor.bridgecon.core.rest.isShortDay
import com.galbenor.bridgecon.core.rest.restHours
import com.galbenor.bridgecon.core.rest.strokeReadout
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable

// Day navigator and the day card.

@Composable
internal fun DayStrip(model: RestHoursModel, days: List<Int>, day: Int, onPick: (Int) -> Unit) {
    val state = rememberLazyListState()
    val density = LocalDensity.current
    // Reruns when the picked day or the first listed day changes, so a shifted list recentres too;
    // days must not be empty, since days[0] is read as a key. A day missing from the list gives
    // indexOf -1, which is coerced to the first chip.
    LaunchedEffect(day, days[0]) {
        val i = days.indexOf(day).coerceAtLeast(0)
        // Keep the target near the middle of the viewport.
        val viewport = state.layoutInfo.viewportSize.width
        val chipW = with(density) { 44.dp.roundToPx() }
        // A negative offset pulls the list back so the chip's left edge lands half a viewport
        // minus half a chip from the start, which centres it: a 1000 px viewport and a 120 px chip
        // give -(500 - 60) = -440.
        val maxOffset = -((viewport / 2) - (chipW / 2))
        state.animateScrollToItem(i, scrollOffset = maxOffset)
    }
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp),
        state = state,
        contentPadding = PaddingValues(horizontal = Sage.gutter),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Day values are the item keys, so each must be unique in days, and a chip keeps its
        // identity when the list shifts.
        items(
            items = days,
            key = { it }
        ) { d ->
            Chip(model, d, selected = d == day, onTap = { onPick(d) })
        }
    }
}

@Composable
private fun Chip(model: RestHoursModel, d: Int, selected: Boolean, onTap: () -> Unit) {
    val store = model.store
    // A day spans 48 slots from d: with d = 96 the chip counts as the current day for any nowSlot
    // from 96 through 143.
    val isNow = d <= store.nowSlot && store.nowSlot < d + 48
    val rest = store.restHours(d)
    val short = store.isShortDay(d)
    // Selection comes first; otherwise only days that start after nowSlot are muted, so the
    // current day's chip keeps full ink.
    val onAccent = when {
        selected -> Sage.onAccent
        d > store.nowSlot -> Sage.inkMuted
        else -> Sage.ink
    }
    val shape = RoundedCornerShape(Sage.tileRadius)
    val describedDate = store.shipTime(d, "EEEE d MMMM")

    Box(
        modifier = Modifier
            .size(width = 44.dp, height = 62.dp)
            .background(
                when {
                    // A selected short day turns alert instead of accent, so the warning still
                    // shows under selection.
                    selected -> if (short) Sage.alert else Sage.accent
                    else -> Sage.card
                },
                shape
            )
            .border(
                width = if (isNow) 1.5.dp else 1.dp,
                color = if (isNow && !selected) Sage.accentText else Sage.hairline,
                shape = shape
            )
            .sagePressable(scale = 0.94f, onClick = onTap)
            .semantics {
                // Screen readers hear the long date plus the total rest when restHours has a
                // value, and only the date when it is null.
                contentDescription = rest?.let { tr("%@, %@ hours rest", describedDate, f1(it)) } ?: describedDate
                this.selected = selected
            }
    ) {
        Column(
            modifier = Modifier.align(Alignment.Center),
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(store.shipTime(d, "EEEEE"), color = onAccent, style = SageFont.sage(10, SageWeight.semibold))
            Text(store.shipTime(d, "d"), color = onAccent, style = SageFont.sageNum(18, SageWeight.bold))
            Text(
                store.dayRest(d, "·"),
                color = when {
                    // The short-day colour comes before selection styling for the rest figure, so
                    // a short day stays marked.
                    short -> if (selected) Sage.onAlert else Sage.alert
                    selected -> Sage.onAccent.copy(alpha = 0.8f)
                    else -> Sage.inkMuted
                },
                style = SageFont.sageNum(10, SageWeight.semibold)
            )
        }
        // Dot marking a day that has a remark.
        if (store.remark(d).isNotEmpty()) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(5.dp)
                    .size(6.dp)
                    .background(if (selected) Sage.onAccent else Sage.accentText, androidx.compose.foundation.shape.CircleShape)
            )
        }
    }
}

/**
 * Card for one day: a header row, a 22 dp line whose height is fixed so that switching between
 * readout, remark and hint never moves the grid, then the grid. rev and the drag and commit
 * actions are passed to DayGrid unchanged.
 */
@Composable
internal fun DayCard(
    store: RestHoursStore,
    rev: Int,
    day: Int,
    stroke: Stroke?,
    actions: EditorActions,
    modifier: Modifier = Modifier,
    brushHint: String = "",
) {
    val remark = store.remark(day)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .sageCard()
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Date + total.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                store.shipTime(day, "EEEE d MMMM"),
                modifier = Modifier.weight(1f),
                color = Sage.ink,
                style = SageFont.sage(17, SageWeight.semibold)
            )
            Text(
                store.dayCardRest(day, coreTr),
                color = if (store.isShortDay(day)) Sage.alert else Sage.inkMuted,
                style = SageFont.sageNum(14, SageWeight.semibold)
            )
        }

        // Reserved hint slot: readout, remark, or hint.
        Box(
            modifier = Modifier.fillMaxWidth().height(22.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // An active stroke comes before the remark, and the remark comes before the brush
            // hint, which shows only when there is no stroke and the remark is empty.
            when {
                stroke != null -> Readout(store, stroke)
                remark.isNotEmpty() -> {
                    // Tapping runs the remark action.
                    Row(
                        modifier = Modifier.sagePressable(onClick = actions.remark),
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RestIcon(RestSymbol.textBubbleFill, 13.dp, Sage.accentText)
                        // Line breaks become " · " and the text is clipped to one line so it fits
                        // the fixed slot.
                        Text(
                            remark.replace("\n", " · "),
                            color = Sage.accentText,
                            style = SageFont.sage(13, SageWeight.medium),
                            maxLines = 1,
                            overflow = TextOverflow.Clip
                        )
                    }
                }
                else -> FitText(
                    brushHint,
                    SageFont.sage(12),
                    Sage.inkMuted,
                    minScale = 0.8f
                )
            }
        }

        // The grid takes the remaining height of the card.
        DayGrid(store, rev, day, stroke, actions.drag, actions.commit, Modifier.fillMaxWidth().weight(1f))
    }
}

@Composable
private fun Readout(store: RestHoursStore, stroke: Stroke) {
    // The dot colour follows the stroke's mark; this when has no else branch, so it must cover
    // every Mark value, and a new mark needs a colour here.
    val accent = when (stroke.mark) {
        RestHoursStore.Mark.work -> Sage.accentText
        RestHoursStore.Mark.drill -> Sage.alert
        RestHoursStore.Mark.rest -> Sage.inkMuted
    }
    // strokeReadout returns a pair: the span text, which takes the free width, and a last figure
    // that stays at the end of the row.
    val (span, last) = store.strokeReadout(stroke.range, stroke.mark, coreTr)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(modifier = Modifier.size(9.dp).background(accent, androidx.compose.foundation.shape.CircleShape))
        Text(
            span,
            color = Sage.ink,
            style = SageFont.sageNum(14, SageWeight.semibold),
            modifier = Modifier.weight(1f)
        )
        Text(last, color = Sage.ink, style = SageFont.sageNum(14, SageWeight.bold))
    }
}
