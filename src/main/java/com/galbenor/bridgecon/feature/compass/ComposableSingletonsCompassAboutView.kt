/*
 * Builds the compass about sheet from composable lambdas held in one object. aboutHero passes
 * heroLeading to HeroCard as its footer and heroFigures as its content. aboutCards wraps each of
 * the six section lambdas in its own InfoCard, in a fixed order. Most visible strings go through
 * tr, but the hero figures, the model name and the step numbers are literal and are not
 * translated.
 */
package com.galbenor.bridgecon.feature.compass

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutCheck
import com.galbenor.bridgecon.ui.sage.AboutFeature
import com.galbenor.bridgecon.ui.sage.AboutFigure
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.AboutStep
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.KeyValueRow
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageWeight

// Content blocks of the compass about sheet.
internal object ComposableSingletonsCompassAboutViewKt {

    /**
     * The Spacer with weight 1f takes up the free width, which pushes the Offline label to the far
     * edge of the row. Both labels share one semibold 13 font and the onAccent colour.
     */
    val heroLeading: @Composable RowScope.() -> Unit = {
        val labelFont = SageFont.sage(13, SageWeight.semibold)
        CompassLabel(
            tr("World Magnetic Model 2025"),
            CompassSymbol.globe,
            labelFont,
            Sage.onAccent
        )
        Spacer(Modifier.weight(1f))
        SageLabel(
            text = tr("Offline"),
            symbol = SF.wifiSlash,
            style = labelFont,
            color = Sage.onAccent
        )
    }

    /**
     * Each figure gets weight 1f, so the row splits into equal thirds. The "\n" in each caption
     * breaks it onto two lines.
     */
    val heroFigures: @Composable ColumnScope.() -> Unit = {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The same "12 / 12" count appears in verifiedAgainst, so the two must be changed
            // together.
            AboutFigure("12 / 12", tr("NOAA test\npoints matched"), Modifier.weight(1f))
            AboutFigure("0.1°", tr("bearings\nand errors"), Modifier.weight(1f))
            // This year must match the "Valid" row in variationModel.
            AboutFigure("2029", tr("model valid\nto 31 Dec"), Modifier.weight(1f))
        }
    }

    val aboutHero: @Composable ColumnScope.() -> Unit = {
        HeroCard(
            footer = heroLeading,
            content = heroFigures
        )
    }

    /**
     * The step numbers are passed by hand, so reordering or inserting a step means renumbering the
     * rest.
     */
    val howItWorks: @Composable ColumnScope.() -> Unit = {
        AboutStep(
            1,
            tr(
                "**True bearing**: the exact azimuth of the body at the moment of the bearing, for your DR — or a transit's true bearing from the chart."
            )
        )
        AboutStep(
            2,
            tr(
                "**Error** = true − compass. Compass least, error east; compass best, error west."
            )
        )
        AboutStep(
            3,
            tr(
                "**Variation** for your DR and date from the World Magnetic Model, or the chart value if you set one."
            )
        )
        AboutStep(
            4,
            tr("**Deviation** = magnetic compass error − variation, named E or W.")
        )
    }

    /**
     * CardDivider sits only between items, never after the last one.
     */
    val detailSources: @Composable ColumnScope.() -> Unit = {
        AboutFeature(
            Glyph.sextant,
            tr("From your sight"),
            tr(
                "When you have entered a sight in Sight reduction, the book asks whether to take its body, time and DR."
            )
        )
        CardDivider()
        AboutFeature(
            Glyph.pencil,
            tr("By hand"),
            tr("Otherwise enter body, time and DR yourself; the time starts at now.")
        )
        CardDivider()
        AboutFeature(
            Glyph.journal,
            tr("Your readings"),
            tr(
                "Gyro, compass and ship's head are typed as you read them. Nothing is filled in for you."
            )
        )
    }

    /**
     * The formula has five unknown coefficients, A to E, which is why the text asks for five
     * logged points.
     */
    val deviationCurve: @Composable ColumnScope.() -> Unit = {
        AboutNote(
            tr(
                "Log the **ship's head by standard compass** with each observation. From 5 points over 4 of the 8 compass sectors the book fits δ = A + B sin θ + C cos θ + D sin 2θ + E cos 2θ, to compare with your deviation card."
            )
        )
    }

    /**
     * The model name and sources are literal and bypass tr.
     */
    val variationModel: @Composable ColumnScope.() -> Unit = {
        KeyValueRow(tr("Model"), "WMM2025 · NOAA NCEI / BGS")
        CardDivider()
        KeyValueRow(tr("Valid"), tr("2025 to 31 Dec 2029"))
        CardDivider()
        KeyValueRow(tr("Near the magnetic poles"), tr("caution, H < 6000 nT"))
        CardDivider()
        Text(
            text = tr(
                "The model's coefficients are U.S. " +
                    "Government material, not subject to copyright protection in " +
                    "the United States (17 U.S.C. 403)."
            ),
            modifier = Modifier.padding(vertical = 10.dp),
            color = Sage.inkMuted,
            style = SageFont.sage(13)
        )
    }

    val verifiedAgainst: @Composable ColumnScope.() -> Unit = {
        AboutCheck(tr("NOAA WMM2025 official test values"), "12 / 12")
        CardDivider()
        AboutCheck(
            tr("E/W naming, deviation and the curve fit"),
            tr("unit-tested")
        )
    }

    val yourBook: @Composable ColumnScope.() -> Unit = {
        AboutNote(
            tr(
                "Kept on this phone and, with Android backup on, in your Google account, so it comes back on a new phone. In the book, long-press an entry to add its ship's head or delete it; CSV shares every entry."
            )
        )
    }

    /**
     * The cards show in the order they are called here.
     */
    val aboutCards: @Composable ColumnScope.() -> Unit = {
        InfoCard(title = tr("How it's worked"), content = howItWorks)
        InfoCard(title = tr("Where the details come from"), content = detailSources)
        InfoCard(title = tr("Deviation curve"), content = deviationCurve)
        InfoCard(title = tr("Variation model"), content = variationModel)
        InfoCard(title = tr("Verified against"), content = verifiedAgainst)
        InfoCard(title = tr("Your book"), content = yourBook)
    }
}
