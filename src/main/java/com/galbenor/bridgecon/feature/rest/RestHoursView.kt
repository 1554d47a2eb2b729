/*
 * Draws the rest-hours screen in Compose from one RestHoursModel and its RestHoursStore, and
 * re-keys the evaluation, the deadline and the redraw key whenever the model's tick or the ship's
 * clock offset changes. A loop pushes the current time into the store every 30 seconds, so the
 * band, ring and status update without user input. The editor, the export menu and the grid's open
 * action all check the Tool.rest purchase when pressed and send unowned users to the paywall. The
 * month editor slides over the screen inside the same Box, while the settings sheet and the about
 * view are drawn after it. PDF exports go through exportPDF, which shares the file and records a
 * review moment only on success.
 */
package com.galbenor.bridgecon.feature.rest

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.app.ReviewPrompt
import com.galbenor.bridgecon.app.ShipClock
import com.galbenor.bridgecon.core.rest.RestHours
import com.galbenor.bridgecon.core.rest.RestHoursSheet
import com.galbenor.bridgecon.core.rest.RestHoursStore
import com.galbenor.bridgecon.core.rest.RestTone
import com.galbenor.bridgecon.core.rest.band
import com.galbenor.bridgecon.core.rest.breachDetail
import com.galbenor.bridgecon.core.rest.breachHeading
import com.galbenor.bridgecon.core.rest.csv
import com.galbenor.bridgecon.core.rest.days
import com.galbenor.bridgecon.core.rest.monthDays
import com.galbenor.bridgecon.core.rest.monthStart
import com.galbenor.bridgecon.core.rest.rest24Value
import com.galbenor.bridgecon.core.rest.ringClock
import com.galbenor.bridgecon.core.rest.status
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.data.ShareFile
import com.galbenor.bridgecon.store.LocalPurchases
import com.galbenor.bridgecon.store.LocalShowPaywall
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutButton
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageCard
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageMenu
import com.galbenor.bridgecon.ui.sage.SageMenuItem
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.tracking
import kotlinx.coroutines.delay

/**
 * Rest hours screen: band, live card, week grid, compliance summary, month editor,
 * settings and exports.
 */
