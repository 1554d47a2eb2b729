/*
 * Builds the Compose screens for reading the wind from the sea. SeaModeContent stacks a direction
 * card, an optional cross-check note and, once vm.seaForce is known, a foldable conditions card.
 * Changes go back through model.edit, and field taps go to onEdit or onDeck. SeaQuestionsSheet
 * walks the question tree in SeaState.questions, keeping a stack of question keys and an optional
 * force. It either reports the force through onPick or closes and hands over to onFeel. FeelSheet
 * lists SeaState.feels and reports the chosen feel's mean through onPick before closing.
 */
package com.galbenor.bridgecon.feature.wind

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.wind.SeaState
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.markdown
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.FoldCard
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.OrigamiTile
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageCard
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageSheet
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.rememberHaptics
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable

/** Sea mode: the wave direction card, the cross-check note and the sea conditions. */
@Composable
fun SeaModeContent(
    model: WindModel,
    onEdit: (WindField) -> Unit,
    onDeck: () -> Unit,
) {
    // Values are read from model.vm, while the child views write their changes through model.edit.
    val vm = model.vm
    Column(
        modifier = Modifier.padding(horizontal = Sage.gutter),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        DirectionCard(model, onEdit)
        // crossCheck gives null when there is nothing to note, and the note is hidden then.
        val check = vm.crossCheck(coreTr)
        // While the note animates out, check may already be null, so orEmpty gives the content an
        // empty string instead of a null.
        AnimatedVisibility(
            visible = check != null,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) { CrossCheck(check.orEmpty()) }
        // The conditions card is visible only while vm.seaForce is non-null.
        AnimatedVisibility(
            visible = vm.seaForce != null,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            FoldCard(
                title = tr("Anything unusual?"),
                glyph = Glyph.warning,
                subtitle = vm.conditionsSubtitle(coreTr),
            ) { Conditions(model, onDeck) }
        }
    }
}

/**
 * Puts the dial on the left and the heading, speed and bearing controls on the right. The dial
 * writes through model.edit, while each other control only reports its WindField through onEdit.
 */
@Composable
private fun DirectionCard(model: WindModel, onEdit: (WindField) -> Unit) {
    val vm = model.vm
    SageCard(padding = 16.dp) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The dial shows vm.seaRelative, and a tap writes the new direction d back through
            // model.edit.
            WindDial(
                vm.seaRelative,
                { d -> model.edit { seaRelative = d } },
                vm.heading,
                null,
                vm.seaDialKnots,
                Modifier.size(150.dp),
                "T",
                Sage.accentText,
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(tr("Wind from"), style = SageFont.sage(12, SageWeight.semibold),
                    color = Sage.inkMuted)
                Text(
                    markdown(tr("Tap the ring where the **wind waves** come from — not the swell.")),
                    color = Sage.ink,
                    style = SageFont.sage(13),
                )
                // A tap asks the caller to edit WindField.heading. The fifth argument is true only
                // once a wave direction has been set on the dial.
                ReadingField(
                    tr("Heading T"),
                    vm.seaHeadingField(),
                    Modifier.fillMaxWidth(),
                    false,
                    vm.seaRelative != null,
                    1f,
                ) { onEdit(WindField.heading) }

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    ReadingField(
                        tr("SOG"),
                        vm.speedField(),
                        Modifier.weight(1f),
                        false,
                        false,
                        1f,
                    ) { onEdit(WindField.speed) }
                    // The scope button fills with the accent colour once a gyro bearing of the
                    // waves exists. It opens the seaBearing editor either way.
                    val hasBearing = vm.seaBearing != null
                    Box(
                        modifier = Modifier
                            .size(34.dp)
                            .sagePressable({ onEdit(WindField.seaBearing) }, label = tr("Type a gyro bearing of the waves"))
                            .background(
                                if (hasBearing) Sage.accent else Sage.onDarkFaint,
                                CircleShape,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        SfIcon(
                            SF.scope, 16.dp, SageWeight.semibold,
                            if (hasBearing) Sage.onAccent else Sage.accentText,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun CrossCheck(text: String) {
    // The border uses the same tileRadius as sageCard, so its outline follows the card's corners.
    val shape = RoundedCornerShape(Sage.tileRadius)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .sageCard(Sage.tileRadius)
            .border(1.dp, Sage.accentText.copy(alpha = 0.4f), shape)
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        OrigamiTile(glyph = Glyph.wind, size = 36.dp)
        Text(markdown(text), color = Sage.ink, style = SageFont.sage(13))
    }
}

/**
 * Shows the condition chips and the note that results from them. It is composed inside the fold
 * card, which is shown only when a sea force exists.
 */
@Composable
private fun Conditions(model: WindModel, onDeck: () -> Unit) {
    val vm = model.vm
    val haptics = rememberHaptics()
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            tr("The sea can mislead. Tick what applies — the force moves by one."),
            style = SageFont.sage(12),
            color = Sage.inkMuted,
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // There is one chip per Condition entry, in enum order, and a chip counts as on when
            // its condition is in vm.seaConditions.
            SeaState.Condition.entries.forEach { condition ->
                val on = condition in vm.seaConditions
                val tint = if (on) Sage.onAccent else Sage.ink
                Row(
                    modifier = Modifier
                        .sagePressable({
                            // The haptic fires first, and then the condition is toggled inside
                            // model.edit.
                            haptics()
                            model.edit { toggle(condition) }
                        }, 0.95f)
                        .background(if (on) Sage.accent else Sage.onDarkFaint, CircleShape)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A condition with a badge shows it as text, and one without a badge shows a
                    // snowflake icon in its place.
                    val badge = condition.badge
                    if (badge != null) {
                        Text(badge, color = tint, style = SageFont.sageNum(11, SageWeight.bold))
                    } else {
                        SfIcon(SF.snowflake, 10.dp, SageWeight.bold, tint)
                    }
                    Text(
                        tr(condition.title),
                        style = SageFont.sage(13, SageWeight.semibold),
                        color = tint,
                    )
                }
            }
        }

        // When seaUnusable holds, the note is replaced by a warning and a button that calls
        // onDeck. Otherwise the note from conditionsNote appears only if it returns text.
        if (vm.seaUnusable) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                SageLabel(
                    tr("With ice the sea can't be read."),
                    SF.snowflake,
                    Modifier.weight(1f),
                    SageFont.sage(13, SageWeight.semibold),
                    Sage.alert,
                )
                PillButton(tr("Judge on deck"), onDeck, Modifier, PillKind.accent, true)
            }
        } else {
            vm.conditionsNote(coreTr)?.let { note ->
                Text(markdown(note), color = Sage.ink, style = SageFont.sage(14))
            }
        }
    }
}

