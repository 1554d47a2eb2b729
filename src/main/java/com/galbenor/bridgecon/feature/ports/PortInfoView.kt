/*
 * Runs the Port Info tool: a page stack drives animated navigation between the port list, port
 * detail, plan and world map pages. The list page combines the query, the shared store's filter
 * and order, and the observer's position into a request. A keyed effect answers that request by
 * loading the port book and searching it on a background dispatcher. The answer is stored as a
 * request-plus-rows listing. Results shows that listing a page at a time, and each row pushes a
 * detail page onto the stack, so back returns one page at a time.
 */
package com.galbenor.bridgecon.feature.ports

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.app.LocalObserverStore
import com.galbenor.bridgecon.core.eta.Passage
import com.galbenor.bridgecon.core.ports.PortBook
import com.galbenor.bridgecon.core.ports.PortFilter
import com.galbenor.bridgecon.core.ports.PortFormat
import com.galbenor.bridgecon.core.ports.PortList
import com.galbenor.bridgecon.core.ports.PortOrder
import com.galbenor.bridgecon.core.ports.PortRow
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutButton
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageEmptyState
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageProgress
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SectionHeader
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sageField
import com.galbenor.bridgecon.ui.sage.sagePressable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Rows shown per page, and also the step of "Show more". With 150 rows, 60 show with "Show 60
 * more", then 120 show with "Show 30 more" (minOf(60, 150 − 120)), then all 150 show with no
 * button.
 */
private const val PAGE = 60

/**
 * The Port Info tool. It keeps its own page stack (list, detail, plan, world map); back pops one
 * page at a time.
 */
@Composable
fun PortInfoView(onBack: () -> Unit) {
    // The page back-stack. The bottom entry is always the list; pushes append, back pops one step.
    val pages = remember { mutableStateListOf<PortsPage>(PortsPage.List) }
    // Remembered so the same lambda instance is passed down on every recomposition; each push
    // appends one page on top.
    val push = remember<(PortsPage) -> Unit> { { pages.add(it) } }
    // Refuses to pop the last entry, so the List page at the bottom can never be removed and
    // pages.last() below never fails.
    val pop = remember<() -> Unit> { { if (pages.size > 1) pages.removeAt(pages.size - 1) } }
    // The handler only takes the system back while a page sits above the list. On the list itself,
    // back is not intercepted here.
    val popEnabled = pages.size > 1
    BackHandler(enabled = popEnabled) { pop() }

    AnimatedContent(
        targetState = pages.last(),
        transitionSpec = {
            val spec = tween<IntOffset>(350)
            // The page being left is still on the stack after a push and gone after a pop.
            if (initialState in pages) {
                // Push: the new page slides in from a full width on the right while the old page
                // drifts a third of the width to the left.
                slideInHorizontally(spec) { it } togetherWith slideOutHorizontally(spec) { -it / 3 }
            } else {
                // Pop: the reverse, where the revealed page returns from a third to the left and
                // the leaving page slides out fully to the right.
                slideInHorizontally(spec) { -it / 3 } togetherWith slideOutHorizontally(spec) { it }
            }
        },
        label = "ports",
    ) { page ->
        when (page) {
            // Only the list receives onBack, which leaves the whole tool; every other page
            // receives pop instead.
            PortsPage.List -> PortList(onBack, push)
            is PortsPage.Detail -> PortDetailView(page.port, pop) { plan ->
                push(PortsPage.Plan(page.port, plan))
            }
            is PortsPage.Map -> PortWorldMap(page.ports, page.filtered, pop) {
                // A port picked on the map is pushed above the map page, so back from its detail
                // returns to the map.
                push(PortsPage.Detail(it))
            }
            is PortsPage.Plan -> PortPlanScreen(page.port, page.plan, pop)
        }
    }
}

// MARK: - The list

