/*
 * Works out the true wind from apparent-wind readings, or judges it from how the sea looks, and
 * switches between these two modes through a segmented control. State lives in the shared
 * WindModel. The view reads `model.vm` for everything it shows and sends every change through
 * `model.edit`. Local saveable flags decide which edit sheet, about view, question sheet or feel
 * sheet sits over the screen. Sea mode is tied to owning the wind tool: choosing it without the
 * tool opens the paywall, and a stored sea mode is moved back to the anemometer when the view
 * appears.
 */
package com.galbenor.bridgecon.feature.wind

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.core.wind.SeaState
import com.galbenor.bridgecon.core.wind.TrueWind
import com.galbenor.bridgecon.core.wind.TrueWindViewModel
import com.galbenor.bridgecon.store.LocalPurchases
import com.galbenor.bridgecon.store.LocalShowPaywall
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutButton
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageMenu
import com.galbenor.bridgecon.ui.sage.SageMenuItem
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.FoldCard
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.KeyValueRow
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.BearingEditSheet
import com.galbenor.bridgecon.ui.sage.SpeedEditSheet
import com.galbenor.bridgecon.ui.sage.rememberHaptics
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.tracking
import kotlinx.coroutines.launch

/**
 * True wind from apparent wind, with a sea-state mode that judges the wind
 * from the look of the sea.
 */
