/*
 * Shows tide predictions for one chosen port, all read from a TideModel (the shared instance by
 * default). On entry the model is started, and its clock (now) is refreshed on every resume and
 * every 30 seconds. Whenever the database, port or day start changes, the selected day is
 * recomputed off the main thread and drawn in the hero chart and band, the high/low card and the
 * fold cards. The purchase check for Tool.tides gates day shifting, the tidal window and the
 * alerts. Local flags open the port, date, height and about sheets. Text formatting goes through
 * TidesView helpers from core.tides with tideTr.
 */
package com.galbenor.bridgecon.feature.tides

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.galbenor.bridgecon.app.LocalObserverStore
import com.galbenor.bridgecon.app.ReviewPrompt
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.core.tides.TideAlerts
import com.galbenor.bridgecon.core.tides.TideDatabase
import com.galbenor.bridgecon.core.tides.TideDate
import com.galbenor.bridgecon.core.tides.TideStore
import com.galbenor.bridgecon.core.tides.TidesView
import com.galbenor.bridgecon.store.LocalPurchases
import com.galbenor.bridgecon.store.LocalShowPaywall
import com.galbenor.bridgecon.store.LockedNote
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutButton
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.FoldCard
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.KeyValueRow
import com.galbenor.bridgecon.ui.sage.KeypadSheet
import com.galbenor.bridgecon.ui.sage.OrigamiTile
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageCard
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageProgress
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageSwitch
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.hex
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.tracking
import com.galbenor.bridgecon.store.ShowPaywallAction

/**
 * Callers run this inside withContext(Dispatchers.Default), so the day calculation never blocks
 * the main thread; a null result leaves nothing to draw.
 */
private suspend fun compute(store: TideModel, db: TideDatabase): TideStore.Day? =
    store.compute(db)

/**
 * store.now is read when the call runs, so the list is relative to the clock as last refreshed (on
 * resume or by the 30-second tick), not the exact instant.
 */
private suspend fun nextAlerts(store: TideModel, db: TideDatabase?): List<TideAlerts.Alert> =
    store.upcomingAlerts(db, store.now)

/**
 * Launched in the screen's remembered coroutine scope, so the 500 ms wait is cancelled if
 * TidesView leaves composition before the paywall is shown.
 */
private suspend fun showPaywallAfterDelay(showPaywall: ShowPaywallAction) {
    delay(500)
    showPaywall(Tool.tides)
}

/**
 * store defaults to TideModel.shared, so station, day and alert settings persist between visits
 * unless the caller passes another model.
 */
