/*
 * Draws one flow as a swipeable deck of cards, with the current card on top of two faded cards and
 * yes/no labels that react to the drag. FlowScreen owns every state holder and passes them to the
 * top-level helpers, so the gesture handler, the accessibility actions and the header's back
 * button all drive the same animations. Deck holds the flow position, and flowScreenChoose or
 * flowScreenBack asks it for an outcome. On a Fly outcome, flowScreenFly moves the old card into
 * an outgoing slot, throws it aside, fades the new card in and bumps tick. Bumping tick makes the
 * remembered card values read from the deck again.
 */
package com.galbenor.bridgecon.feature.gmdss

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import kotlinx.coroutines.CoroutineScope
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.focus.FocusManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.gmdss.Card
import com.galbenor.bridgecon.core.gmdss.Deck
import com.galbenor.bridgecon.core.gmdss.Flow
import com.galbenor.bridgecon.core.gmdss.GMDSS
import com.galbenor.bridgecon.core.gmdss.Script
import com.galbenor.bridgecon.core.gmdss.ScriptText
import com.galbenor.bridgecon.core.gmdss.SwipeHint
import com.galbenor.bridgecon.data.AppPrefs
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageStatusBar
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.rememberHaptics
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sageDisc
import com.galbenor.bridgecon.ui.sage.sagePaper
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.stiffness
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// Spring described by its response time instead of a raw stiffness.
internal fun <T> responseSpring(response: Float, damping: Float): SpringSpec<T> =
    spring(dampingRatio = damping, stiffness = stiffness(response))

