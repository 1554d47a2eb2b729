/*
 * Draws the run screen from a Checklist and a ChecklistRun. It reads the run's counts, queue, pass
 * and undo flags, and it is redrawn whenever the caller passes a new run. RunProgress divides the
 * run's counts by the number of items and springs each share to its new value, so the ribbon
 * slides after an answer instead of jumping. RunSides and RunLean take the same raw drag offset
 * and card width and use the same progress formula, so the side labels and the stamp reach full
 * strength together. leftTitle gives both of them the same left-hand word for the current pass.
 */
package com.galbenor.bridgecon.feature.checklists

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.galbenor.bridgecon.core.checklists.ChecklistRun
import com.galbenor.bridgecon.core.checklists.Checklists.Checklist
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.stiffness
import kotlin.math.abs

// Building blocks of the checklist run screen: the header with close and undo, the progress ribbon with
// its legend, the labels under the swiped card and the stamp that leans over it. Taps only call back to
// the caller; nothing in here changes the run.

@Composable
internal fun RunHeader(
  checklist: Checklist, run: ChecklistRun,
  onClose: () -> Unit, onUndo: () -> Unit, modifier: Modifier = Modifier,
) {
  // Layout runs chevron, title column, undo. The column is weighted, so it takes whatever width is
  // left and narrows when the undo button appears.
  Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
    // Close: a down chevron; the run's progress is kept.
    Box(
      Modifier.size(36.dp, 44.dp).sagePressable(onClose, label = tr("Close — progress is kept")),
      contentAlignment = Alignment.Center,
    ) { SfIcon(SF.chevronDown, size = 20.dp, weight = SageWeight.semibold, tint = Sage.onDark) }
    Column(Modifier.weight(1f)) {
      // The title uses the alert colour when isEmergency says so. minScale lets FitText shrink a
      // long title to no less than 70% of the 21-point size.
      FitText(checklist.title, style = SageFont.sage(21, SageWeight.bold),
        color = if (checklist.isEmergency) Sage.alert else Sage.onDark,
        minScale = 0.7f)
      // isFinished is tested before isSecondPass, so a finished run reads "Finished" even if the
      // second-pass flag is still set. The colour depends on isSecondPass alone.
      Text(
        if (run.isFinished) tr("Finished")
        else if (run.isSecondPass) tr("Second time: → done · ← not done")
        else tr("→ done · ← postpone"),
        color = if (run.isSecondPass) Sage.alert else Sage.onDarkMuted, style = SageFont.sage(12),
      )
    }
    // Undo shows only while there is an answer to take back and the run isn't finished.
    AnimatedVisibility(visible = run.canUndo && !run.isFinished,
      enter = scaleIn(transformOrigin = TransformOrigin(0.5f, 0.5f)) + fadeIn(),
      exit = scaleOut(transformOrigin = TransformOrigin(0.5f, 0.5f)) + fadeOut()) {
      CircleIconButton(SF.arrowUturnBackward, size = 44.dp, contentDescription = tr("Undo the last answer"), onClick = onUndo)
    }
  }
}

@Composable
internal fun RunProgress(checklist: Checklist, run: ChecklistRun, modifier: Modifier = Modifier) {
  // The total is a Float so each count divides into a fraction. For example, 3 done out of 12
  // items gives 0.25.
  val total = checklist.items.size.toFloat()
  // All three bars share one spring, so they settle together. A damping ratio of 0.8 is below 1,
  // which lets each bar overshoot slightly before it rests.
  val spec = spring<Float>(0.8f, stiffness(0.4f))
  // Each fraction animates from the value shown last to the value implied by the current run. A
  // bar that loses items, for example after an undo, shrinks back smoothly.
  val doneFrac by animateFloatAsState(run.doneCount / total, spec, label = "done")
  val notDoneFrac by animateFloatAsState(run.notDone.size / total, spec, label = "notDone")
  val waitFrac by animateFloatAsState(run.waitingCount / total, spec, label = "waiting")

  Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
    // The ribbon is count-driven (done · not done · postponed): each bar takes its share of the track width.
    BoxWithConstraints(Modifier.fillMaxWidth().height(6.dp).background(Sage.onDarkFaint, CircleShape)) {
      Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
        // Each bar's width is its fraction of the track width, so 0.25 on a 300 dp track gives 75
        // dp. Whatever the three bars don't cover shows the faint track as items still to answer.
        Box(Modifier.width(doneFrac * this@BoxWithConstraints.maxWidth).fillMaxHeight().background(Sage.go, CircleShape))
        Box(Modifier.width(notDoneFrac * this@BoxWithConstraints.maxWidth).fillMaxHeight().background(Sage.alert, CircleShape))
        Box(Modifier.width(this@BoxWithConstraints.maxWidth * waitFrac).fillMaxHeight().background(Sage.accentText.copy(alpha = 0.6f), CircleShape))
      }
    }
    // "done" is always listed. The postponed and not-done entries appear only when their count is
    // above zero. The weighted spacer pushes the count of items left in the queue to the right
    // edge.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
      Legend(Sage.go, tr("%lld done", run.doneCount))
      if (run.waitingCount > 0) Legend(Sage.accentText, tr("%lld postponed", run.waitingCount))
      if (run.notDone.isNotEmpty()) Legend(Sage.alert, tr("%lld not done", run.notDone.size))
      Spacer(Modifier.weight(1f))
      Text(tr("%lld left", run.queue.size), color = Sage.onDarkMuted, style = SageFont.sageNum(12, SageWeight.semibold))
    }
  }
}

