/*
 * Shows a port's plan in two places: a fixed-height card that loads the plan and shows a
 * placeholder while loading or after a failure, and a full-screen view. PortPlanCard loads the
 * geometry with PortPlans.plan inside a LaunchedEffect keyed on the port id and a retry counter,
 * then builds a PortPlanGeometry from it. Once the load is Ready, CardPlan draws PortPlanCanvas
 * from a (centre, across) view pair held in one state. Its pinch handler and its tap-to-open
 * handler are both given that state, along with onOpen. PortPlanScreen seeds its centre and across
 * states from an OpenPlan, clamps them to the screen size through PortPlanMath on every
 * composition, and lets its pan and double-tap handlers write to the same states. CreditsButton is
 * used by both views.
 */
package com.galbenor.bridgecon.feature.ports

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.ports.Port
import com.galbenor.bridgecon.core.ports.PortPlanMath
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.core.format.AngleFormatting
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.rememberHaptics
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.tracking
import java.util.concurrent.CancellationException

/**
 * The port plan on the port's card. The plan is loaded once per port (and again on each retry);
 * while it loads, or when it can't be had, a placeholder of the same height stands in its place.
 */
@Composable
fun PortPlanCard(port: Port, onOpen: (OpenPlan) -> Unit, onCredits: () -> Unit) {
    val context: Context = LocalContext.current
    // Keyed on port.id, so a different port starts again at Loading with attempt 0, while the same
    // port keeps its loaded plan across recompositions.
    var state by remember(port.id) { mutableStateOf<LoadState>(LoadState.Loading) }
    var attempt by remember(port.id) { mutableIntStateOf(0) }

    // Restarts when the port changes or when Try again bumps attempt, and Compose cancels the run
    // in progress at that point.
    LaunchedEffect(port.id, attempt) {
        // Set first so that a retry after a failure shows the loading strap again instead of the
        // old message while the new load runs.
        state = LoadState.Loading
        state = try {
            LoadState.Ready(PortPlanGeometry(PortPlans.plan(context, port), port))
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a load dropped for a new port or retry ends its
            // coroutine instead of being caught below and written as Unavailable.
            throw e
        } catch (e: PortPlans.Failure.Offline) {
            // Catch clauses are tried in order, so this Offline case has to stay above the general
            // Exception case to get its own message.
            LoadState.Offline
        } catch (e: Exception) {
            LoadState.Unavailable
        }
    }

    Column(
        Modifier
            .fillMaxWidth()
            .sageCard()
            .clip(RoundedCornerShape(Sage.cardRadius)),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                tr("Port plan").uppercase(L10n.locale),
                style = SageFont.sage(11, SageWeight.semibold).tracking(0.8f),
                color = Sage.inkMuted,
            )
            Spacer(Modifier.weight(1f))
            // The expand icon appears only once a plan is drawn, because only then does a tap on
            // the plan open the full screen.
            if (state is LoadState.Ready) {
                SfIcon(SF.arrowExpand, size = 13.dp, weight = SageWeight.semibold, tint = Sage.accentText)
            }
        }

        // The fixed 270 dp height keeps the loading, failure and plan states at the same size, and
        // the clip keeps canvas drawing inside the card.
        Box(Modifier.fillMaxWidth().height(270.dp).clip(RectangleShape)) {
            // The state is copied into s so that the Ready branch can smart-cast it, which a
            // delegated var does not allow.
            when (val s = state) {
                LoadState.Loading ->
                    PlanPlaceholder { loadingStrap() }
                is LoadState.Ready ->
                    CardPlan(s.geometry, port, onOpen)
                else ->
                    PlanPlaceholder {
                        // This else branch covers both Offline and Unavailable, and the message
                        // chosen here is the only difference between them.
                        Text(
                            tr(
                                if (s == LoadState.Offline)
                                    "The plan needs the internet once; then it's kept on the phone."
                                else
                                    "The map server isn't answering just now.",
                            ),
                            style = SageFont.sage(13),
                            color = Sage.inkMuted,
                            textAlign = TextAlign.Center,
                        )
                        // Incrementing attempt changes a key of the LaunchedEffect above, which
                        // starts a fresh load.
                        PillButton(tr("Try again"), onClick = { attempt++ }, kind = PillKind.primary, enabled = true)
                    }
            }

            // Placed after the plan inside the Box, so it is drawn on top of it at the
            // bottom-right corner.
            CreditsButton(
                action = onCredits,
                modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp),
            )
        }
    }
}

/// The plan on the card, starting at the port at the default width; a tap opens the full screen
/// with the view the card shows.
@Composable
private fun CardPlan(geometry: PortPlanGeometry, port: Port, onOpen: (OpenPlan) -> Unit) {
    // Keyed on geometry, so a new load, whether for a new port or a retry, resets the view to the
    // port at PortPlanMath.defaultAcross. The pair holds the centre and the width across in
    // nautical miles.
    val viewState = remember(geometry) { mutableStateOf(geometry.port to PortPlanMath.defaultAcross) }
    val view by viewState
    // Density is passed to the handlers because pointer positions arrive in pixels, while w and h
    // below are in dp.
    val pxPerDp = LocalDensity.current.density
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val w = maxWidth.value.toDouble()
        val h = maxHeight.value.toDouble()
        val (centre, acrossNm) = view
        // Unlike the full screen, the view here is drawn as stored, with no clamping step.
        PortPlanCanvas(
            geometry,
            port.name,
            centre,
            acrossNm,
            Modifier
                .fillMaxSize()
                .pointerInput(geometry, block = CardPlanOpenHandler(onOpen, geometry, viewState))
                .pointerInput(geometry, w, h, block = CardPlanPinchHandler(pxPerDp, w, h, viewState)),
        )
    }
}