@Composable
fun FlowScreen(
    flow: Flow,
    g: GMDSS,
    text: ScriptText,
    openCard: String?,
    onClose: () -> Unit,
) {
    // The ship is read from and written to this shared store, so edits made on a card go to it
    // directly.
    val shipStore = GMDSSShipStore.shared
    // The deck is rebuilt only when flow or g change, so openCard is used only at that build and a
    // later change to it alone does not move the deck.
    val deck = remember(flow, g) { Deck(flow, g.cardsByID, openCard) }
    // Deck is not Compose state, so changing it does not recompose anything. flowScreenFly
    // increments tick after each move, and tick is a remember key for the values below, so they
    // re-read the deck. Snap and None outcomes leave tick unchanged.
    val tickState = remember { mutableIntStateOf(0) }
    val tick by tickState
    val card = remember(tick, deck) { deck.card }
    val history = remember(tick, deck) { deck.history.size }
    val canGoLeft = remember(tick, deck) { deck.canGoLeft }
    val wrongCount = remember(tick, deck) { deck.wrongCount }
    // Recomputed on every recomposition rather than remembered, with the translated word for Back
    // passed in.
    val leftLabel = deck.leftLabel(tr("Back"))

    // Counts fly animations. Each fly takes the new count as its token, so only the most recent
    // flight may clear the outgoing card.
    val flights = remember { mutableIntStateOf(0) }
    val drag = remember { Animatable(0f) }
    // Holds the card that is leaving and its flight token. While it is non-null, a second card
    // face is drawn on top at outX.
    val outgoingState = remember { mutableStateOf<Pair<Card, Int>?>(null) }
    val outgoing by outgoingState
    val outX = remember { Animatable(0f) }
    // Starts at 360 px until onSizeChanged reports the real width. The hint steps, the tilt and
    // the label ramps all divide by or scale with it.
    val widthState = remember { mutableFloatStateOf(360f) }
    var width by widthState
    // These answers are saveable, so they survive a configuration change. One copy is shared by
    // every card in the flow and by the read-aloud view.
    var position by rememberSaveable { mutableStateOf("") }
    var nature by rememberSaveable { mutableStateOf("") }
    var help by rememberSaveable { mutableStateOf("") }
    var reading by remember { mutableStateOf<Script?>(null) }
    var editingShip by remember { mutableStateOf(false) }
    val touchingState = remember { mutableStateOf(false) }
    val touching by touchingState
    val touchesState = remember { mutableIntStateOf(0) }
    val touches by touchesState
    // Seeded from the stored swipe count. The hint effect reads it to decide whether the gesture
    // counts as learned.
    val swipesState = remember { mutableIntStateOf(AppPrefs.getInt("gmdss.swipes")) }
    val swipes by swipesState

    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    val haptic = rememberHaptics()
    // Starts at 1 so the first card appears at full size and opacity. Only flowScreenFly drops it
    // to 0 and springs it back.
    val appear = remember { Animatable(1f) }

    // Fires on each deck move, but not on first composition, because tick is still 0 then.
    LaunchedEffect(history, tick) { if (tick > 0) haptic() }

    // Swipes, the accessibility actions and the back button all move the deck through these.
    fun choose(side: Deck.Side) = flowScreenChoose(deck, onClose, scope, drag, focusManager, keyboard,
        flights, outgoingState, outX, widthState, appear, tickState, side)
    val back = swipeFlowBackAction(deck, focusManager, keyboard, scope, flights, outgoingState, outX, drag,
        widthState, appear, tickState)

    // Nudges the card to teach the swipe gesture while the user stays idle.
    LaunchedEffect(card.id, history, touches) {
        // Cards that ask for Mayday never get the nudge.
        if (card.asksMayday) return@LaunchedEffect
        val learned = SwipeHint.learned(swipes)
        // Uses a shorter or longer first wait depending on whether the swipe count already counts
        // as learned.
        delay(if (learned) SwipeHint.idleDelay else SwipeHint.firstDelay)
        while (true) {
            if (!isActive) return@LaunchedEffect
            // Any touch, a card that is already displaced, or a card in flight ends the hint for
            // good. It starts again only when card.id, history or touches change.
            if (touching || drag.value != 0f || outgoing != null) return@LaunchedEffect
            // Each step's target is animated in a child coroutine without waiting for it to
            // finish. The loop then waits the step's pause plus 200 ms before moving to the next
            // target.
            for ((x, pause) in Deck.hintSteps(width, learned, canGoLeft)) {
                if (touching) return@LaunchedEffect
                launch { animateDragTo(drag, x) }
                delay(pause + 200L)
            }
            // Reads the current swipe count each round, so the repeats stop once the user reaches
            // the learned threshold during the session.
            if (SwipeHint.learned(swipes)) return@LaunchedEffect
            delay(SwipeHint.repeatDelay)
        }
    }

    SageStatusBar(Modifier.fillMaxSize().sagePaper()) {
        Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.statusBars)) {
            // The back button is offered only when history holds more than one entry.
            Header(flow, canGoBack = history > 1, onClose = onClose, onBack = back)

            // Both the pointer handler and the pointerInput block are keyed on card.id and
            // canGoLeft, so each new card gets a fresh gesture handler built with the current
            // state holders.
            Box(
                Modifier.weight(1f).fillMaxWidth().padding(horizontal = Sage.gutter)
                    .onSizeChanged { width = it.width.toFloat() }
                    .pointerInput(card.id, canGoLeft, remember(card.id, canGoLeft, deck) {
                        SwipeFlowPointerHandler(canGoLeft, scope, touchingState, drag, widthState, swipesState, deck,
                            onClose, focusManager, keyboard, flights, outgoingState, outX, appear, tickState, touchesState)
                    })
                    .semantics {
                        // The right action always calls choose. The left action reports itself
                        // handled even when canGoLeft is false and nothing happens.
                        customActions = listOf(
                            CustomAccessibilityAction(card.right.label) { choose(Deck.Side.right); true },
                            CustomAccessibilityAction(leftLabel) {
                                if (canGoLeft) choose(Deck.Side.left)
                                true
                            },
                        )
                    }
            ) {
                // Drawn first so the faded cards sit under the live card.
                DeckBehind()
                // The animatables are read inside the layer block, so drag and appear update the
                // layer without recomposing. Scale runs from 0.9 to 1 as appear goes from 0 to 1.
                // Rotation is 16 degrees per full width, so a 90 px drag on a 360 px box tilts the
                // card 4 degrees about its bottom centre.
                Box(Modifier.fillMaxSize().padding(bottom = 24.dp).graphicsLayer {
                    val s = appear.value * 0.1f + 0.9f
                    scaleX = s; scaleY = s
                    alpha = appear.value
                    translationX = drag.value
                    rotationZ = drag.value / max(width, 1f) * 16f
                    transformOrigin = TransformOrigin(0.5f, 1f)
                }) {
                    CardFaceView(card, flow, g, text, shipStore.ship,
                        { shipStore.ship = it },
                        position, { position = it },
                        nature, { nature = it },
                        help, { help = it },
                        wrongCount,
                        { editingShip = true },
                        { reading = it })
                }
                // Placed after the live card so the lean badge draws above it.
                Lean(drag, width, leftLabel, card.right.label)
                // Drawn last, above the incoming card. Its callbacks do nothing, so the leaving
                // face cannot change the ship or the answers while it flies out.
                outgoing?.let { (gone, _) ->
                    Box(Modifier.fillMaxSize().padding(bottom = 24.dp).graphicsLayer {
                        translationX = outX.value
                        rotationZ = outX.value / max(width, 1f) * 16f
                        transformOrigin = TransformOrigin(0.5f, 1f)
                    }) {
                        CardFaceView(gone, flow, g, text, shipStore.ship,
                            {},
                            position, {},
                            nature, {},
                            help, {},
                            wrongCount,
                            {},
                            {})
                    }
                }
            }
            // The labels under the card read the same drag value, so they brighten on the side
            // being dragged toward.
            Sides(drag, width, canGoLeft, leftLabel, card.right.label)
        }
    }

    // Shows as an overlay whenever a script is set. Dismissing it clears the script.
    reading?.let { script ->
        ReadAloudView(script, shipStore.ship, position, nature, help, text) { reading = null }
    }
    if (editingShip) GMDSSShipSheet { editingShip = false }
}

