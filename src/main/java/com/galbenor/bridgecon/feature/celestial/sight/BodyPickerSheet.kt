/*
 * Shows a modal sheet for picking a celestial body, holding the typed search text as remembered
 * state inside the sheet content. On each recomposition the text is normalised into q and used to
 * filter the catalog's stars, while the solar-system row always shows every body. Tile taps and
 * star-row taps both go through the local choose function, so the selection is reported the same
 * way from either place. The current selection is marked in both lists: an accent tile, or a
 * checkmark on the star row.
 */
package com.galbenor.bridgecon.feature.celestial.sight

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.sky.BodyCatalog
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageCard
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageSheet
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.VerticalTile
import com.galbenor.bridgecon.ui.sage.VerticalTileStyle
import com.galbenor.bridgecon.ui.sage.sageField
import com.galbenor.bridgecon.ui.sage.sagePressable

/** Body picker: solar-system tiles plus a filterable fixed-star list.
 *  Selecting a body reports it via [onSelect] and dismisses the sheet. */
@Composable
fun BodyPickerSheet(
    selection: CelestialBodyID,
    onSelect: (CelestialBodyID) -> Unit,
    onDismiss: () -> Unit,
) {
    SageModalSheet(onDismiss = onDismiss) {
        // The dismiss action comes from the sheet's composition local, and choose calls it in
        // place of onDismiss.
        val dismiss = LocalDismiss.current
        // Keeps the raw text exactly as typed. The field shows this value, and only q is trimmed
        // and lowercased.
        var query by remember { mutableStateOf("") }
        // Only spaces and tabs are trimmed from the query.
        val q = query.trim { it == ' ' || it == '\t' }.lowercase()

        // Calls onSelect before dismiss, so the caller gets the body before the sheet is asked to
        // close.
        fun choose(b: CelestialBodyID) {
            onSelect(b)
            dismiss()
        }

        // A query of only spaces or tabs gives an empty q and shows every star. For example,
        // typing " Veg\t" gives q "veg", which keeps any star whose translated name or symbol
        // contains "veg" anywhere, not only at the start.
        val stars = if (q.isEmpty()) {
            BodyCatalog.stars
        } else {
            BodyCatalog.stars.filter {
                // Matching uses the translated name, so results follow the current language.
                // Kotlin's lowercase() does not depend on locale, so both sides are folded the
                // same way.
                tr(it.displayName).lowercase().contains(q) ||
                    it.symbol.lowercase().contains(q)
            }
        }

        // The whole sheet scrolls vertically, and every matching star row is composed at once.
        Column(Modifier.verticalScroll(rememberScrollState())) {
            // The subtitle shows the translated name of the body that is selected now.
            SageSheet(tr("Choose body"), tr(selection.displayName)) {
                // Solar system bodies as a horizontally scrolling row of tiles.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // A tile gets the accent style only when its body equals selection; all other
                    // tiles use the card style.
                    BodyCatalog.solarSystem.forEach { b ->
                        val name = tr(b.displayName)
                        VerticalTile(
                            name,
                            Modifier.sagePressable({ choose(b) }),
                            if (b == selection) VerticalTileStyle.accent else VerticalTileStyle.card,
                            66.dp,
                            150.dp,
                        ) { Text(b.symbol, style = SageFont.sage(22)) }
                    }
                }

                // Star search (SfIcon magnifier + BasicTextField).
                var focused by remember { mutableStateOf(false) }
                // The focused flag is set by the text field's onFocusChanged and passed to
                // sageField, so this row's field styling follows focus.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .sageField(focused)
                        .padding(horizontal = 16.dp, vertical = 13.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SfIcon(SF.magnifyingglass, 17.dp, SageWeight.regular, Sage.onDarkMuted)
                    val textStyle = SageFont.sage(17).copy(color = Sage.onDark)
                    // Each edit writes straight back to query, which recomposes the sheet and
                    // refilters the stars.
                    BasicTextField(
                        value = query,
                        onValueChange = { query = it },
                        modifier = Modifier
                            .weight(1f)
                            .onFocusChanged { focused = it.isFocused },
                        textStyle = textStyle,
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.None,
                            autoCorrectEnabled = false,
                        ),
                        singleLine = true,
                        cursorBrush = SolidColor(Sage.accentText),
                    ) { inner ->
                        Box {
                            // The placeholder checks the raw query, not q, so text of only spaces
                            // hides it even though all stars still show.
                            if (query.isEmpty()) {
                                Text(tr("Search stars"), color = Sage.onDarkMuted, style = textStyle)
                            }
                            inner()
                        }
                    }
                }

                // When no star matches, the card still draws, with an empty column inside.
                SageCard(padding = 0.dp) {
                    Column(Modifier.padding(vertical = 6.dp)) {
                        // The index is used only to put a divider before every row except the
                        // first.
                        stars.forEachIndexed { i, b ->
                            if (i > 0) CardDivider(Modifier.padding(start = 20.dp))
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .sagePressable({ choose(b) }, 0.98f)
                                    .padding(horizontal = 20.dp, vertical = 12.dp),
                                horizontalArrangement = Arrangement.spacedBy(14.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Symbols sit in a fixed 64.dp column so the names beside them
                                // line up.
                                Text(b.symbol, modifier = Modifier.width(64.dp),
                                    color = Sage.inkMuted,
                                    style = SageFont.sage(13, SageWeight.semibold))
                                // The name takes the remaining width, which pushes the checkmark
                                // to the end of the row.
                                Text(tr(b.displayName), modifier = Modifier.weight(1f),
                                    color = Sage.ink, style = SageFont.sage(17, SageWeight.medium))
                                // Only the row equal to selection gets the checkmark.
                                if (b == selection) {
                                    SfIcon(SF.checkmarkCircleFill, 18.dp, SageWeight.regular,
                                        Sage.accentText)
                                }
                            }
                        }
                    }
                }

                // An empty box whose only job is to add bottom spacing after the star card.
                Box(Modifier.padding(bottom = 8.dp))
            }
        }
    }
}
