/*
 * Shows a modal sheet for entering the ship's name, length over all, keel height and bridge
 * distance from the stern, writing each change into the model through model.edit. Tapping a
 * numbered row stores which field is being edited in a saved state, and the when block at the end
 * then shows a MetresEditSheet for that field. Its callback copies the current ship with the one
 * field replaced, and closing it clears the state. A Canvas diagram draws the ship with dashed
 * dimension lines whose numbered badges match the row numbers.
 */
package com.galbenor.bridgecon.feature.airdraft

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.MetresEditSheet
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageTextField
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable

/**
 * Ship data sheet: name, LOA, height and bridge position, kept in the store
 * until changed. The drawing at the top shows the three dimensions being
 * asked for and which row is which.
 */
@Composable
fun ShipDataSheet(model: AirDraftModel, onDismiss: () -> Unit) {
    // Which field's editor is open, or null for none; rememberSaveable keeps it across recreation,
    // and holding a single value means at most one editor is open at a time.
    var editing by rememberSaveable { mutableStateOf<ShipField?>(null) }
    // Read once per composition; every edit lambda below copies this snapshot with one field
    // changed and assigns the result back as the whole ship.
    val ship = model.store.ship
    SageModalSheet(onDismiss, true) {
        // The Done button closes through the sheet's own dismiss from LocalDismiss rather than
        // calling onDismiss directly.
        val dismiss = LocalDismiss.current
        Column(
            Modifier.fillMaxHeight().padding(start = Sage.gutter, end = Sage.gutter, top = 26.dp, bottom = 12.dp).navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(22.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    tr("Ship data"),
                    color = Sage.onDark,
                    style = SageFont.sageDisplay(28),
                )
                Text(
                    tr("LOA, height, bridge — kept until you change them"),
                    color = Sage.accentText,
                    style = SageFont.sageNum(15, SageWeight.medium),
                )
            }

            // Optional ship's name.
            SageTextField(
                ship.name,
                { n -> model.edit { this.ship = ship.copy(name = n) } },
                tr("Ship's name (optional)"),
                style = SageFont.sage(17),
                color = Sage.onDark,
                placeholderColor = Sage.onDarkMuted,
                horizontalPadding = 16.dp,
                verticalPadding = 13.dp,
            )

            // The ship drawing with its three numbered dimensions.
            ShipDiagram(Modifier.fillMaxWidth().height(120.dp))

            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The value text comes from the store's formatting; needed is true while the field
                // is still null, which turns the label to the accent colour until a value is
                // entered.
                ShipRow("1", tr("Length over all (LOA)"), model.store.shipRow(ship.loa), needed = ship.loa == null) {
                    editing = ShipField.loa
                }
                ShipRow("2", tr("Height above the keel"), model.store.shipRow(ship.height), needed = ship.height == null) {
                    editing = ShipField.height
                }
                ShipRow("3", tr("Bridge from the stern"), model.store.shipRow(ship.fromAft), needed = ship.fromAft == null) {
                    editing = ShipField.fromAft
                }
            }
            // The warning is driven only by the store's bridgeOffShip flag; this sheet does no
            // range check of its own.
            if (model.store.bridgeOffShip) {
                SageLabel(
                    tr("The bridge must be within the ship's length."),
                    SF.exclamationTriangle,
                    style = SageFont.sage(13),
                    color = Sage.alert,
                )
            }
            Text(
                tr("Height is from the keel — where the draft marks read from — to the top of the mast. Bridge distance is along the ship from the stern to the bridge — on the general arrangement or the pilot card."),
                color = Sage.onDarkMuted,
                style = SageFont.sage(12),
            )
            // The outer column fills the sheet's height, so this weighted spacer pushes the Done
            // button to the bottom.
            Spacer(Modifier.weight(1f))
            PillButton(dismiss, Modifier.fillMaxWidth(), PillKind.accent) {
                Text(tr("Done"))
            }
        }
    }

    // Composed after the data sheet, so the editor appears over it; each dismiss callback resets
    // editing to null. LOA has no hint line and so passes max by name, while the other two pass a
    // hint and then a bound by position.
    when (editing) {
        ShipField.loa -> MetresEditSheet(
            tr("Length over all"),
            ship.loa,
            { v -> model.edit { this.ship = ship.copy(loa = v) } },
            { editing = null },
            max = 500.0,
        )
        ShipField.height -> MetresEditSheet(
            tr("Height above the keel"),
            ship.height,
            { v -> model.edit { this.ship = ship.copy(height = v) } },
            { editing = null },
            tr("Keel to the top of the mast"),
            150.0,
        )
        ShipField.fromAft -> MetresEditSheet(
            tr("Bridge from the stern"),
            ship.fromAft,
            { v -> model.edit { this.ship = ship.copy(fromAft = v) } },
            { editing = null },
            tr("Along the ship, from the stern to the bridge"),
            500.0,
        )
        // No field selected: nothing extra is composed.
        null -> {}
    }
}

/**
 * One tappable card row with a number badge, a label that takes the spare width, and the value at
 * the right; the whole row triggers action.
 */
