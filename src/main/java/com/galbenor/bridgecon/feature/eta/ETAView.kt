/*
 * Renders the passage ETA screen from the state in `model.store` and sends every edit back through
 * `model.save` (a copy of the saved record) or `model.edit` (a block run against the store).
 * Tapping a field stores which `Field` it is in `sheetField`, and `Sheet` then opens the matching
 * editor until it is dismissed. Time moves in two ways: the screen writes the store's `now` every
 * 20 seconds, and the band under the hero keeps its own clock that it refreshes every 30 seconds.
 * `ShipTimeSheet` converts between the store's UTC seconds and the ship's wall clock. `PassageArc`
 * draws the animated curve of the passage, with the ship on it, in the hero.
 */
package com.galbenor.bridgecon.feature.eta

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.app.LocalObserverStore
import com.galbenor.bridgecon.core.eta.ETAStore
import com.galbenor.bridgecon.core.eta.Passage
import com.galbenor.bridgecon.ui.l10n.CPrintf
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutButton
import com.galbenor.bridgecon.ui.sage.AngleEditSheets
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.DialItem
import com.galbenor.bridgecon.ui.sage.DialWheel
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.FoldCard
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.KeyValueRow
import com.galbenor.bridgecon.ui.sage.KeypadSheet
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageCard
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageSheet
import com.galbenor.bridgecon.ui.sage.SageTextField
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.SheetActions
import com.galbenor.bridgecon.ui.sage.SpeedEditSheet
import com.galbenor.bridgecon.ui.sage.UTCDateDial
import com.galbenor.bridgecon.ui.sage.rememberAnimationSeconds
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.stiffness
import com.galbenor.bridgecon.ui.sage.tracking

import java.time.Instant
import java.time.ZoneOffset

import kotlin.math.atan2
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

import kotlinx.coroutines.delay

/**
 * The ETA screen: the arrival in the hero card, then the route, speed,
 * arrive-by target, clocks and — once there is an arrival — the workings.
 */
@Composable
fun ETAView(
    onBack: () -> Unit,
    model: ETAModel = ETAModel.shared,
) {
    // The store is read fresh on each recomposition. Every card below takes its values from this
    // one store, so they all show the same state.
    val store = model.store
    // The value of this bare read of `store.saved` is thrown away, so any effect comes from the
    // read alone.
    store.saved
    val arrived = store.arrival

    // Which field's sheet is open, and whether the explainer is up.
    var sheetField by rememberSaveable { mutableStateOf<Field?>(null) }
    // Both flags sit in `rememberSaveable`, so an open sheet or the about panel is still open
    // after the activity is recreated.
    var showAbout by rememberSaveable { mutableStateOf(false) }

    // The observer's position is used only by the "You" button in `Positions`, which copies it
    // into the departure fix.
    val observer = LocalObserverStore.current.observer
    // Keep the store's "now" current while the screen is shown.
    LaunchedEffect(Unit) {
        // Keyed on `Unit`, this loop starts once when the screen enters composition and is
        // cancelled when it leaves. It writes `now` first and then waits, so the store is current
        // straight away and then every 20 seconds.
        while (true) {
            model.edit { now = ETAStore.nowSeconds() }
            delay(20_000)
        }
    }

    // The positional arguments are: no leading item, the title, the back action, a trailing about
    // button, and a hero card whose footer is the band of stats.
    SageScreen(
        null,
        tr("ETA"),
        onBack,
        { AboutButton { showAbout = true } },
        { HeroCard(footer = { Band(model) }) { Hero(model) } },
    ) {
        // Every card is given the same `onEdit`, which only records the field. The sheet itself is
        // opened further down, outside the screen's content.
        RouteCard(
            model = model,
            modifier = Modifier.padding(horizontal = Sage.gutter),
            onEdit = { sheetField = it },
            shipPosition = Passage.Position(observer.latitude, observer.longitude),
        )

        SpeedCard(
            model = model,
            modifier = Modifier.padding(horizontal = Sage.gutter),
            onEdit = { sheetField = it },
        )

        // The subtitle of each fold card comes from the store, so a folded card still shows a
        // summary of what it holds.
        FoldCard(
            tr("Arrive by"),
            Glyph.calendar,
            Modifier.padding(horizontal = Sage.gutter),
            store.targetSubtitle(coreTr),
        ) {
            TargetContent(model = model, onEdit = { sheetField = it })
        }

        FoldCard(
            tr("Clocks"),
            Glyph.globe,
            Modifier.padding(horizontal = Sage.gutter),
            store.clocksSubtitle(coreTr),
        ) {
            Clocks(model = model)
        }

        // The workings only appear once there is an arrival to explain.
        AnimatedVisibility(
            visible = arrived != null,
            enter = fadeIn() + slideInVertically(initialOffsetY = { it / 2 }) + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            // This card sits inside `AnimatedVisibility` keyed on `arrived != null`. It slides in
            // from half its height as it fades and expands, and it shrinks away when the arrival
            // becomes null again.
            FoldCard(
                tr("How it's worked"),
                Glyph.pencil,
                Modifier.padding(horizontal = Sage.gutter),
                store.workingsSubtitle(coreTr),
            ) {
                Workings(model = model)
            }
        }
    }

    // Only one sheet can be open, because `sheetField` holds a single field. Dismissing the sheet
    // sets it back to null, which removes the sheet from composition.
    sheetField?.let { field ->
        Sheet(model = model, field = field, onDismiss = { sheetField = null })
    }

    if (showAbout) {
        // The about view closes itself by calling the lambda, which clears `showAbout`.
        ETAAboutView { showAbout = false }
    }
}

