/*
 * Shows a purchase sheet that lists every tool with its state and price, followed by bundle,
 * trial, web checkout, restore and close buttons. Buy actions go through run, which launches a
 * coroutine, performs the action and sets note according to whether the entitlement checked
 * afterwards holds. The buttons are disabled and a progress indicator shows while purchases.busy
 * is non-null. The tool the caller asked for is moved to the top and gets the accent button.
 */
package com.galbenor.bridgecon.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.store.Entitlements
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.OrigamiTile
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageProgress
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.currentActivity
import com.galbenor.bridgecon.ui.sage.sageCard
import kotlinx.coroutines.launch

/**
 * The paywall: the asked-for [tool] first (or all tools when null), each with what it unlocks,
 * its free part and price; the bundle, the trial and restore below.
 */
@Composable
fun PaywallView(tool: Tool?, onDismiss: () -> Unit) {
    val purchases = Purchases.shared
    val activity = currentActivity()
    val scope = rememberCoroutineScope()
    var note by remember { mutableStateOf<String?>(null) }
    // Each button's own body runs here; a purchase that billing did not complete leaves a note.
    fun run(action: suspend () -> Boolean) {
        scope.launch {
            // Each buy lambda ends by reading the entitlement after its purchase call, so a flow
            // the user backs out of yields the "did not complete" note.
            runBuyAction { note = if (action()) tr("Unlocked. Thank you!") else tr("The purchase did not complete.") }
        }
    }
    SageModalSheet(onDismiss = onDismiss) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = Sage.gutter, vertical = 24.dp).navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(tr("Unlock tools"), color = Sage.ink, style = SageFont.sageDisplay(28))
            // With allCases A, B, C and tool B, the order becomes B, A, C.
            val tools = if (tool == null) Tool.allCases else listOf(tool) + Tool.allCases.filter { it != tool }
            for (t in tools) {
                val focus = t == tool
                Column(Modifier.fillMaxWidth().sageCard().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        OrigamiTile(t.glyph, size = 40.dp)
                        Column(Modifier.weight(1f)) {
                            Text(t.title, color = Sage.ink, style = SageFont.sage(17, SageWeight.semibold))
                            Text(t.unlocks, color = Sage.inkMuted, style = SageFont.sage(13))
                        }
                        // An owned tool shows a label instead of a price button.
                        if (purchases.has(t)) {
                            Text(tr("Unlocked"), color = Sage.go, style = SageFont.sage(13, SageWeight.semibold))
                        } else {
                            PillButton(t.listPrice, { run { buyFromToolList(activity, purchases, t); purchases.has(t) } },
                                kind = if (focus) PillKind.accent else PillKind.primary, compact = true, enabled = purchases.busy == null)
                        }
                    }
                    // The free line appears only for tools that define a free part.
                    t.free?.let { Text(tr("Free: %@", it), color = Sage.inkMuted, style = SageFont.sage(12)) }
                }
            }
            if (purchases.busy != null) SageProgress(Sage.accent)
            note?.let { Text(it, color = Sage.ink, style = SageFont.sage(15, SageWeight.medium)) }
            PillButton(tr("Unlock all tools"), {
                run { buyAllFromCard(activity, purchases); purchases.entitlements.ownsAll }
            }, Modifier.fillMaxWidth(), kind = PillKind.accent, enabled = purchases.busy == null)
            // The trial button disappears once entitlements record that the trial was taken.
            if (!purchases.entitlements.trialTaken) {
                PillButton(tr("Try all free for 7 days"), {
                    run { startTrialFromCard(purchases); purchases.entitlements.trialTaken }
                }, Modifier.fillMaxWidth(), enabled = purchases.busy == null)
            }
            // The web checkout needs an activity. It sends the install id and the asked tool's
            // product ID, or the bundle ID when no tool was asked for, and it sets no note.
            if (PaddleCheckout.enabled && activity != null) {
                PillButton(tr("Pay by card on the web"), {
                    PaddleCheckout.open(activity, PaddleCheckout.url(InstallId.value, tool?.productID ?: Entitlements.allID))
                }, Modifier.fillMaxWidth(), kind = PillKind.ghost)
            }
            PillButton(tr("Restore purchases"), {
                scope.launch {
                    val before = purchases.entitlements
                    restorePurchases(purchases)
                    // The note depends only on whether entitlements changed across the restore:
                    // unchanged entitlements give the "no purchases found" text.
                    note = if (purchases.entitlements == before) tr("No purchases found for this Google account.") else tr("Purchases restored.")
                }
            }, Modifier.fillMaxWidth(), kind = PillKind.ghost, enabled = purchases.busy == null)
            PillButton(tr("Close"), onDismiss, Modifier.fillMaxWidth(), kind = PillKind.ghost)
        }
    }
}