@Composable
private fun ShipRow(n: String, label: String, value: String, needed: Boolean, action: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .sagePressable(action, 0.98f)
            .sageCard(Sage.tileRadius)
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(26.dp).background(Sage.accent, CircleShape), contentAlignment = Alignment.Center) {
            Text(n, color = Sage.onAccent, style = SageFont.sageNum(13, SageWeight.bold))
        }
        // The weighted label pushes the value to the right edge, and the spacer keeps at least 8
        // dp between them.
        Text(label, Modifier.weight(1f), color = if (needed) Sage.accentText else Sage.ink, style = SageFont.sage(15))
        Spacer(Modifier.widthIn(min = 8.dp))
        Text(value, color = Sage.ink, style = SageFont.sageNum(16, SageWeight.semibold))
    }
}

/**
 * Draws the diagram in dp design units, converted to pixels by p; colours for hull, house and
 * outline come from a ShipScene chosen by whether the theme is dark.
 */
@Composable
private fun ShipDiagram(modifier: Modifier) {
    val s = ShipScene(Sage.isDark)
    val accentText = Sage.accentText
    val onAccent = Sage.onAccent
    val badgeMeas = rememberTextMeasurer()
    val badgeStyle = SageFont.sageNum(11, SageWeight.bold).copy(color = onAccent)
    Canvas(modifier.background(Sage.well, RoundedCornerShape(Sage.tileRadius))) {
        // Pixels per dp; every coordinate below is in dp and is multiplied by this when drawn.
        val sc = density
        // Design units (dp) to pixels.
        fun p(x: Float, y: Float) = Offset(x * sc, y * sc)
        // Canvas size in dp. At the 120 dp height used above, waterY is 94, deckY 86 and topY 68;
        // at 360 dp width, the hull runs from 20 to 340.
        val W = size.width / sc
        val H = size.height / sc

        val sx = 20f
        val ex = W - 20f
        val waterY = H - 26f
        val deckY = waterY - 8f
        val topY = H - 52f

        // Hull in profile: square stern at the left, bow sweeping up at the right.
        val hull = Path().apply {
            // The outline runs from the stern top down to deck level, curves into the waterline 20
            // dp forward, runs along the water to 30 dp short of the bow, then sweeps up to 4 dp
            // above topY at the bow before closing back along the top.
            val start = p(sx, topY)
            moveTo(start.x, start.y)
            val sternLow = p(sx, deckY)
            lineTo(sternLow.x, sternLow.y)
            val sternCtrl = p(sx, waterY)
            val sternEnd = p(sx + 20f, waterY)
            quadraticTo(sternCtrl.x, sternCtrl.y, sternEnd.x, sternEnd.y)
            val bowStart = p(ex - 30f, waterY)
            lineTo(bowStart.x, bowStart.y)
            val bowCtrl = p(ex, waterY)
            val bowEnd = p(ex, topY - 4f)
            quadraticTo(bowCtrl.x, bowCtrl.y, bowEnd.x, bowEnd.y)
            close()
        }
        drawPath(hull, s.hull)

        // Bridge house near the stern, with the mast line running up from it.
        val bx = sx + (ex - sx) * 0.18f
        // The house sits 18% of the hull length from the stern: with sx 20 and ex 340, bx is 20 +
        // 320 × 0.18 = 77.6 dp. It is 28 dp wide, centred on bx, and 26 dp tall above topY.
        val bridgeW = 28f
        drawRect(s.house, p(bx - bridgeW / 2f, topY - 26f), Size(bridgeW * sc, 26f * sc))
        drawRect(s.outline, p(bx - bridgeW / 2f, topY - 26f), Size(bridgeW * sc, 26f * sc), style = Stroke(1f * sc))
        // The mast line runs from the house roof up to 8 dp below the canvas top.
        drawLine(accentText, p(bx, topY - 26f), p(bx, 8f), strokeWidth = 2f * sc)

        // Dashes are 4 dp on and 3 dp off, scaled to pixels with the density.
        fun dim(a: Offset, b: Offset) {
            drawLine(accentText, a, b, strokeWidth = sc * 1.2f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f * sc, 3f * sc)))
        }

        // Numbered badge centred on the given point.
        fun badge(label: String, at: Offset) {
            // Circle radius is 10 dp; the measured text size is halved and subtracted from the
            // point so the label sits centred in the circle.
            drawCircle(accentText, sc * 10f, at)
            val layout = badgeMeas.measure(label, badgeStyle)
            drawText(layout, topLeft = Offset(at.x - layout.size.width / 2f, at.y - layout.size.height / 2f))
        }

        // Dimension lines: LOA along the bottom, height beside the mast, bridge distance along the top.
        val bottomY = H - 10f
        // At H 120 the LOA line lies at y 110, spanning the full hull; its badge sits at the
        // midpoint, x 180 for a 360 dp width.
        dim(p(sx, bottomY), p(ex, bottomY))
        badge("1", p((ex + sx) / 2f, bottomY))
        // The height line stands 22 dp right of the mast, from the waterline up to the mast top at
        // 8 dp, with its badge halfway, at 51 dp when H is 120.
        val hx = bx + 22f
        dim(p(hx, waterY), p(hx, 8f))
        badge("2", p(hx, (waterY + 8f) / 2f))
        // The bridge-distance line runs from the stern to the mast at y 16; with bx 77.6 its badge
        // sits at x 48.8.
        dim(p(sx, 16f), p(bx, 16f))
        badge("3", p((bx + sx) / 2f, 16f))
    }
}
