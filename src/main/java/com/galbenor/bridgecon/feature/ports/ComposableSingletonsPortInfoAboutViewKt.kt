/*
 * Supplies the Port info About sheet as composable lambdas on a ColumnScope: three card bodies,
 * and a content lambda that wraps each one in an InfoCard with its own heading. Every heading,
 * title and paragraph goes through tr before it is shown. The sources body alternates AboutFeature
 * rows with CardDivider calls, while the other two bodies are plain runs of notes. The content
 * lambda reads the three body fields directly, so a body renamed or dropped must also change
 * there.
 */
package com.galbenor.bridgecon.feature.ports

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutFeature
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.InfoCard

/** The Port info About sheet's cards. */
internal object PortInfoAboutContent {

    /**
     * Holds seven AboutFeature rows, each a glyph, a title and a paragraph, with a CardDivider
     * between neighbours and none after the last. A new row needs its own divider next to it.
     */
    internal val sources: @Composable ColumnScope.() -> Unit = {
        AboutFeature(Glyph.pin, tr("Positions"), tr("At the port's ISPS facilities, from the IMO list; otherwise the port position of the World Ports Info collection. Each is checked against the World Port Index, UN/LOCODE and the coastline."))
        CardDivider()
        AboutFeature(Glyph.radio, tr("Pilotage, VTS, drafts and depths"), tr("The World Port Index, supplemented with published pilotage and radio information. Procedures include local conditions and reporting requirements."))
        CardDivider()
        AboutFeature(Glyph.ladder, tr("Pilot boarding places"), tr("OpenSeaMap's charted places, supplemented with published pilot boarding positions. Local conditions are included with the boarding instructions."))
        CardDivider()
        // Per the text, the figure shown sits 0.0011 t/m³ under the true density.
        AboutFeature(Glyph.drop, tr("Water density"), tr("Surface salinity and temperature of NOAA's World Ocean Atlas 2023, worked out with UNESCO EOS-80, shown as a hydrometer graduated in air reads it: 0.0011 t/m³ below the true density."))
        CardDivider()
        AboutFeature(Glyph.chart, tr("Port plans"), tr("Drawn on the phone from OpenStreetMap's map data, by way of OpenFreeMap's vector tiles, around the port's facilities. Fetched once a port, then kept."))
        CardDivider()
        AboutFeature(Glyph.globe, tr("World map"), tr("Natural Earth's land and islands, kept on the phone, so it works with no network. The ports of the list gather into groups until there's room for each."))
        CardDivider()
        AboutFeature(Glyph.pencil, tr("Your notes"), tr("Your hydrometer reading, pilot boarding, VHF and the rest stay on this phone and, with Android backup on, in your Google account."))
    }

    /**
     * Opens with PortDataNotice, then three AboutNote cautions: the sea-surface density against
     * fresher berth water, checking pilotage procedures with the port, and ports that have
     * pilotage data from the extracts alone.
     */
    internal val beforeYouRely: @Composable ColumnScope.() -> Unit = {
        PortDataNotice()
        AboutNote(tr("The density is the sea surface near the port over the year. River and dock water is often fresher: read the hydrometer at the berth before working out the draft."))
        AboutNote(tr("Pilotage and VTS information is combined from multiple sources. Read the full procedures for local conditions and confirm the latest requirements with the port."))
        AboutNote(tr("A port the World Port Index doesn't cover may still have pilotage and radio information from the supplied extracts. Add what you learn to My notes."))
    }

    /**
     * The links sit inside the translated strings in [text](url) form, and this code passes them
     * to AboutNote as they are. A translation therefore has to keep each bracket and parenthesis
     * pair whole.
     */
    internal val credits: @Composable ColumnScope.() -> Unit = {
        AboutNote(tr("World Port Index © public domain, [NGA Maritime Safety Information](https://msi.nga.mil/Publications/WPI). ISPS port facilities: [IMO GISIS](https://gisis.imo.org). UN/LOCODE © UNECE. Pilotage and radio information © Crown copyright, UKHO."))
        AboutNote(tr("Map data and pilot boarding places © [OpenStreetMap contributors](https://www.openstreetmap.org/copyright), ODbL, with [OpenSeaMap](https://openseamap.org). Tiles: [OpenFreeMap](https://openfreemap.org) © [OpenMapTiles](https://openmaptiles.org)."))
        AboutNote(tr("Water density: NOAA [World Ocean Atlas 2023](https://www.ncei.noaa.gov/products/world-ocean-atlas) — Locarnini et al., Vol. 1, Temperature, and Reagan et al., Vol. 2, Salinity, NOAA Atlas NESDIS 89 and 90. World map and coastline check: [Natural Earth](https://www.naturalearthdata.com), public domain."))
    }

    /** The three cards, in the sheet's order. */
    internal val content: @Composable ColumnScope.() -> Unit = {
        InfoCard(tr("Where it comes from"), content = sources)
        InfoCard(tr("Before you rely on it"), content = beforeYouRely)
        InfoCard(tr("Credits"), content = credits)
    }
}
