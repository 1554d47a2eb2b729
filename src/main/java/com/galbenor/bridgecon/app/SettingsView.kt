/*
 * Builds the settings modal sheet: a header with the title, version and close button, a purchases
 * card, appearance and language info, and buttons that open the system's per-app language and
 * app-details screens. The purchases card reads a snapshot of the entitlements from LocalPurchases
 * and derives its badge, title and detail line from it. It also offers unlock and restore actions.
 * Unlock raises a flag held in SettingsView that composes PaywallView next to the sheet. Restore
 * runs in a coroutine and compares entitlements before and after to pick a result note.
 */
package com.galbenor.bridgecon.app

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.store.Entitlements
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.store.PaywallView
import com.galbenor.bridgecon.store.Purchases
import com.galbenor.bridgecon.store.LocalPurchases
import com.galbenor.bridgecon.store.title
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.SageProgress
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.launch

@Composable
fun SettingsView(onDismiss: () -> Unit) {
    // Kept outside the sheet's content lambda so the paywall is composed at the top level of
    // SettingsView, not inside the sheet's scrolling column.
    var showPaywall by remember { mutableStateOf(false) }
    SageModalSheet(onDismiss = onDismiss) {
        // Read inside the sheet content, where LocalDismiss is available; the close button calls
        // it instead of onDismiss directly.
        val dismiss = LocalDismiss.current
        // Used only to start the two system settings activities below; FLAG_ACTIVITY_NEW_TASK is
        // added to each intent.
        val ctx = LocalContext.current
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(start = Sage.gutter, top = 28.dp, end = Sage.gutter, bottom = 24.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(tr("Settings"), color = Sage.onDark, style = SageFont.sageDisplay(28))
                    Text(
                        tr("Bridge Con %@", "1.0.2"),
                        color = Sage.onDarkMuted, style = SageFont.sage(13),
                    )
                }
                CircleIconButton(SF.xmark, size = 40.dp, contentDescription = tr("Close")) { dismiss() }
            }

            // Purchases & paywall.
            PurchasesCard(onUnlock = { showPaywall = true })

            InfoCard(title = tr("Appearance"), content = appearanceInfo)

            InfoCard(title = tr("Language"), content = languageInfo)
            // The "package:" URI scopes the system language screen to this app rather than the
            // device-wide locale list.
            PillButton(onClick = {
                ctx.startActivity(Intent(
                    android.provider.Settings.ACTION_APP_LOCALE_SETTINGS,
                    Uri.parse("package:${ctx.packageName}"),
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }, modifier = Modifier.fillMaxWidth(), content = pillButtonGear)

            // App information -> per-app system settings
            PillButton(onClick = {
                ctx.startActivity(Intent(
                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:${ctx.packageName}"),
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }, modifier = Modifier.fillMaxWidth(), kind = PillKind.ghost) {
                Text(tr("App information"))
            }

            Text(
                tr("Radio phrases in the GMDSS scripts stay in English — that's how they're said on air."),
                color = Sage.onDarkMuted, style = SageFont.sage(12),
            )
        }
    }
    // The paywall's close callback only clears the flag; the settings sheet stays open underneath.
    if (showPaywall) PaywallView(null) { showPaywall = false }
}

@Composable
private fun PurchasesCard(onUnlock: () -> Unit) {
    val purchases = LocalPurchases.current
    val scope = rememberCoroutineScope()
    val e = purchases.entitlements
    // Taken once per composition so the badge, title and detail all judge the trial against the
    // same instant.
    val now = Instant.now()
    // Keeps Tool.allCases order, so the detail line lists owned tools in that fixed order, not in
    // purchase order.
    val owned = Tool.allCases.filter { e.owns(it) }

    // Transient result line under the restore button.
    var restoreNote by remember { mutableStateOf<String?>(null) }

    InfoCard(title = tr("Purchases")) {
        Column(
            Modifier.padding(vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier.size(38.dp).background(
                        if (e.ownsAll) Sage.accent else Sage.well,
                        CircleShape,
                    ),
                    contentAlignment = Alignment.Center,
                ) {
                    // Icon priority is full ownership, then an active trial, then the open lock. A
                    // trial user who owns some tools still sees the gift.
                    SfIcon(
                        when {
                            e.ownsAll -> SF.checkmarkSealFill
                            e.inTrial(now) -> SF.giftFill
                            else -> SF.lockOpen
                        },
                        18.dp,
                        SageWeight.semibold,
                        if (e.ownsAll) Sage.onAccent else Sage.accentText,
                    )
                }
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(purchaseTitle(e, now), color = Sage.ink,
                        style = SageFont.sage(16, SageWeight.semibold))
                    Text(purchaseDetail(e, owned, now), color = Sage.inkMuted,
                        style = SageFont.sage(12))
                }
            }

            // Hidden once every tool is owned; partial owners and trial users still get the
            // button.
            if (!e.ownsAll) {
                PillButton(onUnlock, modifier = Modifier.fillMaxWidth(),
                    kind = PillKind.accent, true) {
                    Text(tr("Unlock all tools"))
                }
            }

            PillButton(
                onClick = {
                    restoreNote = null
                    scope.launch {
                        // The snapshot must be taken before restore() suspends, because the
                        // comparison needs the pre-restore state.
                        val before = purchases.entitlements
                        purchases.restore()
                        val after = purchases.entitlements
                        // For example, owned going from 0 to 2 reports restored. Staying at 1
                        // reports already restored. Staying at 0 with no new trial reports nothing
                        // found. A newly taken trial counts as restored even when owned stays
                        // empty, because that branch is checked first.
                        restoreNote = when {
                            after.owned.size > before.owned.size ||
                                (after.trialTaken && !before.trialTaken) ->
                                tr("Purchases restored.")
                            after.owned.isEmpty() ->
                                tr("No purchases found for this Google account.")
                            else -> tr("Everything is already restored.")
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                kind = PillKind.ghost,
                true,
                enabled = purchases.busy == null,
            ) {
                // The spinner appears only for the "restore" operation; other busy states just
                // disable the button.
                if (purchases.busy == "restore") {
                    SageProgress(Sage.ink)
                }
                Text(tr("Restore purchases"))
            }

            AnimatedVisibility(restoreNote != null, enter = fadeIn(), exit = fadeOut()) {
                // During the fade-out restoreNote is already null, so the fallback renders an
                // empty string while the text disappears.
                Text(restoreNote ?: "", color = Sage.accentText,
                    style = SageFont.sage(12, SageWeight.semibold))
            }
        }
    }
}

/**
 * Trial is checked before partial ownership. With a trial running and one tool owned, the title
 * shows days left rather than "Some tools unlocked"; a lapsed trial with no purchases gives "Free
 * version".
 */
private fun purchaseTitle(e: Entitlements, now: Instant): String = when {
    e.ownsAll -> tr("All tools unlocked")
    e.inTrial(now) -> tr("Free trial: %lld days left", e.trialDaysLeft(now))
    e.owned.isNotEmpty() -> tr("Some tools unlocked")
    e.trialTaken -> tr("Free version")
    else -> tr("Free version · trial available")
}

/**
 * The priority differs from purchaseTitle: owned tools come before the trial. A trial user owning
 * one tool therefore sees that tool's title here under a days-left heading. An active trial whose
 * end date is null falls through to the free-tier sentence.
 */
private fun purchaseDetail(e: Entitlements, owned: List<Tool>, now: Instant): String = when {
    e.ownsAll -> tr("One-time purchase. Thank you for supporting Bridge Con.")
    owned.isNotEmpty() -> owned.joinToString(", ") { it.title }
    // The end date uses the medium localized style in L10n.locale and the device's time zone, so
    // the shown day can shift with the zone.
    e.inTrial(now) && e.trialEnds != null ->
        tr("Every tool is open until %@.",
            DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
                .withLocale(L10n.locale).withZone(ZoneId.systemDefault())
                .format(e.trialEnds))
    else -> tr("GMDSS, the Vessel identifier and ETA are free, and every tool has a free part.")
}
