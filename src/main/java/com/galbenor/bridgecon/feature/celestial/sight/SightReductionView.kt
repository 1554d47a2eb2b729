/*
 * Draws the sight reduction screen. A hero card holds the editable observation, with the computed
 * results in its band. Below it a footer shows the workings: a header with a Reset pill, an
 * explanatory line, an optional notice and the numbered step cards. The view model holds the
 * inputs, and its workings are turned by SightForm into the band pairs, the notice and the steps.
 * Tapping a field stores which Field is being edited, and that choice composes the matching edit
 * sheet. The sheet writes its value back to the view model and closes by clearing the choice.
 */
package com.galbenor.bridgecon.feature.celestial.sight

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.format.AngleFormatting
import com.galbenor.bridgecon.core.sight.SightForm
import com.galbenor.bridgecon.core.sight.SightReduction
import com.galbenor.bridgecon.feature.celestial.ChevronLabel
import com.galbenor.bridgecon.feature.celestial.FieldRule
import com.galbenor.bridgecon.feature.celestial.HeroField
import com.galbenor.bridgecon.feature.celestial.PaddedDivider
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AngleEditSheets
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageCard
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.UtcFormat
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SectionHeader
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.tracking
import com.galbenor.bridgecon.ui.sage.stiffness
import com.galbenor.bridgecon.ui.sage.BodyPickerSheet
import com.galbenor.bridgecon.ui.sage.DateEditSheet
import com.galbenor.bridgecon.ui.sage.TimeEditSheet
import com.galbenor.bridgecon.ui.sage.IndexErrorEditSheet
import com.galbenor.bridgecon.ui.sage.HeightEditSheet
import kotlinx.coroutines.delay

/// The per-line working of a sight reduction, arranged as a printed
/// sight form: the observation on the hero card with the results in
/// its band, then every step of the form as a numbered card.
@Composable
fun SightReductionView(
    vm: SightReductionViewModel = SightReductionViewModel.shared,
) {
    // Read once and passed to the card, the band and the form builders, so within one composition
    // they all work from the same workings.
    val w = vm.workings

    // Which field is being edited, if any; each one opens its own edit sheet.
    var editing by remember { mutableStateOf<Field?>(null) }

    // The numbered step cards and the notice shown above them.
    val steps = SightForm.steps(w, coreTr)
    // May be null, in which case no notice label is shown above the steps.
    val notice = SightForm.notice(w, coreTr)

    SageScreen(
        null,
        tr("Sight reduction"),
        hero = {
            HeroCard(
                footer = { ResultBand(w) },
            ) {
                // The card reports taps as a Field, and storing it composes the matching sheet in
                // the when at the end of this function.
                SightCard(vm, w) { editing = it }
            }
        },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // The Reset pill shows only while vm.isEdited is true, growing in from 80% size
                // with a fade and shrinking back the same way.
                SectionHeader(
                    null,
                    tr("Workings"),
                    trailing = {
                        AnimatedVisibility(
                            visible = vm.isEdited,
                            enter = scaleIn(initialScale = 0.8f) + fadeIn(),
                            exit = scaleOut(targetScale = 0.8f) + fadeOut(),
                        ) {
                            PillButton(
                                onClick = { vm.reset() },
                                kind = PillKind.ghost,
                                compact = true,
                            ) {
                                Text(tr("Reset"))
                            }
                        }
                    },
                )
                Text(
                    tr("Every value is taken from the tables at 0.1′ as printed, then added line by line. A difference of 0.1′–0.2′ from your form is table rounding; more than that is a slip."),
                    Modifier.padding(horizontal = Sage.gutter),
                    color = Sage.onDarkMuted,
                    style = SageFont.sage(13),
                )
                if (notice != null) {
                    // The moon icon is used only for the below-horizon notice; every other notice
                    // icon falls back to the warning triangle.
                    SageLabel(
                        notice.text,
                        if (notice.icon == SightForm.NoticeIcon.belowHorizon) SF.moonZzz else SF.exclamationTriangle,
                        Modifier.padding(horizontal = Sage.gutter),
                        SageFont.sage(13, SageWeight.medium),
                        Sage.alert,
                    )
                }
            }
            Column(
                Modifier.padding(horizontal = Sage.gutter),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Passing the index makes each card start 50 ms after the one before it; for
                // example, the seventh step (index 6) waits 300 ms.
                steps.forEachIndexed { index, step -> Staggered(index) { StepCard(step) } }
            }
        },
    )

    // Shared by every sheet; setting editing back to null sends the when below to its null branch,
    // so no sheet is composed.
    val close = { editing = null }
    // The sheets are composed after the screen, and at most one at a time, because editing holds a
    // single Field.
    when (editing) {
        Field.body -> BodyPickerSheet(
            vm.bodyID,
            { vm.bodyID = it },
            close,
        )
        Field.date -> DateEditSheet(
            vm.date,
            { vm.date = it },
            close,
        )
        // The date and time sheets both read and write the whole vm.date value, so each changes
        // only its own part through the same property.
        Field.time -> TimeEditSheet(
            vm.date,
            { vm.date = it },
            close,
        )
        // When vm.sextantAltitude is null, the sheet opens on the workings' sextant altitude,
        // converted with SightReduction.degrees, instead of an empty value.
        Field.hs -> AngleEditSheets.altitude(
            tr("Sextant altitude Hs"),
            vm.sextantAltitude ?: SightReduction.degrees(w.sextantAltitude),
            { vm.sextantAltitude = it },
            close,
        )
        Field.indexError -> IndexErrorEditSheet(
            vm.indexCorrection,
            { vm.indexCorrection = it },
            close,
        )
        Field.eye -> HeightEditSheet(
            vm.heightOfEye,
            { vm.heightOfEye = it },
            close,
        )
        Field.latitude -> AngleEditSheets.latitude(
            vm.latitude,
            { vm.latitude = it },
            close,
            tr("DR latitude"),
        )
        Field.longitude -> AngleEditSheets.longitude(
            vm.longitude,
            { vm.longitude = it },
            close,
        )
        // Nothing is being edited, so nothing is composed.
        null -> Unit
    }
}