// ─── Hero ────────────────────────────────────────────────────────────────────

@Composable
private fun Hero(model: ETAModel) {
    val store = model.store
    // `arrival` decides both whether the arc is ready and which branch of text below is shown.
    val arrival = store.arrival

    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // The arc takes the store's progress and the two end labels, and gets a fixed height of 96
        // dp.
        PassageArc(
            progress = store.progress,
            ready = arrival != null,
            from = store.arcFrom(coreTr),
            to = store.arcTo(coreTr),
            modifier = Modifier.fillMaxWidth().height(96.dp),
        )

        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                tr("ETA · SHIP'S TIME"),
                color = Sage.inkMuted,
                style = SageFont.sage(11, SageWeight.bold).tracking(0.8f),
            )

            // The three `!!` reads take for granted that `etaDay`, `etaClock` and `etaOtherZones`
            // return non-null whenever `arrival` is non-null.
            if (arrival != null) {
                Text(
                    store.etaDay()!!,
                    color = Sage.inkMuted,
                    style = SageFont.sage(18, SageWeight.semibold),
                )
                Text(
                    store.etaClock()!!,
                    color = Sage.ink,
                    style = SageFont.sageNum(54, SageWeight.light),
                )
                Text(
                    store.etaOtherZones(coreTr)!!,
                    color = Sage.inkMuted,
                    style = SageFont.sageNum(13),
                )
            } else {
                // With no arrival, a dash stands in for the clock. Under it goes the store's note
                // on what is missing, or an empty string if it has none.
                Text(
                    "—",
                    color = Sage.inkMuted,
                    style = SageFont.sageNum(54, SageWeight.light),
                )
                Text(
                    store.missing(coreTr) ?: "",
                    color = Sage.accentText,
                    style = SageFont.sage(14, SageWeight.semibold),
                )
            }
        }
    }
}

// ─── Band ────────────────────────────────────────────────────────────────────

@Composable
private fun RowScope.Band(model: ETAModel) {
    // Declared on `RowScope` so it can be placed as the hero card's footer, and so its spacers can
    // use `weight`.
    val store = model.store

    // Local clock for the time to go, refreshed every 30 s.
    var now by remember { mutableDoubleStateOf(ETAStore.nowSeconds()) }
    // This clock is separate from the store's `now` and is used only for the time-to-go stat. It
    // starts with the current time, then waits before each refresh, so it updates every 30
    // seconds.
    LaunchedEffect(Unit) {
        while (true) {
            delay(30_000)
            now = ETAStore.nowSeconds()
        }
    }

    // The provider sets `LocalContentColor` to the on-accent colour, so any text in the band that
    // has no colour of its own shows against the accent fill.
    CompositionLocalOnAccent {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
        ) {
            // The three stats are split by weighted spacers with a minimum width of 6 dp. They
            // spread across the width but keep at least that gap between them.
            Stat(tr("DISTANCE"), store.bandDistance())
            Spacer(Modifier.weight(1f).widthIn(min = 6.dp))
            Stat(tr("TIME TO GO"), store.bandTimeToGo(now, coreTr))
            Spacer(Modifier.weight(1f).widthIn(min = 6.dp))
            Stat(tr("SPEED"), store.bandSpeed())
        }
    }
}

/** Provides the on-accent colour as the content colour for [content]. */
@Composable
private fun CompositionLocalOnAccent(content: @Composable () -> Unit) {
    // Only `LocalContentColor` is overridden. Anything else that `content` reads comes from the
    // enclosing composition.
    CompositionLocalProvider(
        LocalContentColor provides Sage.onAccent,
        content = content,
    )
}

/**
 * A small caps label over its value. The value is given a minimum scale of 0.6 so that long values
 * can fit the narrow column.
 */