/* ===================== sea-state questions ===================== */

/** Asks the sea-state questions one at a time until an answer gives a force. */
@Composable
fun SeaQuestionsSheet(onPick: (Int) -> Unit, onFeel: () -> Unit, onDismiss: () -> Unit) {
    // path is a stack of question keys that starts at "see", and its last key is the question on
    // screen. Back is offered only when the stack holds more than one key or a result is shown, so
    // the stack never empties and path.last() always has a value.
    var path by remember { mutableStateOf(listOf("see")) }
    // result holds the force from an answer. While it is non-null, the result view replaces the
    // question, but path is kept so that Back can return to it.
    var result by remember { mutableStateOf<Int?>(null) }
    val haptics = rememberHaptics()

    SageModalSheet(onDismiss, true) {
        val dismiss = LocalDismiss.current
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = Sage.gutter, top = 26.dp, end = Sage.gutter, bottom = 12.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(22.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(tr("What do you see?"), color = Sage.onDark, style = SageFont.sageDisplay(28))
                // The counter is the stack depth. After one answer that leads to another question,
                // path holds two keys and the header reads Question 2.
                Text(
                    if (result != null) tr("Your estimate") else tr("Question %lld", path.size),
                    style = SageFont.sageNum(15, SageWeight.medium),
                    color = Sage.accentText,
                )
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
            ) {
                // Keyed on the result and the current question
                AnimatedContent(
                    targetState = result to path.last(),
                    transitionSpec = {
                        (slideInVertically { it / 2 } + fadeIn()) togetherWith
                            (slideOutVertically { -it / 2 } + fadeOut())
                    },
                    label = "question",
                ) { (res, key) ->
                    if (res != null) {
                        // Using the estimate reports the force first and then closes the sheet.
                        ResultView(res) { onPick(res); dismiss() }
                    } else {
                        // A key with no entry in SeaState.questions renders nothing, which leaves
                        // the area blank.
                        val node = SeaState.questions[key]
                        if (node != null) {
                            QuestionView(node) { answer ->
                                haptics()
                                // The checks run in order. A force ends the walk even if the
                                // answer also names a next key. The key "feel" leaves the tree for
                                // the deck sheet, and any other next key is pushed. An answer with
                                // neither does nothing beyond the haptic.
                                when {
                                    answer.force != null -> result = answer.force
                                    // The sheet is closed before onFeel runs, and path is not
                                    // extended.
                                    answer.next == "feel" -> { dismiss(); onFeel() }
                                    answer.next != null -> path = path + answer.next!!
                                }
                            }
                        }
                    }
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                // Back first clears a shown result, which returns to the question that produced
                // it. Only when no result is shown does it pop the last question key.
                if (path.size > 1 || result != null) {
                    PillButton(
                        { if (result != null) result = null else path = path.dropLast(1) },
                        kind = PillKind.ghost,
                    ) {
                        Text(tr("Back"))
                    }
                }
                Spacer(Modifier.weight(1f))
                // Cancel closes the sheet without calling onPick or onFeel.
                PillButton(tr("Cancel"), dismiss, kind = PillKind.ghost)
            }
        }
    }
}

