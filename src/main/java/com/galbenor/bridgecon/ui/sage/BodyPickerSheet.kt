/*
 * Shows a sheet for picking a celestial body, with solar-system bodies as tappable tiles in a
 * sideways-scrolling row and stars in a list card filtered by a search field. Every tap goes
 * through the local choose function, which reports the id to onSelect and then closes the sheet
 * through the dismiss action read from LocalDismiss. The search text lives in remembered state, so
 * each keystroke recomposes the content and filters the star list again. Labels, the subtitle and
 * star matching all use the localizedName extension, and a small Canvas-drawn glyph marks the
 * search field.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.ui.l10n.tr

/**
 * Localized display name of a body.
 */
val CelestialBodyID.localizedName: String
    get() = displayName.tr()

/**
 * The body picker: the solar-system bodies sit in a horizontally scrolling row of VerticalTiles; stars live in one card
 * behind a search field.
 */
@Composable
fun BodyPickerSheet(
    selection: CelestialBodyID,
    onSelect: (CelestialBodyID) -> Unit,
    onDismiss: () -> Unit,
) {
    // The query is kept only inside this composable, so it resets whenever the sheet leaves
    // composition and opens again empty.
    var query by remember { mutableStateOf("") }
    SageModalSheet(onDismiss, large = true) {
        // This is read inside the sheet's content lambda, so dismiss is the close action that
        // SageModalSheet provides to its own content.
        val dismiss = LocalDismiss.current

        // The tiles and the star rows both use this. It reports the choice first and then closes
        // the sheet, so onSelect runs before the dismiss.
        fun choose(id: CelestialBodyID) {
            onSelect(id)
            dismiss()
        }

        // One vertical scroll wraps the whole content so a long star list can scroll. The tile row
        // scrolls on the other axis, so the two scrolls do not compete.
        Column(Modifier.verticalScroll(rememberScrollState())) {
            SageSheet(
                title = "Choose body".tr(),
                subtitle = selection.localizedName,
            ) {
                Column(
                    modifier = Modifier.padding(bottom = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(22.dp),
                ) {
                    // Solar system bodies in one horizontally scrolling row.
                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // The tile whose id equals selection gets the accent style and all others
                        // get the card style. The two dp values are passed by position to
                        // VerticalTile.
                        for (id in BodyCatalog.solarSystem) {
                            val label = id.localizedName
                            VerticalTile(
                                label,
                                Modifier.sagePressable({ choose(id) }),
                                if (id == selection) VerticalTileStyle.accent else VerticalTileStyle.card,
                                66.dp,
                                150.dp,
                            ) {
                                Text(id.symbol, style = SageFont.sage(22))
                            }
                        }
                    }

                    // Stars: one card, behind a search.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .sageField()
                            .padding(horizontal = 16.dp, vertical = 13.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        MagnifyingGlass(tint = Sage.onDarkMuted)
                        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                            // The placeholder sits under the text field in the same Box and shows
                            // only while the query is empty. It disappears as soon as a character
                            // is typed.
                            if (query.isEmpty()) {
                                Text(
                                    "Search stars".tr(),
                                    color = Sage.onDarkMuted,
                                    style = SageFont.sage(17),
                                )
                            }
                            // The raw input is stored as typed, and trimming happens only when
                            // filtering, so the field never changes the user's spacing.
                            BasicTextField(
                                value = query,
                                onValueChange = { query = it },
                                singleLine = true,
                                textStyle = SageFont.sage(17).copy(color = Sage.onDark),
                                cursorBrush = SolidColor(Sage.accentText),
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }

                    // The needle is trimmed and lowercased with Kotlin's locale-independent
                    // lowercase(). For example, "  VEG " becomes "veg". A query of only spaces
                    // becomes empty and lists every star.
                    val needle = query.trim().lowercase()
                    val stars =
                        if (needle.isEmpty()) BodyCatalog.stars
                        else
                            BodyCatalog.stars.filter {
                                // This is a case-insensitive substring match on either the
                                // localized name or the symbol. If nothing matches, the card stays
                                // with just its vertical padding.
                                it.localizedName.lowercase().contains(needle) ||
                                    it.symbol.lowercase().contains(needle)
                            }

                    SageCard(padding = 0.dp) {
                        Column(Modifier.padding(vertical = 6.dp)) {
                            // A divider goes before every row except the first, so n stars give
                            // n−1 dividers. Each divider is inset 20dp to line up with the row's
                            // horizontal padding.
                            for (idx in stars.indices) {
                                val star = stars[idx]
                                if (idx > 0)
                                    CardDivider(Modifier.padding(start = 20.dp))
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .sagePressable({ choose(star) }, 0.98f)
                                        .padding(horizontal = 20.dp, vertical = 12.dp),
                                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // The fixed 64dp symbol column keeps the star names aligned
                                    // across rows, whatever the symbol's length.
                                    Text(
                                        star.symbol,
                                        modifier = Modifier.width(64.dp),
                                        color = Sage.inkMuted,
                                        style = SageFont.sage(13, SageWeight.semibold),
                                    )
                                    Text(
                                        star.localizedName,
                                        color = Sage.ink,
                                        style = SageFont.sage(17, SageWeight.medium),
                                    )
                                    // The spacer takes the leftover width and pushes the checkmark
                                    // to the trailing edge. The checkmark appears only on the row
                                    // equal to selection.
                                    Spacer(Modifier.weight(1f))
                                    if (star == selection) {
                                        SfIcon(
                                            SF.checkmarkCircleFill,
                                            size = 18.dp,
                                            tint = Sage.accentText,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Magnifying glass icon that leads the star search field. */
@Composable
private fun MagnifyingGlass(tint: Color) {
    Canvas(Modifier.size(20.dp)) {
        // u is one twenty-fourth of the canvas width, so the glyph is laid out on a 24-unit grid
        // and scales with the size. At 20dp, u is about 0.83dp.
        val u = size.width / 24f
        val stroke = Stroke(width = u * 1.9f)
        // A radius of 7 around the point (10, 10) puts the ring between 3 and 17 units on each
        // axis.
        drawCircle(
            tint,
            radius = u * 7f,
            center = Offset(u * 10f, u * 10f),
            style = stroke,
        )
        // The handle starts about 7.35 units from the centre along the diagonal (5.2·√2). That
        // lies inside the ring's outer edge at 7 + 0.95 units, so the handle joins the ring
        // without a gap.
        val handleFrom = Offset(u * 15.2f, u * 15.2f)
        val handleTo = Offset(u * 21f, u * 21f)
        drawLine(
            tint,
            handleFrom,
            handleTo,
            strokeWidth = u * 2.4f,
            cap = StrokeCap.Round,
        )
    }
}
