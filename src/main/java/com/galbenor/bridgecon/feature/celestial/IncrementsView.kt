/*
 * Shows the GHA increments table and the v or d corrections for one minute of time. The minute and
 * the v value live in saved state in IncrementsView. The hero card's buttons and MinuteStrip
 * change them, the tables are rebuilt from IncrementsTables when the minute changes, and the
 * correction for v is worked out again on each recomposition. Table lays any list of string rows
 * out in columns, and dm formats the degree and minute cells.
 */
package com.galbenor.bridgecon.feature.celestial

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.increments.IncrementsCalculator
import com.galbenor.bridgecon.core.increments.IncrementsTables
import com.galbenor.bridgecon.core.sight.cFormat
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageCard
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SectionHeader
import com.galbenor.bridgecon.ui.sage.sagePressable

/**
 * The increments and corrections page for a chosen minute: GHA increments for every second at
 * the Sun/planets and Aries rates, and the v or d correction for a chosen hourly value.
 */
@Composable
fun IncrementsView() {
    // Saveable, so the chosen minute and v survive rotation and the activity being recreated.
    var minute by rememberSaveable { mutableIntStateOf(0) }
    var v by rememberSaveable { mutableDoubleStateOf(0.0) }
    // Keyed on minute only, so stepping v doesn't rebuild either table.
    val rows = remember(minute) { IncrementsTables.incrementRows(minute) }
    val corrections = remember(minute) { IncrementsTables.correctionRows(minute) }
    // Not remembered: it follows v and minute on every recomposition and is shown with one
    // decimal.
    val correction = IncrementsCalculator.roundToTenth(IncrementsCalculator.vdCorrectionArcmin(v, minute))

    SageScreen(
        title = tr("Increments"),
        hero = {
            HeroCard(
                Modifier.padding(horizontal = Sage.gutter),
                footer = {
                    Text(tr("v or d %@", cFormat("%.1f", v)), color = Sage.onAccent, style = SageFont.sage(13, SageWeight.semibold))
                    Spacer(Modifier.weight(1f))
                    CircleIconButton(SF.chevronLeft, size = 32.dp, contentDescription = tr("Less v")) { v = IncrementsTables.stepV(v, -1) }
                    Spacer(Modifier.width(8.dp))
                    CircleIconButton(SF.chevronRight, size = 32.dp, contentDescription = tr("More v")) { v = IncrementsTables.stepV(v, 1) }
                    Spacer(Modifier.width(12.dp))
                    Text(tr("corr %@′", cFormat("%.1f", correction)), color = Sage.onAccent, style = SageFont.sageNum(17, SageWeight.semibold))
                },
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(cFormat("%02dm", minute), color = Sage.ink, style = SageFont.sageNum(44, SageWeight.light))
                    Spacer(Modifier.weight(1f))
                    // IncrementsTables.step decides what happens past 0 or 59; these buttons and
                    // the strip below write the same minute state.
                    CircleIconButton(SF.chevronLeft, contentDescription = tr("Previous minute")) { minute = IncrementsTables.step(minute, -1) }
                    Spacer(Modifier.width(8.dp))
                    CircleIconButton(SF.chevronRight, contentDescription = tr("Next minute")) { minute = IncrementsTables.step(minute, 1) }
                }
                // The strip only reports taps; minute stays the one source of truth, and the strip
                // scrolls to follow it.
                MinuteStrip(minute) { minute = it }
            }
        },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
            SectionHeader(cFormat("%02d", minute), tr("Increments"))
            Table(
                listOf(tr("s"), tr("Sun · planets"), tr("Aries")),
                rows.map { r ->
                    listOf(cFormat("%02d", r.second), dm(r.sunPlanetsDeg, r.sunPlanetsMin), dm(r.ariesDeg, r.ariesMin))
                },
            )
            SectionHeader(null, tr("v or d corrections"))
            // Keeps only the v or d values whose vd × 10, truncated to an integer, is a multiple
            // of five: 0.5 gives 5 and is kept, 0.3 gives 3 and is dropped.
            Table(
                listOf(tr("v or d"), tr("corr")),
                corrections.filter { (it.vd * 10).toInt() % 5 == 0 }.map { listOf(cFormat("%.1f", it.vd), cFormat("%.1f", it.correction)) },
            )
        }
    }
}

/**
 * Whole degrees, then minutes padded to four characters with one decimal: 2 and 7.5 give 2°07.5′.
 */
private fun dm(deg: Int, min: Double) = cFormat("%d°%04.1f′", deg, min)

/** The minutes 0–59 as a strip; the selected one is kept in the middle of the view. */
@Composable
private fun MinuteStrip(selected: Int, onSelect: (Int) -> Unit) {
    val scroll = rememberScrollState()
    val first = remember { mutableStateOf(true) }
    val density = LocalDensity.current
    BoxWithConstraints(Modifier.fillMaxWidth().padding(top = 14.dp)) {
        // The strip's visible width in pixels, taken from the constraints rather than from a
        // measured size.
        val viewport = with(density) { maxWidth.toPx() }
        // Restarts when the selection or the width changes, cancelling any scroll still running;
        // first is remembered for the strip's lifetime and handed to scrollToSelected with the
        // other values.
        LaunchedEffect(selected, viewport) { scrollToSelected(density, viewport, scroll, selected, first) }
        Row(Modifier.horizontalScroll(scroll), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Sixty cells of 44 dp with 6 dp gaps make the row 2994 dp wide, which is why it sits
            // in a horizontal scroll.
            for (m in 0..59) {
                Text(
                    cFormat("%02d", m),
                    Modifier.width(44.dp).sagePressable({ onSelect(m) }, label = tr("Minute %@", cFormat("%02d", m))),
                    color = if (m == selected) Sage.accentText else Sage.inkMuted,
                    style = SageFont.sageNum(17, if (m == selected) SageWeight.bold else SageWeight.regular),
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/** A card of rows with a header, laid out in up to four columns of equal length. */
@Composable
private fun Table(headers: List<String>, rows: List<List<String>>) {
    SageCard(Modifier.padding(horizontal = Sage.gutter), padding = 0.dp) {
        Row(Modifier.horizontalScroll(rememberScrollState()).padding(16.dp), horizontalArrangement = Arrangement.spacedBy(22.dp)) {
            // IncrementsTables.columns splits the rows into groups, and each group is drawn side
            // by side with its own header and divider.
            for (column in IncrementsTables.columns(rows)) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Header widths match the cells below, 36 dp for the first column and 70
                        // dp for the rest, so the headers line up with the rows.
                        headers.forEach { Text(it, Modifier.width(if (it == headers[0]) 36.dp else 70.dp), color = Sage.inkMuted, style = SageFont.sage(11, SageWeight.semibold)) }
                    }
                    CardDivider()
                    for (row in column) {
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // The first cell, the seconds or the v or d value, is the row's key
                            // and is drawn in the accent colour.
                            row.forEachIndexed { i, cell ->
                                Text(cell, Modifier.width(if (i == 0) 36.dp else 70.dp), color = if (i == 0) Sage.accentText else Sage.ink, style = SageFont.sageNum(13))
                            }
                        }
                    }
                }
            }
        }
    }
}