@Composable
fun TrueWindView(
    onBack: () -> Unit,
    model: WindModel = WindModel.shared,
) {
    // In this view `vm` is only read; each write goes through `model.edit`, including those made
    // from sheets and menus.
    val vm = model.vm
    val purchases = LocalPurchases.current
    val action = LocalShowPaywall.current
    // Holds the field whose edit sheet is open; null means no sheet. One value rather than one
    // flag per field, so at most one edit sheet can be open.
    var editing by rememberSaveable { mutableStateOf<WindField?>(null) }
    // These three flags are kept by rememberSaveable, so an open dialog or sheet survives a
    // configuration change.
    var showAbout by rememberSaveable { mutableStateOf(false) }
    var showQuestions by rememberSaveable { mutableStateOf(false) }
    var showFeel by rememberSaveable { mutableStateOf(false) }
    // A scope tied to this composition, used by `judgeOnDeck` to open the feel sheet.
    val scope = rememberCoroutineScope()

    // Sea state needs the wind tool; without it, fall back to the anemometer
    // rather than leaving the user on a locked mode.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so this check runs once when the view enters composition,
        // not again while it stays on screen.
        if (vm.mode == TrueWindViewModel.Mode.sea && !purchases.has(Tool.wind)) {
            // Only the mode changes here. No paywall is shown, so reopening the screen without the
            // tool quietly lands on the anemometer.
            model.edit { mode = TrueWindViewModel.Mode.anemometer }
        }
    }

    // "On deck": back to the anemometer, then judge the wind by feel.
    val judgeOnDeck: () -> Unit = {
        model.edit { mode = TrueWindViewModel.Mode.anemometer }
        scope.launch {
            // The flag is set in a coroutine launched on the screen's scope, after the mode edit
            // above has been requested.
            showFeel = true
        }
    }

    // The hero slot holds the mode switch and the mode's card. The content lambda below fills the
    // body under it. The trailing About button opens the about view.
    SageScreen(
        null,
        title = tr("True wind"),
        onBack = onBack,
        trailing = { AboutButton { showAbout = true } },
        hero = {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // The labelled pairs run anemometer then sea, and the slide directions below
                // follow that left-to-right order.
                PillSegmented(
                    vm.mode,
                    { m ->
                        var selected = false
                        // `selectMode` is told whether the wind tool is owned. Its Boolean result
                        // is carried out of the edit block through the local var.
                        model.edit { selected = selectMode(m, purchases.has(Tool.wind)) }
                        if (!selected) {
                            // A refused selection opens the paywall for the wind tool instead of
                            // changing mode.
                            action(Tool.wind)
                        }
                    },
                    listOf(
                        TrueWindViewModel.Mode.anemometer to tr("Anemometer"),
                        TrueWindViewModel.Mode.sea to tr("By the sea"),
                    ),
                )
                // Animated on `vm.mode`. Moving to sea slides the new card in from the right
                // (offset `+width`) and the old one out to the left; moving back does the reverse.
                AnimatedContent(
                    targetState = vm.mode,
                    transitionSpec = {
                        if (targetState == TrueWindViewModel.Mode.sea) {
                            slideInHorizontally { it } + fadeIn() togetherWith
                                (slideOutHorizontally { -it } + fadeOut())
                        } else {
                            slideInHorizontally { -it } + fadeIn() togetherWith
                                (slideOutHorizontally { it } + fadeOut())
                        }
                    },
                    label = "mode",
                ) { mode ->
                    when (mode) {
                        // The anemometer card: the dial and readings, with a footer band from
                        // `resultBand`. Tapping a reading stores its field in `editing`, which
                        // opens that field's sheet below.
                        TrueWindViewModel.Mode.anemometer -> HeroCard(
                            footer = { Band(model.vm.resultBand(coreTr)) },
                            content = { DialCard(model, onEdit = { editing = it }, onFeel = { showFeel = true }) },
                        )
                        // The sea card: the seascape and force picker, with a footer band from
                        // `seaBand`. Its "Questions" button opens the question sheet, and "On
                        // deck" runs `judgeOnDeck`.
                        TrueWindViewModel.Mode.sea -> HeroCard(
                            footer = { Band(model.vm.seaBand(coreTr)) },
                            content = { SeaCard(model, onQuestions = { showQuestions = true }, onDeck = judgeOnDeck) },
                        )
                    }
                }
            }
        },
    ) {
        // The body switches on the same mode as the hero but without a slide transition.
        when (vm.mode) {
            // The workings fold only appears once `vm.input` is non-null, and it expands or
            // shrinks as that changes.
            TrueWindViewModel.Mode.anemometer -> AnimatedVisibility(
                visible = vm.input != null,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
            ) {
                FoldCard(tr("How it's worked"), Glyph.pencil, Modifier.padding(horizontal = Sage.gutter)) {
                    // `Workings` also returns early on a null input, so it draws nothing if it is
                    // reached without one.
                    Workings(model)
                }
            }
            // Sea mode passes the same `editing` setter, so its fields open sheets through the
            // shared `Sheet` dispatcher.
            TrueWindViewModel.Mode.sea -> SeaModeContent(model, onEdit = { editing = it }, onDeck = judgeOnDeck)
        }
    }

    // Picks the sheet for the stored field. Dismissing clears `editing`, which removes the sheet.
    editing?.let { field -> Sheet(model, field) { editing = null } }

    if (showAbout) {
        // The about view closes itself by clearing `showAbout`.
        TrueWindAboutView { showAbout = false }
    }

    if (showQuestions) {
        // A picked answer writes the force straight into `seaForce`. The feel path goes through
        // `judgeOnDeck`, which also switches to the anemometer.
        SeaQuestionsSheet(
            onPick = { force -> model.edit { seaForce = force } },
            onFeel = judgeOnDeck,
            onDismiss = { showQuestions = false },
        )
    }

    if (showFeel) {
        // The chosen feel goes to `pickFeel` inside an edit. Mode is left as it is, so callers
        // that want the anemometer switch first.
        FeelSheet(
            onPick = { feel -> model.edit { pickFeel(feel) } },
            onDismiss = { showFeel = false },
        )
    }
}

/**
 * Lays out direction, speed and force in that order. Two weighted spacers share the spare width
 * equally, and each keeps at least 6dp so long values never touch.
 */
