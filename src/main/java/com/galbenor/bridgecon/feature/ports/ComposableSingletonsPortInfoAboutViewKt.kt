package com.galbenor.bridgecon.feature.ports

import androidx.compose.foundation.layout.i0
import androidx.compose.runtime.internal.g
import androidx.compose.runtime.q
import androidx.compose.runtime.r
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutFeature
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.InfoCard

internal object `ComposableSingletons$PortInfoAboutViewKt` {
  /**
   * The property name writes the negative key -177779681 with an underscore in place of the minus
   * sign. The key passed to g.b and the r.h trace string keep the minus sign.
   */
  internal val `lambda$_177779681`: (i0, q, Int) -> Unit =
      g.b(-177779681, false) { infoCard: i0, `$composer`: q, `$changed`: Int ->
        r.d(`$composer`, "C54@2507L252,56@2772L13,57@2798L234,59@3045L13,60@3071L223,62@3307L13,63@3333L251,65@3597L13,66@3623L216,68@3852L13,69@3878L217,71@4108L13,72@4134L197:PortInfoAboutView.kt#ap0spd")
        if (`$composer`.D((`$changed` and 0x11) != 16, `$changed` and 1)) {
          if (androidx.compose.runtime.r.c()) {
            androidx.compose.runtime.r.h(-177779681, `$changed`, -1, "com.galbenor.bridgecon.feature.ports.ComposableSingletons\$PortInfoAboutViewKt.lambda\$-177779681.<anonymous> (PortInfoAboutView.kt:54)")
          }
          // There are seven entries with a CardDivider between each pair. That makes six dividers,
          // with none before the first entry or after the last.
          AboutFeature(Glyph.pin, tr("Positions"), tr("At the port\'s ISPS facilities, from the IMO list; otherwise the port position of the World Ports Info collection. Each is checked against the World Port Index, UN/LOCODE and the coastline."), `$composer`, 6)
          CardDivider(null, `$composer`, 0, 1)
          AboutFeature(Glyph.radio, tr("Pilotage, VTS, drafts and depths"), tr("The World Port Index, supplemented with published pilotage and radio information. Procedures include local conditions and reporting requirements."), `$composer`, 6)
          CardDivider(null, `$composer`, 0, 1)
          AboutFeature(Glyph.ladder, tr("Pilot boarding places"), tr("OpenSeaMap\'s charted places, supplemented with published pilot boarding positions. Local conditions are included with the boarding instructions."), `$composer`, 6)
          CardDivider(null, `$composer`, 0, 1)
          // Per the text, the figure shown sits 0.0011 t/m³ under the true density. For example, a
          // true 1.0250 t/m³ reads as 1.0239.
          AboutFeature(Glyph.drop, tr("Water density"), tr("Surface salinity and temperature of NOAA\'s World Ocean Atlas 2023, worked out with UNESCO EOS-80, shown as a hydrometer graduated in air reads it: 0.0011 t/m³ below the true density."), `$composer`, 6)
          CardDivider(null, `$composer`, 0, 1)
          AboutFeature(Glyph.chart, tr("Port plans"), tr("Drawn on the phone from OpenStreetMap\'s map data, by way of OpenFreeMap\'s vector tiles, around the port\'s facilities. Fetched once a port, then kept."), `$composer`, 6)
          CardDivider(null, `$composer`, 0, 1)
          AboutFeature(Glyph.globe, tr("World map"), tr("Natural Earth\'s land and islands, kept on the phone, so it works with no network. The ports of the list gather into groups until there\'s room for each."), `$composer`, 6)
          CardDivider(null, `$composer`, 0, 1)
          AboutFeature(Glyph.pencil, tr("Your notes"), tr("Your hydrometer reading, pilot boarding, VHF and the rest stay on this phone and, with Android backup on, in your Google account."), `$composer`, 6)
          if (androidx.compose.runtime.r.c()) {
            androidx.compose.runtime.r.g()
          }
        } else {
          `$composer`.A()
        }
      } as (i0, q, Int) -> Unit

