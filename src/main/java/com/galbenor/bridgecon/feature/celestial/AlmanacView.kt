/*
 * Renders the almanac screen for one selected UT date: a hero showing the date, day-stepping
 * controls and the Sun's meridian passage, then a segmented switch between an hourly ephemeris
 * table, a star list and a latitude twilight table. All data comes from an AlmanacViewModel; the
 * screen only calls select, step and jumpToToday on it, and it recomposes from selectedDate,
 * isLoading and day. The page and body selections live in AlmanacView and are passed down to the
 * private composables, which hold no other state than the scroll state and text measurer they
 * remember. Every date and time string is built by AlmanacFormat, and dates are formatted in UTC
 * with the current L10n locale.
 */
package com.galbenor.bridgecon.feature.celestial

import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.almanac.AlmanacDay
import com.galbenor.bridgecon.core.almanac.AlmanacFormat
import com.galbenor.bridgecon.core.almanac.AlmanacHourRow
import com.galbenor.bridgecon.core.almanac.LatitudeTwilightRow
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.DateEditSheet
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.KeyValueRow
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageCard
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SectionHeader
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.VerticalTile
import com.galbenor.bridgecon.ui.sage.VerticalTileStyle
import com.galbenor.bridgecon.ui.sage.sagePressable
import java.time.Instant

/**
 * Formats a possibly null instant with a date pattern in UTC. Keeping the locale lookup here means
 * the hero's three date lines cannot pick up different locales.
 */
private fun utc(date: Instant?, pattern: String): String =
    AlmanacFormat.utc(date, pattern, L10n.locale)

@Composable
fun AlmanacView(viewModel: AlmanacViewModel = AlmanacViewModel.shared) {
    // Uses plain remember, so an open date sheet is closed again when the activity is recreated.
    // The page and column below use rememberSaveable, and their enum values survive recreation
    // through the default saver.
    var editingDate by remember { mutableStateOf(false) }
    var page by rememberSaveable { mutableStateOf(AlmanacPage.hourly) }
    // Kept here rather than inside Hourly, so the chosen body outlives a trip to the Stars or
    // Twilight page, where Hourly leaves composition.
    var column by rememberSaveable { mutableStateOf(AlmanacColumn.sun) }

    SageScreen(
        null,
        tr("Almanac"),
        hero = {
            HeroCard(
                footer = { HeroFooter(if (viewModel.isLoading) null else viewModel.day) },
            ) {
                DateHero(viewModel, onEdit = { editingDate = true })
            }
        },
    ) {
        // Stays visible and usable during loading, so the user can change page before the data
        // arrives.
        PillSegmented(
            selection = page,
            onSelect = { page = it },
            options = listOf(
                AlmanacPage.hourly to tr("Hourly"),
                AlmanacPage.stars to tr("Stars"),
                AlmanacPage.twilight to tr("Twilight"),
            ),
            modifier = Modifier.padding(horizontal = Sage.gutter),
        )

        val day = viewModel.day
        // Checks isLoading as well as null, so a stale day from an earlier date is never shown
        // under a new date in the hero.
        if (day == null || viewModel.isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 240.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(36.dp),
                    color = Sage.tint,
                    strokeWidth = 3.dp,
                )
            }
        } else {
            when (page) {
                AlmanacPage.hourly -> Hourly(day, column) { column = it }
                AlmanacPage.stars -> Stars(day)
                AlmanacPage.twilight -> Twilight(day)
            }
        }
    }

    // Composed outside SageScreen and only while the flag is set. Picking a value calls select,
    // but only onDismiss clears the flag.
    if (editingDate) {
        DateEditSheet(
            value = viewModel.selectedDate,
            onValue = { viewModel.select(it) },
            onDismiss = { editingDate = false },
        )
    }
}

@Composable
private fun DateHero(viewModel: AlmanacViewModel, onEdit: () -> Unit) {
    val date = viewModel.selectedDate
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.sagePressable(onClick = onEdit),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(utc(date, "EEEE"), color = Sage.inkMuted, style = SageFont.sage(15, SageWeight.medium))
            Text(utc(date, "d MMM"), color = Sage.ink, style = SageFont.sageNum(44, SageWeight.light))
            Text(
                "${utc(date, "yyyy")} · UT",
                color = Sage.inkMuted, style = SageFont.sage(15),
            )
        }
        // The weighted spacer takes all leftover width, which pushes the button column to the
        // trailing edge.
        Spacer(Modifier.weight(1f))
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.End,
        ) {
            PillButton(
                title = tr("Today"),
                onClick = { viewModel.jumpToToday() },
                kind = PillKind.ink,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                DayStep(SF.chevronLeft, -1, viewModel)
                DayStep(SF.chevronRight, +1, viewModel)
            }
        }
    }
}

