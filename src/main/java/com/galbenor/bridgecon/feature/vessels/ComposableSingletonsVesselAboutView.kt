/*
 * Builds the About sheet from composable lambdas kept in values, with small ones plugged into
 * larger ones. The caption and figures lambdas go into HeroCard through aboutSheetHeroContent, and
 * four section lambdas go into InfoCard through aboutSheetInfoCards. No lambda holds state, and
 * the order of its calls is the order shown on screen. All visible text goes through tr; only the
 * pattern count is computed from data.
 */
package com.galbenor.bridgecon.feature.vessels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.vessels.ColregLights
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutCheck
import com.galbenor.bridgecon.ui.sage.AboutFigure
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.AboutStep
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

// Top line of the hero card: source badge on the left, offline label on the right.
internal val heroCardCaption: @Composable RowScope.() -> Unit = {
    val captionStyle = SageFont.sage(13, SageWeight.semibold)
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(7.dp)
    ) {
        // Icon and badge share an inner Row so the 7dp gap applies only between them. The weighted
        // Spacer after that Row takes the leftover width and pushes the Offline label to the far
        // end. The 13dp icon matches the 13-point caption text.
        VesselIcon(
            symbol = VesselSymbol.bookClosed,
            size = 13.dp,
            tint = Sage.onAccent,
            weight = SageWeight.semibold
        )
        Text(
            text = tr("COLREG 1972"),
            style = captionStyle,
            color = Sage.onAccent
        )
    }
    Spacer(modifier = Modifier.weight(1f))
    SageLabel(
        text = tr("Offline"),
        symbol = SF.wifiSlash,
        style = captionStyle,
        color = Sage.onAccent
    )
}


/**
 * Each figure gets weight(1f), so the three split the row width equally; Top alignment keeps their
 * first lines level if their heights differ.
 */
internal val heroCardFigures: @Composable ColumnScope.() -> Unit = {
    Row(
        verticalAlignment = Alignment.Top
    ) {
        // The count is read from ColregLights.patterns at composition, so adding or removing a
        // pattern changes this figure with no text edit. The \n in each caption forces a two-line
        // label.
        AboutFigure(
            value = ColregLights.patterns.size.toString(),
            caption = tr("light\npatterns"),
            modifier = Modifier.weight(1f)
        )
        // Unlike the count, this range is a fixed string, though it still passes through tr.
        AboutFigure(
            value = tr("23 – 30"),
            caption = tr("rules for\nvessel lights"),
            modifier = Modifier.weight(1f)
        )
        AboutFigure(
            value = tr("Verbatim"),
            caption = tr("International\nrule text"),
            modifier = Modifier.weight(1f)
        )
    }
}


/**
 * The caption lambda is passed as the card's footer and the figures lambda as its body.
 */
internal val aboutSheetHeroContent: @Composable ColumnScope.() -> Unit = {
    HeroCard(
        footer = heroCardCaption,
        content = heroCardFigures
    )
}


/**
 * Step numbers are set by hand, so reordering or inserting a step means renumbering the rest. The
 * ** markers are part of each tr key.
 */
internal val howToUseContent: @Composable ColumnScope.() -> Unit = {
    AboutStep(
        number = 1,
        text = tr("Pick a colour and **tap the canvas where you see each light** —" +
                " one above another for lights in a vertical line.")
    )
    AboutStep(
        number = 2,
        text = tr("For a flashing light, tap the **bolt** first, then place it.")
    )
    AboutStep(
        number = 3,
        text = tr("Read **the vessel and what to do**. Details shows how she" +
                " is lit, her aspect and the rule text.")
    )
    AboutStep(
        number = 4,
        text = tr("Undo removes the last light; hold it to clear them all.")
    )
}


internal val ruleTextContent: @Composable ColumnScope.() -> Unit = {
    AboutNote(
        text = tr("COLREG 1972 as amended to A.1085(28) — International text as published by the U.S. Coast Guard.")
    )
    AboutNote(
        text = tr("International rules only — Inland rules are not covered.")
    )
}


internal val keepInMindContent: @Composable ColumnScope.() -> Unit = {
    AboutNote(
        text = tr("This is an aid to your lookout (Rule 5), not a replacement for it." +
                " Lights can be dim, obscured or wrongly shown; **if in doubt," +
                " treat her as the vessel you must keep clear of.**")
    )
}


/**
 * CardDivider sits only between the two checks, so no line follows the last one.
 */
internal val verifiedAgainstContent: @Composable ColumnScope.() -> Unit = {
    AboutCheck(
        what = tr("Light patterns, aspect and actions"),
        result = tr("unit-tested")
    )
    CardDivider()
    AboutCheck(
        what = tr("Rule text against the USCG International text"),
        result = tr("verbatim")
    )
}


/**
 * The four section lambdas above become the bodies of InfoCards, stacked in this fixed order under
 * their own titles.
 */
internal val aboutSheetInfoCards: @Composable ColumnScope.() -> Unit = {
    InfoCard(
        title = tr("How to use"),
        content = howToUseContent
    )
    InfoCard(
        title = tr("Rule text"),
        content = ruleTextContent
    )
    InfoCard(
        title = tr("Keep in mind"),
        content = keepInMindContent
    )
    InfoCard(
        title = tr("Verified against"),
        content = verifiedAgainstContent
    )
}
