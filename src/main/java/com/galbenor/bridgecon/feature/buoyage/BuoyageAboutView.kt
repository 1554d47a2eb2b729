/*
 * Builds the buoyage About sheet in Compose from the IALA mark data and the BuoyPhoto list. The
 * hero row derives three counts from that data, three cards hold fixed translated notes, and the
 * last card turns each BuoyPhoto entry into a tappable row that opens its source page through the
 * platform URI handler. UI text passes through tr, while photo fields are localised with coreTr.
 * Nothing is cached here, so the marks are fetched and the counts recomputed each time this
 * composable runs.
 */
package com.galbenor.bridgecon.feature.buoyage

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.buoyage.BuoyPhoto
import com.galbenor.bridgecon.core.buoyage.IALA
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutFigure
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sagePressable

/** About sheet for the buoyage: a hero card with the counts, then InfoCards on how to use the view,
 *  what it was checked against, what to keep in mind, and the photo credits. */
@Composable
fun BuoyageAboutView(onDismiss: () -> Unit) {
    // The handler is read here, in composable scope, because CompositionLocal.current cannot be
    // read inside the non-composable onClick lambdas below.
    val uriHandler = LocalUriHandler.current
    val regA = IALA.marks(IALA.Region.a)
    // Region B's marks feed only the light-rhythm count.
    val regB = IALA.marks(IALA.Region.b)
    AboutSheet(
        glyph = Glyph.buoyage,
        title = tr("IALA buoyage"),
        subtitle = tr("Every mark by day and by night"),
        onDismiss = onDismiss,
        hero = {
            HeroCard(footer = { Text(tr("At a glance")) }) {
                // Each figure gets weight 1f, so the three figures split the row width equally.
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The mark count is taken from region A's list alone.
                    AboutFigure("${regA.size}", tr("marks,\nboth regions"), Modifier.weight(1f))
                    // Both regions' lights are merged into a set, so a rhythm found in both
                    // regions counts once, by equality of the light values: if A has [Fl, Q] and B
                    // has [Q, VQ], the set is {Fl, Q, VQ} and the figure reads 3.
                    AboutFigure(
                        "${(regA.flatMap { it.lights } + regB.flatMap { it.lights }).toSet().size}",
                        tr("light\nrhythms"),
                        Modifier.weight(1f),
                    )
                    // Same list as the Photos card, so this figure equals the number of rows drawn
                    // there.
                    AboutFigure("${BuoyPhoto.list.size}", tr("photos of\nreal ones"), Modifier.weight(1f))
                }
            }
        },
    ) {
        InfoCard(tr("How to use")) {
            AboutNote(
                tr("Pick the region first — A is Europe, most of Asia and Oceania; B adds the Americas."),
            )
            CardDivider()
            AboutNote(tr("Tap a mark to hear its sound and see it in daylight."))
            CardDivider()
            AboutNote(tr("By night, each mark blinks in its own rhythm — the same one marks that rhythm on the water and on the charts."))
        }

        InfoCard(tr("Checked against")) {
            AboutNote(
                tr("The IALA buoyage system — the two regions, the cardinal marks and the colour codes."),
            )
            CardDivider()
            AboutNote(tr("The tones of mechanically sounded (sound-signal) marks. Some marks from past revisions only, so the seldom-seen ones are here too."))
            CardDivider()
            AboutNote(tr("The light-character abbreviations used on Canadian charts, and the meaning of each."))
            CardDivider()
            AboutNote(tr("Why a rhythm can differ between regions — colour carries part of the message on some channels."))
        }

        InfoCard(tr("Keep in mind")) {
            AboutNote(
                tr("A practical reference for the deck — the charted and sailing directions can differ on individual lights"),
            )
            CardDivider()
            AboutNote(tr("Heard sound signals match the true rhythm and period. The tone pitch is indicative only, low and sounded from the marks themselves."))
            CardDivider()
            AboutNote(tr("Daylight imagery is stylised, not a photograph."))
            CardDivider()
            AboutNote(tr("Things get missed: if a mark, character or rhythm is incomplete or wrong, write in and it is fixed."))
        }

        InfoCard(tr("Photos")) {
            // With an empty list this note appears, the loop below draws nothing, and the closing
            // attribution note still shows.
            if (BuoyPhoto.list.isEmpty())
                AboutNote(tr("No photos yet."))
            // Each photo row opens its source page.
            BuoyPhoto.list.forEachIndexed { index, photo ->
                if (index > 0) CardDivider()
                // The whole row is the click target, and each row opens the source of its own
                // photo.
                Row(
                    Modifier.fillMaxWidth()
                        .sagePressable(onClick = { uriHandler.openUri(photo.source) }, 0.98f)
                        .padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // When this yields null, no thumbnail is drawn and the text column starts at
                    // the row's leading edge.
                    val image = rememberBuoyPhoto(photo, maxSide = 160)
                    if (image != null) {
                        // Crop scales the picture to fill the 44 dp square, cutting the overflow,
                        // and clip then rounds its corners.
                        Image(
                            image,
                            contentDescription = null,
                            modifier = Modifier.size(44.dp).clip(RoundedCornerShape(4.dp)),
                            contentScale = ContentScale.Crop,
                        )
                    }
                    // Weight 1f lets the text take all the leftover width, which keeps the arrow
                    // icon pinned at the trailing edge.
                    Column(
                        Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        Text(
                            photo.shows(coreTr),
                            color = Sage.ink,
                            style = SageFont.sage(14, SageWeight.semibold),
                        )
                        Text(
                            "${photo.author} · ${photo.license(coreTr)}",
                            color = Sage.inkMuted,
                            style = SageFont.sage(12),
                        )
                    }
                    // The row's 12 dp spacing also applies around this spacer, so the gap before
                    // the arrow is 12 + 4 + 12 = 28 dp.
                    Spacer(Modifier.width(4.dp))
                    SfIcon(
                        SF.arrowUpRight,
                        11.dp,
                        SageWeight.bold,
                        Sage.accentText,
                    )
                }
            }
            // This attribution is drawn after all the rows whether or not there are any photos.
            AboutNote(
                tr("From Wikimedia Commons, under the licence shown for each: tap one for its page, author and licence. Resized for the app; the CC BY-SA ones are shared under the same licence."),
            )
        }
    }
}
