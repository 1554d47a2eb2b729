/*
 * Shows the about sheet for port info, whose hero card holds three figures counted from the port
 * book, formatted for the current locale. The figures start at zero and are counted once, off the
 * main thread, when the sheet first enters composition; setting them then recomposes the card with
 * the real numbers.
 */
package com.galbenor.bridgecon.feature.ports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.ports.PortBook
import com.galbenor.bridgecon.core.ports.PortDetailText
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutFigure
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.HeroCard

import java.text.NumberFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** About sheet for **Port info** — the world port book and its coverage figures. */
@Composable
fun PortInfoAboutView(onDismiss: () -> Unit) {
    var counts by remember { mutableStateOf(Triple(0, 0, 0)) }
    // Keyed on Unit, so the counting is not redone if the UI language changes or the port records
    // load while the sheet stays open.
    LaunchedEffect(Unit) {
        counts = withContext(Dispatchers.Default) {
            // While PortBook.ports is still null, an empty list is counted instead.
            PortDetailText.aboutCounts(PortBook.ports.orEmpty())
        }
    }
    // Order matters: the Triple's positions are read as total, described and pilots.
    val (total, described, pilots) = counts
    // Integer formatting with grouping for the locale, e.g. 12345 becomes "12,345" in English.
    val fmt = NumberFormat.getIntegerInstance(L10n.locale)
    AboutSheet(
        glyph = Glyph.ports,
        title = tr("Port info"),
        subtitle = tr("Ports of the world: where they are, where the pilot boards, how deep, and a plan of each."),
        onDismiss = onDismiss,
        hero = {
            HeroCard {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each figure takes weight 1f, so the three share the row width equally.
                    AboutFigure(value = fmt.format(total), caption = tr("ports in the book"), modifier = Modifier.weight(1f))
                    AboutFigure(value = fmt.format(described), caption = tr("with full details"), modifier = Modifier.weight(1f))
                    AboutFigure(value = fmt.format(pilots), caption = tr("with a pilot boarding place"), modifier = Modifier.weight(1f))
                }
            }
        },
        content = PortInfoAboutContent.content,
    )
}
