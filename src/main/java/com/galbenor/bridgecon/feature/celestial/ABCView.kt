/*
 * Shows a screen that takes latitude, local hour angle and declination from a shared view model
 * and recomputes A, B, C and the true azimuth with ABCCalculator on every composition. The hero
 * card shows the azimuth, a compass dial and the three values. The input tiles set one editField
 * state, and the bottom `when` block turns that state into an edit sheet whose result is written
 * back to the view model. A paged window of the chosen lookup table comes from ABCTables, scrolled
 * by rowShift and colShift. Those shifts go back to zero when the table kind or any input changes.
 * A rules card pairs each naming rule with the name the current result gives.
 */
package com.galbenor.bridgecon.feature.celestial

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galbenor.bridgecon.app.LocalObserverStore
import com.galbenor.bridgecon.app.OpenInABC
import com.galbenor.bridgecon.core.abc.ABCCalculator
import com.galbenor.bridgecon.core.abc.ABCTables
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.format.AngleFormatting
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AngleEditSheets
import com.galbenor.bridgecon.ui.sage.BodyPickerSheet
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.NameChip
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
import com.galbenor.bridgecon.ui.sage.VerticalTile
import com.galbenor.bridgecon.ui.sage.VerticalTileStyle
import com.galbenor.bridgecon.ui.sage.localizedName
import com.galbenor.bridgecon.ui.sage.sagePressable

/**
 * ABC tables screen: computes A, B, C and the true azimuth from latitude, LHA and declination,
 * and shows a browsable window of the selected table (A, B or C).
 *
 * The body tile opens the shared body picker.
 */