@Composable
private fun DayStep(icon: SF, days: Int, viewModel: AlmanacViewModel) {
    Box(
        modifier = Modifier
            .size(42.dp)
            .sagePressable(
                onClick = { viewModel.step(days) },
                label = if (days < 0) tr("Previous day") else tr("Next day"),
            )
            .border(1.dp, Sage.ink.copy(alpha = 0.18f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        SfIcon(icon, size = 15.dp, weight = SageWeight.semibold, tint = Sage.ink)
    }
}

@Composable
private fun RowScope.HeroFooter(day: AlmanacDay?) {
    val o = Sage.onAccent
    val phenomena = day?.phenomena
    Text(tr("Sun mer.\npass"), color = o, style = SageFont.sage(13, SageWeight.semibold))
    Spacer(Modifier.weight(1f))
    Text(
        AlmanacFormat.hhmmss(phenomena?.sunUpperTransit),
        color = o, style = SageFont.sageNum(28, SageWeight.light),
    )
    Spacer(Modifier.weight(1f))
    Column(horizontalAlignment = Alignment.End) {
        Text(tr("SD"), color = o, style = SageFont.sage(11, SageWeight.semibold))
        Text(
            phenomena?.let { AlmanacFormat.sd(it.sunSemiDiameterMin) } ?: "—",
            color = o, style = SageFont.sageNum(15, SageWeight.medium),
        )
    }
}

@Composable
private fun Hourly(day: AlmanacDay, column: AlmanacColumn, onColumn: (AlmanacColumn) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
        // The count shown is the number of hour rows, whatever its size.
        SectionHeader("${day.hours.size}", tr("Hourly ephemeris"))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = Sage.gutter),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The row scrolls horizontally, so adding entries to AlmanacColumn widens the strip
            // without squeezing the 64 dp tiles.
            for (c in AlmanacColumn.entries) {
                VerticalTile(
                    title = tr(c.key),
                    style = if (c == column) VerticalTileStyle.accent else VerticalTileStyle.card,
                    width = 64.dp,
                    height = 140.dp,
                    modifier = Modifier.sagePressable(onClick = { onColumn(c) }),
                ) {
                    Text(c.symbol, style = SageFont.sage(20).copy(textAlign = TextAlign.Center))
                }
            }
        }

        SageCard(
            modifier = Modifier.padding(horizontal = Sage.gutter),
            padding = 0.dp,
        ) {
            // Aries takes a two-column table because it has only a GHA, while every other body
            // gets the full GHA/v/Dec/d/HP layout.
            if (column == AlmanacColumn.aries) AriesTable(day.hours) else BodyTable(day.hours, column)
        }

        if (column == AlmanacColumn.sun || column == AlmanacColumn.moon) {
            InfoCard(
                title = if (column == AlmanacColumn.sun) tr("Sun · daily") else tr("Moon"),
                modifier = Modifier.padding(horizontal = Sage.gutter),
            ) {
                if (column == AlmanacColumn.sun) {
                    KeyValueRow(tr("Meridian passage"), AlmanacFormat.hhmmss(day.phenomena.sunUpperTransit))
                    CardDivider()
                    KeyValueRow(tr("v (GHA − 15°/h)"), AlmanacFormat.signedMinutes(day.phenomena.sunVt))
                    CardDivider()
                    KeyValueRow(tr("d (Dec / h)"), AlmanacFormat.signedMinutes(day.phenomena.sunVd))
                    CardDivider()
                    KeyValueRow(tr("Semi-diameter"), AlmanacFormat.sd2(day.phenomena.sunSemiDiameterMin))
                } else {
                    KeyValueRow(tr("Meridian passage"), AlmanacFormat.hhmmss(day.phenomena.moonUpperTransit))
                    // The Moon's semi-diameter comes from the first hour row, labelled 0h. The
                    // divider and row are emitted only when that row exists and carries an sdMin.
                    day.hours.firstOrNull()?.moon?.sdMin?.let {
                        CardDivider()
                        KeyValueRow(tr("Semi-diameter (0h)"), AlmanacFormat.sd(it))
                    }
                }
            }
        }
    }
}

