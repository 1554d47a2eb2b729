/*
 * Builds the air-draft screen in Compose from one AirDraftModel: each part reads model.store, and
 * each change goes through model.edit, which saves the ship when it changed and bumps the version
 * that makes readers redraw. A tap on a draft box or clearance row only records which DraftField
 * is open; one MetresEditSheet for that field then writes its value back through edit. The hero
 * shows the profile and air draft, its footer band the draft at the bridge, clearance and gap, and
 * fold cards hold the clearance entries with their verdict and, once an air draft exists, the
 * workings.
 */
package com.galbenor.bridgecon.feature.airdraft

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutButton
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.FoldCard
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.KeyValueRow
import com.galbenor.bridgecon.ui.sage.MetresEditSheet
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageCard
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.tracking

/** A draft or clearance figure whose edit sheet is open. */
private enum class DraftField { aft, mid, forward, charted, datum, tide, margin }

/**
 * Air draft at the bridge: the ship's data once, then two or three drafts as read give the
 * air draft (with hog or sag), drawn on the ship's profile; a span's charted clearance, its
 * datum and the tide give the gap under it.
 */
@Composable
fun AirDraftView(onBack: () -> Unit, model: AirDraftModel = AirDraftModel.shared) {
    // Reading store here subscribes the whole screen to the model's version, so any edit
    // recomposes it.
    val store = model.store
    // The open sheet lives in saveable state; an enum can be saved, so an open sheet survives a
    // rotation. Null means no sheet.
    var editing by rememberSaveable { mutableStateOf<DraftField?>(null) }
    var showShip by rememberSaveable { mutableStateOf(false) }
    var showAbout by rememberSaveable { mutableStateOf(false) }

    SageScreen(
        title = tr("Air draft"),
        onBack = onBack,
        trailing = { AboutButton { showAbout = true } },
        hero = {
            HeroCard(footer = { Band(model) }) { Hero(model) }
        },
    ) {
        Column(Modifier.padding(horizontal = Sage.gutter), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Drafts(model, onEdit = { editing = it }, onShip = { showShip = true })
            // The span card's subtitle is the verdict once the store can give one, else a prompt
            // for what the card needs.
            FoldCard(tr("Under a span"), Glyph.airDraft, subtitle = store.verdict(coreTr) ?: tr("Charted clearance and the tide")) {
                Clearance(model) { editing = it }
            }
            // The workings card appears only once an air draft has been worked.
            if (store.airDraft != null) {
                FoldCard(tr("How it's worked"), Glyph.pencil) { Workings(model) }
            }
        }
    }

    // Only one sheet can be open at a time, as editing holds a single field; close, passed to each
    // sheet, clears the field and so removes the sheet.
    editing?.let { field ->
        val close = { editing = null }
        when (field) {
            DraftField.aft -> MetresEditSheet(tr("Draft aft"), store.draftAft, { v -> model.edit { draftAft = v } }, close, tr("As read at the stern marks"), 30.0)
            DraftField.mid -> MetresEditSheet(tr("Draft midships"), store.draftMid, { v -> model.edit { draftMid = v } }, close, tr("Mean of port and starboard"), 30.0)
            DraftField.forward -> MetresEditSheet(tr("Draft forward"), store.draftForward, { v -> model.edit { draftForward = v } }, close, tr("As read at the stem marks"), 30.0)
            DraftField.charted -> MetresEditSheet(tr("Charted clearance"), store.charted, { v -> model.edit { charted = v } }, close, tr("Vertical clearance printed on the chart"), 150.0)
            DraftField.datum -> MetresEditSheet(tr("Its datum above chart datum"), store.datum, { v -> model.edit { datum = v } }, close, tr("HAT or MHWS above chart datum, from the tables"), 20.0)
            DraftField.tide -> MetresEditSheet(tr("Tide now"), store.tide, { v -> model.edit { tide = v } }, close, tr("Height of tide above chart datum"), 20.0)
            // Margin alone never stores null: clearing it sets 0.0, so the store's margin stays a
            // number and an empty entry means zero.
            DraftField.margin -> MetresEditSheet(tr("Margin"), store.margin, { v -> model.edit { margin = v ?: 0.0 } }, close, tr("The least gap you will accept"), 20.0)
        }
    }

    // Each of these sheets shows while its flag is set and closes by clearing that flag.
    if (showShip) ShipDataSheet(model) { showShip = false }
    if (showAbout) AirDraftAboutView { showAbout = false }
}

@Composable
private fun Drafts(model: AirDraftModel, onEdit: (DraftField) -> Unit, onShip: () -> Unit) {
    val store = model.store
    SageCard {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    tr("DRAFTS AS READ"),
                    color = Sage.inkMuted,
                    style = SageFont.sage(11, SageWeight.semibold).tracking(0.8f),
                )
                Spacer(Modifier.weight(1f))
                // The ghost pill clears all the drafts inside one edit, so the screen redraws once
                // for the whole clear.
                PillButton({ model.edit { clearDrafts() } }, kind = PillKind.ghost, compact = true,
                    content = ComposableSingletonsAirDraftView.pillArrowIcon)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // When store.metres gives no text, DraftBox shows a dash and tints the label to
                // mark the box still to fill.
                DraftBox(tr("Aft"), store.metres(store.draftAft)) { onEdit(DraftField.aft) }
                DraftBox(tr("Midships"), store.metres(store.draftMid)) { onEdit(DraftField.mid) }
                DraftBox(tr("Forward"), store.metres(store.draftForward)) { onEdit(DraftField.forward) }
            }
            // The hint shows while fewer than two of the three drafts are set: with only the aft
            // draft the list holds one value and the hint stays; a second draft hides it.
            AnimatedVisibility(
                visible = listOfNotNull(store.draftAft, store.draftMid, store.draftForward).size < 2,
                content = ComposableSingletonsAirDraftView.visibilityHint,
            )
            PillButton(onShip, kind = PillKind.ink, compact = true, content = ComposableSingletonsAirDraftView.pillShipData)
        }
    }
}

