/*
 * Draws the Home screen as one scrolling column: a title row with a settings button, then the
 * update card, the promo banners and the module tiles. Each tile, and the banners, passes a module
 * to onOpen. The settings sheet is driven by a remembered flag local to HomeView. HomeTile draws
 * one tile: a tinted glyph over its translated title.
 */
package com.galbenor.bridgecon.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.store.PromoBanners
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.update.UpdateCard
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.OrigamiIcon
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable

/** Home's tiles, in the order they are shown. */
internal val homeIcons = listOf(
    HomeIcon(AppModule.celestial, Glyph.celestial, "Celestial"),
    HomeIcon(AppModule.tides, Glyph.tides, "Tides"),
    HomeIcon(AppModule.eta, Glyph.eta, "ETA"),
    HomeIcon(AppModule.compass, Glyph.compass, "Compass error"),
    HomeIcon(AppModule.wind, Glyph.wind, "True wind"),
    HomeIcon(AppModule.airDraft, Glyph.airDraft, "Air draft"),
    HomeIcon(AppModule.checklists, Glyph.checklists, "Checklists"),
    HomeIcon(AppModule.rest, Glyph.rest, "Rest hours"),
    HomeIcon(AppModule.journal, Glyph.journal, "Journal"),
    HomeIcon(AppModule.ports, Glyph.ports, "Port info"),
    HomeIcon(AppModule.vessels, Glyph.vessels, "Vessel lights"),
    HomeIcon(AppModule.buoyage, Glyph.buoyage, "IALA buoyage"),
    HomeIcon(AppModule.gmdss, Glyph.gmdss, "GMDSS", alert = true),
    HomeIcon(AppModule.iamsar, Glyph.iamsar, "IAMSAR", alert = true),
)

/** The Home screen: a tile per module; [onOpen] enters one (RootView's open, which may show the paywall). */
@Composable
fun HomeView(onOpen: (AppModule) -> Unit) {
    // Local to this composition: the settings sheet is shown only while the flag is true.
    var showSettings by remember { mutableStateOf(false) }
    // SettingsView is composed outside the column; the lambda it is given sets the flag back to
    // false, which drops it from composition.
    if (showSettings) SettingsView { showSettings = false }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).statusBarsPadding().navigationBarsPadding()
            .padding(horizontal = Sage.gutter, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(tr("Bridge Con"), Modifier.weight(1f), color = Sage.ink, style = SageFont.sageDisplay(34))
            // The 44 dp pressable box gives the 30 dp icon a larger touch area, and its label
            // names the button for accessibility.
            Box(Modifier.size(44.dp).sagePressable({ showSettings = true }, label = tr("Settings")), contentAlignment = Alignment.Center) {
                OrigamiIcon(Glyph.settings, size = 30.dp)
            }
        }
        UpdateCard()
        PromoBanners(onOpen)
        // The 14 tiles in homeIcons split into rows of 3, 3, 3, 3 and 2.
        for (row in homeIcons.chunked(3)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Giving each tile weight 1 makes the tiles in a row share its width equally.
                for (icon in row) HomeTile(icon, Modifier.weight(1f)) { onOpen(icon.module) }
                // Weighted spacers pad a short row to three slots. For the last row, 3 − 2 = 1
                // spacer, so its two tiles stay one third wide instead of stretching to half.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun HomeTile(icon: HomeIcon, modifier: Modifier, onClick: () -> Unit) {
    // The key is translated once, and the result serves as both the accessibility label and the
    // visible text.
    val title = tr(icon.titleKey)
    Column(
        modifier.sagePressable(onClick, label = title).sageCard().padding(vertical = 14.dp, horizontal = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Tiles marked alert, which are GMDSS and IAMSAR in homeIcons, use the alert tint; all
        // other tiles use the fold tint.
        OrigamiIcon(icon.glyph, tint = if (icon.alert) Sage.alert else Sage.fold, size = 40.dp)
        Text(title, color = Sage.ink, style = SageFont.sage(13, SageWeight.semibold), textAlign = TextAlign.Center, maxLines = 2)
        // A zero-height child still gets the column's 8 dp spacing before it, so it leaves an 8 dp
        // gap below the title.
        Spacer(Modifier.height(0.dp))
    }
}
