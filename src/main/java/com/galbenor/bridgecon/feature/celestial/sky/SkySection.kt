/*
 * Draws the Sky screen or, while a body is selected in the shared SkyViewModel, that body's detail
 * in its place. The observer comes from LocalObserverStore. Its rows, including bodies below the
 * horizon, feed the hero footer, the Sun, Moon and planet tiles and the star list, while the chart
 * gets the observer itself. Tapping a tile, a star or a chart body sets the selection, and tapping
 * a hero field opens ObserverEditSheet for that field.
 */
package com.galbenor.bridgecon.feature.celestial.sky

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.app.LocalObserverStore
import com.galbenor.bridgecon.core.format.AngleFormatting
import com.galbenor.bridgecon.core.sky.BodiesList
import com.galbenor.bridgecon.core.sky.SkyText
import com.galbenor.bridgecon.core.sky.isStar
import com.galbenor.bridgecon.feature.celestial.FieldRule
import com.galbenor.bridgecon.feature.celestial.HeroField
import com.galbenor.bridgecon.feature.celestial.ObserverEditSheet
import com.galbenor.bridgecon.feature.celestial.ObserverField
import com.galbenor.bridgecon.feature.celestial.PaddedDivider
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SectionHeader
import com.galbenor.bridgecon.ui.sage.UtcFormat
import com.galbenor.bridgecon.ui.sage.VerticalTile
import com.galbenor.bridgecon.ui.sage.VerticalTileStyle
import com.galbenor.bridgecon.ui.sage.sagePressable

/**
 * The Sky section: the shared observer on the hero card (UT time and date, DR, height of eye,
 * "Now"), the Sun, Moon and planets as tiles, the sky chart and the star list. A body opens its
 * detail; back returns to the sky.
 */
@Composable
fun SkySection(vm: SkyViewModel = SkyViewModel.shared) {
    // With a body selected, the detail takes the whole screen. BackHandler is registered only
    // then, so system back closes the detail, and the early return skips the sky and any open edit
    // sheet.
    val selected = vm.selected
    if (selected != null) {
        BackHandler { vm.selected = null }
        BodyDetailView(selected) { vm.selected = null }
        return
    }
    val store = LocalObserverStore.current
    val observer = store.observer
    // Which observer field's sheet is open; plain remember, so it is lost when the screen leaves
    // composition.
    var editing by remember { mutableStateOf<ObserverField?>(null) }
    // Recomputed only when the observer changes, for example after an edit sheet or Now.
    val rows = remember(observer) { BodiesList.rowsIncludingBelowHorizon(observer) }
    // Only bodies with positive altitude compete; when highest is null, the hero card gets no
    // footer.
    val highest = SkyText.highest(rows.filter { it.altitudeDegrees > 0.0 })

    SageScreen(
        title = tr("Sky"),
        hero = {
            HeroCard(
                Modifier.padding(horizontal = Sage.gutter),
                footer = highest?.let { row ->
                    {
                        Text(tr("Highest: %@", tr(row.displayName)), color = Sage.onAccent, style = SageFont.sage(13, SageWeight.semibold))
                        Spacer(Modifier.weight(1f))
                        Text(SkyText.highestZn(row, coreTr), color = Sage.onAccent, style = SageFont.sageNum(15, SageWeight.medium))
                    }
                },
            ) {
                // Formatted once and used both as the displayed time and in its accessibility
                // label.
                val time = UtcFormat.utc(observer.date, "HH:mm:ss")
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        time,
                        Modifier.sagePressable({ editing = ObserverField.time }, label = tr("Time %@ UT", time)),
                        color = Sage.ink,
                        style = SageFont.sageNum(44, SageWeight.light),
                    )
                    Spacer(Modifier.weight(1f))
                    // Setting the store to now changes the observer, which rebuilds the rows
                    // above.
                    PillButton(onClick = { store.setNow() }, kind = PillKind.ghost, compact = true, content = SkyViewComposables.nowLabel)
                }
                Text(
                    UtcFormat.utc(observer.date, "EEE d MMM yyyy") + " · UT",
                    Modifier.sagePressable({ editing = ObserverField.date }),
                    color = Sage.inkMuted,
                    style = SageFont.sage(15, SageWeight.medium),
                )
                PaddedDivider()
                // Each field opens its own sheet by setting editing to that field.
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    HeroField(tr("DR latitude"), AngleFormatting.latitudeCompact(observer.latitude)) { editing = ObserverField.latitude }
                    FieldRule(30.dp)
                    HeroField(tr("DR longitude"), AngleFormatting.longitudeCompact(observer.longitude)) { editing = ObserverField.longitude }
                    FieldRule(30.dp)
                    HeroField(tr("Eye"), SkyText.eye(observer.elevation), fill = false) { editing = ObserverField.height }
                }
            }
        },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
            SectionHeader(null, tr("Sun, Moon and planets"))
            Row(
                Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = Sage.gutter),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Non-star bodies become tiles. A body at altitude 12.0 gets the card style, and
                // one at 0.0 or below gets the outline style, so the horizon itself counts as
                // below.
                for (row in rows.filter { !it.bodyID.isStar }) {
                    VerticalTile(
                        tr(row.displayName),
                        Modifier.sagePressable({ vm.selected = row.bodyID }),
                        if (row.altitudeDegrees > 0.0) VerticalTileStyle.card else VerticalTileStyle.outline,
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(row.bodyID.symbol, style = SageFont.sage(20))
                            Text(SkyText.tileBearing(row), style = SageFont.sageNum(13, SageWeight.semibold))
                            Text(SkyText.tileAltitude(row), style = SageFont.sageNum(12))
                        }
                    }
                }
                // Trailing space after the last tile inside the scrolling row.
                Spacer(Modifier.width(4.dp))
            }
            // The chart gets the model and the observer, and a tapped body selects it the same way
            // as the tiles.
            SkyChartSection(vm, observer) { vm.selected = it }
            // The star filter lives in the shared model, so hiding stars below the horizon
            // persists across visits to the screen while the app runs.
            StarListCard(
                rows.filter { it.bodyID.isStar },
                vm.hideBelowHorizon,
                { vm.hideBelowHorizon = it },
            ) { vm.selected = it }
        }
    }

    // An open sheet is composed after the screen; its dismiss callback sets editing back to null.
    editing?.let { field -> ObserverEditSheet(field, store) { editing = null } }
}