@Composable
private fun Stat(label: String, value: String) {
    Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
        Text(
            label,
            color = Sage.onAccent.copy(alpha = 0.75f),
            maxLines = 1,
            style = SageFont.sage(10, SageWeight.bold).tracking(0.5f),
        )
        FitText(
            value,
            SageFont.sageNum(19, SageWeight.semibold),
            Sage.onAccent,
            minScale = 0.6f,
        )
    }
}

// ─── Route ───────────────────────────────────────────────────────────────────

@Composable
private fun RouteCard(
    model: ETAModel,
    modifier: Modifier,
    onEdit: (Field) -> Unit,
    shipPosition: Passage.Position,
) {
    // The card holds a header with an optional Clear, a choice of route mode, and then either the
    // distance field or the positions.
    val store = model.store
    SageCard(modifier) {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().height(34.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    tr("PASSAGE"),
                    color = Sage.inkMuted,
                    style = SageFont.sage(11, SageWeight.semibold).tracking(0.8f),
                )
                Spacer(Modifier.weight(1f))
                // Clear is shown only while the store reports something to clear, and it runs the
                // store's `clear()` inside `edit`.
                if (store.canClear) {
                    PillButton({ model.edit { clear() } }, kind = PillKind.ghost, compact = true) {
                        Text(tr("Clear"))
                    }
                }
            }

            // The segmented control reads and writes `saved.route`. Switching mode copies the
            // saved record with only the route changed, so the distance and the positions are both
            // kept.
            PillSegmented(
                store.saved.route,
                { r -> model.save { it.copy(route = r) } },
                listOf(
                    ETAStore.Route.distance to tr("Distance to go"),
                    ETAStore.Route.positions to tr("From positions"),
                ),
                Modifier.fillMaxWidth(),
            )

            // Distance mode shows one large field. Positions mode shows the two fixes and, once
            // they exist, the two tracks.
            if (store.saved.route == ETAStore.Route.distance) {
                BigField(tr("Distance to go"), store.distanceField(), "nm") { onEdit(Field.distance) }
            } else {
                Positions(
                    model = model,
                    onEdit = onEdit,
                    shipPosition = shipPosition,
                )
            }
        }
    }
}

/**
 * Edits the departure and arrival fixes as four coordinate tiles, lets the ship's current position
 * be used as the departure fix, and shows the tracks worked between the fixes.
 */
@Composable
private fun Positions(
    model: ETAModel,
    onEdit: (Field) -> Unit,
    shipPosition: Passage.Position,
) {
    val store = model.store
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                tr("From"),
                Modifier.width(40.dp),
                color = Sage.inkMuted,
                style = SageFont.sage(13, SageWeight.semibold),
            )
            // Each coordinate tile opens its own field's sheet. The store supplies the text, or
            // null when that end is not set.
            CoordField(store.fromLat(), Modifier.weight(1f)) { onEdit(Field.fromLat) }
            CoordField(store.fromLon(), Modifier.weight(1f)) { onEdit(Field.fromLon) }
            // "You" replaces the whole departure fix with the observer's latitude and longitude in
            // a single save.
            PillButton({ model.save { it.copy(from = shipPosition) } }, kind = PillKind.ghost, compact = true) {
                Text(tr("You"))
            }
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                tr("To"),
                Modifier.width(40.dp),
                color = Sage.inkMuted,
                style = SageFont.sage(13, SageWeight.semibold),
            )
            // The arrival fix has no "You" button, so its row holds only the label and the two
            // coordinates.
            CoordField(store.toLat(), Modifier.weight(1f)) { onEdit(Field.toLat) }
            CoordField(store.toLon(), Modifier.weight(1f)) { onEdit(Field.toLon) }
        }
        // The port name is saved on every change to the text, and it is optional.
        SageTextField(store.saved.portName, { n -> model.save { it.copy(portName = n) } }, tr("Port or waypoint name (optional)"))

        // Great circle and rhumb line side by side, once both ends are known.
        store.tracks?.let { tracks ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // `tracks.first` is shown as the great-circle tile and `tracks.second` as the
                // rhumb-line tile. Each tile takes half the row.
                MethodTile(
                    model = model, m = Passage.Method.greatCircle,
                    t = tracks.first,
                    modifier = Modifier.weight(1f),
                )
                MethodTile(
                    model = model, m = Passage.Method.rhumbLine,
                    t = tracks.second,
                    modifier = Modifier.weight(1f),
                )
            }
            // The line about the saving is shown only when the store returns text for it.
            store.savingLine(coreTr)?.let {
                SageLabel(
                    it,
                    SF.arrowTurnDiamond,
                    style = SageFont.sage(12, SageWeight.semibold),
                    color = Sage.accentText,
                )
            }
        }
    }
}

