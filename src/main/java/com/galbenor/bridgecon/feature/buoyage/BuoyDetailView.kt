/*
 * Builds the detail screen for one IALA mark: a hero card with the action to take, the buoy figure
 * and its facts, then what it marks, its night light, an optional photo and a list of notes.
 * BuoyDetailView keeps the selected shape as a saved name and passes the parsed shape down to
 * DayCard, which reports new picks back through its onShape callback. The night section is gated
 * on a purchase check and shows a locked note otherwise. PhotoCard loads its own bitmap and size,
 * and opens the photo's source when its credit row is tapped.
 */
package com.galbenor.bridgecon.feature.buoyage

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.buoyage.BuoyPhoto
import com.galbenor.bridgecon.core.buoyage.IALA
import com.galbenor.bridgecon.core.buoyage.colourText
import com.galbenor.bridgecon.core.buoyage.lightText
import com.galbenor.bridgecon.core.buoyage.memoryAid
import com.galbenor.bridgecon.core.buoyage.name
import com.galbenor.bridgecon.core.buoyage.notes
import com.galbenor.bridgecon.core.buoyage.purpose
import com.galbenor.bridgecon.core.buoyage.shapeText
import com.galbenor.bridgecon.core.buoyage.title
import com.galbenor.bridgecon.core.buoyage.topmarkText
import com.galbenor.bridgecon.core.buoyage.action
import com.galbenor.bridgecon.core.buoyage.photoID
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.store.LockedNote
import com.galbenor.bridgecon.store.LocalPurchases
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SectionHeader
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.tracking

@Composable
fun BuoyDetailView(mark: IALA.Mark, onBack: () -> Unit) {
    val purchases = LocalPurchases.current
    // Which of the mark's shapes is shown; saved per mark.
    var shape by rememberSaveable(mark.id) { mutableStateOf(mark.shapes[0].name) }
    // Parsed back on every recomposition; the string only ever holds a Shape name, so valueOf
    // finds a match.
    val current = IALA.Shape.valueOf(shape)
    // The hero slot holds the day card; the trailing lambda stacks the sections below it.
    SageScreen(
        null,
        title(mark, coreTr),
        onBack,
        hero = {
            DayCard(mark, current, { shape = it.name })
        },
    ) {
        InfoCard(tr("What it marks"), Modifier.padding(horizontal = Sage.gutter)) {
            Text(
                purpose(mark, coreTr),
                Modifier.padding(vertical = 8.dp),
                color = Sage.ink,
                style = SageFont.sage(15),
            )
            CardDivider()
            Row(
                Modifier.padding(vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Box(Modifier.size(20.dp), Alignment.Center) {
                    SfIcon(SF.lightbulb, 15.dp, SageWeight.medium, Sage.accentText)
                }
                Text(
                    memoryAid(mark, coreTr),
                    color = Sage.ink,
                    style = SageFont.sage(15, SageWeight.medium),
                )
            }
        }

        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            SectionHeader(null, tr("At night"))
            Box(Modifier.padding(horizontal = Sage.gutter)) {
                // The animated night card is shown only once Tool.buoyage is owned; otherwise a
                // card-styled LockedNote takes the same place and says what unlocking adds.
                if (purchases.has(Tool.buoyage)) {
                    BuoyNightCard(mark)
                } else {
                    LockedNote(
                        tool = Tool.buoyage,
                        text = tr("Its light at night: colour, rhythm and period, played out"),
                        modifier = Modifier.sageCard().padding(18.dp),
                    )
                }
            }
        }

        // Only when the mark has a photo.
        BuoyPhoto.all[mark.photoID]?.let { photo ->
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                SectionHeader(null, tr("A real one"))
                PhotoCard(photo, Modifier.padding(horizontal = Sage.gutter))
            }
        }

        InfoCard(tr("Good to know"), Modifier.padding(horizontal = Sage.gutter)) {
            val entries = notes(mark, coreTr)
            // A divider goes only between entries, so none sits above the first; an empty notes
            // list leaves the card with just its title.
            for ((i, note) in entries.withIndex()) {
                if (i > 0) CardDivider()
                Row(
                    Modifier.padding(vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Box(Modifier.size(20.dp), Alignment.Center) {
                        SfIcon(SF.infoCircle, 15.dp, SageWeight.medium, Sage.accentText)
                    }
                    Text(note, color = Sage.ink, style = SageFont.sage(15))
                }
            }
        }
    }
}