// ── The observation card ──────────────────────────────────────────────

@Composable
private fun SightCard(
    vm: SightReductionViewModel,
    w: SightReduction.Workings,
    onEdit: (Field) -> Unit,
) {
    // Read once so the chip label, glyph, name and limb check all use the same body.
    val body = vm.bodyID
    Column {
        // Top row: body chip + limb picker.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The chip and the Spacer below share the row's weight, and fill = false lets the chip
            // take only the width it needs. Its accessibility label joins the body's name with the
            // "Choose body" action.
            Row(
                Modifier
                    .weight(1f, fill = false)
                    .sagePressable(
                        { onEdit(Field.body) },
                        label = SightForm.name(body, coreTr) + ", " + tr("Choose body"),
                    ),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    SightForm.glyph(body),
                    color = Sage.accentText,
                    style = SageFont.sage(17),
                )
                Text(
                    SightForm.name(body, coreTr),
                    color = Sage.ink,
                    maxLines = 1,
                    style = SageFont.sage(17, SageWeight.semibold),
                )
                SfIcon(
                    SF.chevronDown,
                    10.dp,
                    SageWeight.bold,
                    Sage.inkMuted,
                )
            }
            // Takes up the free width so the limb picker sits at the far end of the row.
            Spacer(Modifier.weight(1f))
            // The limb picker appears only for bodies where SightForm.hasLimb is true. It scales
            // from 85% with a fade when the body changes to or from one with a limb.
            AnimatedVisibility(
                visible = SightForm.hasLimb(body),
                enter = scaleIn(initialScale = 0.85f) + fadeIn(),
                exit = scaleOut(targetScale = 0.85f) + fadeOut(),
            ) {
                PillSegmented(
                    vm.limb,
                    { vm.limb = it },
                    listOf(
                        SightReduction.Limb.lower to tr("Lower"),
                        SightReduction.Limb.upper to tr("Upper"),
                    ),
                    Modifier.width(150.dp),
                    true,
                )
            }
        }
        // Date / time: time prominent (HH:mm:ss).
        val time = UtcFormat.utc(vm.date, "HH:mm:ss")
        // The time of the sight is shown large and formatted in UTC as HH:mm:ss. Tapping it opens
        // the time sheet, and its accessibility label puts the same string in place of %@.
        Text(
            time,
            Modifier
                .padding(top = 10.dp)
                .sagePressable({ onEdit(Field.time) }, label = tr("Time of sight %@ UT", time)),
            color = Sage.ink,
            style = SageFont.sageNum(44, SageWeight.light),
        )
        // The date line uses the same vm.date, also in UTC, and tapping it opens the date sheet.
        ChevronLabel(
            UtcFormat.utc(vm.date, "EEE d MMM yyyy") + " · UT",
            15,
            SageWeight.medium,
            Sage.inkMuted,
            modifier = Modifier.sagePressable({ onEdit(Field.date) }),
        )
        // Hero row 1: Hs · Index error · Eye.
        PaddedDivider()
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The Hs label and value come from the workings, not the view model, and w.simulated
            // is passed along with them.
            HeroField(
                SightForm.hsLabel(w, coreTr),
                SightForm.hsValue(w), w.simulated,
                onClick = { onEdit(Field.hs) },
            )
            FieldRule(30.dp)
            HeroField(
                tr("Index error"),
                SightForm.indexLabel(vm.indexCorrection, coreTr),
                onClick = { onEdit(Field.indexError) },
            )
            FieldRule(30.dp)
            HeroField(
                tr("Eye"),
                SightForm.eye(vm.heightOfEye),
                fill = false,
                onClick = { onEdit(Field.eye) },
            )
        }
        // Hero row 2: DR latitude · DR longitude.
        PaddedDivider()
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Latitude and longitude are formatted straight from the view model's DR position.
            HeroField(
                tr("DR latitude"),
                AngleFormatting.latitudeCompact(vm.latitude),
                onClick = { onEdit(Field.latitude) },
            )
            FieldRule(30.dp)
            HeroField(
                tr("DR longitude"),
                AngleFormatting.longitudeCompact(vm.longitude),
                onClick = { onEdit(Field.longitude) },
            )
        }
    }
}