/** One way between the two fixes; tapping it makes it the method kept. */
@Composable
private fun MethodTile(
    model: ETAModel,
    m: Passage.Method,
    t: Passage.Track,
    modifier: Modifier,
) {
    // A tile counts as chosen when the saved method equals its own. The chosen tile gets the
    // accent fill and on-accent ink, and the others get the well colour.
    val store = model.store
    val chosen = store.saved.method == m
    val ink = if (chosen) Sage.onAccent else Sage.ink

    // Tapping anywhere on the tile saves its method into the record. The press is given a scale of
    // 0.96.
    Column(
        modifier = modifier
            .sagePressable({ model.save { it.copy(method = m) } }, 0.96f)
            .background(if (chosen) Sage.accent else Sage.well, RoundedCornerShape(Sage.tileRadius))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(m.title(coreTr), color = ink, style = SageFont.sage(12, SageWeight.semibold))
        Text(
            store.tileDistance(t),
            color = ink,
            maxLines = 1,
            style = SageFont.sageNum(20, SageWeight.semibold),
        )
        // The course line is dimmed to 80% alpha so that the distance above it reads first.
        Text(
            store.tileCourses(m, t, coreTr),
            color = ink.copy(alpha = 0.8f),
            style = SageFont.sageNum(11),
        )
    }
}

// ─── Speed ───────────────────────────────────────────────────────────────────

@Composable
private fun SpeedCard(model: ETAModel, modifier: Modifier, onEdit: (Field) -> Unit) {
    // The card sets the speed, the departure (now or a set time) and the allowance that is added
    // to the passage time.
    val store = model.store
    val saved = store.saved

    SageCard(modifier) {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Speed and departure share the row equally, through `weight(1f)` on each side.
                BigField(tr("Speed"), store.speedField(), "kn", Modifier.weight(1f)) { onEdit(Field.speed) }

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(
                        tr("Departure"),
                        color = Sage.inkMuted,
                        style = SageFont.sage(12, SageWeight.semibold),
                    )

                    // The choice writes `departNow`. The saved departure time is kept while "Now"
                    // is selected, ready for a switch back to "Set".
                    PillSegmented(
                        saved.departNow,
                        { on -> model.save { it.copy(departNow = on) } },
                        listOf(true to tr("Now"), false to tr("Set")),
                        Modifier.fillMaxWidth(),
                    )

                    // The departure time can be seen and tapped only in "Set" mode. Tapping it
                    // opens the departure sheet.
                    if (!saved.departNow) {
                        Text(
                            store.departureText(),
                            Modifier.sagePressable({ onEdit(Field.departure) }),
                            color = Sage.accentText,
                            style = SageFont.sageNum(14, SageWeight.semibold),
                        )
                    }
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(tr("Allowance"), color = Sage.ink, style = SageFont.sage(15))
                    Text(
                        tr("Waiting, pilot, slow steaming in a channel"),
                        color = Sage.inkMuted,
                        style = SageFont.sage(11),
                    )
                }
                // Minus and plus both call the store's `stepAllowance`, with `false` to go down
                // and `true` to go up. The step size and the limits live in the store.
                CircleIconButton(
                    SF.minus,
                    size = 36.dp,
                    onClick = { model.edit { stepAllowance(false) } },
                )
                // The allowance text has a fixed width of 58 dp, so the buttons on either side do
                // not move as the value changes.
                Text(
                    store.allowanceText(coreTr),
                    Modifier.width(58.dp),
                    color = Sage.ink,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    style = SageFont.sageNum(16, SageWeight.semibold),
                )
                CircleIconButton(
                    SF.plus,
                    size = 36.dp,
                    onClick = { model.edit { stepAllowance(true) } },
                )
            }
        }
    }
}

// ─── Arrive by / clocks / workings ───────────────────────────────────────────

