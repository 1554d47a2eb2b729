package com.galbenor.bridgecon.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.data.AppPrefs
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont

/** The observer shared by celestial, compass, ETA, tides and ports. */
val LocalObserverStore = staticCompositionLocalOf { ObserverStore.shared }

/** Opens a body in the ABC tables; provided inside Celestial only. */
fun interface OpenInABCAction {
    operator fun invoke(id: CelestialBodyID)
}

val LocalOpenInABC = staticCompositionLocalOf<OpenInABCAction?> { null }

/** The body handed to the ABC section, taken once by it. */
object OpenInABC {
    var request: CelestialBodyID? by mutableStateOf(null)

    fun take(): CelestialBodyID? = request.also { request = null }
}

/** Celestial's intro: shown on the first visit until it is skipped. */
object CelestialAbout {
    val shouldShow: Boolean get() = !AppPrefs.getBool("celestialcalculator.splashShown")
}

/** A celestial section's screen. */
@Composable
fun SectionView(section: AppSection) = sectionDestination(section)

/** The maker's line at the foot of an About sheet. */
@Composable
fun AppCredit() {
    Text(
        tr("Made by a seafarer, for seafarers."),
        Modifier.fillMaxWidth().padding(top = 8.dp),
        color = Sage.inkMuted,
        style = SageFont.sage(13),
        textAlign = TextAlign.Center,
    )
}