@Composable
internal fun TidesView(
    onBack: () -> Unit,
    store: TideModel = TideModel.shared
) {
    val context = LocalContext.current
    val purchases = LocalPurchases.current
    val showPaywall = LocalShowPaywall.current
    val observer = LocalObserverStore.current.observer

    // Read on each composition. It decides whether a non-free day may be selected, whether the
    // window and alert cards show content or a LockedNote, and which dates DaySheet allows.
    val ok = purchases.has(Tool.tides)

    // Sheet visibility.
    var picking by remember { mutableStateOf(false) }
    var pickingDate by remember { mutableStateOf(false) }
    var editingHeight by remember { mutableStateOf(false) }
    var showAbout by remember { mutableStateOf(false) }
    // Holds the last computed day. It is never reset to null when the port or day changes, so the
    // previous chart and extremes stay on screen until the new computation assigns a value.
    var day by remember { mutableStateOf<TideStore.Day?>(null) }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so start runs once each time the screen enters composition, not on
    // recompositions.
    LaunchedEffect(Unit) {
        store.start(context)
    }

    // Refresh the clock whenever the screen resumes.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        store.now = TideDate.now()
    }

    // Keep the clock current every 30 seconds.
    LaunchedEffect(Unit) {
        // The loop ends only when the effect is cancelled as the screen leaves composition; delay
        // is where that cancellation is seen.
        while (true) {
            delay(30_000)
            store.now = TideDate.now()
        }
    }

    // Load the selected day's tide data off the main thread.
    val db = store.db
    val dayRange = store.dayRange
    val stationID = store.stationID
    // A change of db (e.g. null to loaded), station or the start of dayRange cancels the running
    // computation and starts a new one. The cancelled coroutine cannot assign its result after
    // withContext returns. While db is null nothing runs and day keeps its old value.
    LaunchedEffect(db, stationID, dayRange.first) {
        if (db != null) {
            day = withContext(Dispatchers.Default) { compute(store, db) }
        }
    }

    val station = store.station

    SageScreen(
        null,
        tr("Tides"),
        onBack,
        {
            AboutButton { showAbout = true }
        },
        {
            // With a chosen station the hero card is shown. While the database is null and not yet
            // marked loaded the slot stays empty. Otherwise ChoosePort is shown, with a count of 0
            // when loading ended without a database.
            when {
                station != null -> HeroCard(
                    footer = { Band(store, day) }
                ) {
                    Hero(store, station, day) { picking = true }
                }

                db == null && !store.dbLoaded -> {
                    // Still loading.
                }

                else -> ChoosePort(db?.stations?.size ?: 0) { picking = true }
            }
        }
    ) {
        if (station != null) {
            // Each chevron press shifts store.day by n days in the port's zone. Without the
            // purchase, a target that isFreeDay rejects opens the paywall and store.day stays as
            // it was. For example, pressing next (n = 1) onto a day that is not free only shows
            // the paywall.
            DayBar(
                store,
                Modifier.padding(horizontal = Sage.gutter),
                onShift = { n ->
                    val target = TidesView.shiftDay(store.day, n, store.zone)
                    if (!ok && !store.isFreeDay(target)) {
                        showPaywall(Tool.tides)
                    } else {
                        store.day = target
                    }
                },
                onPick = { pickingDate = true }
            )

            // Copied to a local so the null check can smart-cast; day is a delegated state
            // property.
            val d = day
            if (d != null) {
                ExtremesCard(store, d, Modifier.padding(horizontal = Sage.gutter))

                // The subtitle is built with ok passed in, so the folded header gets text both
                // with and without the purchase, while the body swaps to a LockedNote when ok is
                // false.
                FoldCard(
                    tr("Tidal window"),
                    Glyph.tides,
                    Modifier.padding(horizontal = Sage.gutter),
                    TidesView.windowSubtitle(d, dayRange, store.requiredHeight, ok, tideTr) { date -> store.time(date) }
                ) {
                    if (ok) {
                        WindowContent(store, d) { editingHeight = true }
                    } else {
                        LockedNote(Tool.tides, tr("Tidal window for the height you need"))
                    }
                }

                FoldCard(
                    tr("Tide alerts"),
                    Glyph.bell,
                    Modifier.padding(horizontal = Sage.gutter),
                    TidesView.alertsSubtitle(store.alerts, ok, store.requiredHeight, tideTr)
                ) {
                    if (ok) {
                        AlertsContent(store)
                    } else {
                        LockedNote(Tool.tides, tr("Alerts before high and low water"))
                    }
                }
            }

            // Shown whenever a station is set, even while day is still null, because it depends
            // only on the station.
            FoldCard(
                tr("About this port's data"),
                Glyph.chart,
                Modifier.padding(horizontal = Sage.gutter),
                TidesView.aboutSubtitle(station, tideTr)
            ) {
                PortInfo(station)
            }
        }
    }

    if (picking) {
        // The picker gets the observer's latitude and longitude. Its callback only clears picking;
        // choosing a port happens inside PortPicker through the store.
        PortPicker(store, observer.latitude, observer.longitude) { picking = false }
    }

    if (pickingDate) {
        // The first lambda lets a date through when purchased or when the store marks it free. The
        // second is called for a locked date and shows the paywall after the 500 ms delay.
        DaySheet(
            store,
            { date -> ok || store.isFreeDay(date) },
            { scope.launch { showPaywallAfterDelay(showPaywall) } },
            { pickingDate = false }
        )
    }

    if (editingHeight) {
        // New values go through store.setRequired rather than a direct assignment. The window
        // rows, the window alert toggle and the next-alerts list all react to the resulting
        // requiredHeight.
        KeypadSheet(
            tr("Height of tide needed"),
            store.requiredHeight,
            { newValue -> store.setRequired(newValue) },
            { editingHeight = false },
            tr("Metres above chart datum — for UKC or air draft"),
            "m",
            2,
            20.0,
            2,
            tr("Up to 19.99 m")
        )
    }

    if (showAbout) {
        TidesAboutView { showAbout = false }
    }
}

