/*
 * Draws the navigational star panel: a header with a count badge and horizon toggle, then a card
 * with a search field, sort chips, a scrolling list of rows and a count footer. StarListCard owns
 * the query and sort state. On every composition it asks StarList.visibleRows for the rows to
 * show, and passes that one list to the header badge, the StarRows list and the footer. Controls
 * and StarRows keep no copy of query or sort; they report changes through callbacks. The horizon
 * filter is owned by the caller, so this file only reports toggles and draws whatever value it is
 * given.
 */
package com.galbenor.bridgecon.feature.celestial.sky

import android.icu.text.Collator
import android.icu.text.RuleBasedCollator
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.sky.BodyAzimuthRow
import com.galbenor.bridgecon.core.sky.StarList
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.OrigamiIcon
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageCard
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SectionHeader
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sageField
import com.galbenor.bridgecon.ui.sage.sagePressable

/**
 * Upper bound, in dp, on the scroller height that StarRows passes to minOf, so short lists shrink
 * below it and long lists stop at it.
 */
private const val listHeight = 430

/**
 * The star list panel: a star count + title header with the horizon filter, then one card with
 * the name/Bayer search, the A–Z / Highest / Bearing sort chips, the rows and a footer.
 * Tapping a row clears focus and selects that body.
 */
@Composable
fun StarListCard(
    rows: List<BodyAzimuthRow>,
    hideBelowHorizon: Boolean,
    onHideBelowHorizon: (Boolean) -> Unit,
    onSelect: (CelestialBodyID) -> Unit,
) {
    // Both values live here, above Controls and StarRows, so a query change and the list scroll
    // reset that StarRows keys on it come from the same state.
    var query by rememberSaveable { mutableStateOf("") }
    var sort by rememberSaveable { mutableStateOf(StarList.Sort.byName) }

    // Collator for the current locale, built once per locale change and reused across
    // recompositions.
    val locale = L10n.locale
    val collator = remember(locale) {
        (Collator.getInstance(locale) as RuleBasedCollator).apply {
            // Numeric collation: orders digit runs by value, so "2" sorts before "11".
            numericCollation = true
        }
    }

    // Recomputed on each composition from the current inputs, with no caching here. The filtering
    // and ordering happen in StarList. This side only supplies the translated display name and the
    // locale collator as the string comparison.
    val shown = StarList.visibleRows(
        rows = rows,
        query = query,
        hideBelowHorizon = hideBelowHorizon,
        sort = sort,
        name = { row -> tr(row.displayName) },
        compare = { a, b -> collator.compare(a, b) },
    )
    val focusManager = LocalFocusManager.current

    Column(
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // The badge counts the filtered rows, not all rows. The toggle sends the negation of the
        // value it was given, so the chip only changes state once the caller passes the new value
        // back in.
        SectionHeader(
            badge = shown.size.toString(),
            title = tr("Navigational stars"),
            trailing = { HorizonFilter(hideBelowHorizon) { onHideBelowHorizon(!hideBelowHorizon) } },
        )
        SageCard(
            Modifier.padding(horizontal = Sage.gutter),
            0.dp,
        ) {
            Controls(
                query = query,
                onQuery = { query = it },
                sort = sort,
                onSort = { sort = it },
                onDone = { focusManager.clearFocus() }, // keyboard Done just dismisses; the field is a live filter
            )
            CardDivider()
            // Focus is cleared before onSelect so the search keyboard is dismissed even if the
            // selection moves the caller to another screen.
            StarRows(shown, query, sort) {
                focusManager.clearFocus()
                onSelect(it)
            }
            CardDivider()
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val footStyle = SageFont.sage(12, SageWeight.medium)
                // The footer gets both the filtered count and the full count, so the
                // filtered-against-total wording is built in StarList.
                Text(
                    StarList.footer(shown.size, rows.size, coreTr),
                    color = Sage.inkMuted,
                    style = footStyle,
                )
                Spacer(Modifier.weight(1f))
                // Whether the hint appears depends only on the filtered row count, through
                // StarList.showsScrollHint.
                if (StarList.showsScrollHint(shown.size)) {
                    SageLabel(tr("Scroll for more"), SF.arrowUpArrowDown, style = footStyle, color = Sage.inkMuted)
                }
            }
        }
    }
}