@Composable
fun RestHoursView(onBack: () -> Unit) {
    val ctx = LocalContext.current
    // remember keeps the first model for this composition's lifetime, so a later change of
    // LocalContext does not swap it.
    val model  = remember { RestHoursModel.shared(ctx) }
    val store  = model.store
    // Reading the offset through a delegate means a change to the ship's clock offset recomposes
    // the screen and re-keys eval, dl and rev below.
    val offset by ShipClock.offsetMinutes

    // Advance the store's clock every 30 seconds.
    LaunchedEffect(model) {
        // The first setNow runs at once and later ones follow every 30 seconds; the coroutine is
        // cancelled at delay when the view leaves the composition, which ends the loop.
        while (true) { model.edit { it.setNow(RestHoursStore.nowSeconds()) }; delay(30_000) }
    }

    // eval and dl are read again only when model.tick or offset changes; rev packs both into one
    // Int, e.g. tick 5 with offset 60 gives 5 xor (60 shl 16) = 5 xor 3932160 = 3932165.
    val eval = remember(model.tick, offset) { store.evaluation }
    val dl = remember(model.tick, offset) { store.deadline }
    // Redraw key for the ring and the week grid: changes with edits and with the clock offset.
    val rev = model.tick xor (offset shl 16)

    // rememberSaveable keeps which overlay is open across configuration changes, so a rotation
    // does not close the editor, settings or about view.
    var showEditor by rememberSaveable { mutableStateOf(false) }
    var showSettings by rememberSaveable { mutableStateOf(false) }
    var showAbout  by rememberSaveable { mutableStateOf(false) }
    val purchases = LocalPurchases.current
    val showPaywall = LocalShowPaywall.current

    // The Box lets the animated editor draw on top of the whole SageScreen rather than inside its
    // scrolling content.
    Box(Modifier.fillMaxSize()) {
        SageScreen(
            null,
            tr("Rest hours"),
            onBack,
            { AboutButton { showAbout = true } },
            {
                HeroCard(
                    Modifier,
                    { Band(store, eval, dl) },
                ) {
                    RingCard(store, eval, rev)
                }
            },
        ) {
            Box(Modifier.padding(horizontal = Sage.gutter)) {
                LiveCard(model, dl)
            }
            Box(Modifier.padding(horizontal = Sage.gutter)) {
                // owned only chooses the header icon; onOpen checks the purchase again at press
                // time, so a purchase made meanwhile opens the editor without waiting for this
                // card to recompose.
                WeekCard(
                    store, rev, purchases.has(Tool.rest),
                    onOpen = { if (purchases.has(Tool.rest)) showEditor = true else showPaywall(Tool.rest) },
                )
            }
            Box(Modifier.padding(horizontal = Sage.gutter)) {
                ComplianceCard(store, eval)
            }
            Box(Modifier.padding(horizontal = Sage.gutter)) {
                SettingsRow(
                    model = model,
                    owned = purchases.has(Tool.rest),
                    onSettings = { showSettings = true },
                    onLocked = { showPaywall(Tool.rest) },
                )
            }
        }

        // The lambdas return the full height as the offset, so the editor enters from one full
        // height below and leaves the same way, in 380 ms and 300 ms.
        AnimatedVisibility(
            visible = showEditor,
            enter = slideInVertically(tween(380)) { it },
            exit = slideOutVertically(tween(300)) { it },
        ) {
            // This handler exists only while the editor content is composed, so back closes the
            // editor first instead of reaching onBack.
            BackHandler { showEditor = false }
            // The seventh entry of store.days is the anchor day that the editor, the ring and the
            // this-month exports all use.
            RestMonthEditor(model, store.days[6]) { showEditor = false }
        }
    }
    // Both overlays sit outside the Box, so they are composed after the screen and the editor.
    if (showSettings) RestSettingsSheet(model) { showSettings = false }
    if (showAbout) RestHoursAboutView { showAbout = false }
}

// MARK: - Evaluation band

@Composable
private fun RingCard(store: RestHoursStore, eval: RestHours.Evaluation, rev: Int) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // rev is passed as the redraw key, so the ring redraws after edits and after clock-offset
        // changes, even when the store object stays the same.
        DayRing(store, store.days[6], rev, Modifier.size(150.dp))
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.weight(1f),
        ) {
            Text(tr("Last 24 hours"), color = Sage.inkMuted, style = SageFont.sage(13, SageWeight.medium))
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // alignByBaseline lines the 40-size number up with the 15-size unit text at their
                // baselines instead of their tops.
                Text(rest24Value(eval), Modifier.alignByBaseline(), color = Sage.ink,
                    style = SageFont.sageNum(40, SageWeight.light))
                Text(tr("h rest"), Modifier.alignByBaseline(), color = Sage.inkMuted,
                    style = SageFont.sage(15, SageWeight.medium))
            }
            StatusPill(store, eval)
            Text(store.ringClock(coreTr), color = Sage.inkMuted, style = SageFont.sageNum(12))
        }
    }
}

@Composable
private fun StatusPill(store: RestHoursStore, eval: RestHours.Evaluation) {
    // status returns the label and a tone; the tone alone picks the colours below.
    val (text, tone) = store.status(eval, coreTr)
    // This when is an expression with no else branch, so a new RestTone value will not compile
    // until it gets its colour pair here.
    val (fg, bg) = when (tone) {
        RestTone.alert  -> Sage.onAlert to Sage.alert
        RestTone.go     -> Sage.onGo to Sage.go
        RestTone.accent -> Sage.onAccent to Sage.accent
    }
    Text(
        text,
        Modifier.background(bg, CircleShape).padding(horizontal = 10.dp, vertical = 5.dp),
        color = fg,
        style = SageFont.sage(12, SageWeight.bold),
    )
}