@Composable
private fun TargetContent(model: ETAModel, onEdit: (Field) -> Unit) {
    // Sets an optional arrive-by time. With a target set, it shows the speed needed and how that
    // compares with the planned speed, or else the store's reason why no speed can be worked.
    val store = model.store
    val saved = store.saved

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The date button uses the accent style while there is no target, to draw the eye, and
            // the ghost style once a target is set.
            PillButton(
                { onEdit(Field.target) },
                kind = if (saved.target == null) PillKind.accent else PillKind.ghost,
                compact = true,
            ) {
                SfIcon(SF.calendar, 13.dp, SageWeight.semibold, LocalContentColor.current)
                Text(store.targetButton(coreTr), maxLines = 1)
            }
            Spacer(Modifier.weight(1f))
            if (saved.target != null) {
                // "Anytime" sets the target back to null, which hides this button and shows the
                // accent date button again.
                PillButton({ model.save { it.copy(target = null) } }, kind = PillKind.ghost, compact = true) {
                    Text(tr("Anytime"))
                }
            }
        }

        // A non-null required speed decides the branch. When it is null, the store's
        // `targetProblem` text, if any, is shown in the alert colour instead.
        val required = store.requiredSpeedText()
        if (required != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The number and its unit sit in a `Row` and align by baseline, so the 40-size
                // figure and the 15-size "kn needed" share one text line.
                Text(
                    required,
                    Modifier.alignByBaseline(),
                    color = Sage.ink,
                    style = SageFont.sageNum(40, SageWeight.light),
                )
                Text(
                    tr("kn needed"),
                    Modifier.alignByBaseline(),
                    color = Sage.inkMuted,
                    style = SageFont.sage(15),
                )
            }
            // The comparison comes back as a pair of text and tone. The alert tone is drawn in the
            // alert colour, and any other tone in the go colour.
            store.speedComparison(coreTr)?.let { (text, tone) ->
                Text(
                    text,
                    color = if (tone == ETAStore.SpeedTone.alert) Sage.alert else Sage.go,
                    style = SageFont.sage(14, SageWeight.semibold),
                )
            }
        } else {
            store.targetProblem(coreTr)?.let {
                Text(it, color = Sage.alert, style = SageFont.sage(13))
            }
        }
    }
}

/**
 * Steps the ship's zone and the port's zone. Both go through `model.edit` on the store's own
 * stepping methods.
 */
@Composable
private fun Clocks(model: ETAModel) {
    val saved = model.store.saved
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        ZoneRow(
            title = tr("Ship's time"),
            zone = saved.shipZone,
            down = { model.edit { stepShipZone(false) } },
            up = { model.edit { stepShipZone(true) } },
        )
        CardDivider()
        ZoneRow(
            title = tr("Port's local time"),
            zone = saved.portZone,
            down = { model.edit { stepPortZone(false) } },
            up = { model.edit { stepPortZone(true) } },
        )
        Text(
            tr("The arrival is shown in both, and in UTC. Remember clock changes on the way are already allowed for — the time to go doesn't change."),
            Modifier.padding(top = 6.dp),
            color = Sage.inkMuted,
            style = SageFont.sage(11),
        )
    }
}

/**
 * One zone with minus and plus buttons around its label. `zone` is an offset in minutes, matching
 * `ShipTimeSheet`.
 */
@Composable
private fun ZoneRow(title: String, zone: Int, down: () -> Unit, up: () -> Unit) {
    Row(
        modifier = Modifier.padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, Modifier.weight(1f), color = Sage.ink, style = SageFont.sage(15))
        CircleIconButton(SF.minus, size = 36.dp, onClick = down)
        // A fixed width of 78 dp keeps the buttons still as the label's length changes.
        Text(
            Passage.zoneLabel(zone),
            Modifier.width(78.dp),
            color = Sage.ink,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = SageFont.sageNum(15, SageWeight.semibold),
        )
        CircleIconButton(SF.plus, size = 36.dp, onClick = up)
    }
}

/**
 * Lists the store's rows of workings as key and value pairs, with an accent tint on rows marked
 * `accent`.
 */
@Composable
private fun Workings(model: ETAModel) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        for (row in model.store.workings(coreTr)) {
            val value = row.value
            // Any row with a null value is drawn as a divider, and its label is not shown.
            if (value == null) {
                // A row without a value is a separator.
                CardDivider()
                continue
            }
            KeyValueRow(
                row.label,
                value,
                valueTint = if (row.accent) Sage.accentText else Sage.ink,
            )
        }
    }
}

// ─── Fields ──────────────────────────────────────────────────────────────────

/** A large tappable value with its unit; outlined in the accent colour while empty. */
@Composable
private fun BigField(
    label: String,
    value: String?,
    unit: String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    action: () -> Unit,
) {
    // The border is always drawn, in a transparent colour once a value is set, so only its colour
    // changes between the empty and filled states.
    val shape = RoundedCornerShape(Sage.tileRadius)
    val outline = if (value == null) Sage.accentText.copy(alpha = 0.5f) else Color.Transparent
    Column(
        modifier = modifier
            .sagePressable(action, 0.97f)
            .background(Sage.well, shape)
            .border(1.5.dp, outline, shape)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(label, color = Sage.inkMuted, style = SageFont.sage(12, SageWeight.semibold))
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // An empty value shows a muted dash in place of the number, while the unit text stays.
            Text(
                value ?: "—",
                Modifier.alignByBaseline(),
                color = if (value == null) Sage.inkMuted else Sage.ink,
                maxLines = 1,
                style = SageFont.sageNum(28, SageWeight.semibold),
            )
            Text(
                unit,
                Modifier.alignByBaseline(),
                color = Sage.inkMuted,
                style = SageFont.sage(14, SageWeight.medium),
            )
        }
    }
}

