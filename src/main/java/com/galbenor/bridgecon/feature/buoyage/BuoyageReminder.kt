/*
 * Draws a buoyage reference card for one IALA region. It fetches the region's marks once and
 * splits them by group into three titled rows: lateral, cardinal, and the rest. Each row gives its
 * marks equal-width cells of the same height. Each cell shows a figure, a short name, a cue, and
 * the first light's label and rhythm strip. A fixed key to light abbreviations closes the card,
 * and print mode adds a heading naming the region and its rule.
 */
package com.galbenor.bridgecon.feature.buoyage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.buoyage.IALA
import com.galbenor.bridgecon.core.buoyage.cue
import com.galbenor.bridgecon.core.buoyage.name
import com.galbenor.bridgecon.core.buoyage.rule
import com.galbenor.bridgecon.core.buoyage.shortName
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.tracking

/**
 * The marks of the given region, grouped by what they mean, followed by a short
 * key to the light rhythms. With [forPrint], a title line naming the region and
 * its rule is shown first.
 */
@Composable
fun BuoyageReminder(
    region: IALA.Region,
    modifier: Modifier = Modifier,
    forPrint: Boolean = false,
) {
    // Fetched once and filtered three times below, so a mark appears only in the row whose group
    // equals its own.
    val marks = IALA.marks(region)
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Print mode only adds this heading; the rows and key below are the same either way.
        if (forPrint) {
            Column(
                modifier = Modifier.padding(horizontal = 4.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text("IALA buoyage".tr(), style = SageFont.sageDisplay(22), color = Sage.ink)
                Text(
                    "${region.name(coreTr)} · ${region.rule(coreTr)}",
                    style = SageFont.sage(13, SageWeight.semibold),
                    color = Sage.accentText,
                )
            }
        }
        // Region a gets the port wording and every other region gets starboard; the chosen literal
        // as a whole is what goes to tr.
        ReminderRow(
            title = (if (region == IALA.Region.a) "Lateral · red to port going in"
                     else "Lateral · red to starboard going in").tr(),
            marks = marks.filter { it.group == IALA.Group.lateral },
        )
        ReminderRow(
            title = "Cardinal · pass on the named side".tr(),
            marks = marks.filter { it.group == IALA.Group.cardinal },
        )
        ReminderRow(
            title = "Danger, safe water, special".tr(),
            marks = marks.filter { it.group == IALA.Group.other },
        )
        // Both key lines share the one small style computed first; the text does not depend on
        // region.
        Column(
            modifier = Modifier.padding(horizontal = 4.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            val fine = SageFont.sage(10)
            Text(
                "Q quick, 60 a minute · VQ very quick, 120 · LFl long flash, 2 s or more · Fl(2) a group of two · Iso equal light and dark · Oc light longer than dark · Mo(A) Morse A · Al alternating".tr(),
                style = fine,
                color = Sage.onDarkMuted,
            )
            Text(
                "Cardinal topmarks point to the black. Shown for a pillar buoy; the shape may differ. Periods vary: read them on the chart.".tr(),
                style = fine,
                color = Sage.onDarkMuted,
            )
        }
    }
}

@Composable
private fun ReminderRow(title: String, marks: List<IALA.Mark>) {
    // An empty marks list still draws the title over an empty row.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Uppercasing uses the app's L10n.locale, so case mapping follows the chosen language
        // rather than the device default.
        FitText(
            title.uppercase(L10n.locale),
            style = SageFont.sage(11, SageWeight.bold).tracking(0.8f),
            color = Sage.onDarkMuted,
            modifier = Modifier.padding(horizontal = 4.dp),
            minScale = 0.7f,
        )
        // IntrinsicSize.Min, together with fillMaxHeight in each cell, makes every cell as tall as
        // the tallest one. weight(1f) then splits the width evenly: with 4 marks, each gets a
        // quarter of the width left after 3 gaps of 6 dp.
        Row(
            modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            marks.forEach { Cell(it, Modifier.weight(1f).fillMaxHeight()) }
        }
    }
}

/**
 * Requires at least one light and one shape; only the first light is shown, spoken and drawn.
 */
@Composable
private fun Cell(mark: IALA.Mark, modifier: Modifier) {
    // One combined description per cell, read as a unit, not field by field.
    val spoken =
        "${name(mark, coreTr)}. ${cue(mark, coreTr)}. ${mark.lights[0].label}"
    // clearAndSetSemantics replaces the children's own semantics, so screen readers hear only the
    // spoken string, not each text in turn.
    Column(
        modifier = modifier
            .sageCard(cornerRadius = Sage.tileRadius)
            .padding(start = 5.dp, top = 6.dp, end = 5.dp, bottom = 7.dp)
            .clearAndSetSemantics { contentDescription = spoken },
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A pillar is preferred whenever the mark lists one, matching the key's note; otherwise
        // the first listed shape is drawn.
        BuoyFigure(
            mark = mark,
            modifier = Modifier.fillMaxWidth().height(86.dp),
            shape = if (IALA.Shape.pillar in mark.shapes) IALA.Shape.pillar
                    else mark.shapes[0],
        )
        // Wraps to two lines, then ends in an ellipsis if it still overflows.
        Text(
            shortName(mark, coreTr),
            style = SageFont.sage(11, SageWeight.bold),
            color = Sage.ink,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            minLines = 2,
        )
        // With minLines equal to maxLines, every cue takes exactly three lines, so cells in a row
        // line up even when cue lengths differ.
        Text(
            cue(mark, coreTr),
            style = SageFont.sage(10, SageWeight.medium),
            color = Sage.accentText,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
            minLines = 3,
        )
        // Takes up any spare height, pushing the light label and strip to the bottom so they align
        // across the row's equal-height cells.
        Spacer(Modifier.weight(1f))
        FitText(
            mark.lights[0].label,
            style = SageFont.sageNum(9.5f, SageWeight.semibold),
            color = Sage.inkMuted,
            textAlign = TextAlign.Center,
            minScale = 0.6f,
        )
        // Uses the same first light as the label above and the spoken description.
        RhythmStrip(
            light = mark.lights[0],
            modifier = Modifier.fillMaxWidth().height(9.dp),
        )
    }
}