@Composable
private fun RowScope.Band(band: TrueWindViewModel.Band) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Stat(band.directionLabel, band.direction)
        Spacer(Modifier.weight(1f).widthIn(min = 6.dp))
        Stat(band.speedLabel, band.speed)
        Spacer(Modifier.weight(1f).widthIn(min = 6.dp))
        Stat(band.forceLabel, band.force)
    }
}

/** One figure in the band: a small label over the value. */
@Composable
private fun Stat(label: String, value: String) {
    // The label may shrink to 80% of its size and the value to 70%, so a long word or number fits
    // its third of the band.
    Column(
        verticalArrangement = Arrangement.spacedBy(1.dp),
    ) {
        FitText(
            text = label,
            style = SageFont.sage(10, SageWeight.bold).tracking(0.5f),
            color = Sage.onAccent.copy(alpha = 0.75f),
            minScale = 0.8f,
        )
        FitText(
            text = value,
            style = SageFont.sageNum(22, SageWeight.semibold),
            color = Sage.onAccent,
            minScale = 0.7f,
        )
    }
}

/**
 * Stacks three parts: a header with the arrow legend and Reset, the interactive dial, then the
 * editable readings.
 */
@Composable
private fun DialCard(
    model: WindModel,
    onEdit: (WindField) -> Unit,
    onFeel: () -> Unit,
) {
    val vm = model.vm
    val result = vm.result
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Legend: what each arrow means.
        Row(modifier = Modifier.fillMaxWidth().height(34.dp), verticalAlignment = Alignment.CenterVertically) {
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                Legend(Sage.onDark, tr("Apparent"))
                Legend(Sage.accentText, tr("True"))
            }
            Spacer(Modifier.weight(1f))
            // Clears the readings once there is something to clear.
            AnimatedVisibility(visible = !vm.isEmpty, enter = fadeIn(), exit = fadeOut()) {
                // Reset runs inside an edit like every other change, and the pill fades out again
                // once `vm.isEmpty` becomes true.
                PillButton(
                    { model.edit { reset() } },
                    kind = PillKind.ink,
                    fill = true,
                    content = {
                        Text(tr("Reset"))
                    },
                )
            }
        }
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Dragging the dial writes `apparentRelative` directly. The true arrow gets null when
            // there is no result or the result is calm. The speed shown is the computed true
            // speed, or else the apparent speed passed through `vm.knots` while no result exists.
            WindDial(
                apparentRelative = vm.apparentRelative,
                onApparent = { relative -> model.edit { apparentRelative = relative } },
                heading = vm.heading,
                trueRelative = result?.let { r -> if (r.isCalm) null else r.relative },
                windSpeed = result?.speed ?: vm.apparentSpeed?.let { vm.knots(it) },
                modifier = Modifier.widthIn(max = 230.dp).fillMaxWidth(),
            )
        }
        // `onFeel` is passed down to the "judge by feel" item in the speed menu.
        Readings(model, onEdit = onEdit, onFeel = onFeel)
    }
}

@Composable
private fun Legend(color: Color, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(
            Modifier
                .size(width = 16.dp, height = 4.dp)
                .background(color, CircleShape),
        )
        Text(
            text,
            style = SageFont.sage(12, SageWeight.semibold),
            color = Sage.inkMuted,
        )
    }
}