@Composable
fun ABCView(
    viewModel: ABCViewModel = run { val s = LocalObserverStore.current
        // The default view model comes from the observer store provided through composition, and
        // the screen reads and writes every input through it.
        ABCViewModel.shared(s) },
) {
    // The table choice and the two shifts use rememberSaveable and survive recreation, while
    // editField uses plain remember, so an open sheet is not restored.
    var tableKind by rememberSaveable { mutableStateOf(ABCTables.TableKind.a) }
    var editField by remember { mutableStateOf<EditField?>(null) }
    // The shifts are offsets into the lookup table, kept within the window's allowed ranges by
    // ABCTables.step and ABCTables.clamped.
    var rowShift by rememberSaveable { mutableIntStateOf(0) }
    var colShift by rememberSaveable { mutableIntStateOf(0) }

    val latitude = viewModel.latitude
    val lha = viewModel.lha
    val declination = viewModel.declination
    // The result is computed during composition without memoizing, so it always matches the three
    // input values read just above.
    val result = ABCCalculator.compute(latitude, lha, declination)

    // Pick up a pending "open in ABC" request for a body.
    val handoff = OpenInABC.request
    // The effect is keyed on the pending request, so it runs again whenever the request changes;
    // take() returning null means nothing is pending and the effect ends early.
    LaunchedEffect(handoff) {
        val id = OpenInABC.take() ?: return@LaunchedEffect
        // bodyID is assigned before resetToObserver runs, so that call sees the newly requested
        // body.
        viewModel.bodyID = id
        viewModel.resetToObserver()
    }
    // Reset the table window whenever the table or an input changes.
    LaunchedEffect(tableKind, latitude, lha, declination) { rowShift = 0; colShift = 0 }

    // The hero footer spreads the A, B and C stats with weighted spacers that are at least 6dp
    // wide, so the three share the width evenly.
    SageScreen(
        null,
        tr("ABC tables"),
        hero = {
            HeroCard(
                footer = {
                    AbcStat("A", result.a)
                    Spacer(Modifier.weight(1f).width(6.dp))
                    AbcStat("B", result.b)
                    Spacer(Modifier.weight(1f).width(6.dp))
                    AbcStat("C", result.c)
                },
            ) {
                Hero(result)
            }
        },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
            SectionHeader(
                null,
                tr("Inputs"),
                trailing = {
                    if (viewModel.isManual) {
                        // When any manual override is active, a ghost pill lets the user return to
                        // observer values; otherwise a muted label says the values come from the
                        // observer.
                        PillButton(onClick = { viewModel.resetToObserver() }, kind = PillKind.ghost, compact = true) {
                            Text(tr("Use observer"))
                        }
                    } else {
                        Text(
                            tr("from observer"),
                            color = Sage.onDarkMuted,
                            style = SageFont.sage(13, SageWeight.medium),
                        )
                    }
                },
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = Sage.gutter),
            ) {
                // Each tile is accented only while its own override is non-null, and a tap only
                // sets editField, which the `when` block at the end turns into a sheet.
                InputTile(
                    tr("Latitude"),
                    AngleFormatting.latitudeCompact(latitude),
                    viewModel.manualLat != null,
                ) { editField = EditField.latitude }
                InputTile(
                    tr("Hour angle"),
                    AngleFormatting.bearing(lha),
                    viewModel.manualLHA != null,
                ) { editField = EditField.lha }
                InputTile(
                    tr("Declination"),
                    AngleFormatting.latitudeCompact(declination),
                    viewModel.manualDec != null,
                ) { editField = EditField.declination }
                // The body tile always uses the muted style. Every star shares one glyph, while
                // other bodies show their own symbol.
                val body = viewModel.bodyID
                VerticalTile(
                    body.localizedName,
                    Modifier.sagePressable({ editField = EditField.body }),
                    VerticalTileStyle.muted,
                    76.dp,
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        Text(
                            if (body is CelestialBodyID.Star) "✦" else body.symbol,
                            style = SageFont.sage(20).copy(lineHeight = 24.sp),
                        )
                        Text(
                            tr("body"),
                            color = Sage.onDark.copy(alpha = 0.7f),
                            style = SageFont.sage(11).copy(lineHeight = 13.sp),
                        )
                    }
                }
            }
            // In the meridian case the message fills its %@ placeholder with the bearing that
            // ABCTables derives from the result.
            if (result.onMeridian) {
                Text(
                    tr("On the meridian: A and B are infinite and the body bears %@.", ABCTables.meridianBearing(result)),
                    color = Sage.onDarkMuted,
                    style = SageFont.sage(15),
                    modifier = Modifier.padding(horizontal = Sage.gutter),
                )
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
            SectionHeader(null, tr("Lookup tables"))
            val kind = tableKind
            // Picking a segment changes tableKind, which also fires the reset effect and returns
            // both shifts to zero.
            PillSegmented(
                kind,
                { tableKind = it },
                listOf(
                    ABCTables.TableKind.a to tr("Table A"),
                    ABCTables.TableKind.b to tr("Table B"),
                    ABCTables.TableKind.c to tr("Table C"),
                ),
                Modifier.padding(horizontal = Sage.gutter),
            )
            // The window is rebuilt on each composition from the table kind, the inputs, the
            // result and the current shifts.
            val window = ABCTables.window(tableKind, latitude, lha, declination, result, rowShift, colShift)
            // Each arrow passes a direction d of -1 or +1. It is scaled by windowRows or
            // windowCols, so one tap asks step to move a full page, limited to the window's
            // allowed range. For example, d = -1 requests the current shift minus windowRows.
            TableCard(
                window = window,
                rowShift = rowShift,
                colShift = colShift,
                modifier = Modifier.padding(horizontal = Sage.gutter),
                onRows = { d -> rowShift = ABCTables.step(rowShift, d * ABCTables.windowRows, window.rowShifts) },
                onCols = { d -> colShift = ABCTables.step(colShift, d * ABCTables.windowCols, window.colShifts) },
            )
        }
        RulesCard(result, modifier = Modifier.padding(horizontal = Sage.gutter))
    }

    // Only one sheet can be open at a time, because editField holds a single value. Every sheet's
    // dismiss callback sets it back to null. Declination reuses the latitude editor with its own
    // title.
    when (editField) {
        EditField.latitude -> AngleEditSheets.latitude(latitude, { viewModel.manualLat = it }, { editField = null })
        EditField.lha -> AngleEditSheets.hourAngle(lha, { viewModel.manualLHA = it }) { editField = null }
        EditField.declination -> AngleEditSheets.latitude(
            declination,
            { viewModel.manualDec = it },
            { editField = null },
            tr("Declination"),
        )
        // Picking a body clears the manual hour angle and declination but leaves manualLat as it
        // is.
        EditField.body -> BodyPickerSheet(viewModel.bodyID, {
            viewModel.bodyID = it
            viewModel.manualLHA = null
            viewModel.manualDec = null
        }) { editField = null }
        null -> Unit
    }
}

