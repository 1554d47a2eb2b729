/*
 * Builds the IALA buoyage screen: a hero card with a region picker and two buoy figures, then the
 * marks split by group into sections of tiles, with a fold-out card of prose after the lateral
 * section and a closing caveat. The page keeps no state of its own. Region and marks come from the
 * caller, and region changes, tile taps, back, about and the hero footer go back out through
 * callbacks. Hero reads purchases and the paywall from composition locals to decide where its
 * footer leads. Section lays tiles two to a row, and every tile, like LightLabel, shows only a
 * mark's first light.
 */
package com.galbenor.bridgecon.feature.buoyage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.buoyage.IALA
import com.galbenor.bridgecon.core.buoyage.Light
import com.galbenor.bridgecon.core.buoyage.cue
import com.galbenor.bridgecon.core.buoyage.name
import com.galbenor.bridgecon.core.buoyage.rule
import com.galbenor.bridgecon.core.buoyage.shortName
import com.galbenor.bridgecon.core.buoyage.waters
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.store.LocalPurchases
import com.galbenor.bridgecon.store.LocalShowPaywall
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutButton
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.FoldCard
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SectionHeader
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable

/**
 * Stateless screen: the caller owns the selected region and the mark list, and must recompose with
 * new values after onRegion fires. The marks list needs at least two entries for the hero, and
 * every mark needs at least one light for its tile.
 */
@Composable
internal fun BuoyagePage(
    region: IALA.Region,
    marks: List<IALA.Mark>,
    onRegion: (IALA.Region) -> Unit,
    onBack: () -> Unit,
    onOpen: (String) -> Unit,
    onAbout: () -> Unit,
    onReminder: () -> Unit,
) {
    SageScreen(
        null,
        tr("IALA buoyage"),
        onBack,
        { AboutButton(onAbout) },
        { Hero(region, marks, onRegion, onReminder) },
    ) {
        // Each filter keeps the caller's order, so tiles within a section appear in the order the
        // marks were passed.
        val lateral = marks.filter { it.group == IALA.Group.lateral }
        Section(tr("Lateral marks"), lateral, onOpen)
        // The card is pulled up 12dp so it sits closer to the lateral tiles than the column's
        // normal spacing would allow.
        FoldCard(
            tr("Going in, and the direction of buoyage"),
            Glyph.ports,
            Modifier.padding(horizontal = Sage.gutter).pullUp(12.dp),
        ) {
            TightProse(
                "\"Red right, returning\" is one rule, not two: leaving a port you keep " +
                    "red eight to port; coming in you keep red four to starboard. " +
                    "Same red buoy, different side."
            )
            Spacer(Modifier.height(6.dp))
            TightProse(
                "That holds only in the buoyage direction. A river or a loop in " +
                    "another direction reverses every rule, so read the chart, not the mark."
            )
            Spacer(Modifier.height(6.dp))
            TightProse(
                "Buoys move with the sea. The Light List places them on paper, but " +
                    "only the buoy in the water keeps the water from you."
            )
        }
        val cardinal = marks.filter { it.group == IALA.Group.cardinal }
        Section(tr("Cardinal marks"), cardinal, onOpen)
        val other = marks.filter { it.group == IALA.Group.other }
        Section(tr("Danger, safe water and special"), other, onOpen)
        Text(
            tr(
                "Buoyage is not the same everywhere: some countries add their own marks " +
                    "or rules, and some buoys carry no topmark. Your chart and " +
                    "Sailing Directions come first."
            ),
            style = SageFont.sage(12),
            color = Sage.onDarkMuted,
            modifier = Modifier.padding(horizontal = Sage.gutter),
        )
    }
}

/**
 * Shifts content up without leaving a gap below it. The child is measured unchanged, the reported
 * height is reduced by the offset, and the child is placed that far above its slot, so its bottom
 * edge lines up with the reported bottom. Example: 12dp at density 2 is 24px, so a 300px card
 * reports 276px and draws from -24 to 276.
 */
private fun Modifier.pullUp(by: Dp): Modifier = layout { measurable, constraints ->
    val p = measurable.measure(constraints)
    val off = by.roundToPx()
    layout(p.width, p.height - off) { p.place(0, -off) }
}