@Composable
private fun Header(
    flow: Flow, canGoBack: Boolean, onClose: () -> Unit, onBack: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().padding(start = Sage.gutter, top = 8.dp, end = Sage.gutter, bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 30 by 44 dp touch target for closing, aligned to the start edge.
        Box(Modifier.size(30.dp, 44.dp).sagePressable(onClose, label = tr("Close")),
            contentAlignment = Alignment.CenterStart) {
            SfIcon(SF.chevronLeft, 22.dp, SageWeight.regular, Sage.onDark)
        }
        Column(Modifier.weight(1f)) {
            FitText(flow.title, SageFont.sage(22, SageWeight.bold),
                if (flow.urgent) Sage.alert else Sage.onDark, minScale = 0.7f)
            // A static instruction line under the title, in muted colour.
            Text(tr("Swipe → yes · ← no"), color = Sage.onDarkMuted, style = SageFont.sage(12))
        }
        Spacer(Modifier.width(6.dp))
        // The back button scales and fades in and out as canGoBack changes.
        AnimatedVisibility(
            visible = canGoBack,
            enter = scaleIn() + fadeIn(),
            exit = scaleOut() + fadeOut(),
        ) {
            Box(Modifier.size(44.dp).sagePressable(onBack, label = tr("Previous card")).sageDisc(Sage.tile, false),
                contentAlignment = Alignment.Center) {
                GmdssSymbol("arrow.uturn.backward", 16.dp, Sage.onDark)
            }
        }
        // Reserves the same 44 dp as the back button when it is hidden, so the title keeps roughly
        // the same width.
        if (!canGoBack) Spacer(Modifier.size(44.dp))
    }
}