// MARK: - Hero

@Composable
private fun Hero(result: ABCCalculator.Result) {
    // The azimuth column takes the free width, and the dial keeps a fixed 92dp on the right.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text = result.azimuthLabel,
                color = Sage.inkMuted,
                style = SageFont.sageNum(15, SageWeight.semibold),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                // The bearing is formatted to tenths and drawn large. The degree sign is a
                // separate, smaller Text with 6dp of top padding beside it.
                Text(
                    text = AngleFormatting.bearingTenths(result.azimuthDegrees),
                    color = Sage.ink,
                    style = SageFont.sageNum(48, SageWeight.light),
                )
                Text(
                    text = "°",
                    color = Sage.ink,
                    modifier = Modifier.padding(top = 6.dp),
                    style = SageFont.sage(20, SageWeight.medium),
                )
            }
            Text(
                text = tr("true azimuth Zn"),
                color = Sage.inkMuted,
                style = SageFont.sage(15),
            )
        }
        // The dial gets the same azimuth degrees as the number to its left, so the needle and the
        // text always agree.
        CompassDial(result.azimuthDegrees, modifier = Modifier.size(92.dp))
    }
}

/** A/B/C name, sign and magnitude, drawn on the accent fill. */
@Composable
private fun AbcStat(name: String, value: ABCCalculator.Value) {
    // The name and sign share one row, and the sign sits in a faint circular pill. The magnitude
    // goes on the line below.
    Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                name,
                color = Sage.onAccent,
                style = SageFont.sage(13, SageWeight.bold),
            )
            Text(
                value.sign.rawValue,
                color = Sage.onAccent,
                style = SageFont.sage(10, SageWeight.heavy),
                modifier = Modifier
                    .background(Sage.onAccent.copy(alpha = 0.12f), CircleShape)
                    .padding(horizontal = 5.dp, vertical = 1.dp),
            )
        }
        // The magnitude is formatted by ABCTables.magnitude, the same formatter the table uses,
        // separately from the sign.
        Text(
            text = ABCTables.magnitude(value.magnitude),
            color = Sage.onAccent,
            style = SageFont.sageNum(20),
        )
    }
}

// MARK: - Inputs

/** Editable input tile — manual override flips it to the accent tone. */
@Composable
private fun InputTile(title: String, value: String, manual: Boolean, action: () -> Unit) {
    // The tile style switches between accent and card on the manual flag alone. Tapping it runs
    // the caller's action through sagePressable.
    VerticalTile(
        title,
        Modifier.sagePressable(action),
        if (manual) VerticalTileStyle.accent else VerticalTileStyle.card,
        76.dp,
    ) {
        // softWrap is off and maxLines is 1, so a long formatted angle stays on a single line
        // inside the tile.
        Text(
            value,
            style = SageFont.sageNum(12, SageWeight.semibold),
            softWrap = false,
            maxLines = 1,
        )
    }
}

// MARK: - Lookup table

