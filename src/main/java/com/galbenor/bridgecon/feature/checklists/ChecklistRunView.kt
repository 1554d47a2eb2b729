/*
 * Steps through a checklist run held by ChecklistStore, one swipeable card at a time. A single
 * Animatable holds the card's horizontal offset. The drag handler moves it, and answer() flies the
 * card off, records the answer and snaps it back. The card's transform, RunLean and RunSides all
 * redraw from that offset. A finished run swaps the card for RunSummary.
 */
package com.galbenor.bridgecon.feature.checklists

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.checklists.Checklists
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageStatusBar
import com.galbenor.bridgecon.ui.sage.sagePaper
import kotlin.math.max
import kotlinx.coroutines.launch

/**
 * Runs [checklist] on the store's run in progress: one card a point, swiped right for done and
 * left to postpone (not done on its second look), with undo; the summary once every card is
 * answered. Closing keeps the run.
 */
@Composable
fun ChecklistRunView(checklist: Checklists.Checklist, onClose: () -> Unit) {
    val store = ChecklistStore
    // Draws nothing unless the store's active run belongs to this checklist.
    val run = store.active?.takeIf { it.checklistID == checklist.id } ?: return
    val scope = rememberCoroutineScope()
    val drag = remember { Animatable(0f) }
    val dragging = remember { mutableStateOf(false) }
    // Used until onSizeChanged reports the card area's real width in pixels.
    val width = remember { mutableFloatStateOf(360f) }
    val touches = remember { mutableIntStateOf(0) }

    // The card flies off on the answer's side, then the next one starts centred.
    fun answer(done: Boolean) {
        scope.launch {
            // Animates past the edge before recording: with a width of 1080 px the card goes to
            // 1620 or −1620. The answer is stored only after that, then the offset snaps to 0 for
            // the next card.
            releaseDrag(drag, (if (done) 1.5f else -1.5f) * width.floatValue)
            store.answer(done)
            drag.snapTo(0f)
        }
    }
    // The handler is remembered once, so it calls answer through this state to reach the latest
    // closure.
    val answerNow = rememberUpdatedState(::answer)
    val handler = remember { ChecklistRunViewDragHandler(dragging, drag, scope, width, answerNow, touches) }

    // A touch that didn't swipe: until the first swipe, nudge the card to show it moves.
    LaunchedEffect(touches.intValue) {
        // Each counted touch restarts this effect. Until swiping is learned, the card nudges 15%
        // of the width (162 px at 1080) and back.
        if (touches.intValue > 0 && !isSwipeLearned) {
            drag.animateTo(width.floatValue * 0.15f)
            drag.animateTo(0f)
        }
    }

    SageStatusBar(Modifier.fillMaxSize().sagePaper()) {
        Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.navigationBars)
            .padding(horizontal = Sage.gutter)) {
            RunHeader(checklist, run, onClose, { store.undo() }, Modifier.padding(vertical = 8.dp))
            if (run.isFinished) {
                // A finished run shows the summary instead of the progress and the card; its
                // restart action starts the checklist again in the store.
                RunSummary(checklist, run, { store.start(checklist) }, onClose, Modifier.weight(1f).padding(top = 8.dp))
                return@Column
            }
            RunProgress(checklist, run, Modifier.padding(vertical = 12.dp))
            // With no current item, nothing is drawn below the progress.
            val item = checklist.items[run.current ?: return@Column]
            Box(Modifier.weight(1f).fillMaxWidth()
                .onSizeChanged { width.floatValue = it.width.toFloat() }
                .pointerInput(Unit, handler)) {
                ChecklistCard(checklist, item, run.isSecondPass, item.id + 1, Modifier.graphicsLayer {
                    translationX = drag.value
                    // 12° of tilt per full width of drag, so half the width gives 6°. The max
                    // keeps a zero width from dividing by zero, and the pivot is the card's bottom
                    // centre.
                    rotationZ = drag.value / max(width.floatValue, 1f) * 12f
                    transformOrigin = TransformOrigin(0.5f, 1f)
                })
                RunLean(drag.value, width.floatValue, run.isSecondPass)
            }
            RunSides(run.isSecondPass, drag.value, width.floatValue, Modifier.padding(vertical = 14.dp))
        }
    }
}