@Composable
private fun Readings(
    model: WindModel,
    onEdit: (WindField) -> Unit,
    onFeel: () -> Unit,
) {
    val vm = model.vm
    // The menu's open state is saved with rememberSaveable, so it survives configuration changes
    // like the screen's other flags.
    var showSpeedMenu by rememberSaveable { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        CardDivider()
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            ReadingField(
                label = tr("Wind from bow"),
                value = vm.directionField(coreTr),
                modifier = Modifier.weight(1f),
                action = { onEdit(WindField.direction) },
            )
            Rule()
            // The label and value both come from the view model, so they follow the speed unit
            // chosen in the menu.
            ReadingField(
                label = vm.windSpeedLabel(coreTr),
                value = vm.windSpeedField(),
                modifier = Modifier.weight(1f),
                action = { onEdit(WindField.windSpeed) },
            )
            // Wind speed unit menu, with a way out for ships without an anemometer.
            Box {
                // A 36dp press target opens the unit menu. Its accessibility label names it, since
                // it shows only an icon.
                Box(
                    Modifier.size(36.dp).sagePressable(
                        onClick = { showSpeedMenu = true },
                        label = tr("Wind speed options"),
                    ),
                    contentAlignment = Alignment.Center,
                ) {
                    SfIcon(SF.ellipsisCircle, 20.dp, SageWeight.regular, Sage.accentText)
                }
                // Choosing a unit sets `unit` in an edit. The null item is drawn as a divider. The
                // last item hands off to `onFeel`.
                SageMenu(
                    showSpeedMenu, { showSpeedMenu = false }, listOf(
                        SageMenuItem(tr("Knots")) { model.edit { unit = TrueWindViewModel.SpeedUnit.knots } },
                        SageMenuItem(tr("Metres a second")) { model.edit { unit = TrueWindViewModel.SpeedUnit.metresPerSecond } },
                        SageMenuItem(null), // divider
                        SageMenuItem(tr("No anemometer \u2014 judge by feel"), onFeel),
                    ),
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // COG is the only reading marked optional, so its label stays muted while it is empty;
            // the course sheet's hint says a blank course falls back to the heading.
            ReadingField(
                label = tr("Heading T"),
                value = vm.headingField(),
                modifier = Modifier.weight(1f),
                action = { onEdit(WindField.heading) },
            )
            Rule()
            ReadingField(
                label = tr("COG"),
                value = vm.courseField(coreTr),
                modifier = Modifier.weight(1f),
                optional = true,
                action = { onEdit(WindField.course) },
            )
            Rule()
            ReadingField(
                label = tr("SOG"),
                value = vm.speedField(),
                modifier = Modifier.weight(1f),
                action = { onEdit(WindField.speed) },
            )
        }
        // The one sentence that teaches: why a field is holding the answer
        // back.
        vm.missingLine(coreTr)?.let {
            // `missingLine` returns null when nothing is missing, and then no line is drawn.
            Text(it, style = SageFont.sage(12), color = Sage.accentText)
        }
    }
}

/**
 * A 1dp by 30dp vertical separator used between reading fields.
 */
@Composable
fun Rule() = Box(Modifier.size(width = 1.dp, height = 30.dp).background(Sage.inkFaint))

/**
 * A tappable reading: its label with a chevron over the value, or an em dash
 * while the value is unset.
 */
@Composable
fun ReadingField(
    label: String,
    value: String?,
    modifier: Modifier = Modifier,
    optional: Boolean = false,
    // A missing needed reading turns its label to the accent colour.
    needed: Boolean = !optional,
    labelMinScale: Float = 0.8f,
    action: () -> Unit,
) {
    // The whole column is the press target, so tapping the label or the value runs `action`.
    Column(
        modifier = modifier.sagePressable(onClick = action),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // For example, an empty heading (needed by default) shows an accent label, while an empty
        // COG (optional, so not needed) stays muted.
        val labelColor = if (value == null && needed) Sage.accentText else Sage.inkMuted
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
            FitText(
                text = label,
                style = SageFont.sage(12, SageWeight.medium),
                color = labelColor,
                modifier = Modifier.weight(1f, fill = false),
                minScale = labelMinScale,
            )
            SfIcon(SF.chevronDown, 8.dp, SageWeight.bold, labelColor)
        }
        // A null value shows an em dash in the muted colour instead of the ink colour.
        FitText(
            text = value ?: "\u2014",
            style = SageFont.sageNum(15, SageWeight.semibold),
            color = if (value == null) Sage.inkMuted else Sage.ink,
            minScale = 0.75f,
        )
    }
}