@Composable
private fun TableCard(
    window: ABCTables.Window,
    rowShift: Int,
    colShift: Int,
    modifier: Modifier,
    onRows: (Int) -> Unit,
    onCols: (Int) -> Unit,
) {
    // The clamped shifts are used only to enable the arrows. A stored shift outside the window's
    // current range still compares correctly against the ends of that range.
    val rowsBack = ABCTables.clamped(rowShift, window.rowShifts)
    val colsBack = ABCTables.clamped(colShift, window.colShifts)

    Column(verticalArrangement = Arrangement.spacedBy(14.dp), modifier = modifier) {
        SageCard(padding = 0.dp) {
            Column(modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 8.dp)) {
                // Header row: corner + accent column headers.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The corner cell is 46dp wide, the same as each row header, so the weighted
                    // header and data columns line up.
                    Text(
                        window.corner,
                        color = Sage.inkMuted,
                        style = SageFont.sage(10, SageWeight.semibold),
                        modifier = Modifier.width(46.dp),
                    )
                    // Only the header at window.colIndex gets the accent colour, marking the
                    // column the current input falls in.
                    window.colHeaders.forEachIndexed { i, title ->
                        val accent = i == window.colIndex
                        Text(
                            text = title,
                            color = if (accent) Sage.accentText else Sage.inkMuted,
                            textAlign = TextAlign.End,
                            style = SageFont.sageNum(12, SageWeight.semibold),
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                CardDivider()

                // rowHeaders and cellTexts are indexed together, so cellTexts needs at least as
                // many rows as rowHeaders. Each row also needs as many cells as colHeaders for the
                // weighted columns to line up.
                window.rowHeaders.forEachIndexed { i, rowTitle ->
                    val rowAccent = i == window.rowIndex
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(if (rowAccent) Modifier.background(Sage.onDark.copy(alpha = 0.06f)) else Modifier),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            rowTitle,
                            color = if (rowAccent) Sage.accentText else Sage.inkMuted,
                            style = SageFont.sageNum(12, SageWeight.semibold),
                            modifier = Modifier.width(46.dp),
                        )
                        window.cellTexts[i].forEachIndexed { j, cell ->
                            val cellAccent = i == window.rowIndex && j == window.colIndex
                            val faded = i != window.rowIndex && j != window.colIndex
                            Box(
                                contentAlignment = Alignment.CenterEnd,
                                modifier = Modifier.weight(1f),
                            ) {
                                val weight = if (cellAccent) SageWeight.bold else SageWeight.regular
                                Text(
                                    cell,
                                    color = when {
                                        cellAccent -> Sage.onAccent
                                        faded -> Sage.ink.copy(alpha = 0.55f)
                                        else -> Sage.ink
                                    },
                                    style = SageFont.sageNum(13, weight),
                                    softWrap = false,
                                    maxLines = 1,
                                    modifier = Modifier
                                        .then(if (cellAccent) Modifier.background(Sage.accent, CircleShape) else Modifier)
                                        .padding(horizontal = 5.dp, vertical = 6.dp),
                                )
                            }
                        }
                    }
                }
            }
        }

        // Shift controls.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The up and down arrows page the rows and the left and right arrows page the columns.
            // Each is enabled only while the clamped shift is away from the matching end of the
            // allowed range.
            TableArrow(SF.chevronUp, rowsBack > window.rowShifts.first) {
                onRows(-1)
            }
            TableArrow(SF.chevronDown, rowsBack < window.rowShifts.last) {
                onRows(1)
            }
            // The caption key is translated with the window's arguments spread into the
            // placeholders, and the text fills the width between the two arrow pairs.
            Text(
                tr(window.captionKey, *window.captionArgs.toTypedArray()),
                color = Sage.onDarkMuted,
                textAlign = TextAlign.Center,
                style = SageFont.sage(12),
                modifier = Modifier.weight(1f),
            )
            TableArrow(SF.chevronLeft, colsBack > window.colShifts.first) {
                onCols(-1)
            }
            TableArrow(SF.chevronRight, colsBack < window.colShifts.last) {
                onCols(1)
            }
        }
    }
}

/**
 * A disabled arrow stays in the layout, dimmed to 35%. Its tap is ignored rather than removed, so
 * the row layout never shifts.
 */
@Composable
private fun TableArrow(symbol: SF, enabled: Boolean, action: () -> Unit) {
    CircleIconButton(
        symbol,
        Modifier.alpha(if (enabled) 1f else 0.35f),
    ) { if (enabled) action() }
}

// MARK: - Rules

@Composable
private fun RulesCard(result: ABCCalculator.Result, modifier: Modifier) {
    // The formulas and rules are fixed text. Only the chips change, showing the signs from the
    // current result.
    InfoCard(
        tr("How it's named"),
        modifier,
    ) {
        RuleRow("A", "tan L ÷ tan LHA", tr("Opposite to latitude, except LHA 90°–270°"), result.a.sign.rawValue)
        CardDivider()
        RuleRow("B", "tan d ÷ sin LHA", tr("Same name as declination"), result.b.sign.rawValue)
        CardDivider()
        RuleRow(
            "C",
            "A ± B",
            tr("Same names add, different subtract; takes the larger's name"),
            result.c.sign.rawValue,
        )
        CardDivider()
        // The azimuth row's chip shows E or W from result.east, not a sign value.
        RuleRow(
            "Az",
            "tan Az = 1 ÷ (C · cos L)",
            tr("Named C, then E if LHA > 180° else W"),
            if (result.east) "E" else "W",
        )
    }
}