@Composable
private fun Sides(
    drag: Animatable<Float, *>, width: Float, canGoLeft: Boolean, leftLabel: String, rightLabel: String,
) {
    val style = SageFont.sage(15, SageWeight.semibold)
    Row(
        Modifier.fillMaxWidth().padding(start = Sage.gutter + 4.dp, top = 10.dp, end = Sage.gutter + 4.dp, bottom = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Row(
            Modifier.weight(1f).graphicsLayer {
                val x = drag.value
                // k ramps from 0 to 1 as the drag reaches 28% of the width. With a 360 px width
                // the ramp ends at 100.8 px, so a drag of -50 gives k ≈ 0.5, an alpha of about
                // 0.77 and a scale of about 1.05.
                val k = min(1f, abs(x) / (width * 0.28f))
                // When going left is not allowed, the left label stays dim at 0.2 however the card
                // is dragged.
                alpha = if (!canGoLeft) 0.2f else if (x < 0f) 0.55f + 0.45f * k else if (x > 0f) 0.3f else 0.6f
                val s = if (x < 0f) 1f + k * 0.1f else 1f
                scaleX = s; scaleY = s
                transformOrigin = TransformOrigin(0f, 0.5f)
            },
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            GmdssSymbol("arrow.left", 15.dp, Sage.onDark)
            FitText(leftLabel, style, Sage.onDark, maxLines = 2, minScale = 0.75f)
        }
        Row(
            Modifier.weight(1f).graphicsLayer {
                val x = drag.value
                val k = min(1f, abs(x) / (width * 0.28f))
                // The right label rests at 0.9, drops to 0.3 while dragging left, and rises from
                // 0.6 to 1 while dragging right.
                alpha = if (x > 0f) 0.4f * k + 0.6f else if (x < 0f) 0.3f else 0.9f
                val s = if (x > 0f) k * 0.1f + 1f else 1f
                scaleX = s; scaleY = s
                transformOrigin = TransformOrigin(1f, 0.5f)
            },
            horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FitText(rightLabel, style, Sage.accentText, maxLines = 2, minScale = 0.75f, textAlign = TextAlign.End)
            GmdssSymbol("arrow.right", 15.dp, Sage.accentText)
        }
    }
}

@Composable
private fun Lean(drag: Animatable<Float, *>, width: Float, leftLabel: String, rightLabel: String) {
    val side by remember {
        // The derived state recomposes Lean only when the drag direction changes, not on every
        // pixel moved.
        derivedStateOf { if (drag.value < 0f) -1 else if (drag.value > 0f) 1 else 0 }
    }
    // No badge is shown while the card sits at rest.
    if (side == 0) return
    val leanLeft = side < 0
    // The badge starts in the corner opposite the drag and then moves by the drag offset, so it
    // trails the card.
    Box(Modifier.fillMaxSize(), contentAlignment = if (leanLeft) Alignment.TopEnd else Alignment.TopStart) {
        val shape = CircleShape
        Text(
            if (leanLeft) leftLabel else rightLabel,
            Modifier.padding(start = 22.dp, top = 56.dp, end = 22.dp)
                .graphicsLayer {
                    // Uses the same 28%-of-width ramp as Sides. The badge is invisible at rest and
                    // fully opaque at the threshold, growing from 0.8 to full scale.
                    val k = min(1f, abs(drag.value) / (width * 0.28f))
                    translationX = drag.value
                    rotationZ = if (leanLeft) 8f else -8f
                    val s = 0.2f * k + 0.8f
                    scaleX = s; scaleY = s
                    alpha = k
                }
                .background(if (leanLeft) Sage.well else Sage.accent, shape)
                .then(if (leanLeft) Modifier.border(1.5.dp, Sage.ink.copy(alpha = 0.4f), shape) else Modifier)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            color = if (leanLeft) Sage.ink else Sage.onAccent,
            maxLines = 2,
            style = SageFont.sage(20, SageWeight.heavy),
        )
    }
}

@Composable
private fun DeckBehind() {
    // Level 2 is drawn first so the nearer card covers it. Level 2 sits 22 dp lower at 0.9 scale,
    // and level 1 sits 11 dp lower at 0.95 scale.
    for (level in listOf(2, 1)) {
        Box(Modifier.fillMaxSize().padding(bottom = 24.dp).offset(y = (level * 11).dp)
            .graphicsLayer {
                val k = 1f - level * 0.05f
                scaleX = k; scaleY = k
                transformOrigin = TransformOrigin(0.5f, 1f)
            }
            .sageCard(fill = Sage.card.copy(alpha = 0.6f), shadow = false))
    }
}

    // Moves the leaving card into the outgoing slot and throws it off-screen while the next one appears.
internal fun flowScreenFly(
    dir: Int, from: Card, focusManager: FocusManager, keyboard: SoftwareKeyboardController?,
    scope: CoroutineScope, flightsState: MutableIntState, outgoingState: MutableState<Pair<Card, Int>?>,
    outX: Animatable<Float, AnimationVector1D>, drag: Animatable<Float, AnimationVector1D>,
    widthState: MutableFloatState, appear: Animatable<Float, AnimationVector1D>, tickState: MutableIntState,
) {
    var flights by flightsState
    var outgoing by outgoingState
    val width by widthState
    var tick by tickState
    // Clearing focus and hiding the keyboard keeps a text edit from staying with the card that is
    // leaving.
    focusManager.clearFocus()
    keyboard?.hide()
    // This flight's token. A later fly raises the count, which stops this one from clearing the
    // newer outgoing card.
    flights += 1
    val token = flights
    outgoing = from to token
    scope.launch {
        // The thrown card continues from wherever the drag left it. drag goes back to 0 so the new
        // card starts centred.
        outX.snapTo(drag.value)
        drag.snapTo(0f)
        // Throws the card 1.5 widths in the given direction, for example to -540 px for a
        // direction of -1 on a 360 px width.
        outX.animateTo(dir * width * 1.5f, tween(280, easing = FastOutSlowInEasing))
        delay(40)
        // The slot is cleared only if no newer flight has replaced it during the animation and the
        // 40 ms pause.
        if (outgoing?.second == token) outgoing = null
    }
    scope.launch {
        // The new card starts invisible at 0.9 scale and springs up to full.
        appear.snapTo(0f)
        appear.animateTo(1f, responseSpring(0.4f, 0.82f))
    }
    // Incremented before the launched animations can progress, so the next recomposition already
    // shows the new card.
    tick += 1
}

internal fun flowScreenChoose(
    deck: Deck, onClose: () -> Unit, scope: CoroutineScope, drag: Animatable<Float, AnimationVector1D>,
    focus: FocusManager, keyboard: SoftwareKeyboardController?, flights: MutableIntState,
    outgoing: MutableState<Pair<Card, Int>?>, outX: Animatable<Float, AnimationVector1D>,
    width: MutableFloatState, appear: Animatable<Float, AnimationVector1D>, tick: MutableIntState,
    side: Deck.Side,
) {
    // The current card is captured before choose, since choosing can change deck.card and the
    // leaving face needs the old card.
    val from = deck.card
    when (val out = deck.choose(side)) {
        // Dismiss closes the screen with no fly animation.
        Deck.Outcome.Dismiss -> onClose()
        // Snap and None both spring the card back to centre. No tick change follows, so the
        // displayed card stays the same.
        Deck.Outcome.Snap, Deck.Outcome.None -> scope.launch { drag.animateTo(0f, responseSpring(0.35f, 0.75f)) }
        is Deck.Outcome.Fly ->
            flowScreenFly(out.direction, from, focus, keyboard, scope, flights, outgoing, outX, drag, width, appear, tick)
    }
}

internal fun flowScreenBack(
    deck: Deck, focus: FocusManager, keyboard: SoftwareKeyboardController?, scope: CoroutineScope,
    flights: MutableIntState, outgoing: MutableState<Pair<Card, Int>?>, outX: Animatable<Float, AnimationVector1D>,
    drag: Animatable<Float, AnimationVector1D>, width: MutableFloatState, appear: Animatable<Float, AnimationVector1D>,
    tick: MutableIntState,
) {
    // Captured before back moves the deck. Only a Fly outcome animates, and any other result from
    // back leaves the screen unchanged.
    val from = deck.card
    (deck.back() as? Deck.Outcome.Fly)?.let {
        flowScreenFly(it.direction, from, focus, keyboard, scope, flights, outgoing, outX, drag, width, appear, tick)
    }
}
