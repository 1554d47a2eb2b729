/*
 * Builds the GMDSS home screen: three emergency rows in the header, the other flows laid out two
 * to a row, a ship row that opens the ship editor sheet, and a banner. Every tap on a row or tile
 * writes a flow id into savedFlowId, and that state alone drives the sliding FlowScreen overlay. A
 * second state, selected, trails it so the overlay can still find its flow while sliding out. The
 * ship name is pushed through GMDSSShipStore.shared when the sheet closes and again on dispose.
 */
package com.galbenor.bridgecon.feature.gmdss

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.gmdss.Flow
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutButton
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.OrigamiTile
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.currentActivity
import com.galbenor.bridgecon.ui.sage.drawShadow
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable

// Glyph named by the flow's glyph key.
internal val Flow.glyphIcon: Glyph get() = Glyph.valueOf(glyph)

/**
 * GMDSS screen — the Emergency rows, the grid of the other flows, the ship row and the banner,
 * with the chosen flow sliding in over them. Back closes an open flow.
 */
@Composable
fun GMDSSView(onBack: () -> Unit) {
    val document = rememberGMDSS()
    val text = rememberScriptText(document)
    val store = GMDSSShipStore.shared
    // Unlike savedFlowId, these two flags use plain remember, so an open ship sheet or about view
    // is dropped on activity recreation.
    var showShipEditor by remember { mutableStateOf(false) }
    var showAbout by remember { mutableStateOf(false) }

    currentActivity()

    // Optional (flow id, argument) pair to open on entry; none is set here.
    val pending = remember<Pair<String, String>?> { null }
    // rememberSaveable keeps the open flow across an activity recreation.
    val savedFlowId = rememberSaveable {
        // takeIf keeps an id only if document.flows has a flow with that id, so a stale id yields
        // null; with pending null the saved id starts null.
        mutableStateOf(pending?.first?.takeIf { id -> document.flows.any { it.id == id } })
    }
    // Last opened flow, kept so it stays drawn while the exit animation runs.
    val selected = remember { mutableStateOf<String?>(savedFlowId.value) }
    // This runs during composition and copies only non-null ids, so clearing savedFlowId leaves
    // selected pointing at the flow that is sliding out.
    if (savedFlowId.value != null) selected.value = savedFlowId.value
    // The ship name is shared when the ship sheet closes and again when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose { store.shareShipName() }
    }

    Box(Modifier.fillMaxSize()) {
        SageScreen(
            null,
            tr("GMDSS"),
            onBack,
            { AboutButton { showAbout = true } },
            {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Each emergency row opens its flow by id: distress and received are filled
                    // cards, while cancelFalse is drawn outlined in the alert colour.
                    GMDSSEmergencyRow(document.distress, Sage.alert, true) { savedFlowId.value = document.distress.id }
                    GMDSSEmergencyRow(document.received, Sage.accent, true, true) { savedFlowId.value = document.received.id }
                    GMDSSEmergencyRow(document.cancelFalse, Sage.alert, false) { savedFlowId.value = document.cancelFalse.id }
                }
            },
        ) {
            Column(Modifier.padding(horizontal = Sage.gutter), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Urgent flows are left out of the grid; with five non-urgent flows, chunked(2)
                // gives rows of 2, 2 and 1.
                val grid = document.flows.filter { !it.urgent }.chunked(2)
                grid.forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        row.forEach { flow ->
                            GMDSSTile(flow, Modifier.weight(1f), onClick = { savedFlowId.value = flow.id })
                        }
                        // A weighted spacer takes the empty half of an odd last row, so its single
                        // tile keeps the same width as the tiles above it.
                        if (row.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
            }
            // emptyName switches the ship row border to the accent highlight while no ship name
            // has been entered.
            ShipRow(
                name = text.shipRowTitle(store.ship),
                org = text.shipRowSubtitle(store.ship),
                emptyName = store.ship.name.isEmpty(),
            ) { showShipEditor = true }
            Text(
                text = document.banner,
                modifier = Modifier.padding(horizontal = Sage.gutter),
                style = SageFont.sage(12),
                color = Sage.onDarkMuted,
            )
        }

        // The slide offset lambdas return the full width, so the overlay enters from the right
        // edge over 320 ms and leaves to the right over 280 ms.
        AnimatedVisibility(
            visible = savedFlowId.value != null,
            enter = slideInHorizontally(tween(320)) { it },
            exit = slideOutHorizontally(tween(280)) { it },
        ) {
            // The lookup uses selected rather than savedFlowId, because savedFlowId is already
            // null while the exit animation runs.
            val flow = document.flows.firstOrNull { it.id == selected.value }
            if (flow != null) {
                // The back handler exists only while a flow is composed, and it clears the id the
                // same way the screen's own close callback does.
                BackHandler { savedFlowId.value = null }
                // The extra argument is passed only when this flow is the pending one; pending is
                // null here, so FlowScreen gets null.
                FlowScreen(
                    flow,
                    document,
                    text,
                    if (flow.id == pending?.first) pending?.second else null,
                ) { savedFlowId.value = null }
            }
        }
    }

    // Closing the sheet hides it and shares the ship name right away, not only when the screen is
    // disposed.
    if (showShipEditor) GMDSSShipSheet { showShipEditor = false; store.shareShipName() }
    if (showAbout) GMDSSAboutView { showAbout = false }
}