@Composable
private fun RuleRow(name: String, formula: String, rule: String, result: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            name,
            color = Sage.ink,
            modifier = Modifier.width(26.dp),
            style = SageFont.sage(15, SageWeight.bold),
        )
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                formula,
                color = Sage.ink,
                style = SageFont.sage(15, SageWeight.semibold),
            )
            Text(
                rule,
                color = Sage.inkMuted,
                style = SageFont.sage(13),
            )
        }
        NameChip(result)
    }
}

// MARK: - Compass dial

@Composable
fun CompassDial(bearing: Double, modifier: Modifier = Modifier) {
    val cInk1 = Sage.ink.copy(alpha = 0.12f)
    val cInk2 = Sage.ink.copy(alpha = 0.45f)
    val cInk4 = Sage.ink.copy(alpha = 0.18f)
    val cAccent = Sage.accentText
    val cInk3 = Sage.ink
    // The formatted bearing becomes the dial's content description, so screen readers get the
    // value that is otherwise only drawn.
    val description = tr("Bearing %@ degrees", AngleFormatting.bearingTenths(bearing))
    Box(
        modifier = modifier.semantics {
            contentDescription = description
        },
        contentAlignment = Alignment.Center,
    ) {
        Canvas(modifier = Modifier.matchParentSize()) {
            // Using half the shorter side as the radius keeps the dial inside a non-square box.
            // The ring is drawn at r minus 0.5dp so its 1dp stroke, which is centred on the
            // radius, stays within the bounds.
            val minSide = minOf(size.width, size.height)
            val center = Offset(size.width / 2f, size.height / 2f)
            val r = minSide / 2f
            // ring
            drawCircle(
                cInk1,
                r - 0.5.dp.toPx(),
                center,
                style = Stroke(width = 1.dp.toPx()),
            )
            // ticks every 30°, longer on the cardinal points
            for (i in 0 until 12) {
                // i % 3 == 0 picks i = 0, 3, 6 and 9, which are 0°, 90°, 180° and 270°. Those
                // ticks are longer (7dp instead of 4dp) and darker.
                val tickWidth = 1.5.dp.toPx()
                val tickLength = (if (i % 3 == 0) 7 else 4).dp.toPx()
                rotate(i * 30f, center) {
                    // Each tick is drawn upright with its centre 6dp inside the top of the ring,
                    // then rotated about the centre to its 30° step.
                    val tickCenterY = center.y - r + 6.dp.toPx()
                    drawRoundRect(
                        if (i % 3 == 0) cInk2 else cInk4,
                        Offset(center.x - tickWidth / 2f, tickCenterY - tickLength / 2f),
                        Size(tickWidth, tickLength),
                        CornerRadius(tickWidth / 2f),
                    )
                }
            }
            // bearing needle
            rotate(bearing.toFloat(), center) {
                // The needle is drawn from the centre straight up, toward N, then rotated
                // clockwise by the bearing, since Compose's rotate turns clockwise for positive
                // degrees. A bearing of 90 points right, toward E. Its length is 34% of the
                // shorter side.
                val needleWidth = 4.dp.toPx()
                val needleLength = minSide * 0.34f
                drawRoundRect(
                    cAccent,
                    Offset(center.x - needleWidth / 2f, center.y - needleLength),
                    Size(needleWidth, needleLength),
                    CornerRadius(needleWidth / 2f),
                )
            }
            // hub
            drawCircle(cInk3, 4.dp.toPx(), center)
        }
        // N label at top.
        Text(
            "N",
            color = Sage.inkMuted,
            style = SageFont.sage(10, SageWeight.bold),
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 18.dp - 6.dp),
        )
    }
}