/**
 * The top row opens the port picker. Below it, either the 190 dp chart for the current day or a
 * placeholder spinner.
 */
@Composable
private fun ColumnScope.Hero(
    model: TideModel,
    station: TideDatabase.Station,
    day: TideStore.Day?,
    onPick: () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .sagePressable(onClick = onPick, scale = 0.98f, label = tr("Choose another port")),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                FitText(
                    station.name,
                    SageFont.sage(22, SageWeight.bold),
                    Sage.ink,
                    minScale = 0.7f
                )
                Text(
                    text = TidesView.heroPlace(station, tideTr),
                    color = Sage.inkMuted,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = SageFont.sage(13)
                )
            }
            Spacer(Modifier.width(6.dp))
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(Sage.accent, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                SfIcon(SF.magnifyingglass, 15.dp, SageWeight.semibold, Sage.onAccent)
            }
        }

        if (day != null) {
            // targetState joins stationID and dayRange.first, so a new port or day starts the
            // fade. The content lambda ignores its state argument and draws the current day, now
            // and requiredHeight from the outer scope.
            Crossfade(
                targetState = model.stationID + model.dayRange.first,
                label = "chart"
            ) { _ ->
                TideChart(
                    day,
                    model.dayRange,
                    model.now,
                    model.requiredHeight,
                    { date -> model.time(date) },
                    Modifier
                        .fillMaxWidth()
                        .height(190.dp)
                )
            }
        } else {
            // Uses the chart's 190 dp as a minimum height, so the hero keeps its size while day
            // loads.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 190.dp),
                contentAlignment = Alignment.Center
            ) {
                SageProgress(Sage.inkMuted)
            }
        }
    }
}

@Composable
private fun RowScope.Band(model: TideModel, day: TideStore.Day?) {
    // Stats come from TidesView.band, using the model's database, station and clock; day may be
    // null here.
    val stats = TidesView.band(
        model.db,
        model.station,
        day,
        model.dayRange,
        model.now
    ) { date -> model.time(date) }

    // A weighted spacer with a 6 dp minimum sits between stats, not before the first, so they
    // spread across the band and never touch.
    stats.forEachIndexed { index, stat ->
        if (index > 0) Spacer(Modifier.weight(1f).widthIn(min = 6.dp))
        Column(
            verticalArrangement = Arrangement.spacedBy(1.dp)
        ) {
            Text(
                text = tr(stat.labelKey),
                color = Sage.onAccent.copy(alpha = 0.75f),
                maxLines = 1,
                style = SageFont.sage(10, SageWeight.bold).tracking(0.5f)
            )
            FitText(
                stat.value,
                SageFont.sageNum(16, SageWeight.semibold),
                Sage.onAccent,
                minScale = 0.6f
            )
        }
    }
}

/**
 * count is the number of stations in the loaded database, or 0 when there is none, and is
 * formatted into the note by choosePortNote.
 */
@Composable
private fun ChoosePort(count: Int, onPick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .sagePressable(onClick = onPick, scale = 0.98f)
            .sageCard()
            .border(1.dp, Sage.accentText.copy(alpha = 0.5f), RoundedCornerShape(Sage.cardRadius))
            .padding(20.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        OrigamiTile(Glyph.tides, size = 52.dp)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            Text(
                text = tr("Choose a port"),
                color = Sage.ink,
                style = SageFont.sage(20, SageWeight.semibold)
            )
            Text(
                text = TidesView.choosePortNote(count, tideTr),
                color = Sage.inkMuted,
                style = SageFont.sage(13)
            )
        }
    }
}

