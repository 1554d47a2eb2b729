/*
 * Holds the tides About sheet's content as composable lambdas kept in an object's vals, so each
 * block is built once and passed around as a value. The hero val hands heroLabels to HeroCard as
 * its footer and heroFigures as its content. The infoCards val stacks six InfoCard blocks in a
 * fixed order, each titled and filled with one of the section lambdas. The lambdas read each other
 * through the object only when they run, so declaration order does not matter: hero can come
 * before the vals it uses. Every visible string goes through tr before it is shown.
 */
package com.galbenor.bridgecon.feature.tides

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutCheck
import com.galbenor.bridgecon.ui.sage.AboutFigure
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.AboutStep
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageWeight

/** Content blocks of the tides About sheet. */
internal object ComposableSingletons {

    // Hero card at the top of the sheet: labels row above the figures row.
    internal val hero: @Composable ColumnScope.() -> Unit = {
        HeroCard(
            footer = heroLabels,
            content = heroFigures
        )
    }

    /**
     * The font is built once and shared by both labels. The Spacer with weight 1 takes all the
     * width the labels leave free, pushing the first label to the start and the second to the end.
     * Modifier.weight only exists in RowScope, which is why this lambda is typed as a RowScope
     * extension.
     */
    internal val heroLabels: @Composable RowScope.() -> Unit = {
        val font = SageFont.sage(13, SageWeight.semibold)
        SageLabel(
            text = tr("Offline"),
            symbol = SF.wifiSlash,
            style = font,
            color = Sage.onAccent
        )
        Spacer(modifier = Modifier.weight(1.0f))
        SageLabel(
            text = tr("2 MB of data"),
            symbol = SF.internalDrive,
            style = font,
            color = Sage.onAccent
        )
    }

    /**
     * Each figure gets weight 1, so the three split the full width into equal thirds. Once the
     * weights use up that width, SpaceBetween has nothing left to spread. Vertical centring keeps
     * the figures level even though every caption is two lines.
     */
    internal val heroFigures: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The \n in each caption forces the two-line layout. The 0.3′ and 1 mm figures repeat
            // the NOAA result in officialChecks, so change both places together.
            AboutFigure(tr("0.3′"), tr("median time\nvs NOAA"), Modifier.weight(1.0f))
            AboutFigure(tr("1 mm"), tr("median height\nvs NOAA"), Modifier.weight(1.0f))
            // The port count is fixed text, not read from the port data, so it has to be edited by
            // hand when the data changes.
            AboutFigure(tr("5,903"), tr("ports in\nthe app"), Modifier.weight(1.0f))
        }
    }

    /**
     * Step numbers are passed by hand, so adding or removing a step means renumbering the ones
     * after it.
     */
    internal val howItWorks: @Composable ColumnScope.() -> Unit = {
        AboutStep(1, tr("Each port has its **harmonic constants**: an amplitude and a phase for each tidal constituent — M2, S2, K1, O1 and up to 120 more."))
        AboutStep(2, tr("For the day asked, the app works out the Moon's and Sun's positions, the **equilibrium arguments** and the **node factors** for the 18.6-year cycle, and sums the constituents."))
        AboutStep(3, tr("High and low water are where the curve turns, found to the second. Heights are above the port's **chart datum** (MLLW on US charts, LAT or CD elsewhere)."))
        AboutStep(4, tr("**Secondary ports** take the times and heights of their reference port with the published offsets."))
    }

    /**
     * Step 2 follows from the rule of twelfths, where the hours of a six-hour tide move 1, 2, 3,
     * 3, 2 and 1 twelfths of the range. After two hours 1+2 = 3/12, a quarter, is done. The next
     * two hours add 3+3 = 6/12, which is half. The note comes after the steps as the closing
     * caveat.
     */
    internal val tideAlerts: @Composable ColumnScope.() -> Unit = {
        AboutStep(1, tr("**Before high and low water** (15 min to 2 h): time to get people on deck before the turn — lines and gangway alongside, position and engine at anchor, UKC or air draft underway."))
        AboutStep(2, tr("**When the fast part begins**: a quarter of the range is done, and by the rule of twelfths the next two hours bring half of it. Alongside, this is when lines need most tending."))
        AboutStep(3, tr("**When the tidal window opens and closes** for the height of tide you set."))
        AboutNote(tr("Pick where the ship is — alongside, at anchor or underway — and the alerts are set as we'd suggest; change any of them. They cover the next 3 days at the chosen port and are set again each time the app opens. The stream can turn well after HW or LW in rivers and channels: check the tidal stream atlas."))
    }

    /**
     * Each AboutCheck pairs a comparison set with its measured agreement. The note explains why
     * times can differ at flat-turn ports while heights still agree.
     */
    internal val officialChecks: @Composable ColumnScope.() -> Unit = {
        AboutCheck(what = tr("NOAA predictions, 80 US ports, 4,053 highs and lows"), result = tr("times median 0.3 min, heights 1 mm"))
        AboutCheck(what = tr("Kartverket (Norway), Bergen, Oslo, Tromsø, Ålesund"), result = tr("heights within 1.4 cm (95%)"))
        AboutNote(tr("NOAA ports use NOAA's own conventions (Schureman's node factors for the middle of the year); others use the IHO standard. Small-range ports with a flat turn can differ by many minutes in the time of high or low water, though not in height."))
    }

    /**
     * These credits name the same datasets as the licences block below, so keep the two in step.
     */
    internal val dataSources: @Composable ColumnScope.() -> Unit = {
        AboutNote(tr("**NOAA** (US, public domain) · **TICON-4** tide-gauge constants (Ashby, Corran, Pell 2025, CC BY 4.0) · **LINZ** New Zealand (CC BY 4.0) · **Kartverket** Norway (CC BY 4.0), as gathered and checked in the Slackwater database (openwatersio, MIT). Constituent definitions from the IHO TWCWG list. Each port shows its own credit."))
        AboutNote(tr("TICON-4 constants come from tide gauges, not from the hydrographic office's tables: expect a few centimetres and minutes, and heights above a computed LAT that may differ from the charted datum."))
    }

    /**
     * Licence terms and the not-official disclaimer are kept in one note.
     */
    internal val licences: @Composable ColumnScope.() -> Unit = {
        AboutNote(tr("Slackwater database and constituent table: MIT License, © 2019 Jordan Sample, © 2025 Casey Placeholder. TICON-4, LINZ and Kartverket data: Creative Commons Attribution 4.0, modified (selected and repacked). NOAA data: US public domain. The predictions made by this app are not official tide tables."))
    }

    /**
     * This is the last card's only content, a reminder that predictions leave out weather effects.
     */
    internal val keepInMind: @Composable ColumnScope.() -> Unit = {
        AboutNote(tr("This is the astronomical tide. Wind, air pressure and river flow change the real water level — a storm surge can be a metre or more. For pilotage and critical UKC, use the official tide tables and real-time gauges."))
    }

    // The info cards below the hero card.
    internal val infoCards: @Composable ColumnScope.() -> Unit = {
        InfoCard(
            title = tr("How it's worked"),
            content = howItWorks
        )
        InfoCard(
            title = tr("Tide alerts — when they go off"),
            content = tideAlerts
        )
        InfoCard(
            title = tr("Checked against the official tables"),
            content = officialChecks
        )
        InfoCard(
            title = tr("Where the data comes from"),
            content = dataSources
        )
        InfoCard(
            title = tr("Licences"),
            content = licences
        )
        InfoCard(
            title = tr("Keep in mind"),
            content = keepInMind
        )
    }
}