@Composable
private fun RowScope.Band(store: RestHoursStore, eval: RestHours.Evaluation, dl: RestHours.Deadline?) {
    // Each cell is a label-value pair, laid out left to right in the order band returns them.
    val cells = store.band(eval, dl, coreTr)
    // Labels stay on one line; values shrink to fit their cell.
    cells.forEachIndexed { i, cell ->
        val (label, value) = cell
        // A spacer goes before every cell but the first, and weight(1f) splits the free width
        // evenly, e.g. three cells get two equal gaps of at least 6 dp.
        if (i > 0) Spacer(Modifier.weight(1f).width(6.dp))
        Column(
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            Text(label, Modifier.alpha(0.75f), color = Sage.onAccent, maxLines = 1,
                style = SageFont.sage(10, SageWeight.bold).tracking(0.5f))
            // The value may shrink to 60% of its size, so 19 goes down to about 11.4 before it
            // stops fitting.
            FitText(value, SageFont.sageNum(19, SageWeight.semibold), Sage.onAccent, minScale = 0.6f)
        }
    }
}

// MARK: - This week

@Composable
private fun WeekCard(
    store: RestHoursStore, rev: Int,
    owned: Boolean,
    onOpen: () -> Unit,
) {
    // The whole card is the press target, and it scales to 98% while pressed.
    SageCard(
        Modifier.sagePressable(onClick = onOpen, scale = 0.98f,
            label = tr("Opens the week to fill in")),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    tr("THE WEEK · SHIP'S TIME"),
                    Modifier.weight(1f),
                    color = Sage.inkMuted,
                    style = SageFont.sage(11, SageWeight.semibold).tracking(0.8f),
                )
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    RestIcon(RestSymbol.grid3x3Fill, 13.dp, Sage.accentText)
                    Text(tr("Fill in"), color = Sage.accentText, style = SageFont.sage(13, SageWeight.semibold))
                    // A chevron when the grid can be edited, a lock when it still has to be bought.
                    SfIcon(
                        if (owned) SF.chevronRight else SF.lockFill,
                        11.dp, SageWeight.bold, Sage.accentText,
                    )
                }
            }

            // The grid gets a fixed 200 dp height and takes rev as its redraw key, as the ring
            // does.
            WeekGrid(store, rev, Modifier.fillMaxWidth().height(200.dp))

            // The swatch colours in this legend follow this order: work, drill, rest, then days
            // not kept.
            val legend = listOf(
                Sage.accentText to tr("Work"),
                Sage.alert to tr("Drill"),
                Sage.well to tr("Rest"),
                Sage.inkFaint to tr("Not kept"),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                legend.forEach { Legend(it.first, it.second) }
            }
        }
    }
}

@Composable
private fun Legend(c: Color, t: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
        Box(Modifier.size(12.dp, 10.dp).background(c, RoundedCornerShape(2.dp))
            .border(1.dp, Sage.hairline, RoundedCornerShape(2.dp)))
        Text(t, color = Sage.inkMuted, style = SageFont.sage(11, SageWeight.medium))
    }
}

// MARK: - Compliance