/**
 * Left and right chevrons call onShift with -1 and 1, so onShift alone applies the paywall check.
 * Tapping the title opens the date sheet.
 */
@Composable
private fun DayBar(
    model: TideModel,
    modifier: Modifier,
    onShift: (Int) -> Unit,
    onPick: () -> Unit
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircleIconButton(
            SF.chevronLeft,
            size = 40.dp,
            contentDescription = tr("Previous day"),
            onClick = { onShift(-1) }
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .sagePressable(onClick = onPick),
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            FitText(
                TidesView.dayTitle(model.day, TideDate.now(), model.zone, model.showUTC, L10n.locale, tideTr),
                SageFont.sage(17, SageWeight.semibold),
                Sage.onDark,
                minScale = 0.8f
            )
            Text(
                text = TidesView.portTimeNote(model.zoneLabel, tideTr),
                color = Sage.onDarkMuted,
                maxLines = 1,
                style = SageFont.sage(11)
            )
        }
        CircleIconButton(
            SF.chevronRight,
            size = 40.dp,
            contentDescription = tr("Next day"),
            onClick = { onShift(1) }
        )

        // UTC ↔ port time toggle.
        val utc = model.showUTC
        // The click flips showUTC from the value captured in this composition. The accessibility
        // label and colours follow the current mode: the accent fill marks UTC.
        Box(
            modifier = Modifier
                .size(width = 44.dp, height = 40.dp)
                .sagePressable(
                    onClick = { model.showUTC = !utc },
                    label = if (utc) tr("Showing UTC") else tr("Showing port time")
                )
                .background(
                    if (utc) Sage.accent else Sage.onDarkFaint,
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = TidesView.clockButton(utc),
                color = if (utc) Sage.onAccent else Sage.onDark,
                style = SageFont.sage(13, SageWeight.bold)
            )
        }
    }
}

/**
 * A composable getter because Sage.isDark must be read during composition. Dark theme uses a much
 * stronger alpha (0.55) than light (0.16).
 */
private val lowWaterFill: Color
    @Composable
    get() = if (Sage.isDark) {
        hex(0x2A7FC0).copy(alpha = 0.55f)
    } else {
        hex(0x24649A).copy(alpha = 0.16f)
    }

@Composable
private fun ExtremesCard(model: TideModel, day: TideStore.Day, modifier: Modifier) {
    SageCard(modifier) {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 6.dp)
            ) {
                Text(
                    text = tr("HIGH AND LOW WATER"),
                    color = Sage.inkMuted,
                    style = SageFont.sage(11, SageWeight.semibold).tracking(0.8f)
                )
                Spacer(Modifier.weight(1f))
                Text(
                    text = model.zoneLabel,
                    color = Sage.inkMuted,
                    style = SageFont.sage(11, SageWeight.semibold)
                )
            }

            // The notice is shown on top of the row list; extremeRows is still called below with
            // the same day.
            if (day.extremes.isEmpty()) {
                Text(
                    text = tr("No high or low water this day."),
                    color = Sage.inkMuted,
                    style = SageFont.sage(14)
                )
            }

            // Each row's past flag is judged against model.now, and past rows are drawn at half
            // opacity.
            val rows = TidesView.extremeRows(day, model.now) { date -> model.time(date) }
            rows.forEach { row ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp)
                        .alpha(if (row.past) 0.5f else 1.0f),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(34.dp)
                            .background(
                                if (row.isHigh) Sage.accent else lowWaterFill,
                                CircleShape
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        SfIcon(
                            if (row.isHigh) SF.arrowUpToLine else SF.arrowDownToLine,
                            15.dp,
                            SageWeight.bold,
                            if (row.isHigh) Sage.onAccent else Sage.ink
                        )
                    }
                    Column(
                        modifier = Modifier.weight(1f)
                    ) {
                        Text(
                            text = tr(row.labelKey),
                            color = Sage.inkMuted,
                            style = SageFont.sage(12, SageWeight.semibold)
                        )
                        Text(
                            text = row.time,
                            color = Sage.ink,
                            style = SageFont.sageNum(24, SageWeight.semibold)
                        )
                    }
                    Text(
                        text = row.height,
                        color = Sage.ink,
                        style = SageFont.sageNum(20, SageWeight.semibold)
                    )
                }
            }
        }
    }
}