@Composable
private fun Legend(color: Color, t: String) {
  // An 8 dp dot in the bar's colour sits beside the muted count text, which ties each number to
  // its ribbon segment.
  Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
    Box(Modifier.size(8.dp).background(color, CircleShape))
    Text(t, color = Sage.onDarkMuted, style = SageFont.sageNum(12, SageWeight.semibold))
  }
}

// "Postpone" on the first pass, "Not done" on the second.
internal fun leftTitle(second: Boolean) = if (second) tr("Not done") else tr("Postpone")

// The labels under the card: each side brightens and grows as the drag heads its way. A pure function of
// the drag offset and the card width.
@Composable
internal fun RunSides(second: Boolean, drag: Float, width: Float, modifier: Modifier = Modifier) {
  // Progress reaches 1 once the drag covers 28% of the width and stays capped there. For example,
  // with a width of 1000, a drag of -140 gives 140 / 280 = 0.5.
  val prog = (abs(drag) / (0.28f * width)).coerceAtMost(1f)
  val bold = SageFont.sage(15, SageWeight.semibold)
  Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
    // Alpha on the left: while dragging left it rises from 0.55 to 1; while dragging right it dims
    // to 0.3; at rest it is 0.6.
    SageLabel(
      leftTitle(second),
      symbol = SF.arrowLeft,
      modifier = Modifier.graphicsLayer {
        // Left side: grows from its left edge while dragging left.
        alpha = if (drag < 0f) 0.55f + 0.45f * prog else if (drag > 0f) 0.3f else 0.6f
        // Scale grows only toward the label's own side, up to 1.12. At a progress of 0.5 it is
        // 1.06.
        val s = if (drag < 0f) 1f + 0.12f * prog else 1f
        scaleX = s; scaleY = s
        transformOrigin = TransformOrigin(0f, 0.5f)
      },
      style = bold,
      color = if (second) Sage.alert else Sage.onDarkMuted,
    )
    // The two equal weighted spacers keep the swipe hint centred between the labels, whatever
    // their widths.
    Spacer(Modifier.weight(1f))
    // Gesture hint, hidden while the card is dragged.
    Text(tr("swipe the card"), modifier = Modifier.graphicsLayer { alpha = if (drag == 0f) 1f else 0f },
      color = Sage.onDarkMuted.copy(alpha = Sage.onDarkMuted.alpha * 0.7f), style = SageFont.sage(12))
    Spacer(Modifier.weight(1f))
    // Alpha on the right: while dragging right it rises from 0.55 to 1; while dragging left it is
    // 0.3; at rest it is 0.75. The transform origin is the right edge, so growth never pushes the
    // label past the row's end.
    Row(
      Modifier.graphicsLayer {
        // Right side: the mirror of the left, growing from its right edge; a little brighter at rest.
        alpha = if (drag > 0f) 0.55f + 0.45f * prog else if (drag < 0f) 0.3f else 0.75f
        val s = if (drag > 0f) 1f + 0.12f * prog else 1f
        scaleX = s; scaleY = s
        transformOrigin = TransformOrigin(1f, 0.5f)
      },
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
      Text(tr("Done"), color = Sage.go, style = bold)
      SfIcon(SF.arrowRight, 15.dp, SageWeight.semibold, Sage.go)
    }
  }
}

// The stamp over a dragged card: the answer word follows the drag, tilts against it, and grows and fades in
// until the drag reaches 28% of the width. Nothing is drawn while the card is at rest.
@Composable
internal fun BoxScope.RunLean(drag: Float, width: Float, second: Boolean) {
  // An exact zero means the card is at rest. Returning early draws nothing, which also skips the
  // progress division.
  if (drag == 0f) return
  // This is the same 28%-of-width progress as RunSides, so the stamp is fully visible exactly when
  // the side label is fully grown.
  val prog = (abs(drag) / (0.28f * width)).coerceAtMost(1f)
  val isRight = drag > 0f
  // The left word is uppercased with the app's L10n locale, so casing follows the chosen language
  // rather than the device default.
  val word = if (isRight) tr("DONE") else leftTitle(second).uppercase(L10n.locale)
  // Modifier order matters here. The first padding sets the stamp's distance from the edge and top
  // and is not scaled. The graphicsLayer transforms the pill background and the text together. The
  // last padding is the space inside the pill.
  Text(
    word,
    modifier = Modifier
      .align(if (isRight) Alignment.CenterEnd else Alignment.CenterStart)
      .padding(start = 22.dp, top = 56.dp, end = 22.dp)
      .graphicsLayer {
        // The stamp starts at the edge on the drag's side and moves by the same offset as the
        // card.
        translationX = drag
        // A positive rotationZ turns clockwise, so the stamp tilts 8 degrees against the drag
        // direction.
        rotationZ = if (isRight) -8f else 8f
        // Scale goes from 0.8 to 1 and alpha from 0 to 1 as progress rises. At a progress of 0.5
        // the stamp is at 0.9 scale and half opacity.
        val s = 0.8f + 0.2f * prog; scaleX = s; scaleY = s
        alpha = prog
      }
      .background(if (isRight) Sage.go else if (second) Sage.alert else Sage.well, CircleShape)
      .padding(horizontal = 16.dp, vertical = 10.dp),
    style = SageFont.sage(22, SageWeight.heavy),
    color = if (isRight) Sage.onGo else if (second) Sage.onAlert else Sage.ink,
  )
}