@Composable
private fun Hero(
    region: IALA.Region,
    marks: List<IALA.Mark>,
    onRegion: (IALA.Region) -> Unit,
    onReminder: () -> Unit,
) {
    // Ownership is read from the purchases local, and the paywall launcher from its own local, so
    // Hero depends on both being provided above this screen.
    val store = LocalPurchases.current
    val paywall = LocalShowPaywall.current
    val owned = store.has(Tool.buoyage)
    HeroCard(
        footer = {
            Row(
                modifier = Modifier.weight(1f).sagePressable({
                    // An owner opens the reminder page, while anyone else is sent to the paywall
                    // for the buoyage tool.
                    if (owned) onReminder() else paywall(Tool.buoyage)
                }, 0.98f),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SfIcon(SF.grid3x3Fill, 15.dp, SageWeight.semibold, Sage.onAccent)
                Text(
                    tr("Every mark on one page"),
                    style = SageFont.sage(15, SageWeight.semibold),
                    color = Sage.onAccent,
                    modifier = Modifier.weight(1f),
                )
                // The trailing icon mirrors the tap outcome: a chevron when owned, a lock when the
                // paywall would open.
                SfIcon(
                    if (owned) SF.chevronRight else SF.lockFill,
                    13.dp,
                    SageWeight.bold,
                    Sage.onAccent,
                )
            }
        },
    ) {
        // Each region is paired with its localized name, and the pills follow the enum's
        // declaration order.
        val options = IALA.Region.entries.map { it to it.name(coreTr) }
        PillSegmented(region, onRegion, options)
        Spacer(Modifier.height(16.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row {
                // The first two marks of the list stand for the region in the hero; an empty or
                // single-mark list would fail here.
                BuoyFigure(marks[0], Modifier.size(40.dp, 56.dp), fitted = true)
                BuoyFigure(marks[1], Modifier.size(40.dp, 56.dp), fitted = true)
            }
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(region.rule(coreTr), color = Sage.ink, style = SageFont.sage(17, SageWeight.bold))
                Text(region.waters(coreTr), color = Sage.inkMuted, style = SageFont.sage(13))
            }
        }
    }
}

@Composable
private fun Section(title: String, marks: List<IALA.Mark>, onOpen: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // The header's leading text is the number of marks in the section, shown as a plain count.
        SectionHeader("${marks.size}", title)
        Column(
            Modifier.padding(horizontal = Sage.gutter),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Tiles always pair up — never a tile stranded half empty.
            marks.chunked(2).forEach { pair ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    pair.forEach { mark ->
                        Tile(mark, Modifier.weight(1f)) { onOpen(mark.id) }
                    }
                    // A lone last tile gets an equal-weight spacer beside it, so it keeps half the
                    // row's width. With five marks the rows hold 2, 2 and 1 tiles.
                    if (pair.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun Tile(mark: IALA.Mark, modifier: Modifier, onClick: () -> Unit) {
    // Screen readers get one merged description joining the full name, the cue and the first
    // light's notation with periods, in place of the separate visible texts.
    val label = "${name(mark, coreTr)}. ${cue(mark, coreTr)}. ${mark.lights[0].label}"
    Column(
        modifier = modifier.sagePressable(onClick, 0.96f).sageCard(Sage.tileRadius).padding(12.dp)
            .semantics(mergeDescendants = true) { contentDescription = label },
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        BuoyFigure(mark, Modifier.fillMaxWidth().padding(bottom = 4.dp).height(108.dp), fitted = true)
        FitText(
            shortName(mark, coreTr),
            style = SageFont.sage(15, SageWeight.semibold),
            color = Sage.ink,
            minScale = 0.8f,
        )
        // The cue always takes exactly two lines, clipped if longer, so tiles side by side keep
        // their figures and light labels at the same heights.
        Text(
            cue(mark, coreTr),
            style = SageFont.sage(12),
            color = Sage.inkMuted,
            overflow = TextOverflow.Clip,
            maxLines = 2,
            minLines = 2,
        )
        // Only the first light is shown; any further lights on the mark are not shown on the tile.
        LightLabel(mark.lights[0])
    }
}

/**
 * A light as its lamps followed by its notation.
 */
@Composable
fun LightLabel(light: Light, size: Float = 12f) {
    // Sizes follow the size parameter. At the default 12, each lamp is a dark disc with 1.8dp
    // padding around a 7.2dp dot in the lamp's glow colour, 10.8dp across in all.
    Row(
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
            light.lampSet.forEach { lamp ->
                Box(Modifier.background(Color(0xFF0B1626), CircleShape).padding((size * 0.15f).dp)) {
                    Box(Modifier.size((size * 0.6f).dp).background(lamp.glow, CircleShape))
                }
            }
        }
        // The notation may shrink to 70% of its size to fit before it stops scaling.
        FitText(
            light.label,
            style = SageFont.sageNum(size, SageWeight.semibold),
            color = Sage.inkMuted,
            minScale = 0.7f,
        )
    }
}