@Composable
private fun Clearance(model: AirDraftModel, onEdit: (DraftField) -> Unit) {
    val store = model.store
    Column {
        ClearanceRow(tr("Charted clearance"), store.metres(store.charted)) { onEdit(DraftField.charted) }
        ClearanceRow(tr("Its datum above chart datum"), store.metres(store.datum)) { onEdit(DraftField.datum) }
        ClearanceRow(tr("Tide now"), store.metres(store.tide)) { onEdit(DraftField.tide) }
        ClearanceRow(tr("Margin"), store.metres(store.margin)) { onEdit(DraftField.margin) }
        // The verdict is tinted go only when store.go is exactly true; false and null both show
        // the alert colour.
        store.verdict(coreTr)?.let {
            Text(
                it,
                Modifier.padding(top = 8.dp),
                color = if (store.go == true) Sage.go else Sage.alert,
                style = SageFont.sage(15, SageWeight.semibold),
            )
        }
    }
}

@Composable
private fun Workings(model: AirDraftModel) {
    Column {
        // A row with no value becomes a divider; rows flagged accent take the accent tint, the
        // rest ink.
        for (row in model.store.workings(coreTr)) {
            val value = row.value
            if (value == null) CardDivider()
            else KeyValueRow(row.label, value, valueTint = if (row.accent) Sage.accentText else Sage.ink)
        }
    }
}

/** Each part reads the store itself, so it redraws on every edit. */
@Composable
private fun Hero(model: AirDraftModel) {
    val store = model.store
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The profile is drawn only when the store has one, and its text label carries the air
        // draft or a dash.
        store.profile?.let { p ->
            ShipProfileView(
                p,
                tr("Ship's profile: air draft %@", store.metres(store.airDraft) ?: "—"),
                Modifier.fillMaxWidth().height(150.dp),
            )
        }
        Text(
            tr("AIR DRAFT AT THE BRIDGE"),
            color = Sage.inkMuted,
            style = SageFont.sage(11, SageWeight.bold).tracking(0.8f),
        )
        // A missing air draft shows a muted dash in place of the figure.
        Text(
            store.metres(store.airDraft) ?: "—",
            color = if (store.airDraft == null) Sage.inkMuted else Sage.ink,
            style = SageFont.sageNum(48, SageWeight.light),
        )
        // The missing-reading prompt wins; the hog or sag line shows only when nothing is missing,
        // and no line shows when both are null.
        val line = store.missing(coreTr) ?: store.hogSag(coreTr)
        line?.let {
            Text(it, color = Sage.accentText, style = SageFont.sage(14, SageWeight.semibold))
        }
    }
}

@Composable
private fun RowScope.Band(model: AirDraftModel) {
    val store = model.store
    Stat(tr("DRAFT AT BRIDGE"), store.metres(store.draftAtBridge) ?: "—")
    Spacer(Modifier.weight(1f).widthIn(min = 6.dp))
    Stat(tr("CLEARANCE"), store.metres(store.clearanceNow) ?: "—")
    Spacer(Modifier.weight(1f).widthIn(min = 6.dp))
    Stat(tr("GAP"), store.metres(store.gap) ?: "—")
}

@Composable
private fun Stat(label: String, value: String) {
    Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
        // Labels stay on one line, dimmed to 75% of the on-accent colour so the values stand out.
        Text(label, color = Sage.onAccent.copy(alpha = 0.75f), maxLines = 1, style = SageFont.sage(10, SageWeight.bold).tracking(0.5f))
        FitText(value, SageFont.sageNum(19, SageWeight.semibold), Sage.onAccent, minScale = 0.6f)
    }
}

@Composable
private fun RowScope.DraftBox(label: String, value: String?, action: () -> Unit) {
    // The weight gives the three boxes equal shares of the row, and the whole column is the tap
    // target.
    Column(
        Modifier.weight(1f).sagePressable(action),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // An empty box tints its label in the accent colour and greys its dash, marking what is
        // still to read.
        Text(label, color = if (value == null) Sage.accentText else Sage.inkMuted, style = SageFont.sage(12, SageWeight.medium))
        FitText(value ?: "—", SageFont.sageNum(17, SageWeight.semibold), if (value == null) Sage.inkMuted else Sage.ink, minScale = 0.7f)
    }
}

@Composable
private fun ClearanceRow(label: String, value: String?, action: () -> Unit) {
    // The pressable modifier comes before the padding, so the tap area includes the 9 dp above and
    // below the text.
    Row(Modifier.fillMaxWidth().sagePressable(action).padding(vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = Sage.inkMuted, style = SageFont.sage(15))
        // An unset value shows an accent-tinted dash, the reverse of a set value drawn in ink.
        Text(value ?: "—", color = if (value == null) Sage.accentText else Sage.ink, style = SageFont.sageNum(15, SageWeight.semibold))
    }
}