/**
 * A compact tile for one coordinate. Null shows as a muted dash, and the text is given a minimum
 * scale of 0.7 so long coordinates can fit.
 */
@Composable
private fun CoordField(value: String?, modifier: Modifier, action: () -> Unit) {
    Box(
        modifier = modifier
            .sagePressable(action, 0.95f)
            .background(Sage.well, RoundedCornerShape(Sage.tileRadius))
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        FitText(
            value ?: "—",
            SageFont.sageNum(14, SageWeight.semibold),
            if (value == null) Sage.inkMuted else Sage.ink,
            minScale = 0.7f,
        )
    }
}

// ─── Sheets ──────────────────────────────────────────────────────────────────

@Composable
private fun Sheet(model: ETAModel, field: Field, onDismiss: () -> Unit) {
    // The record is read once here. Every branch starts its editor from it, except the target,
    // which starts from the store's draft.
    val saved = model.store.saved
    when (field) {
        // The keypad edits `saved.distance` and saves it back by copying the record. The limit
        // given to the user is the ceiling note beside the numeric arguments.
        Field.distance -> {
            KeypadSheet(
                tr("Distance to go"),
                saved.distance,
                { d -> model.save { it.copy(distance = d) } },
                onDismiss,
                tr("Nautical miles, from the passage plan"),
                "nm",
                5,
                25_000.0,
                ceilingNote = tr("Up to 24,999.9 nm"),
            )
        }
        Field.speed -> {
            SpeedEditSheet(
                tr("Speed"),
                saved.speed,
                { s -> model.save { it.copy(speed = s) } },
                onDismiss,
                tr("Speed over ground you expect to make"),
            )
        }
        // The departure is edited in ship's time through `ShipTimeSheet`, which hands back UTC
        // seconds to save.
        Field.departure -> {
            ShipTimeSheet(
                title = tr("Departure"),
                date = saved.departure,
                zone = saved.shipZone,
                onDate = { d -> model.save { it.copy(departure = d) } },
                onDismiss = onDismiss,
            )
        }
        // The target is nullable in the record, but the sheet needs a number. It therefore starts
        // from `store.targetDraft` and saves the picked value into `target`.
        Field.target -> {
            ShipTimeSheet(
                title = tr("Arrive by"),
                date = model.store.targetDraft,
                zone = saved.shipZone,
                onDate = { d -> model.save { it.copy(target = d) } },
                onDismiss = onDismiss,
            )
        }
        // An end that is unset starts the angle sheet at 0.0. The result is written through the
        // store's `setFrom` or `setTo`, which take one coordinate at a time.
        Field.fromLat -> AngleEditSheets.latitude(
            saved.from?.latitude ?: 0.0,
            { x -> model.edit { setFrom(latitude = x) } },
            onDismiss,
            tr("Latitude — from"),
        )
        Field.fromLon -> AngleEditSheets.longitude(
            saved.from?.longitude ?: 0.0,
            { x -> model.edit { setFrom(longitude = x) } },
            onDismiss,
        )
        Field.toLat -> AngleEditSheets.latitude(
            saved.to?.latitude ?: 0.0,
            { x -> model.edit { setTo(latitude = x) } },
            onDismiss,
            tr("Latitude — to"),
        )
        Field.toLon -> AngleEditSheets.longitude(
            saved.to?.longitude ?: 0.0,
            { x -> model.edit { setTo(longitude = x) } },
            onDismiss,
        )
    }
}

/**
 * A date dial and 24h hour/minute wheels in ship's time. The value passed in
 * and handed back is in UTC seconds; [zone] is the ship's offset in minutes.
 */