@Composable
private fun HorizonFilter(hide: Boolean, onToggle: () -> Unit) {
    // Text and icon use the on-accent colour when the filled accent background is shown, and the
    // on-dark colour otherwise, so the label stays readable against either background.
    val tint = if (hide) Sage.onAccent else Sage.onDark
    Box(
        Modifier
            .sagePressable(
                onToggle,
                label = tr(if (hide) "Showing stars above the horizon" else "Showing all stars") + ", " +
                    tr("Toggles stars below the horizon"),
            )
            .background(if (hide) Sage.accent else Sage.onDarkFaint, CircleShape)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        SageLabel(
            StarList.filterLabel(hide, coreTr),
            if (hide) SF.eye else SF.filterLines,
            style = SageFont.sage(13, SageWeight.semibold),
            color = tint,
        )
    }
}

@Composable
private fun Controls(
    query: String,
    onQuery: (String) -> Unit,
    sort: StarList.Sort,
    onSort: (StarList.Sort) -> Unit,
    onDone: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Plain remember, not saveable, so focus styling starts unfocused after recreation;
        // onFocusChanged keeps it in step and sageField draws from it.
        var focused by remember { mutableStateOf(false) }
        Row(
            Modifier.fillMaxWidth()
                .sageField(focused)
                .padding(horizontal = 14.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SfIcon(SF.magnifyingglass, 15.dp, SageWeight.regular, Sage.inkMuted)
            val fieldStyle = SageFont.sage(15).copy(color = Sage.ink)
            BasicTextField(
                value = query,
                onValueChange = onQuery,
                modifier = Modifier.weight(1f).onFocusChanged { focused = it.isFocused },
                textStyle = fieldStyle,
                cursorBrush = SolidColor(Sage.accentText),
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    autoCorrectEnabled = false,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = { onDone() }),
                decorationBox = { inner ->
                    Box {
                        // The placeholder sits in the same Box as the inner field, so it overlaps
                        // where typed text appears and disappears on the first character.
                        if (query.isEmpty()) {
                            Text(tr("Search name or Bayer"), color = Sage.inkMuted, style = fieldStyle)
                        }
                        inner()
                    }
                },
            )
            // The clear button only exists while there is text. It goes through onQuery, so an
            // empty query also triggers the scroll-to-top effect in StarRows.
            if (query.isNotEmpty()) {
                Box(Modifier.sagePressable({ onQuery("") }, label = tr("Clear search"))) {
                    SfIcon(SF.xmarkCircleFill, 15.dp, SageWeight.regular, Sage.inkMuted)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            SortChip(StarList.Sort.byName, tr("A–Z"), sort, onSort)
            SortChip(StarList.Sort.altitude, tr("Highest"), sort, onSort)
            SortChip(StarList.Sort.bearing, tr("Bearing"), sort, onSort)
        }
    }
}

@Composable
private fun SortChip(option: StarList.Sort, title: String, sort: StarList.Sort, onSort: (StarList.Sort) -> Unit) {
    // A chip is highlighted only when its option is the current sort. Tapping the highlighted chip
    // calls onSort with the same value again.
    val on = option == sort
    Box(
        Modifier
            .sagePressable({ onSort(option) }, label = title)
            .background(if (on) Sage.accent else Sage.onDarkFaint, CircleShape)
            .padding(horizontal = 12.dp, vertical = 7.dp),
    ) {
        Text(
            title,
            color = if (on) Sage.onAccent else Sage.inkMuted,
            style = SageFont.sage(13, SageWeight.semibold),
        )
    }
}

@Composable
private fun StarRows(shown: List<BodyAzimuthRow>, query: String, sort: StarList.Sort, onSelect: (CelestialBodyID) -> Unit) {
    // Because this return comes before rememberLazyListState, going from an empty result back to
    // rows builds a fresh list state that starts at the top.
    if (shown.isEmpty()) {
        Column(
            Modifier.fillMaxWidth().height(160.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            OrigamiIcon(glyph = Glyph.celestial, size = 32.dp)
            Text(
                StarList.emptyText(query, coreTr),
                color = Sage.inkMuted,
                style = SageFont.sage(15),
            )
        }
        return
    }
    val state = rememberLazyListState()
    // Jump back to the top whenever the sort or the query changes.
    LaunchedEffect(sort, query) {
        // Also runs once on first composition, where it is a no-op. A new sort or query cancels
        // any scroll still pending and restarts it.
        state.scrollToItem(0)
    }
    // Cap the scroller at ~6.4 rows so its bottom edge is cut mid-row: there is always a row to
    // scroll for. 67 approximates the height of one StarRow.
    val scrollerHeight = minOf(listHeight, shown.size * 67 + 12)
    LazyColumn(
        Modifier
            .fillMaxWidth()
            .height(scrollerHeight.dp)
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
            // Fade the scrolling rows out at the top and bottom edges.
            .drawWithContent {
                drawContent()
                // DstIn keeps drawn content only where the gradient is opaque. With a 430 dp list,
                // about the top 15 dp fades in and about the bottom 30 dp fades out.
                drawRect(
                    brush = Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.035f to Color.Black,
                        0.93f to Color.Black,
                        1f to Color.Transparent,
                    ),
                    blendMode = BlendMode.DstIn,
                )
            },
        state = state,
        contentPadding = PaddingValues(vertical = 6.dp),
    ) {
        // Keys use the row id, so item state follows a row when the sort reorders the list. Ids
        // must be unique within shown, because LazyColumn rejects duplicate keys.
        itemsIndexed(shown, key = { _, r -> r.id }) { _, row ->
            StarRow(row) { onSelect(row.bodyID) }
        }
    }
}

@Composable
private fun StarRow(row: BodyAzimuthRow, onClick: () -> Unit) {
    val above = row.altitudeDegrees > 0.0 // rows at or below the horizon are drawn faint
    // StarList picks both figures. The first is shown large on the right and the second small
    // beneath it.
    val figures = StarList.rowFigures(row, coreTr)
    val primary = figures.first
    val secondary = figures.second
    Row(
        Modifier
            .fillMaxWidth()
            .sagePressable(onClick, 0.98f)
            .graphicsLayer { alpha = if (above) 1f else 0.42f }
            .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AltitudeGauge(row.altitudeDegrees)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.weight(1f)) {
            Text(
                tr(row.displayName),
                color = Sage.ink,
                style = SageFont.sage(17, SageWeight.semibold),
                maxLines = 1,
            )
            Text(row.bodyID.symbol, color = Sage.inkMuted, style = SageFont.sage(12))
        }
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(primary, color = Sage.ink, style = SageFont.sageNum(17, SageWeight.medium))
            Text(secondary, color = Sage.inkMuted, style = SageFont.sageNum(12))
        }
    }
}

/** A quiet vertical gauge for height above the horizon. */
@Composable
private fun AltitudeGauge(altitude: Double) {
    Box(
        Modifier.size(width = 4.dp, height = 30.dp).background(Sage.onDarkFaint, CircleShape),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Altitude maps linearly onto the 30 dp track and is clamped to the track. For example,
        // 45° gives 0.5, a 15 dp fill, and 95° gives 1.0, a full track. A negative altitude gives
        // 0.
        val frac = (altitude / 90.0).coerceIn(0.0, 1.0).toFloat()
        // At zero fraction no fill is drawn, leaving only the faint empty track for stars on or
        // below the horizon.
        if (frac > 0f) {
            Box(
                Modifier.fillMaxWidth().fillMaxHeight(frac)
                    .background(Sage.accentText, CircleShape)
            )
        }
    }
}