@Composable
private fun PortList(onBack: () -> Unit, push: (PortsPage) -> Unit) {
    val store = PortInfoStore.shared
    // The observer's position becomes `here`, which feeds both the request (for nearest ordering)
    // and each PortRow built for recents.
    val observer = LocalObserverStore.current.observer
    val here = Passage.Position(observer.latitude, observer.longitude)

    var query by remember { mutableStateOf("") }
    // The last answered request together with its rows; null until the first search finishes.
    var listing by remember { mutableStateOf<Listing?>(null) }
    // How many rows of the listing are shown; it grows by PAGE per tap and resets to PAGE whenever
    // a new listing arrives.
    var limit by remember { mutableIntStateOf(PAGE) }
    var filtering by remember { mutableStateOf(false) }
    var showAbout by remember { mutableStateOf(false) }
    // May start null; the effect fills it from the loaded book the first time a load succeeds, and
    // it is never replaced afterwards.
    var book by remember { mutableStateOf(PortInfoBook.ready()) }
    var bookMissing by remember { mutableStateOf(false) }

    // Rebuilt on every composition. Because it is the effect key, a request that compares unequal
    // to the previous one cancels the running search and starts a new one.
    val request = PortList.Request(
        PortList.trimmed(query),
        store.filter,
        store.order,
        here,
    )
    // The request whose rows are on screen. While a new search runs it still points at the old
    // request, so the previous rows stay visible instead of flashing empty.
    val shownFor = listing?.request
    val rows = listing?.rows ?: emptyList()

    LaunchedEffect(request) {
        // Captures the key so the whole run works against one request, even if composition builds
        // a newer one meanwhile.
        val r = request
        // Debounce typing once a listing is already on screen.
        if (shownFor != null && r.query.isNotEmpty()) delay(160)
        // A null result is taken as a missing book: the flag switches the screen to the warning
        // state and the listing stays null.
        val loaded = withContext(Dispatchers.Default) { PortListLoaded()() }
        if (loaded == null) {
            bookMissing = true
            return@LaunchedEffect
        }
        if (book == null) book = loaded
        val compare = PortInfoBook.collator()
        // The collator is obtained before switching threads and handed to the search along with
        // the book and the captured request.
        val found = withContext(Dispatchers.Default) { PortListFound(loaded, r, compare)() }
        // Request and rows are stored together so the header count and the rows always describe
        // the same search; the page limit then returns to the first page.
        listing = Listing(r, found)
        limit = PAGE
        val openPort = PortInfoDebug.openPort
        // Debug hook for one-shot use: it is cleared before pushing, so a later rerun of this
        // effect does not open the port again; the first search hit is opened.
        if (openPort != null) {
            PortInfoDebug.openPort = null
            loaded.search(openPort).firstOrNull()?.let { push(PortsPage.Detail(it)) }
        }
        if (PortInfoDebug.openMap) {
            // Same one-shot pattern: the map opens with every port in the book and is marked as
            // not filtered.
            PortInfoDebug.openMap = false
            push(PortsPage.Map(loaded.ports, false))
        }
    }

    SageScreen(
        null,
        tr("Port info"),
        onBack,
        { AboutButton { showAbout = true } },
        {
            SearchBar(
                query,
                { query = it },
                store.filter,
                {
                    val current = book
                    // Does nothing until a book is known. Before the first listing the whole book
                    // is mapped; afterwards only the ports of the rows on screen are mapped.
                    if (current != null) {
                        val ports = if (shownFor == null) current.ports else rows.map { it.port }
                        // Whether the map shows a narrowed set rather than the whole book.
                        val filtered = !store.filter.isEmpty() || request.query.isNotEmpty()
                        push(PortsPage.Map(ports, filtered))
                    }
                },
                { filtering = true },
            )
        },
    ) {
        // A missing book replaces both the recents and the results with a single warning.
        if (bookMissing) {
            SageEmptyState(
                Glyph.warning,
                tr("The port book couldn't open"),
                tr("Reinstall the app to restore it."),
                Modifier.padding(horizontal = Sage.gutter),
            )
        } else {
            val current = book
            // Recents appear only on the idle screen: no query, no active filter, and a loaded
            // book.
            if (request.query.isEmpty() && store.filter.isEmpty() && current != null) {
                val recents = PortList.recents(current, store.recents)
                if (recents.isNotEmpty()) {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        SectionHeader(null, tr("Recent"))
                        Column(
                            Modifier.padding(horizontal = Sage.gutter),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            for (port in recents) {
                                PortRowLink(PortRow(port, here), current) { push(PortsPage.Detail(port)) }
                            }
                        }
                    }
                }
            }
            // The more callback raises the limit by one PAGE, which shows the next slice of the
            // same rows without searching again.
            Results(request, shownFor, rows, limit, { limit += PAGE }, current, push)
        }
    }

    if (filtering) {
        // The sheet writes the chosen filter into the shared store; its dismiss callback clears
        // `filtering`, which removes the sheet.
        PortFilterSheet(store.filter, { store.applyFilter(it) }, { filtering = false })
    }
    if (showAbout) PortInfoAboutView { showAbout = false }
}