/** Hero card: the action to take, then the buoy beside its facts. */
@Composable
private fun DayCard(mark: IALA.Mark, shape: IALA.Shape, onShape: (IALA.Shape) -> Unit) {
    // The footer carries the action line in onAccent colours, beneath the figure and facts.
    HeroCard(
        footer = {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                SfIcon(SF.arrowTurnDiamondFill, 20.dp, SageWeight.regular, Sage.onAccent)
                Text(
                    action(mark, coreTr),
                    color = Sage.onAccent,
                    style = SageFont.sage(17, SageWeight.semibold),
                )
            }
        },
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The figure is drawn for the selected shape at a fixed 116 by 154 dp, so switching
            // shapes does not resize the row.
            BuoyFigure(mark, Modifier.size(116.dp, 154.dp), shape = shape)
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                val name = name(mark, coreTr)
                // Shown for laterals, or when the name says more than the title.
                if (mark.isLateral || name != title(mark, coreTr)) {
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        if (mark.isLateral) {
                            // Uppercased with L10n.locale rather than the device default, so
                            // casing follows the app's chosen language.
                            Text(
                                mark.region.name(coreTr).uppercase(L10n.locale),
                                color = Sage.accentText,
                                style = SageFont.sage(11, SageWeight.bold).tracking(0.8f),
                            )
                        }
                        // The buoy's own name, when it differs from the title.
                        if (name != title(mark, coreTr)) {
                            Text(name, color = Sage.ink, style = SageFont.sage(19, SageWeight.bold))
                        }
                    }
                }
                Fact(tr("Colour"), mark.colourText(coreTr))
                Fact(tr("Topmark"), mark.topmarkText(coreTr))
                Fact(tr("Light"), mark.lightText(coreTr))
            }
        }

        // The picker appears only when a mark has more than one shape; single-shape marks show no
        // control at all.
        if (mark.shapes.size > 1) {
            Spacer(Modifier.height(16.dp))
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    tr("SHAPE"),
                    color = Sage.inkMuted,
                    style = SageFont.sage(10, SageWeight.bold).tracking(0.6f),
                )
                // Each option pairs a shape with its localised label, and a pick goes straight to
                // onShape, which updates the saved state in BuoyDetailView.
                PillSegmented(
                    selection = shape,
                    onSelect = onShape,
                    options = mark.shapes.map { it to it.name(coreTr) },
                )
                // Only special marks get the extra shape text under the picker.
                if (mark.kind == IALA.Kind.Special) {
                    Text(mark.shapeText(coreTr), color = Sage.inkMuted, style = SageFont.sage(12))
                }
            }
        }
    }
}

@Composable
private fun Fact(label: String, value: String) {
    Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
        // The label is uppercased with the app locale, matching the region line above.
        Text(
            label.uppercase(L10n.locale),
            color = Sage.inkMuted,
            style = SageFont.sage(11, SageWeight.semibold).tracking(0.5f),
        )
        Text(value, color = Sage.ink, style = SageFont.sage(14, SageWeight.medium))
    }
}

/**
 * A photo of the mark with its credit line, which opens the photo's source
 * when tapped.
 */
@Composable
private fun PhotoCard(photo: BuoyPhoto, modifier: Modifier) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // Requested at most 1200 px on its longest side; it can be null while loading or on failure,
    // in which case the box stays empty but keeps its size.
    val thumb = rememberBuoyPhoto(photo, maxSide = 1200)
    // The photo's own aspect ratio, clamped to 0.8–1.6.
    val aspect = remember(photo.id) {
        // Without a known size the ratio falls back to 4:3, giving about 1.33. A 3000 by 1000
        // panorama gives 3.0, clamped to 1.6, and a 600 by 1000 portrait gives 0.6, raised to 0.8.
        // Keyed by photo.id, so the size is looked up again only when the photo changes.
        val (w, h) = BuoyPhotoImages.size(context, photo) ?: (4 to 3)
        (w.toFloat() / h).coerceIn(0.8f, 1.6f)
    }

    Column(
        modifier.fillMaxWidth().sageCard().clip(RoundedCornerShape(Sage.cardRadius)),
    ) {
        // The box is sized from the aspect before the bitmap arrives, so the layout does not jump;
        // Fit letterboxes the image when clamping changed its ratio.
        Box(Modifier.fillMaxWidth().aspectRatio(aspect)) {
            if (thumb != null) {
                // The description reuses the caption text, so screen readers hear what the photo
                // shows.
                Image(
                    bitmap = thumb,
                    contentDescription = photo.shows(coreTr),
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
        Column(
            Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(photo.shows(coreTr), color = Sage.ink, style = SageFont.sage(14, SageWeight.semibold))
            // The whole credit row is one pressable area that hands photo.source to the platform
            // URI handler.
            Row(
                Modifier.sagePressable({ uriHandler.openUri(photo.source) }, 1f),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The two %@ slots take the author and then the licence. A weight with fill false
                // lets a long credit shrink and wrap instead of pushing the arrow icon out,
                // without stretching short credits.
                Text(
                    tr("Photo: %@ · %@", photo.author, photo.license(coreTr)),
                    Modifier.weight(1f, fill = false),
                    color = Sage.accentText,
                    style = SageFont.sage(12),
                )
                SfIcon(SF.arrowUpRight, 9.dp, SageWeight.bold, Sage.accentText)
            }
        }
    }
}