/// Plan paper with centred content (the loading strap or a message and a retry).
@Composable
private fun PlanPlaceholder(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize()) {
        PlanPaper()
        Column(
            Modifier.fillMaxSize().padding(horizontal = 30.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) { content() }
    }
}

/// The full-screen port plan. It opens on the view carried from the card; the `scope` button
/// returns to the port at the default width.
@Composable
fun PortPlanScreen(port: Port, plan: OpenPlan, onClose: () -> Unit) {
    val geometry = plan.geometry
    // Both states are keyed on plan, so opening a different OpenPlan starts from its view. They
    // hold the unclamped values the handlers write.
    val centerState = remember(plan) { mutableStateOf(plan.center) }
    val acrossState = remember(plan) { mutableStateOf(plan.across) }
    var center by centerState
    var across by acrossState
    // Not keyed on plan, so the credits sheet stays open or closed across plan changes.
    var showCredits by remember { mutableStateOf(false) }
    val haptics = rememberHaptics()
    val pxPerDp = LocalDensity.current.density
    // Back closes the screen the same way the close button does.
    BackHandler(onBack = onClose)

    val statusBarPadding = WindowInsets.statusBars.asPaddingValues()
    val navigationBarPadding = WindowInsets.navigationBars.asPaddingValues()
    // Keeps the plan's content clear of the title bar and the credits button.
    val contentPadding = PaddingValues(
        top = statusBarPadding.calculateTopPadding() + 78.dp,
        bottom = navigationBarPadding.calculateBottomPadding() + 34.dp,
    )

    Box(
        Modifier
            .fillMaxSize()
            .background(Sage.card),
    ) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            val w = maxWidth.value.toDouble()
            val h = maxHeight.value.toDouble()
            // The clamps run on every composition, so a resize or an out-of-range write is
            // corrected when drawn. Across is clamped first because the centre's limit depends on
            // it.
            val acrossNm = PortPlanMath.clampAcross(across, w, h)
            val centre = PortPlanMath.clampCenter(center, acrossNm, w, h)
            PortPlanCanvas(
                geometry,
                port.name,
                centre,
                acrossNm,
                Modifier
                    .fillMaxSize()
                    .pointerInput(plan, w, h, block = PortPlanPanHandler(pxPerDp, w, h, centerState, acrossState))
                    .pointerInput(plan, w, h, block = PortPlanDoubleTapHandler(pxPerDp, w, h, haptics, acrossState, centerState)),
                contentPadding,
            )
        }

        // Title bar: the port's name and position, then the two controls.
        Row(
            Modifier
                .systemBarsPadding()
                .padding(horizontal = 14.dp)
                .padding(top = 4.dp)
                .fillMaxWidth()
                .sageCard()
                .padding(start = 18.dp, top = 10.dp, end = 10.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(port.name, style = SageFont.sage(17, SageWeight.bold), color = Sage.ink, maxLines = 1)
                Text(
                    AngleFormatting.latitudeCompact(port.latitude) + "  " +
                        AngleFormatting.longitudeCompact(port.longitude),
                    style = SageFont.sageNum(13, SageWeight.medium),
                    color = Sage.inkMuted,
                )
            }
            // Resets both states to the port at the default width, and the clamps above fit that
            // view to the current screen on the next composition.
            CircleIconButton(
                SF.scope,
                size = 40.dp,
                contentDescription = tr("Back to the port"),
                onClick = {
                    across = PortPlanMath.defaultAcross
                    center = geometry.port
                },
            )
            CircleIconButton(SF.xmark, size = 40.dp, contentDescription = tr("Close"), onClick = onClose)
        }

        // The extra navigation-bar padding keeps the button above the system bar, matching the
        // bottom inset added to contentPadding.
        CreditsButton(
            action = { showCredits = true },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 14.dp, bottom = 30.dp)
                .padding(navigationBarPadding),
        )
    }
    // Composed after the full-screen Box, so the credits view sits over everything else, and
    // dismissing it only clears the flag.
    if (showCredits) PortInfoAboutView(onDismiss = { showCredits = false })
}

/// A small info badge in the corner of a 44 dp tap target.
@Composable
fun CreditsButton(action: () -> Unit, modifier: Modifier = Modifier) {
    // The 44 dp box is the tap target, and the 24 dp badge sits in its bottom-end corner, so the
    // touch area reaches 20 dp up and to the left of the visible badge.
    Box(
        modifier
            .size(44.dp)
            .pointerInput(Unit) { detectTapGestures(onTap = { action() }) },
        contentAlignment = Alignment.BottomEnd,
    ) {
        Box(
            Modifier
                .size(24.dp)
                .background(Sage.card.copy(alpha = 0.92f), CircleShape)
                .border(1.dp, Sage.edge, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            SfIcon(SF.info, size = 11.dp, weight = SageWeight.bold, tint = Sage.inkMuted)
        }
    }
}