@Composable
private fun AriesTable(hours: List<AlmanacHourRow>) {
    Column(modifier = Modifier.padding(start = 20.dp, end = 20.dp, bottom = 10.dp)) {
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp)) {
            Text(tr("h"), color = Sage.inkMuted, style = SageFont.sage(11, SageWeight.semibold))
            Spacer(Modifier.weight(1f))
            Text(tr("GHA \u2648\uFE0E"), color = Sage.inkMuted, style = SageFont.sage(11, SageWeight.semibold))
        }
        for (row in hours) {
            Box {
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp)) {
                    Text(
                        AlmanacFormat.hour(row.hour), color = Sage.accentText,
                        style = SageFont.sageNum(15, SageWeight.semibold),
                    )
                    Spacer(Modifier.weight(1f))
                    Text(AlmanacFormat.gha(row.ghaAriesDeg), color = Sage.ink, style = SageFont.sageNum(15))
                }
                // Divider after every sixth hour.
                if (row.hour % 6 == 5) CardDivider(Modifier.align(Alignment.BottomCenter))
            }
        }
    }
}

@Composable
private fun BodyTable(hours: List<AlmanacHourRow>, column: AlmanacColumn) {
    val sample = hours.firstOrNull()
    val bodySample = sample?.let(column::data)
    val hasV = bodySample?.vMinPerHour != null
    // Inside BodyTable this is true for every column except aries, so the d column appears
    // whenever Dec does.
    val hasD = column != AlmanacColumn.aries
    val hasHP = bodySample?.hpMin != null
    val labelStyle = SageFont.sage(11, SageWeight.semibold)
    Column(modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 10.dp)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Cell(tr("h"), 24.dp, TextAlign.Start, labelStyle, Sage.inkMuted)
            Cell("GHA", 74.dp, TextAlign.End, labelStyle, Sage.inkMuted)
            if (hasV) Cell("v", 36.dp, TextAlign.Start, labelStyle, Sage.inkMuted)
            if (column != AlmanacColumn.aries) Cell("Dec", 80.dp, TextAlign.End, labelStyle, Sage.inkMuted)
            if (hasD) Cell("d", 36.dp, TextAlign.Start, labelStyle, Sage.inkMuted)
            if (hasHP) Cell("HP", 36.dp, TextAlign.Start, labelStyle, Sage.inkMuted)
        }
        val numberStyle = SageFont.sageNum(13)
        for (row in hours) {
            val c = column.data(row)
            // Aries reads GHA from the row itself. Other bodies read it from their data, and 0.0
            // is used when a row has no data for that body.
            val gha = if (column == AlmanacColumn.aries) row.ghaAriesDeg else c?.ghaDeg ?: 0.0
            Box {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Every cell has a fixed width, and all rows share the same widths, so the
                    // separate Rows line up as columns under the header.
                    Cell(AlmanacFormat.hour(row.hour), 24.dp, TextAlign.Start, SageFont.sageNum(13, SageWeight.semibold), Sage.accentText)
                    Cell(AlmanacFormat.gha(gha), 74.dp, TextAlign.End, numberStyle, Sage.ink)
                    // The v and HP cells are still emitted when c is null, with a null value, so
                    // AlmanacFormat decides what a missing figure looks like. The Dec and d cells,
                    // by contrast, are left out entirely for such a row.
                    if (hasV) Cell(AlmanacFormat.vd(c?.vMinPerHour), 36.dp, TextAlign.Start, numberStyle, Sage.inkMuted)
                    if (c != null) Cell(AlmanacFormat.dec(c.decDeg), 80.dp, TextAlign.End, numberStyle, Sage.ink)
                    if (hasD && c != null) Cell(AlmanacFormat.vd(c.dMinPerHour), 36.dp, TextAlign.Start, numberStyle, Sage.inkMuted)
                    if (hasHP) Cell(AlmanacFormat.hp(c?.hpMin), 36.dp, TextAlign.Start, numberStyle, Sage.inkMuted)
                }
                // Divider after every sixth hour.
                if (row.hour % 6 == 5) CardDivider(Modifier.align(Alignment.BottomCenter))
            }
        }
    }
}

@Composable
private fun Cell(
    text: String,
    width: Dp,
    align: TextAlign,
    style: TextStyle,
    color: Color,
) = FitText(
    text, style, color, Modifier.width(width),
    minScale = 0.8f, textAlign = align,
)