@Composable
private fun ShipTimeSheet(
    title: String,
    date: Double,
    zone: Int,
    onDate: (Double) -> Unit,
    onDismiss: () -> Unit,
) {
    // The wheels show ship's time; the store keeps UTC seconds.
    val offset = zone * 60L

    // `instant` holds ship's time dressed as an `Instant`, made by adding the offset to the UTC
    // seconds. For example, at zone 120 the offset is 7200, so UTC 0 becomes 7200 and reads 02:00.
    // `floor` drops any fractional second. Because `remember` has no keys, a change to `date` or
    // `zone` while the sheet is open does not reset it.
    var instant by remember { mutableStateOf(Instant.ofEpochSecond(floor(date).toLong() + offset)) }

    SageModalSheet(onDismiss, true) {
        // The sheet's own dismiss is taken from the composition local, so both Cancel and Done
        // close it through the modal sheet.
        val dismiss = LocalDismiss.current
        SageSheet(title, tr("Ship's time %@", Passage.zoneLabel(zone))) {
            fun items(range: IntRange): List<DialItem<Int>> =
                range.map { DialItem(it, CPrintf.format("%02d", it)) }

            // The date dial works on the shifted instant, so a day picked on it is a day in ship's
            // time.
            UTCDateDial(instant) { instant = it }

            // The instant has already been shifted, so reading it at UTC gives the ship's
            // wall-clock fields.
            val t = instant.atZone(ZoneOffset.UTC)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // `withHour` and `withMinute` keep the date and the other field. Turning one wheel
                // changes only its own part of the time.
                DialWheel(t.hour, { h -> instant = t.withHour(h).toInstant() }, items(0..23))
                Text(":", color = Sage.accentText, style = SageFont.sageNum(22, SageWeight.semibold))
                DialWheel(t.minute, { m -> instant = t.withMinute(m).toInstant() }, items(0..59))
            }

            // "Now" takes the current epoch second and adds the offset, so the wheels jump to the
            // ship's present time.
            SheetActions(
                tr("Now"),
                { instant = Instant.ofEpochSecond(System.currentTimeMillis() / 1000L + offset) },
                dismiss,
                {
                    // Done takes the offset back off before handing the value over. In the example
                    // above, 02:00 at zone 120 is 7200 − 7200, which saves 0 as UTC seconds.
                    onDate((instant.epochSecond - offset).toDouble())
                    dismiss()
                },
            )
        }
    }
}

// ─── Passage arc ─────────────────────────────────────────────────────────────

/**
 * The passage drawn as a curve over a moving sea: the part already run in the
 * accent colour, the rest dashed, and the ship at the current progress.
 */