// MARK: - Search

/** The search field, with the world map and filter buttons beside it. */
@Composable
private fun SearchBar(
    query: String,
    onQuery: (String) -> Unit,
    filter: PortFilter,
    onMap: () -> Unit,
    onFilters: () -> Unit,
) {
    // Used to drop focus, and so the keyboard, when the keyboard's Search action fires.
    val focus = LocalFocusManager.current
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Row(
            Modifier
                .weight(1f)
                .sageField()
                .padding(horizontal = 16.dp, vertical = 13.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SfIcon(SF.magnifyingglass, 17.dp, SageWeight.regular, Sage.onDarkMuted)
            Box(Modifier.weight(1f)) {
                // The placeholder sits under the field in the same Box and is drawn only while the
                // text is empty.
                if (query.isEmpty()) {
                    Text(
                        tr("Port, UN/LOCODE or country"),
                        style = SageFont.sage(17),
                        color = Sage.onDarkMuted,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Word capitalisation and no autocorrect keep port names and codes as typed.
                BasicTextField(
                    value = query,
                    onValueChange = onQuery,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = SageFont.sage(17).copy(color = Sage.onDark),
                    cursorBrush = SolidColor(Sage.tint),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Words,
                        autoCorrectEnabled = false,
                        imeAction = ImeAction.Search,
                    ),
                    keyboardActions = KeyboardActions(onSearch = { focus.clearFocus() }),
                    singleLine = true,
                )
            }
            // The clear button appears only with text; emptying the query builds a new request,
            // which runs without the debounce.
            if (query.isNotEmpty()) {
                Box(Modifier.sagePressable({ onQuery("") }, label = tr("Clear"))) {
                    SfIcon(SF.xmarkCircleFill, 17.dp, SageWeight.regular, Sage.onDarkMuted)
                }
            }
        }
        CircleIconButton(SF.map, size = 48.dp, contentDescription = tr("World map"), onClick = onMap)
        Box {
            // The button is drawn filled whenever any filter is set.
            CircleIconButton(
                SF.filterLines,
                filled = !filter.isEmpty(),
                size = 48.dp,
                contentDescription = tr("Filters"),
                onClick = onFilters,
            )
            // A small badge with the filter count, nudged 4dp past the button's top-right corner.
            if (filter.count > 0) {
                Box(
                    Modifier
                        .align(Alignment.TopEnd)
                        .offset(4.dp, (-4).dp)
                        .size(18.dp, 18.dp)
                        .background(Sage.card, CircleShape)
                        .border(1.5.dp, Sage.accent, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        filter.count.toString(),
                        style = SageFont.sageNum(11, SageWeight.bold),
                        color = Sage.accent,
                    )
                }
            }
        }
    }
}

// MARK: - Results

/** The header with the sort control, the active filter chips, and the matched rows page by page. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Results(
    request: PortList.Request,
    shownFor: PortList.Request?,
    rows: List<PortRow>,
    limit: Int,
    more: () -> Unit,
    book: PortBook?,
    push: (PortsPage) -> Unit,
) {
    val store = PortInfoStore.shared
    // A query's matches keep their relevance order, so the sort control hides while searching.
    val searching = request.query.isNotEmpty()
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // "Ports" until the first listing arrives; after that the title counts the rows of the
        // shown listing, as matches while searching and as ports otherwise.
        val title = if (shownFor == null) {
            tr("Ports")
        } else if (searching) {
            tr("%lld matches", rows.size)
        } else {
            tr("%lld ports", rows.size)
        }
        SectionHeader(
            null,
            title,
            trailing = if (searching) null else {
                {
                    // Selecting an order writes it to the store; the order is part of the request,
                    // so a different order leads to a new search.
                    PillSegmented(
                        store.order,
                        { store.applyOrder(it) },
                        listOf(
                            PortOrder.nearest to tr("Nearest"),
                            PortOrder.byName to tr("A–Z"),
                        ),
                        Modifier.width(150.dp),
                        true,
                    )
                }
            },
        )
        if (!store.filter.isEmpty()) {
            // The active filters, one removable chip each, plus Clear all.
            FlowRow(
                Modifier.padding(horizontal = Sage.gutter),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The summary yields one key and label per active filter; tapping a chip clears
                // just that key through PortFilter.clear and keeps the rest.
                for ((key, label) in PortFilter.summary(
                    store.filter,
                    PortInfoBook.names,
                    coreTr,
                    PortInfoBook.list,
                )) {
                    Row(
                        Modifier
                            .sagePressable({ store.applyFilter(PortFilter.clear(key, store.filter)) }, 0.95f)
                            .background(Sage.accent, CircleShape)
                            .padding(horizontal = 12.dp, vertical = 7.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(label, style = SageFont.sage(13, SageWeight.semibold), color = Sage.onAccent)
                        SfIcon(SF.xmark, 9.dp, SageWeight.bold, Sage.onAccent)
                    }
                }
                // Clear all replaces the filter with a fresh PortFilter().
                Text(
                    tr("Clear all"),
                    style = SageFont.sage(13, SageWeight.semibold),
                    color = Sage.accentText,
                    modifier = Modifier
                        .sagePressable({ store.applyFilter(PortFilter()) })
                        .padding(horizontal = 8.dp, vertical = 7.dp),
                )
            }
        }
        // Rows need both a listing and a book. Until then, as during the first load, a spinner
        // holds the space.
        if (shownFor != null && book != null) {
            if (rows.isEmpty()) {
                // Without filters the empty state suggests other spellings; with filters it offers
                // a button that clears them all.
                if (store.filter.isEmpty()) {
                    SageEmptyState(
                        Glyph.binoculars,
                        tr("No port matches"),
                        tr("Try another spelling, an older name or the UN/LOCODE."),
                        Modifier.padding(horizontal = Sage.gutter),
                    )
                } else {
                    SageEmptyState(
                        Glyph.binoculars,
                        tr("No port matches"),
                        tr("No port in the set has all of that. Ease a filter or two."),
                        Modifier.padding(horizontal = Sage.gutter),
                        tr("Clear filters"),
                        { store.applyFilter(PortFilter()) },
                    )
                }
            } else {
                Column(
                    Modifier.padding(horizontal = Sage.gutter),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Only the first `limit` rows are composed; the remainder waits for "Show
                    // more".
                    for (row in rows.take(limit)) {
                        PortRowLink(row, book) { push(PortsPage.Detail(row.port)) }
                    }
                    // The button's number is capped at PAGE, so the last tap can announce fewer
                    // than 60.
                    if (rows.size > limit) {
                        PillButton(
                            tr("Show %lld more", minOf(PAGE, rows.size - limit)),
                            more,
                            Modifier.fillMaxWidth().padding(top = 6.dp),
                        )
                    }
                }
            }
        } else {
            Box(
                Modifier.fillMaxWidth().heightIn(min = 120.dp),
                contentAlignment = Alignment.Center,
            ) {
                SageProgress(Sage.onDarkMuted)
            }
        }
    }
}

// MARK: - One row

/** A tappable result row: the country badge, the name and subtitle, and the max draft when known. */
@Composable
private fun PortRowLink(row: PortRow, book: PortBook, onOpen: () -> Unit) {
    val port = row.port
    Row(
        Modifier
            .fillMaxWidth()
            .sagePressable(onOpen, 0.98f)
            .sageCard(Sage.tileRadius)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(36.dp).background(Sage.onDarkFaint, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The port's country value is shown as is inside the round badge.
            Text(port.country, style = SageFont.sageNum(12, SageWeight.bold), color = Sage.accentText)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                port.name,
                style = SageFont.sage(16, SageWeight.semibold),
                color = Sage.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The subtitle is built from the port and the book's names.
            Text(
                PortList.subtitle(port, book.names),
                style = SageFont.sage(12),
                color = Sage.inkMuted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The draft column appears only when a max draft is known. The zero-width spacer still
        // takes one 12dp gap, so the column sits 24dp from the name column.
        port.maxDraft?.let { draft ->
            Spacer(Modifier.width(0.dp))
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(1.dp)) {
                Text(
                    PortFormat.metres(draft),
                    style = SageFont.sageNum(13, SageWeight.semibold),
                    color = Sage.ink,
                )
                Text(tr("max draft"), style = SageFont.sage(11), color = Sage.inkMuted)
            }
        }
    }
}
