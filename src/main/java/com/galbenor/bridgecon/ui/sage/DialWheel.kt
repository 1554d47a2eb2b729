/*
 * Draws a snapping vertical wheel of labelled values over a tinted band that marks the centre row,
 * and keeps scroll position and outside selection in step. The list state starts at the selected
 * row. One effect scrolls to a selection set from outside. Another waits for each scroll to stop,
 * rounds to the nearest row and reports that row's value. Vertical padding of half the visible
 * rows lets the first and last items reach the band.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** One row of a [DialWheel]: the value it stands for and its text. */
class DialItem<T>(val value: T, val label: String)

/**
 * A vertical wheel picker [visibleRows] rows tall (odd); the middle row is the selection. A scroll
 * settles on a row and reports its value through [onSelect]; tapping a row selects it too.
 */
@Composable
fun <T> DialWheel(
    selection: T,
    onSelect: (T) -> Unit,
    items: List<DialItem<T>>,
    modifier: Modifier = Modifier,
    width: Dp = 64.dp,
    visibleRows: Int = 5,
) {
    val row = 36.dp
    /**
     * An unknown selection falls back to row 0 rather than -1, so the list state and the highlight
     * still get a valid index.
     */
    val index = items.indexOfFirst { it.value == selection }.coerceAtLeast(0)
    val state = rememberLazyListState(index)
    /**
     * Both are read through updated state, so the long-running collector below sees the latest
     * selection and callback without restarting.
     */
    val current by rememberUpdatedState(selection)
    val select by rememberUpdatedState(onSelect)
    val rowPx = with(LocalDensity.current) { row.toPx() }
    // Follows a selection changed from outside (or by a tap).
    LaunchedEffect(index) {
        // Skipped while a drag or fling is running, so an outside change does not fight the
        // finger.
        if (!state.isScrollInProgress && state.firstVisibleItemIndex != index) state.animateScrollToItem(index)
    }
    LaunchedEffect(state, items) {
        snapshotFlow { state.isScrollInProgress }.collect { scrolling ->
            if (scrolling) return@collect
            // Rounds to the nearest row: with 36 dp rows, a first item pushed more than 18 dp out
            // of view means the next row sits in the band. For example, index 4 at a 20 dp offset
            // picks item 5.
            val i = state.firstVisibleItemIndex + if (state.firstVisibleItemScrollOffset > rowPx / 2) 1 else 0
            // Reports only a changed value, so settling on the row already selected does not call
            // onSelect again.
            items.getOrNull(i)?.let { if (it.value != current) select(it.value) }
        }
    }
    Box(modifier.width(width).height(row * visibleRows).sageInset(), contentAlignment = Alignment.Center) {
        // Drawn before the list so it sits behind the text; the centred Box puts it on the middle
        // row.
        Box(Modifier.fillMaxWidth().height(row).background(Sage.accent.copy(alpha = 0.12f), RoundedCornerShape(Sage.tileRadius)))
        LazyColumn(
            Modifier.fillMaxSize(),
            state = state,
            contentPadding = PaddingValues(vertical = row * (visibleRows / 2)),
            flingBehavior = rememberSnapFlingBehavior(state),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            itemsIndexed(items) { i, item ->
                Box(
                    Modifier.fillMaxWidth().height(row).clickable { select(item.value) },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        item.label,
                        color = if (i == index) Sage.ink else Sage.inkMuted,
                        style = SageFont.sageNum(18, if (i == index) SageWeight.semibold else SageWeight.regular),
                    )
                }
            }
        }
    }
}
