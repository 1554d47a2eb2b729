/*
 * Maps Home's selected tool module or celestial section to the composable that draws it.
 * ToolDestination gives the same onBack callback to every tool screen it draws, so any of them can
 * return to Home. SectionDestination takes no callback and draws the chosen section directly.
 * Placeholder wraps a fixed empty-state message in a SageScreen with the given title and back
 * action.
 */
package com.galbenor.bridgecon.app

import androidx.compose.runtime.Composable
import com.galbenor.bridgecon.feature.airdraft.AirDraftView
import com.galbenor.bridgecon.feature.buoyage.BuoyageView
import com.galbenor.bridgecon.feature.celestial.ABCView
import com.galbenor.bridgecon.feature.celestial.AlmanacView
import com.galbenor.bridgecon.feature.celestial.IncrementsView
import com.galbenor.bridgecon.feature.celestial.observatory.ObservatoryView
import com.galbenor.bridgecon.feature.celestial.sight.SightReductionView
import com.galbenor.bridgecon.feature.celestial.sky.SkySection
import com.galbenor.bridgecon.feature.checklists.ChecklistsView
import com.galbenor.bridgecon.feature.compass.CompassErrorView
import com.galbenor.bridgecon.feature.eta.ETAView
import com.galbenor.bridgecon.feature.gmdss.GMDSSView
import com.galbenor.bridgecon.feature.iamsar.IAMSARView
import com.galbenor.bridgecon.feature.journal.JournalView
import com.galbenor.bridgecon.feature.ports.PortInfoView
import com.galbenor.bridgecon.feature.rest.RestHoursView
import com.galbenor.bridgecon.feature.tides.TidesView
import com.galbenor.bridgecon.feature.vessels.LightsView
import com.galbenor.bridgecon.feature.wind.TrueWindView
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.SageEmptyState
import com.galbenor.bridgecon.ui.sage.SageScreen

/** Tool screens that Home can open as full-screen destinations. Celestial renders
 *  nothing here. */
@Composable
fun ToolDestination(module: AppModule, onBack: () -> Unit) {
    // Every branch except celestial passes onBack through unchanged. The celestial branch emits no
    // UI, so calling this with celestial leaves the destination blank.
    when (module) {
        AppModule.celestial -> {}
        AppModule.compass -> CompassErrorView(onBack)
        AppModule.eta -> ETAView(onBack)
        AppModule.tides -> TidesView(onBack)
        AppModule.wind -> TrueWindView(onBack)
        AppModule.airDraft -> AirDraftView(onBack)
        AppModule.checklists -> ChecklistsView(onBack)
        AppModule.vessels -> LightsView(onBack)
        AppModule.rest -> RestHoursView(onBack)
        AppModule.journal -> JournalView(onBack)
        AppModule.gmdss -> GMDSSView(onBack)
        AppModule.ports -> PortInfoView(onBack)
        AppModule.iamsar -> IAMSARView(onBack)
        AppModule.buoyage -> BuoyageView(onBack)
    }
}

/** Celestial sub-sections. */
@Composable
fun SectionDestination(section: AppSection) {
    // No branch here receives a back callback, so any way back from a section has to come from
    // whoever calls this.
    when (section) {
        AppSection.sky -> SkySection()
        AppSection.almanac -> AlmanacView()
        AppSection.increments -> IncrementsView()
        AppSection.abc -> ABCView()
        AppSection.sight -> SightReductionView()
        AppSection.observatory -> ObservatoryView()
    }
}

@Composable
private fun Placeholder(title: String, glyph: Glyph, onBack: () -> Unit) {
    // The same title fills both the screen's top bar and the empty-state heading, and onBack is
    // handed to the screen chrome.
    SageScreen(
        title = title, onBack = onBack,
    ) {
        SageEmptyState(glyph = glyph, title = title, message = "This screen is being ported.")
    }
}