/**
 * Renders one question node: its text, a hint and one row per answer.
 */
@Composable
private fun QuestionView(node: SeaState.Question, onAnswer: (SeaState.Answer) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(tr(node.text), color = Sage.onDark, style = SageFont.sage(24, SageWeight.semibold))
        Text(tr(node.hint), style = SageFont.sage(15), color = Sage.onDarkMuted)
        Column(
            modifier = Modifier.padding(top = 6.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Each answer becomes one tappable row, in the order given by node.answers. A tap
            // hands the whole Answer back to the sheet, which decides where to go.
            node.answers.forEach { answer ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .sagePressable({ onAnswer(answer) }, 0.97f)
                        .sageCard(Sage.tileRadius)
                        .padding(18.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(tr(answer.title), modifier = Modifier.weight(1f), color = Sage.ink,
                        style = SageFont.sage(17, SageWeight.semibold))
                    SfIcon(SF.chevronRight, 13.dp, SageWeight.semibold, Sage.inkMuted)
                }
            }
        }
    }
}

/**
 * Shows the estimate for a force and the button that accepts it.
 */
@Composable
private fun ResultView(force: Int, onUse: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // The picture, the title and the detail all derive from the same force value.
        SeaStateView(
            force,
            Modifier.fillMaxWidth().height(180.dp)
                .clip(RoundedCornerShape(Sage.tileRadius)),
        )
        Text(SeaState.resultTitle(force, coreTr), color = Sage.onDark,
            style = SageFont.sage(24, SageWeight.semibold))
        Text(SeaState.resultDetail(force, coreTr), style = SageFont.sage(15),
            color = Sage.onDarkMuted)
        Text(
            tr("Does the picture match? If not, step the force up or down on the main screen."),
            style = SageFont.sage(13),
            color = Sage.onDarkMuted,
        )
        // onUse is the sheet's handler, so tapping this both reports the force and closes the
        // sheet.
        PillButton(onUse, modifier = Modifier.fillMaxWidth(), kind = PillKind.accent) {
            Text(tr("Use force %lld", force))
        }
    }
}

/* ===================== on deck ===================== */

/** Lets the user pick the wind felt on deck; reports the chosen feel's mean. */
@Composable
fun FeelSheet(onPick: (Double) -> Unit, onDismiss: () -> Unit) {
    SageModalSheet(onDismiss, true) {
        val dismiss = LocalDismiss.current
        SageSheet(
            tr("What do you feel on deck?"),
            tr("Pick the closest — on the bridge wing, in the open"),
        ) {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // There is one row per entry in SeaState.feels. A tap reports that feel's mean,
                // not its range, and then closes the sheet.
                SeaState.feels.forEach { feel ->
                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .sagePressable({ onPick(feel.mean); dismiss() }, 0.97f)
                            .sageCard(Sage.tileRadius)
                            .padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        Box(
                            Modifier.size(40.dp).background(Sage.onDarkFaint, CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The icon is looked up by name, and if the lookup returns null the
                            // circle stays empty.
                            SF.named(feel.icon)?.let {
                                SfIcon(it, 17.dp, SageWeight.medium, Sage.accentText)
                            }
                        }
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                        ) {
                            Text(tr(feel.title), color = Sage.ink, style = SageFont.sage(16, SageWeight.semibold))
                            Text(tr(feel.detail), style = SageFont.sage(13), color = Sage.inkMuted)
                        }
                        Spacer(Modifier.widthIn(min = 6.dp))
                        // range is shown as given by the feel entry, without passing through tr.
                        Text(feel.range, style = SageFont.sageNum(13, SageWeight.semibold),
                            color = Sage.inkMuted)
                    }
                }
                // The closing note sits inside the scrolling column, after all the feel rows.
                Text(
                    tr("This is the apparent wind — your own speed is in it. Set where you feel it from on the dial, then heading and speed; the true wind is worked out for you."),
                    style = SageFont.sage(13),
                    color = Sage.onDarkMuted,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
        }
    }
}
