/*
 * Shows a modal sheet for choosing a tide station: a search field, then either recent and nearest
 * stations or the results of searching two indexes for the typed text. Each keystroke changes
 * query, which restarts a debounced background search that writes results, ports and searched in
 * that order. PortGroup and Section turn those lists into tappable rows, and every row leads to
 * the same choose callback. That callback hands the station to the TideModel and then closes the
 * sheet.
 */
package com.galbenor.bridgecon.feature.tides

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.tides.PortIndex
import com.galbenor.bridgecon.core.tides.TideDatabase
import com.galbenor.bridgecon.core.tides.TidesView
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.OrigamiTile
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sageField
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.tracking

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * A searchable picker for the tide port. Searches both the station index and the port name
 * index. Prewarms the port index on open so the first keystroke is fast.
 */
@Composable
internal fun PortPicker(store: TideModel, latitude: Double, longitude: Double, onDismiss: () -> Unit) {
    // Raw text from the field; every change restarts the search effect keyed on it.
    var query by remember { mutableStateOf("") }
    // Station matches from db.search for the last finished query.
    var results by remember { mutableStateOf<List<TideDatabase.Station>>(emptyList()) }
    // Port-name matches from PortIndex, each drawn as its own group above the station matches.
    var ports by remember { mutableStateOf<List<PortIndex.Port>>(emptyList()) }
    // The query whose search last finished; it stays behind query while a debounce or search is
    // still running.
    var searched by remember { mutableStateOf("") }
    val db = store.db
    // Keyed on db and position so the nearest list is only recomputed when one of them changes;
    // with no database it is empty and the NEAREST section shows only its title.
    val nearest = remember(db, latitude, longitude) { db?.nearest(latitude, longitude) ?: emptyList() }

    // Load the port index off the main thread on open, so the first search is fast.
    LaunchedEffect(db) {
        // Runs a throwaway one-result search and reads PortIndex.shared purely for their side
        // effects on IO; both results are discarded.
        if (db != null) withContext(Dispatchers.IO) { db.search("a", 1); PortIndex.shared }
    }

    // Debounced two-index search, run off the main thread; a new query cancels the stale one.
    LaunchedEffect(query, db) {
        // Captured once so the search, and the value later stored in searched, use the text that
        // started this run.
        val q = query
        // A blank query clears both lists and searched at once, with no debounce.
        if (q.isBlank()) { results = emptyList(); ports = emptyList(); searched = ""; return@LaunchedEffect }
        // Acts as the debounce: typing "du" then "dub" within 180 ms restarts the effect,
        // cancelling the first run here, so only "dub" is searched.
        delay(180)
        // With no database, the lists keep their last values and searched never catches up, so the
        // no-match note stays hidden.
        if (db == null) return@LaunchedEffect
        val found = withContext(Dispatchers.IO) {
            // Both indexes are searched in one IO hop; a null shared port index yields an empty
            // port list.
            db.search(q) to (PortIndex.shared?.search(q).orEmpty())
        }
        results = found.first
        ports = found.second
        // Set last, so searched == query only once both lists belong to this query.
        searched = q
    }

    SageModalSheet(onDismiss = onDismiss) {
        val dismiss = LocalDismiss.current   // the sheet's own dismiss
        // Records the pick with the store first, then closes the sheet.
        val choose: (TideDatabase.Station) -> Unit = { store.choose(it); dismiss() }
        Column(Modifier.fillMaxHeight()) {
            // Navigation row
            Box(
                Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 16.dp),
            ) {
                Text(
                    tr("Close"),
                    color = Sage.tint,
                    style = SageFont.sage(17),
                    modifier = Modifier.align(Alignment.CenterStart)
                        .sagePressable(onClick = dismiss)
                        .padding(vertical = 8.dp),
                )
                Text(tr("Choose a port"),
                    color = Sage.onDark, style = SageFont.sage(17, SageWeight.semibold),
                    modifier = Modifier.align(Alignment.Center))
            }

            // Takes the space left under the 56 dp navigation row and scrolls, with padding so the
            // keyboard and navigation bar don't cover the rows.
            Column(
                Modifier.fillMaxWidth().weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(Sage.gutter)
                    .navigationBarsPadding()
                    .imePadding(),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                // Search field
                Row(
                    Modifier.fillMaxWidth().sageField().padding(horizontal = 16.dp, vertical = 13.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SfIcon(SF.magnifyingglass, size = 17.dp, weight = SageWeight.regular, tint = Sage.onDarkMuted)
                    Box(Modifier.weight(1f)) {
                        // Uses isEmpty, while the body below uses isBlank: a query of spaces hides
                        // this hint yet still shows the recent and nearest lists.
                        if (query.isEmpty()) {
                            Text(tr("Port, UN/LOCODE, region or country"),
                                color = Sage.onDarkMuted, style = SageFont.sage(17), maxLines = 1)
                        }
                        BasicTextField(
                            value = query, onValueChange = { query = it },
                            singleLine = true,
                            textStyle = SageFont.sage(17).copy(color = Sage.onDark),
                            cursorBrush = SolidColor(Sage.tint),
                            keyboardOptions = KeyboardOptions(
                                capitalization = KeyboardCapitalization.None,
                                autoCorrectEnabled = false,
                                imeAction = ImeAction.Search),
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }

                // A blank query shows the browse lists instead of results, matching the effect's
                // immediate clear.
                if (query.isBlank()) {
                    val recent = store.recentStations
                    if (recent.isNotEmpty()) {
                        // Recent stations carry no distance, so their rows show none.
                        Section(tr("RECENT"), recent.map { it to null }, choose)
                    }
                    Section(tr("NEAREST TO THE SHIP"), nearest.map { it.first to it.second }, choose)
                } else if (results.isEmpty() && ports.isEmpty()) {
                    // Hides the note during the debounce and search, so it never flashes while
                    // results are still coming.
                    if (searched == query) {
                        Text(tr("No port matches. Try the nearest larger port, or the area's name."),
                            color = Sage.onDarkMuted, style = SageFont.sage(14))
                    }
                } else {
                    // Port name matches first, then station matches.
                    db?.let { db ->
                        ports.forEach { p -> PortGroup(db, p, choose) }
                    }
                    if (results.isNotEmpty()) {
                        // The title is built from the match count.
                        Section(TidesView.stationsTitle(results.size, tideTr), results.map { it to null }, choose)
                    }
                }
            }
        }
    }
}

/** A matched port: its stations under the port's title, followed by the port's warning, if any. */
@Composable
private fun PortGroup(db: TideDatabase, p: PortIndex.Port, choose: (TideDatabase.Station) -> Unit) {
    // Keyed only on the port, so the group is rebuilt when a different port is passed in.
    val group = remember(p) { TidesView.portGroup(db, p) }
    // A port with no stations in the group renders nothing at all.
    val predictor = group.firstOrNull() ?: return
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Section(TidesView.portGroupTitle(p, tideTr), group.map { it.first to it.second }, choose)
        // The warning is taken from the first entry's second value; a null from portGroupWarning
        // leaves out the row.
        TidesView.portGroupWarning(predictor.second, tideTr)?.let { note ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                SfIcon(SF.exclamationTriangle, size = 12.dp, weight = SageWeight.semibold,
                    tint = Sage.alert,
                    modifier = Modifier.padding(top = 1.dp))
                Text(note, color = Sage.alert,
                    style = SageFont.sage(12, SageWeight.semibold))
            }
        }
    }
}