@Composable
private fun SeaCard(
    model: WindModel,
    onQuestions: () -> Unit,
    onDeck: () -> Unit,
) {
    val vm = model.vm
    // `shownForce` drives the seascape, the headline and the arrow limits. The code compares it
    // with 0 and 12, the ends of the picker's range.
    val force = vm.shownForce
    // The look supplies the headline and detail keys, which are translated when drawn.
    val look = SeaState.look(force)
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The seascape for the shown force, badged in the top corner.
        Box(modifier = Modifier.fillMaxWidth().height(150.dp).clip(RoundedCornerShape(Sage.tileRadius))) {
            SeaStateView(force, modifier = Modifier.fillMaxWidth().height(150.dp))
            Text(
                vm.seaBadge(coreTr),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(10.dp)
                    .background(Sage.accent, CircleShape)
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                style = SageFont.sage(12, SageWeight.bold),
                color = Sage.onAccent,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // At force 0 the left arrow is dimmed to 35%, and its click guard stops `step(-1)`
            // from going below 0.
            Box(
                Modifier.graphicsLayer { alpha = if (force == 0) 0.35f else 1f },
            ) {
                CircleIconButton(
                    icon = SF.chevronLeft,
                    onClick = { if (force != 0) model.edit { step(-1) } },
                )
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(
                    tr(look.headline),
                    style = SageFont.sage(19, SageWeight.semibold),
                    color = Sage.ink,
                )
                Text(
                    tr(look.detail),
                    style = SageFont.sage(13),
                    color = Sage.inkMuted,
                )
            }
            Box(
                Modifier.graphicsLayer { alpha = if (force == 12) 0.35f else 1f },
            ) {
                CircleIconButton(
                    icon = SF.chevronRight,
                    onClick = { if (force != 12) model.edit { step(1) } },
                )
            }
        }
        // The picker under the card sets the force directly, in place of stepping one at a time.
        ForcePicker(model)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Both pills are weighted 1f, so "Questions" and "On deck" share the row's width
            // equally.
            PillButton(
                onQuestions,
                modifier = Modifier.weight(1f),
                PillKind.ink,
                fill = true,
                content = {
                    Text(tr("Questions"))
                },
            )
            PillButton(
                onDeck,
                modifier = Modifier.weight(1f),
                PillKind.ghost,
                fill = true,
                content = {
                    Text(tr("On deck"))
                },
            )
        }
    }
}

/**
 * A strip of bars, one per force from 0 to 12; once a force is set, the bars up
 * to the shown force take its tone colour. Tapping a bar sets that force.
 */
@Composable
private fun ForcePicker(model: WindModel) {
    // Reads the same `shownForce` as the card, so the bars and the arrows always agree on the
    // current force.
    val vm = model.vm
    val force = vm.shownForce
    val haptics = rememberHaptics()
    Row(
        modifier = Modifier.fillMaxWidth().height(50.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Thirteen bars, forces 0 to 12 inclusive, each given an equal share of the width.
        for (f in 0..12) {
            // Each tap plays a haptic, then sets `seaForce` to that bar's force. The column
            // shrinks to 90% while pressed.
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight().sagePressable(onClick = {
                    haptics()
                    model.edit { seaForce = f }
                }, scale = 0.9f, label = tr("Force %lld", f)),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentAlignment = Alignment.BottomCenter,
                ) {
                    // Bars stay faint until `seaForce` is actually set, even though `shownForce`
                    // has a value. With force 4 set, bars 0 to 4 take their tone colour and 5 to
                    // 12 stay faint.
                    val active = f <= force && vm.seaForce != null
                    // Bar height grows with force as `f * 2 + 8` dp, from 8dp at force 0 to 32dp
                    // at force 12, anchored to the bottom of its box.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height((f * 2 + 8).dp)
                            .background(
                                if (active) toneColor(SeaState.tone(f)) else Sage.inkFaint,
                                RoundedCornerShape(3.dp),
                            ),
                    )
                }
                // The number under the current force is bold and in the accent colour; the others
                // are regular and muted.
                Text(
                    f.toString(),
                    style = SageFont.sageNum(10, if (f == force) SageWeight.bold else SageWeight.regular),
                    color = if (f == force) Sage.accentText else Sage.inkMuted,
                )
            }
        }
    }
}