/**
 * Tapping the height row opens the keypad through onEdit. With no required height only that row is
 * shown. With a height and no matching windows, the windowNever message replaces the list.
 */
@Composable
private fun WindowContent(model: TideModel, day: TideStore.Day, onEdit: () -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .sagePressable(onClick = onEdit, scale = 1.0f)
                .padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = tr("Height of tide needed"),
                modifier = Modifier.weight(1f),
                color = Sage.ink,
                style = SageFont.sage(15)
            )
            Text(
                text = TidesView.requiredHeightText(model.requiredHeight, tideTr),
                color = Sage.accentText,
                style = SageFont.sageNum(17, SageWeight.semibold)
            )
        }

        val required = model.requiredHeight
        if (required != null) {
            // Windows are worked out from the day, the selected range and the required height.
            // Each row gives a formatted span and duration.
            val rows = TidesView.windowRows(day, model.dayRange, required, tideTr) { date -> model.time(date) }
            if (rows.isEmpty()) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    SfIcon(SF.xmarkOctagon, 14.dp, SageWeight.semibold, Sage.alert)
                    Text(
                        text = TidesView.windowNever(required, tideTr),
                        color = Sage.alert,
                        style = SageFont.sage(14, SageWeight.semibold)
                    )
                }
            } else {
                rows.forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        SfIcon(SF.checkmarkCircleFill, 17.dp, SageWeight.regular, Sage.go)
                        Text(
                            text = row.span,
                            modifier = Modifier.weight(1f),
                            color = Sage.ink,
                            style = SageFont.sageNum(17, SageWeight.semibold)
                        )
                        Text(
                            text = row.duration,
                            color = Sage.inkMuted,
                            style = SageFont.sageNum(13)
                        )
                    }
                }
            }

            // Shown whenever a height is set, whether or not any window was found.
            Text(
                text = tr("For UKC: depth needed − charted depth. For a bridge or power line: the tide must stay below — the gaps between these windows."),
                color = Sage.inkMuted,
                style = SageFont.sage(11)
            )
        }
    }
}

/**
 * Turning alerts on goes through the notification permission. On API 33 and above without
 * POST_NOTIFICATIONS the system request runs first, and the alerts stay off until its result is
 * combined with TideNotifications.allowed. Otherwise allowed is checked at once. Turning off only
 * clears the on flag.
 */