@Composable
private fun PassageArc(
    progress: Double,
    ready: Boolean,
    from: String,
    to: String,
    modifier: Modifier,
) {
    // `shown` is the fraction of the passage drawn as already run, from 0 to 1. It is animated
    // separately from the `progress` passed in.
    val shown = remember { Animatable(0f) }
    var appeared by remember { mutableStateOf(false) }
    // The effect restarts whenever `ready` or `progress` changes, which cancels any animation
    // still running.
    LaunchedEffect(ready, progress) {
        // While ready, the target never drops below 0.06, so a passage at progress 0.0 still shows
        // a short solid lead. When not ready, the target is 0.
        val target = if (ready) max(progress, 0.06).toFloat() else 0f
        if (appeared) {
            // When `targetValue` already equals the new target, the animation uses a 600 ms tween.
            // Otherwise it springs to the new target.
            shown.animateTo(
                target,
                if (shown.targetValue == target) tween(600) else spring(0.8f, stiffness(0.9f)),
            )
        } else {
            // First showing: a short pause, then spring out from empty.
            appeared = true
            delay(200)
            shown.animateTo(target, spring(0.85f, stiffness(1.2f)))
        }
    }

    // `rememberAnimationSeconds` supplies the running time `t` that drives the swell, the dash
    // phase and the bobbing of the ship.
    val seconds = rememberAnimationSeconds(!ready)
    val measurer = rememberTextMeasurer()
    val labelStyle = SageFont.sage(10, SageWeight.bold)
    val sea = Sage.sea
    val muted = Sage.inkMuted
    val accent = Sage.accentText
    val card = Sage.card

    // The colours and the text style are read outside the `Canvas`, because the draw block cannot
    // read composition locals.
    Canvas(modifier) {
        // Geometry is laid out in dp and scaled by the density when drawn.
        val d = density
        val t = seconds.value
        val p = shown.value.toDouble()
        // `w` and `h` are in dp. The ends sit 14 dp in from each side and 26 dp up from the
        // bottom. The control point lies above the top at −h/4, so the curve bows upward. With h =
        // 96, baseY is 70 and the control y is −24, so the apex at u = 0.5 is 0.25·70 + 0.5·(−24)
        // + 0.25·70 = 23 dp.
        val w = size.width / d
        val h = size.height / d
        val baseY = h - 26f
        val start = Offset(14f, baseY)
        val end = Offset(w - 14f, baseY)
        val control = Offset(w / 2f, -h * 0.25f)

        // Point on the quadratic Bézier from start through control to end, in pixels.
        fun point(u: Double): Offset {
            // These are the quadratic Bernstein weights (1−u)², 2u(1−u) and u². They always sum to
            // 1, so u = 0 gives `start` and u = 1 gives `end`.
            val v = 1.0 - u
            val a = v * v
            val b = 2.0 * v * u
            val c = u * u
            return Offset(
                (start.x * a + control.x * b + end.x * c).toFloat() * d,
                (a * start.y + b * control.y + c * end.y).toFloat() * d,
            )
        }

        // The swell along the bottom of the card.
        val water = Path()
        // The swell sits 8 dp above the bottom with an amplitude of 2.5 dp. x/14 gives a
        // wavelength of about 88 dp, and the phase moves on by 1.6 radians per unit of `t`. It is
        // sampled every 4 dp across the full width.
        val waterY = (h - 8f).toDouble()
        val phase = 1.6 * t
        water.moveTo(0f, (waterY + sin(phase) * 2.5).toFloat() * d)
        var x = 0.0
        while (x <= w) {
            water.lineTo(x.toFloat() * d, (waterY + sin(x / 14.0 + phase) * 2.5).toFloat() * d)
            x += 4.0
        }
        drawPath(water, sea.copy(alpha = 0.35f), style = Stroke(width = d * 1.5f))

        // The course: run so far solid, the rest dashed.
        val ahead = Path()
        val behind = Path()
        // The dashed path starts at the ship's own point, so it meets the solid path with no gap
        // even when `p` falls between samples.
        val here = point(p)
        ahead.moveTo(here.x, here.y)
        behind.moveTo(start.x * d, start.y * d)
        // Samples run in steps of 0.02. The bound of 1.0001 lets the last sample near u = 1 pass
        // despite rounding in the repeated additions. Each point goes to the solid path if it lies
        // at or before `p`, and to the dashed path otherwise.
        var u = 0.0
        while (u <= 1.0001) {
            val pt = point(u)
            if (u <= p) {
                behind.lineTo(pt.x, pt.y)
            } else {
                ahead.lineTo(pt.x, pt.y)
            }
            u += 0.02
        }
        // The dash pattern is 5 dp on and 5 dp off, a 10 dp period, so a phase of 12·t mod 10
        // wraps once per period and the dashes march. When not ready, the phase stays at 0 and the
        // dashes stand still.
        val dashPhase = if (ready) (12.0 * t % 10.0).toFloat() * d else 0f
        val dash = d * 5f
        val thin = d * 2f
        drawPath(
            ahead,
            muted.copy(alpha = 0.6f),
            style = Stroke(width = thin, pathEffect = PathEffect.dashPathEffect(floatArrayOf(dash, dash), dashPhase)),
        )
        val thick = d * 3f
        // The solid run is drawn after the dashed path, so where the two meet at the ship the
        // solid stroke is on top.
        drawPath(behind, accent, style = Stroke(width = thick, cap = StrokeCap.Round))

        // The two ends: departure filled, destination hollow.
        for ((c, filled) in listOf(start to true, end to false)) {
            // The departure end is filled with the accent. The destination is filled with the card
            // colour, and both get an accent ring of the thin width.
            val fill = if (filled) accent else card
            val radius = d * 6f
            drawCircle(fill, radius, Offset(c.x * d, c.y * d))
            drawCircle(accent, radius, Offset(c.x * d, c.y * d), style = Stroke(width = thin))
        }

        val fromLayout = measurer.measure(from, labelStyle.copy(color = muted))
        drawText(fromLayout, topLeft = Offset(start.x * d, (start.y + 14f) * d))
        val toLayout = measurer.measure(to, labelStyle.copy(color = muted))
        // Both labels sit 14 dp below their ends. The destination label has its measured width
        // taken off, so its right edge lines up with the end point.
        drawText(toLayout, topLeft = Offset(end.x * d - toLayout.size.width, (end.y + 14f) * d))

        // The ship, pointing along the curve and bobbing while underway.
        val at = point(min(0.995, max(0.005, p)))
        val next = point(min(1.0, p + 0.01))
        // atan2 gives radians, which Math.toDegrees converts for rotate.
        val angle = atan2(next.y - at.y, next.x - at.x)
        val shipX = at.x
        // While ready, the ship bobs 1.5 dp up and down, at a rate of 2.2 radians per unit of `t`.
        val shipY = at.y + (if (ready) sin(t * 2.2) * 1.5 else 0.0).toFloat() * d
        translate(shipX, shipY) {
            rotate(Math.toDegrees(angle.toDouble()).toFloat(), Offset.Zero) {
                // The hull is drawn in local coordinates with the bow at +13 dp on x. After the
                // rotation, that bow points along the curve. The card-coloured rounded rectangle
                // is drawn near the stern end, at −9 to −4 dp.
                val hull = Path()
                hull.moveTo(13f * d, 0f)
                hull.lineTo(d * 3f, -6f * d)
                hull.lineTo(-11f * d, -6f * d)
                hull.lineTo(-11f * d, d * 6f)
                hull.lineTo(d * 3f, d * 6f)
                hull.close()
                drawPath(hull, if (ready) accent else muted)
                drawRoundRect(
                    card,
                    topLeft = Offset(d * -9f, -3.5f * d),
                    size = Size(d * 5f, d * 7f),
                    cornerRadius = CornerRadius(d * 1f, d * 1f),
                )
            }
        }
    }
}