  internal val `lambda$1315951702`: (i0, q, Int) -> Unit =
      g.b(1315951702, false) { infoCard: i0, `$composer`: q, `$changed`: Int ->
        r.d(`$composer`, "C76@4402L16,77@4431L178,78@4622L177,79@4812L164:PortInfoAboutView.kt#ap0spd")
        if (`$composer`.D((`$changed` and 0x11) != 16, `$changed` and 1)) {
          if (androidx.compose.runtime.r.c()) {
            androidx.compose.runtime.r.h(1315951702, `$changed`, -1, "com.galbenor.bridgecon.feature.ports.ComposableSingletons\$PortInfoAboutViewKt.lambda\$1315951702.<anonymous> (PortInfoAboutView.kt:76)")
          }
          // PortDataNotice comes before the three notes, so it heads the card.
          PortDataNotice(`$composer`, 0)
          AboutNote(tr("The density is the sea surface near the port over the year. River and dock water is often fresher: read the hydrometer at the berth before working out the draft."), `$composer`, 0)
          AboutNote(tr("Pilotage and VTS information is combined from multiple sources. Read the full procedures for local conditions and confirm the latest requirements with the port."), `$composer`, 0)
          AboutNote(tr("A port the World Port Index doesn\'t cover may still have pilotage and radio information from the supplied extracts. Add what you learn to My notes."), `$composer`, 0)
          if (androidx.compose.runtime.r.c()) {
            androidx.compose.runtime.r.g()
          }
        } else {
          `$composer`.A()
        }
      } as (i0, q, Int) -> Unit

  internal val `lambda$2017886295`: (i0, q, Int) -> Unit =
      g.b(2017886295, false) { infoCard: i0, `$composer`: q, `$changed`: Int ->
        r.d(`$composer`, "C82@5033L256,83@5302L263,84@5578L319:PortInfoAboutView.kt#ap0spd")
        if (`$composer`.D((`$changed` and 0x11) != 16, `$changed` and 1)) {
          if (androidx.compose.runtime.r.c()) {
            androidx.compose.runtime.r.h(2017886295, `$changed`, -1, "com.galbenor.bridgecon.feature.ports.ComposableSingletons\$PortInfoAboutViewKt.lambda\$2017886295.<anonymous> (PortInfoAboutView.kt:82)")
          }
          // The credit strings carry their links as [label](url) pairs inside the text passed to
          // tr.
          AboutNote(tr("World Port Index © public domain, [NGA Maritime Safety Information](https://msi.nga.mil/Publications/WPI). ISPS port facilities: [IMO GISIS](https://gisis.imo.org). UN/LOCODE © UNECE. Pilotage and radio information © Crown copyright, UKHO."), `$composer`, 0)
          AboutNote(tr("Map data and pilot boarding places © [OpenStreetMap contributors](https://www.openstreetmap.org/copyright), ODbL, with [OpenSeaMap](https://openseamap.org). Tiles: [OpenFreeMap](https://openfreemap.org) © [OpenMapTiles](https://openmaptiles.org)."), `$composer`, 0)
          AboutNote(tr("Water density: NOAA [World Ocean Atlas 2023](https://www.ncei.noaa.gov/products/world-ocean-atlas) — Locarnini et al., Vol. 1, Temperature, and Reagan et al., Vol. 2, Salinity, NOAA Atlas NESDIS 89 and 90. World map and coastline check: [Natural Earth](https://www.naturalearthdata.com), public domain."), `$composer`, 0)
          if (androidx.compose.runtime.r.c()) {
            androidx.compose.runtime.r.g()
          }
        } else {
          `$composer`.A()
        }
      } as (i0, q, Int) -> Unit

  /**
   * The three lambdas passed to InfoCard are read only when this lambda runs. By then the object
   * has finished initializing, so their declaration order in the object does not matter.
   */
  internal val `lambda$_548712542`: (i0, q, Int) -> Unit =
      g.b(-548712542, false) { aboutSheet: i0, `$composer`: q, `$changed`: Int ->
        r.d(`$composer`, "C53@2457L1884,75@4350L636,81@4995L912:PortInfoAboutView.kt#ap0spd")
        if (`$composer`.D((`$changed` and 0x11) != 16, `$changed` and 1)) {
          if (androidx.compose.runtime.r.c()) {
            androidx.compose.runtime.r.h(-548712542, `$changed`, -1, "com.galbenor.bridgecon.feature.ports.ComposableSingletons\$PortInfoAboutViewKt.lambda\$-548712542.<anonymous> (PortInfoAboutView.kt:53)")
          }
          // The cards run in this order: sources, then caveats, then credits. Each card gets the
          // lambda declared above for it.
          InfoCard(tr("Where it comes from"), null, `lambda$_177779681`, `$composer`, 384, 2)
          InfoCard(tr("Before you rely on it"), null, `lambda$1315951702`, `$composer`, 384, 2)
          InfoCard(tr("Credits"), null, `lambda$2017886295`, `$composer`, 384, 2)
          if (androidx.compose.runtime.r.c()) {
            androidx.compose.runtime.r.g()
          }
        } else {
          `$composer`.A()
        }
      } as (i0, q, Int) -> Unit

}