// ─── Emergency row ──────────────────────────────────────────────────────────────────────────────

@Composable
private fun GMDSSEmergencyRow(
    flow: Flow,
    colour: Color,
    filled: Boolean,
    onAccent: Boolean = false,
    onClick: () -> Unit,
) {
    // Outlined rows use ink text on the plain card, and filled rows use the text colour that
    // matches their fill, either onAccent or onAlert.
    val foreground = when {
        !filled -> Sage.ink
        onAccent -> Sage.onAccent
        else -> Sage.onAlert
    }
    val radius = RoundedCornerShape(Sage.cardRadius)
    // Only filled rows cast a tinted shadow at 35% of their colour; outlined rows pass a
    // transparent colour, so the same drawBehind call draws nothing visible.
    val shadow = if (filled) colour.copy(alpha = 0.35f) else Color.Transparent
    // The modifier order matters: the shadow is drawn behind the card fill, the border is added
    // only for outlined rows, and the padding comes last so it sits inside the border.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        modifier = Modifier
            .fillMaxWidth()
            .sagePressable(onClick, 0.97f)
            .drawBehind { drawShadow(radius, shadow, 14.dp, y = 6.dp) }
            .sageCard(fill = if (filled) colour else Sage.card)
            .then(
                if (filled) Modifier
                else Modifier.border(1.5.dp, colour.copy(alpha = 0.7f), radius),
            )
            .padding(horizontal = 18.dp, vertical = 13.dp),
    ) {
        // The accent row tints its tile with Sage.fold because a tile tinted with the accent
        // colour would disappear against the accent fill.
        OrigamiTile(
            glyph = flow.glyphIcon,
            size = 48.dp,
            tint = if (onAccent) Sage.fold else colour,
        )
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(
                text = flow.title,
                style = SageFont.sage(19, SageWeight.bold),
                color = foreground,
            )
            Text(
                text = flow.subtitle,
                style = SageFont.sage(13, SageWeight.medium),
                color = foreground.copy(alpha = 0.85f),
            )
        }
        Spacer(Modifier.width(6.dp))
        // On filled rows the chevron matches the text colour; on outlined rows it stays muted.
        SfIcon(SF.chevronRight, 15.dp, SageWeight.bold, if (filled) foreground else Sage.inkMuted)
    }
}

// ─── Grid tile ──────────────────────────────────────────────────────────────────────────────────

@Composable
private fun GMDSSTile(flow: Flow, modifier: Modifier, onClick: () -> Unit) {
    // A tile's width comes from the weight modifier passed in by the grid row, so two tiles share
    // a row equally.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        modifier = modifier
            .sagePressable(onClick, 0.95f)
            .sageCard(Sage.tileRadius)
            .padding(12.dp),
    ) {
        OrigamiTile(flow.glyphIcon, size = 40.dp)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            // The title goes through FitText with two lines and a minScale of 0.85, while the
            // subtitle below is cut with an ellipsis after two lines.
            FitText(flow.title, SageFont.sage(15, SageWeight.semibold), Sage.ink, maxLines = 2, minScale = 0.85f)
            Text(
                flow.subtitle,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = SageFont.sage(11),
                color = Sage.inkMuted,
            )
        }
    }
}

// ─── Ship row ───────────────────────────────────────────────────────────────────────────────────

@Composable
private fun ShipRow(name: String, org: String, emptyName: Boolean, onClick: () -> Unit) {
    // The border colour flags an empty ship name with half-alpha accentText; otherwise the row
    // shows the usual hairline border.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        modifier = Modifier
            .padding(horizontal = Sage.gutter)
            .fillMaxWidth()
            .sagePressable(onClick, 0.98f)
            .sageCard()
            .border(1.dp, if (emptyName) Sage.accentText.copy(alpha = 0.5f) else Sage.hairline,
                RoundedCornerShape(Sage.cardRadius))
            .padding(16.dp),
    ) {
        OrigamiTile(Glyph.boat, size = 42.dp)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // name and org arrive already formatted by shipRowTitle and shipRowSubtitle, so this
            // row only lays them out.
            Text(name, style = SageFont.sage(16, SageWeight.semibold), color = Sage.ink)
            Text(org, style = SageFont.sage(12), color = Sage.inkMuted)
        }
        SfIcon(SF.chevronRight, 15.dp, SageWeight.regular, Sage.inkMuted)
    }
}