/**
 * Maps each sea-state tone to a colour. The `when` covers all three tones with no else branch, so
 * a new tone fails to compile until it is mapped here.
 */
@Composable
fun toneColor(t: SeaState.Tone): Color = when (t) {
    SeaState.Tone.ink -> Sage.ink.copy(alpha = 0.75f)
    SeaState.Tone.accent -> Sage.accentText
    SeaState.Tone.alert -> Sage.alert
}

@Composable
private fun Workings(model: WindModel) {
    val vm = model.vm
    val input = vm.input ?: return
    Column {
        // The triangle is drawn from the apparent-wind and ship vectors, both built from the same
        // input.
        VectorTriangle(
            apparent = TrueWind.apparentVector(input),
            ship = TrueWind.shipVector(input),
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).height(220.dp),
        )
        // Each row with a null value marks a section break and becomes a divider. The rest become
        // label–value rows, tinted with the accent colour when flagged.
        vm.workings(coreTr).forEach { row ->
            val value = row.value
            if (value == null) {
                CardDivider()
            } else {
                KeyValueRow(row.label, value, valueTint = if (row.accent) Sage.accentText else Sage.ink)
            }
        }
    }
}

/**
 * Opens one editor per WindField: bearings use the bearing sheet and speeds use the speed sheet.
 * Each writes its value back through `model.edit`.
 */
@Composable
private fun Sheet(model: WindModel, field: WindField, onDismiss: () -> Unit) {
    val vm = model.vm
    when (field) {
        WindField.direction -> BearingEditSheet(
            title = tr("Apparent wind from the bow"),
            current = vm.apparentRelative,
            onSet = { m -> model.edit { apparentRelative = m } },
            onDismiss = onDismiss,
            hint = tr("Clockwise from the bow: 090 starboard beam, 270 port beam"),
        )
        // The typed speed goes through `typeApparentSpeed`, not a plain assignment. The sheet is
        // given the current unit's name to show beside the number.
        WindField.windSpeed -> SpeedEditSheet(
            title = tr("Apparent wind speed"),
            current = vm.apparentSpeed,
            onSet = { m -> model.edit { typeApparentSpeed(m) } },
            onDismiss = onDismiss,
            hint = tr("As the anemometer shows it"),
            unitName = vm.unitName,
        )
        WindField.heading -> BearingEditSheet(
            title = tr("Heading, true"),
            current = vm.heading,
            onSet = { m -> model.edit { heading = m } },
            onDismiss = onDismiss,
            hint = tr("Gyro heading, corrected for gyro error"),
        )
        WindField.course -> BearingEditSheet(
            title = tr("Course over ground"),
            current = vm.course,
            onSet = { m -> model.edit { course = m } },
            onDismiss = onDismiss,
            hint = tr("Leave blank to use the heading"),
        )
        // The wave bearing is not on the anemometer readings; this case serves the `onEdit` that
        // sea mode passes in.
        WindField.seaBearing -> BearingEditSheet(
            title = tr("Where the waves come from"),
            current = vm.seaBearing,
            onSet = { m -> model.edit { seaBearing = m } },
            onDismiss = onDismiss,
            hint = tr("A true bearing off the gyro repeater or pelorus"),
        )
        // The hint notes that the ship's speed source matters: ground speed from the GNSS, while
        // log speed gives the wind over the water.
        WindField.speed -> SpeedEditSheet(
            title = tr("Speed over ground"),
            current = vm.speed,
            onSet = { m -> model.edit { speed = m } },
            onDismiss = onDismiss,
            hint = tr("From the GNSS; log speed gives wind over the water"),
        )
    }
}