// ── Result band ───────────────────────────────────────────────────────
//
// The results laid out across the hero card's band: a soft label over
// each figure, both in the on-accent colour.

@Composable
private fun RowScope.ResultBand(w: SightReduction.Workings) {
    // Each entry is a label and value pair. A spacer goes between entries but not before the
    // first, each with weight 1 and at least 6 dp wide, so three results get two equal gaps that
    // spread them across the band.
    SightForm.resultBand(w, coreTr).forEachIndexed { i, (label, value) ->
        if (i > 0) Spacer(Modifier.weight(1f).widthIn(min = 6.dp))
        Column(
            modifier = Modifier.align(Alignment.Top),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            // The label uses the on-accent colour at 75% alpha, below the full-strength figure, to
            // keep it softer.
            val onAccent = Sage.onAccent
            Text(
                label,
                color = onAccent.copy(alpha = 0.75f),
                style = SageFont.sage(11, SageWeight.bold).tracking(0.6f),
            )
            FitText(value, SageFont.sageNum(20, SageWeight.semibold), onAccent, minScale = 0.7f)
        }
    }
}

// ── The working, on the record ────────────────────────────────────────

/// One step card, faded and slid in after a delay of 50 ms per index.
@Composable
private fun Staggered(index: Int, content: @Composable () -> Unit) {
    // Starts at 0 and is remembered, so the animation's progress survives recomposition.
    val settled = remember { Animatable(0f) }
    // Keyed on Unit, this runs only when the card enters composition, not on later recompositions,
    // so the cards animate in once.
    LaunchedEffect(Unit) {
        delay(index * 50L)
        // A spring with damping 0.85 can overshoot past 1 slightly, which is why alpha is clamped
        // on the next line.
        settled.animateTo(1f, spring(dampingRatio = 0.85f, stiffness = stiffness(0.5f)))
    }
    Box(
        Modifier.graphicsLayer {
            alpha = settled.value.coerceIn(0f, 1f)
            // At progress 0 the card sits 24 dp lower and slides up to its place at 1; an
            // overshoot above 1 lifts it briefly a little higher.
            translationY = (1f - settled.value) * 24.dp.toPx()
        },
    ) { content() }
}