@Composable
private fun AlertsContent(model: TideModel) {
    val context = LocalContext.current
    // Kept in remember, so it is lost when this card leaves composition. Turning alerts off does
    // not reset it, so a shown warning stays until a later grant.
    var alertsDenied by remember { mutableStateOf(false) }

    val alerts = model.alerts

    // Stores the outcome as the on flag and shows the settings link when it is false. Only a
    // successful enable records the review moment.
    fun granted(on: Boolean) {
        alertsDenied = !on
        // Reads model.alerts at call time instead of the captured alerts, because the permission
        // result can arrive after other settings have changed.
        model.setAlertSettings(model.alerts.copy(on = on))
        if (on) ReviewPrompt().record(ReviewPrompt.Moment.tideAlerts)
    }

    // Both the permission result and the app-level check must be true; a granted permission with
    // notifications blocked in settings still counts as denied.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isOn ->
        granted(isOn && TideNotifications.allowed(context))
    }

    val onToggle: (Boolean) -> Unit = { newValue ->
        if (!newValue) {
            model.setAlertSettings(model.alerts.copy(on = false))
        } else if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            granted(TideNotifications.allowed(context))
        }
    }

    Column(
        modifier = Modifier.padding(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(1.dp)
            ) {
                Text(
                    text = TidesView.alertsToggleTitle(model.station, tideTr),
                    color = Sage.ink,
                    style = SageFont.sage(15, SageWeight.semibold)
                )
                Text(
                    text = tr("Next 3 days · set again each time the app opens"),
                    color = Sage.inkMuted,
                    style = SageFont.sage(11)
                )
            }
            SageSwitch(alerts.on, onToggle)
        }

        // Notifications blocked by the system: link to the app's notification settings.
        if (alertsDenied) {
            Row(
                modifier = Modifier.sagePressable(
                    onClick = {
                        context.startActivity(
                            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    },
                    scale = 0.98f
                ),
                horizontalArrangement = Arrangement.spacedBy(7.dp)
            ) {
                SfIcon(
                    SF.bellSlash,
                    12.dp,
                    SageWeight.semibold,
                    Sage.alert,
                    Modifier.padding(top = 1.dp)
                )
                Text(
                    text = tr("Notifications are off for Bridge Con. Turn them on in Android settings › Notifications."),
                    color = Sage.alert,
                    style = SageFont.sage(12, SageWeight.semibold)
                )
            }
        }

        // All options below animate in and out with the on flag.
        AnimatedVisibility(visible = alerts.on) {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Text(
                        text = tr("THE SHIP IS"),
                        color = Sage.inkMuted,
                        style = SageFont.sage(10, SageWeight.bold).tracking(0.6f)
                    )
                    // Choosing a situation replaces the whole alert settings with that situation's
                    // recommended value, so earlier high, low, lead and other choices are
                    // overwritten.
                    PillSegmented(
                        alerts.situation,
                        { it -> model.setAlertSettings(it.recommended) },
                        TideAlerts.Situation.entries.map { it to it.title(tideTr) },
                        Modifier.fillMaxWidth()
                    )
                    Text(
                        text = TidesView.situationNote(alerts.situation, tideTr),
                        color = Sage.inkMuted,
                        style = SageFont.sage(12)
                    )
                }

                CardDivider()

                AlertToggle(
                    title = tr("High water"),
                    icon = SF.arrowUpToLine,
                    isOn = alerts.high,
                    onChange = { v -> model.setAlertSettings(model.alerts.copy(high = v)) }
                )
                AlertToggle(
                    title = tr("Low water"),
                    icon = SF.arrowDownToLine,
                    isOn = alerts.low,
                    onChange = { v -> model.setAlertSettings(model.alerts.copy(low = v)) }
                )

                // The lead picker matters only for high or low water alerts, so it is hidden when
                // both are off.
                if (alerts.high || alerts.low) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Text(
                            text = tr("MINUTES BEFORE"),
                            color = Sage.inkMuted,
                            style = SageFont.sage(10, SageWeight.bold).tracking(0.6f)
                        )
                        // Options are TideAlerts.leads, each labelled by its number; the choice
                        // goes into lead.
                        PillSegmented(
                            alerts.lead,
                            { v -> model.setAlertSettings(model.alerts.copy(lead = v)) },
                            TideAlerts.leads.map { it to it.toString() },
                            Modifier.fillMaxWidth()
                        )
                    }
                }

                AlertToggle(
                    title = tr("Fast rise and fall begins"),
                    icon = SF.waterWaves,
                    isOn = alerts.fastWater,
                    onChange = { v -> model.setAlertSettings(model.alerts.copy(fastWater = v)) },
                    note = tr("Start of the 3rd hour: half the range comes in the next two hours")
                )

                // Needs a required height; disabled until one is set.
                AlertToggle(
                    title = tr("Tidal window opens and closes"),
                    icon = SF.arrowUpAndDownTextHorizontal,
                    isOn = alerts.window,
                    onChange = { v -> model.setAlertSettings(model.alerts.copy(window = v)) },
                    note = TidesView.windowAlertNote(model.requiredHeight, tideTr),
                    enabled = model.requiredHeight != null
                )

                // Previews the alerts the current settings would produce.
                NextAlerts(model)
            }
        }
    }
}

