/*
 * Builds the Celestial Navigation about sheet by passing a glyph, a translated title and subtitle,
 * the shared hero and a body into AboutSheet. The body stacks a translated intro paragraph, then
 * aboutSheetBody(), then AppCredit(), in that order.
 */
package com.galbenor.bridgecon.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galbenor.bridgecon.data.AppPrefs
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.BCTokens
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.SageType

// About sheet for the Celestial Navigation route. On first visit it also offers a
// skip action that marks the splash as shown.
@Composable
fun CelestialAboutView(onDismiss: () -> Unit, isFirstVisit: Boolean = false) {
    // onContinue is built only when isFirstVisit is true, and remember keeps the same lambda
    // across recompositions. When run, it sets the "celestialcalculator.splashShown" preference to
    // true.
    AboutSheet(
        glyph = Glyph.celestial,
        title = tr("Celestial navigation"),
        subtitle = tr("Offline almanac & sight-reduction companion"),
        onDismiss = onDismiss,
        onContinue = if (isFirstVisit) remember { { AppPrefs.putBool("celestialcalculator.splashShown", true) } } else null,
        hero = aboutSheetHero,
        content = {
            Text(
                tr("Explore the sky, reduce a sight, keep a nav log — works offline, at sea or ashore."),
                style = SageType.body, color = BCTokens.textSub,
            )
            aboutSheetBody()
            AppCredit()
        },
    )
}