/**
 * Draws a titled list of tappable station rows; each pair is a station and an optional distance.
 */
@Composable
private fun Section(title: String, rows: List<Pair<TideDatabase.Station, Double?>>,
                    choose: (TideDatabase.Station) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, color = Sage.onDarkMuted,
            style = SageFont.sage(11, SageWeight.bold).tracking(0.8f))
        // Each row calls choose with its own station when pressed.
        rows.forEach { (station, distance) ->
            Row(
                Modifier.fillMaxWidth()
                    .sagePressable(onClick = { choose(station) }, scale = 0.98f)
                    .sageCard(cornerRadius = Sage.tileRadius)
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Subordinate stations show a pin; others the tide glyph.
                OrigamiTile(
                    if (station.isSubordinate) Glyph.pin else Glyph.tides,
                    size = 36.dp,
                )
                // Weighted so the name and subtitle take the width left over from the tile and the
                // distance, and each truncates to one line.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
                    Text(station.name, color = Sage.ink,
                        style = SageFont.sage(16, SageWeight.semibold),
                        overflow = TextOverflow.Ellipsis, maxLines = 1)
                    Text(TidesView.pickerSubtitle(station, tideTr),
                        color = Sage.inkMuted, style = SageFont.sage(12),
                        overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
                // Only rows built with a distance, such as the nearest list and port groups, show
                // this trailing text.
                if (distance != null) {
                    Text(TidesView.distanceText(distance), color = Sage.inkMuted,
                        style = SageFont.sageNum(13),
                        modifier = Modifier.widthIn(min = 0.dp))
                }
            }
        }
    }
}