@Composable
private fun Stars(day: AlmanacDay) {
    Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
        SectionHeader("${day.stars.size}", tr("Stars · 12h UT"))
        SageCard(
            modifier = Modifier.padding(horizontal = Sage.gutter),
            padding = 0.dp,
        ) {
            Column(modifier = Modifier.padding(vertical = 6.dp)) {
                day.stars.forEachIndexed { index, star ->
                    if (index > 0) CardDivider(Modifier.padding(start = 20.dp))
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 11.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            Text(tr(star.name), color = Sage.ink, style = SageFont.sage(17, SageWeight.semibold))
                            Text(
                                AlmanacFormat.starDetail(star.bayer, star.magnitude, coreTr),
                                color = Sage.inkMuted, style = SageFont.sageNum(12),
                            )
                        }
                        Spacer(Modifier.width(12.dp))
                        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            val valueStyle = SageFont.sageNum(15, SageWeight.medium)
                            Text(
                                "SHA ${AlmanacFormat.gha(star.shaDeg)}",
                                color = Sage.ink, style = valueStyle,
                            )
                            Text(AlmanacFormat.dec(star.decDeg), color = Sage.ink, style = valueStyle)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun Twilight(day: AlmanacDay) {
    Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
        SectionHeader("${day.twilight.size}", tr("Greenwich · UT"))

        Column(
            modifier = Modifier.padding(horizontal = Sage.gutter),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // Headers and the extracted times are matched by position, so each label list must
            // stay in the same order as its lambda's list. Morning runs from nautical dawn to
            // sunrise, and evening from sunset to nautical dusk.
            TwilightCard(tr("Morning"), day.twilight, listOf(tr("Naut."), tr("Civil"), tr("Sunrise"))) {
                listOf(it.nauticalDawn, it.civilDawn, it.sunrise)
            }
            TwilightCard(tr("Evening"), day.twilight, listOf(tr("Sunset"), tr("Civil"), tr("Naut."))) {
                listOf(it.sunset, it.civilDusk, it.nauticalDusk)
            }
            InfoCard(tr("Meridian passage at Greenwich")) {
                KeyValueRow(tr("Sun"), AlmanacFormat.hhmmss(day.phenomena.sunUpperTransit))
                CardDivider()
                KeyValueRow(tr("Moon"), AlmanacFormat.hhmmss(day.phenomena.moonUpperTransit))
            }
        }
    }
}

@Composable
private fun TwilightCard(
    title: String,
    rows: List<LatitudeTwilightRow>,
    headers: List<String>,
    times: (LatitudeTwilightRow) -> List<Instant?>,
) {
    InfoCard(title) {
        val labelStyle = SageFont.sage(11, SageWeight.semibold)
        val timeStyle = SageFont.sageNum(15)
        val measurer = rememberTextMeasurer()
        val density = LocalDensity.current
        val latStyle = SageFont.sageNum(15, SageWeight.semibold)

        // Column width: the widest measured entry plus 1dp of slack.
        fun w(texts: List<String>, styles: List<TextStyle>): Dp {
            val widest = texts.indices.maxOf { measurer.measure(texts[it], styles[it]).size.width }
            return with(density) { widest.toDp() } + 1.dp
        }

        // Measures the header and every latitude label with the style each is drawn in. The widths
        // therefore fit the actual glyphs, and the header Row and data Rows line up even though
        // they are separate Rows.
        val latWidth = w(
            listOf(tr("Lat")) + rows.map { AlmanacFormat.latLabel(it.lat) },
            listOf(labelStyle) + rows.map { latStyle },
        )
        val timeWidths = (0 until 3).map { i ->
            w(
                listOf(headers[i]) + rows.map { AlmanacFormat.hhmm(times(it)[i]) },
                listOf(labelStyle) + rows.map { timeStyle },
            )
        }

        // The header and data rows are fixed-width blocks centred inside the card. Their shared
        // widths keep them aligned with one another however wide the card is.
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier.padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    tr("Lat"), Modifier.width(latWidth),
                    color = Sage.inkMuted, style = labelStyle,
                )
                headers.forEachIndexed { index, header ->
                    Text(
                        header, Modifier.width(timeWidths[index]),
                        color = Sage.inkMuted, textAlign = TextAlign.Start, style = labelStyle,
                    )
                }
            }
            for (row in rows) {
                Row(
                    modifier = Modifier.padding(vertical = 5.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(
                        AlmanacFormat.latLabel(row.lat), Modifier.width(latWidth),
                        color = Sage.accentText, style = latStyle,
                    )
                    // Each time is rendered at the width measured for its column index, so
                    // alignment here depends on the same three-entry order used when measuring.
                    times(row).forEachIndexed { index, time ->
                        Text(
                            AlmanacFormat.hhmm(time), Modifier.width(timeWidths[index]),
                            color = Sage.ink, textAlign = TextAlign.Start, style = timeStyle,
                        )
                    }
                }
            }
        }
    }
}