/**
 * When disabled the row is drawn at half opacity and switch changes are dropped, but the switch
 * still shows isOn. A window alert left on from before can therefore appear on with no height set.
 */
@Composable
private fun AlertToggle(
    title: String,
    icon: SF,
    isOn: Boolean,
    onChange: (Boolean) -> Unit,
    note: String? = null,
    enabled: Boolean = true
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (enabled) 1.0f else 0.5f),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.width(22.dp),
                contentAlignment = Alignment.Center
            ) {
                SfIcon(icon, 13.dp, SageWeight.semibold, Sage.accentText)
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(1.dp)
            ) {
                Text(
                    text = title,
                    color = Sage.ink,
                    style = SageFont.sage(15)
                )
                if (note != null) {
                    Text(
                        text = note,
                        color = Sage.inkMuted,
                        style = SageFont.sage(11)
                    )
                }
            }
        }
        // Ignore changes while disabled.
        SageSwitch(isOn, { v ->
            if (enabled) onChange(v)
        })
    }
}

/**
 * Keeps the last list between runs and recomputes on Dispatchers.Default when the database, port,
 * settings, required height, alertsUntil or clock changes. The clock key means a refresh at least
 * every 30 seconds and on resume.
 */
@Composable
private fun NextAlerts(model: TideModel) {
    var alerts by remember { mutableStateOf<List<TideAlerts.Alert>>(emptyList()) }
    val db = model.db

    LaunchedEffect(db, model.stationID, model.alerts, model.requiredHeight, model.alertsUntil, model.now) {
        alerts = withContext(Dispatchers.Default) { nextAlerts(model, db) }
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        CardDivider()

        Text(
            text = TidesView.nextAlertsHeader(model.zoneLabel, tideTr),
            color = Sage.inkMuted,
            style = SageFont.sage(10, SageWeight.bold).tracking(0.6f)
        )
        // Shown only when the list is empty; nextAlertRows is still called below with the same
        // list.
        if (alerts.isEmpty()) {
            Text(
                text = tr("None in the next 3 days."),
                color = Sage.inkMuted,
                style = SageFont.sage(13)
            )
        }
        // Rows are built with the chosen lead, and the time formatter takes an extra argument f
        // from nextAlertRows.
        val rows = TidesView.nextAlertRows(alerts, model.alerts.lead, tideTr) { date, f -> model.time(date, f) }
        rows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // A fixed 82 dp time column with baseline alignment keeps labels lined up across
                // rows and on the same text baseline as their time.
                Text(
                    text = row.time,
                    modifier = Modifier.width(82.dp).alignByBaseline(),
                    color = Sage.ink,
                    maxLines = 1,
                    style = SageFont.sageNum(14, SageWeight.semibold)
                )
                Text(
                    text = row.label,
                    modifier = Modifier.weight(1f).alignByBaseline(),
                    color = Sage.inkMuted,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = SageFont.sage(13)
                )
            }
        }

        Text(
            text = tr("Turn of the stream isn't always at HW or LW — in rivers and channels it can lag by an hour or more. Check the tidal stream atlas or chart diamonds."),
            color = Sage.inkMuted,
            style = SageFont.sage(11)
        )
    }
}

/**
 * Uses only station fields, so it can be shown before any day has been computed.
 */
@Composable
private fun PortInfo(station: TideDatabase.Station) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        KeyValueRow(tr("Position"), TidesView.position(station))
        KeyValueRow(tr("Heights above"), TidesView.datumName(station.datum, tideTr))
        KeyValueRow(tr("Mean sea level above it"), TidesView.mslText(station))
        KeyValueRow(tr("Accuracy"), TidesView.accuracy(station, tideTr))
        Text(
            text = station.attribution,
            modifier = Modifier.padding(top = 4.dp),
            color = Sage.inkMuted,
            style = SageFont.sage(11)
        )
        Text(
            text = tr("Astronomical tide only: wind, pressure and river flow change the real level. Check the official tables for critical work."),
            color = Sage.accentText,
            style = SageFont.sage(11, SageWeight.semibold)
        )
    }
}