/// A numbered step card: the step's number, title and result on top,
/// the items of its working underneath.
@Composable
private fun StepCard(step: SightForm.Step) {
    SageCard(padding = 0.dp) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The step number sits in a 26 dp accent circle at the start of the header row.
            Box(
                Modifier.size(26.dp).background(Sage.accent, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    step.number.toString(),
                    color = Sage.onAccent,
                    style = SageFont.sageNum(13, SageWeight.bold),
                )
            }
            // The title takes whatever width the number and result leave, and the result keeps its
            // natural width at the row's end.
            FitText(
                step.title,
                SageFont.sage(17, SageWeight.semibold),
                Sage.ink,
                Modifier.weight(1f),
                minScale = 0.8f,
            )
            FitText(
                step.result,
                SageFont.sageNum(17, SageWeight.semibold),
                Sage.accentText,
                minScale = 0.7f,
            )
        }
        CardDivider()
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp)) {
            // Items are drawn in the order the step lists them.
            for (item in step.items) Item(item)
        }
    }
}

@Composable
private fun Item(item: SightForm.Item) {
    // Each kind of item gets its own style. Formulas are italic monospace, figures use the numeric
    // font at 12, notes use plain text, and alerts get a warning icon with bottom padding only.
    when (item) {
        is SightForm.Item.Row -> WorkRow(item)
        is SightForm.Item.Formula ->
            Text(
                item.text,
                modifier = Modifier.padding(vertical = 8.dp),
                color = Sage.inkMuted,
                style = SageFont.sage(13, SageWeight.medium)
                    .copy(fontStyle = FontStyle.Italic, fontFamily = FontFamily.Monospace),
            )
        is SightForm.Item.Figures ->
            Text(
                item.text,
                modifier = Modifier.padding(vertical = 8.dp),
                color = Sage.inkMuted,
                style = SageFont.sageNum(12),
            )
        is SightForm.Item.Note ->
            Text(
                item.text,
                modifier = Modifier.padding(vertical = 8.dp),
                color = Sage.inkMuted,
                style = SageFont.sage(13),
            )
        is SightForm.Item.Alert ->
            SageLabel(
                item.text,
                SF.exclamationTriangle,
                Modifier.padding(bottom = 8.dp),
                SageFont.sage(13, SageWeight.medium),
                Sage.alert,
            )
    }
}

/// One line of the working: the label (and its detail, if any) on the
/// left, the value on the right, both aligned by baseline. Every row that
/// is not a plain value gets a rule drawn just above its figure, stronger
/// for a running total.
@Composable
private fun WorkRow(row: SightForm.Item.Row) {
    // The kind sets the label weight, whether a rule is drawn and the value's colour. A plain
    // value gets a regular label, and every other kind gets a semibold one.
    val kind = row.kind
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both the column and the value align by baseline, so the value lines up with the column's
        // first baseline, which is the label's, not the detail's.
        Column(
            modifier = Modifier.weight(1f).alignByBaseline(),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                row.label,
                color = Sage.ink,
                style = SageFont.sage(
                    15,
                    if (kind == SightForm.Kind.value) SageWeight.regular else SageWeight.semibold,
                ),
            )
            // The applied correction trails the label it applies to.
            row.detail?.let {
                Text(it, color = Sage.inkMuted, style = SageFont.sage(12))
            }
        }
        // Only a total counts as running; it gets the accent colour, a bold figure and the
        // stronger rule.
        val running = kind == SightForm.Kind.total
        val ruleColor = if (running) {
            Sage.accentText.copy(alpha = 0.7f)
        } else {
            Sage.inkMuted.copy(alpha = 0.5f)
        }
        // Lets the reader select and copy the figure.
        SelectionContainer(Modifier.alignByBaseline()) {
            Text(
                row.value,
                modifier = Modifier.drawBehind {
                    // Rules are drawn for every kind except a plain value. A total's rule uses the
                    // accent colour at 70% alpha, and the others use muted ink at 50%.
                    if (kind != SightForm.Kind.value) {
                        // The negative y draws the rule above the text's top edge. Its centre sits
                        // at −7 + 0.5 = −6.5 dp, so the 1 dp stroke spans from 7 dp to 6 dp above
                        // the figure. The line is as wide as the value text.
                        val y = (-7).dp.toPx() + 0.5.dp.toPx()
                        drawLine(
                            ruleColor,
                            Offset(0f, y),
                            Offset(size.width, y),
                            strokeWidth = 1.dp.toPx(),
                        )
                    }
                },
                color = if (running) Sage.accentText else Sage.ink,
                style = SageFont.sageNum(15, if (running) SageWeight.bold else SageWeight.medium),
            )
        }
    }
}
