/*
 * Computes the scroll offset that centres one column of a strip and applies it to a ScrollState.
 */
package com.galbenor.bridgecon.feature.celestial

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.sage.Sage

// Centres the selected column in the viewport: jumps on the first pass, animates afterwards.
suspend fun scrollToSelected(
    density: Density,
    viewport: Float,
    scroll: ScrollState,
    selected: Int,
    first: MutableState<Boolean>,
) {
    // Columns sit 50dp apart, so selected 2 centres at gutter + 122dp.
    val center = density.run { (Sage.gutter + 22.dp + 50.dp * selected).toPx() }
    // maxValue is floored at 0 so coerceIn never gets an inverted range.
    val target = (center - viewport / 2f).toInt().coerceIn(0, scroll.maxValue.coerceAtLeast(0))
    if (first.value) { scroll.scrollTo(target); first.value = false } else scroll.animateScrollTo(target)
}