@Composable
private fun ComplianceCard(store: RestHoursStore, eval: RestHours.Evaluation) {
    InfoCard(tr("MLC 2006 · STCW A-VIII/1")) {
        // Every rule gets a row in declaration order, including those with no breaches.
        for (rule in RestHours.Rule.entries) {
            val count = eval.breaches.count { it.rule == rule }
            // The weekly rule is shown as pending, not as passed, while the evaluation says so.
            val pending = rule == RestHours.Rule.weekly && eval.pendingWeekly
            Row(
                Modifier.padding(vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Pending comes first, so a weekly breach counted while pendingWeekly is true
                // still shows the hourglass and no count.
                if (pending) RestIcon(RestSymbol.hourglass, 15.dp, Sage.inkMuted)
                else if (count == 0) SfIcon(SF.checkmarkCircleFill, 15.dp, SageWeight.regular, Sage.go)
                else RestIcon(RestSymbol.xmarkOctagonFill, 15.dp, Sage.alert)
                Text(rule.title(coreTr), Modifier.weight(1f), color = Sage.ink, style = SageFont.sage(15))
                if (pending) Text(tr("after 7 days"), color = Sage.inkMuted, style = SageFont.sage(12))
                else if (count > 0) Text(tr("%lld×", count), color = Sage.alert,
                    style = SageFont.sageNum(13, SageWeight.bold))
            }
        }

        // Only the first five breaches, in evaluation order, are described; the rows above still
        // count every breach.
        val notable = eval.breaches.take(5)
        if (notable.isNotEmpty()) {
            // The divider and the list appear only when at least one breach exists.
            CardDivider()
            for (b in notable) {
                Column(
                    Modifier.padding(vertical = 6.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Planned breaches use the accent colour, the others the alert colour.
                    Text(breachHeading(b, coreTr),
                        color = if (b.planned) Sage.accentText else Sage.alert,
                        style = SageFont.sage(14, SageWeight.semibold))
                    Text(store.breachDetail(b, coreTr), color = Sage.inkMuted, style = SageFont.sage(12))
                }
            }
        }
    }
}

// MARK: - Settings & export

@Composable
private fun SettingsRow(
    model: RestHoursModel,
    owned: Boolean,
    onSettings: () -> Unit,
    onLocked: () -> Unit,
) {
    val ctx = LocalContext.current
    // Plain remember, not saveable, so the export menu closes after a configuration change.
    var menu by remember { mutableStateOf(false) }

    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        PillButton(
            onClick = onSettings,
            modifier = Modifier.weight(1f),
            kind = PillKind.primary,
        ) { RestIcon(RestSymbol.gearshape, 15.dp, Sage.onDark); Text(tr("Ship's settings · Captain's name")) }

        // The Box anchors SageMenu to the export button's position.
        Box(Modifier.weight(1f)) {
            // Without the purchase the press goes to the paywall instead of the menu.
            PillButton({ if (owned) menu = true else onLocked() }, Modifier.fillMaxWidth(), PillKind.primary) {
                if (owned) RestIcon(RestSymbol.squareAndArrowUp, 15.dp, Sage.onDark)
                else SfIcon(SF.lockFill, 15.dp, SageWeight.semibold, Sage.onDark)
                Text(tr("Export"), maxLines = 1)
            }
            SageMenu(expanded = menu, onDismiss = { menu = false }, items = listOf(
                SageMenuItem(tr("PDF — this month")) { exportPDF(ctx, model, model.store.days[6]) },
                SageMenuItem(tr("PDF — last month")) { exportPDF(ctx, model, model.store.monthStart(model.store.days[6], -1)) },
                SageMenuItem(tr("CSV — this month")) {
                    val s = model.store
                    val anchor = s.days[6]
                    // The filter keeps only days up to the anchor, so later days of the month stay
                    // out of the CSV; this path shares text directly and records no review moment.
                    ShareFile.shareText(ctx, tr("Rest hours.csv"), "text/csv", s.csv(s.monthDays(anchor).filter { it <= anchor }))
                },
            ))
        }
    }
}

/**
 * Builds the PDF sheet for the month containing monthDay, writes it, and shares it through
 * ShareFile.
 */
internal fun exportPDF(context: Context, model: RestHoursModel, monthDay: Int) {
    // Any failure while building the sheet or writing the file ends here with a short message,
    // nothing shared and no review moment recorded.
    val file = runCatching { RestHoursPDF.write(context, RestHoursSheet.sheet(model.store, monthDay)) }.getOrNull() ?: run {
        Toast.makeText(context, tr("Export failed"), Toast.LENGTH_SHORT).show()
        // This return leaves exportPDF itself, so neither share nor record runs after a failure.
        return
    }
    ShareFile.share(context, file, "application/pdf")
    // The review moment is recorded only after the share call has been made.
    ReviewPrompt().record(ReviewPrompt.Moment.restPDF)
}
