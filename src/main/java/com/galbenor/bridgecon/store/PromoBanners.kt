/*
 * Shows a horizontal pager of promo cards built from PromoBannersData.strengths, with page dots
 * and a paywall link under it. PromoBanners reads the shared purchases object and the paywall
 * action from composition locals. A looping effect advances the pager, and a pointer watcher on
 * the pager records touches that hold that advance back. Each page draws a Card and a CloseButton,
 * and the button writes bannersClosed on the same purchases object that the early return checks.
 * Dots widens the marker of the current page.
 */
package com.galbenor.bridgecon.store

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.app.AppModule
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.OrigamiTile
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.stiffness

import kotlinx.coroutines.delay

/**
 * Rotating promo carousel: auto-advances every six seconds unless it was touched
 * recently. Hidden once the banners are closed or every pack is owned.
 */
@Composable
fun PromoBanners(onOpen: (AppModule) -> Unit, modifier: Modifier = Modifier) {
    val purchases = LocalPurchases.current
    val showPaywall = LocalShowPaywall.current
    val strengths = PromoBannersData.strengths

    // Returning here, before any remember call, means no pager state and no timer loop exist while
    // the carousel is hidden.
    if (purchases.bannersClosed || purchases.entitlements.ownsAll) return

    val pager = rememberPagerState(pageCount = { strengths.size })
    var touching by remember { mutableStateOf(false) }
    // Starting at 0 lets the first tick pass the recency check, because the current time minus
    // zero is far above 6_000.
    var lastTouch by remember { mutableLongStateOf(0L) }
    // Keyed on Unit, so the loop starts once when this enters composition and is cancelled when it
    // leaves.
    LaunchedEffect(Unit) {
        while (true) {
            delay(6_000)
            // Ticks come every six seconds from when the effect starts. For example, after a
            // release at t=10_000, the tick at 14_000 is skipped because 4_000 is not above 6_000,
            // and the tick at 20_000 advances.
            if (!touching && System.currentTimeMillis() - lastTouch > 6_000) {
                // The modulo wraps the last page back to the first. With four pages, page 3 goes
                // to (3+1)%4 = 0.
                pager.animateScrollToPage((pager.currentPage + 1) % strengths.size, animationSpec = tween(600))
            }
        }
    }

    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Box(Modifier.fillMaxWidth().height(132.dp)) {
            HorizontalPager(
                state = pager,
                modifier = Modifier.fillMaxSize().pointerInput(Unit) {
                    // Presses are watched on the Initial pass; auto-advance pauses
                    // while touching and for a while after release.
                    awaitPointerEventScope {
                        while (true) {
                            // Reading on the Initial pass sees each press before the pager's drag
                            // handling does. Nothing here consumes the change, so swiping still
                            // works.
                            val event = awaitPointerEvent(PointerEventPass.Initial)
                            val down = event.changes.any { it.pressed }
                            // The time is stamped only on the change from pressed to released, so
                            // the six-second grace counts from the release and not from the press.
                            if (touching && !down) lastTouch = System.currentTimeMillis()
                            touching = down
                        }
                    }
                },
                pageSpacing = 0.dp,
            ) { page ->
                Box(Modifier.padding(horizontal = 1.dp).fillMaxSize()) {
                    // Only the page equal to pager.currentPage gets current = true, so its tile
                    // grows while the others stay shrunk.
                    Card(
                        strength = strengths[page],
                        current = page == pager.currentPage,
                        onOpen = onOpen,
                        modifier = Modifier,
                    )

                    // Every page has its own button, but each one sets the same flag, so any of
                    // them hides the whole carousel.
                    CloseButton(Modifier.align(Alignment.TopEnd), close = { purchases.bannersClosed = true })
                }
            }
        }

        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Gets the page count and the current page, so the wide dot follows the pager.
            Dots(strengths.size, pager.currentPage)
            Spacer(Modifier.weight(1f))
            Row(
                modifier = Modifier.sagePressable({ showPaywall() }),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                SfIcon(SF.lockOpen, size = 12.dp, weight = SageWeight.semibold, tint = Sage.accentText)
                // The label depends on trialTaken: the free-trial offer shows only while no trial
                // has been taken.
                Text(
                    if (purchases.entitlements.trialTaken) tr("Unlock options") else tr("Try all free for 7 days"),
                    style = SageFont.sage(12, SageWeight.semibold),
                    color = Sage.accentText,
                )
            }
        }
    }
}

@Composable
private fun CloseButton(modifier: Modifier, close: () -> Unit) {
    Box(
        modifier = modifier
            .padding(10.dp)
            .size(26.dp)
            .sagePressable(
                onClick = close,
                label = tr("Hide these until the app opens again"),
            )
            .background(Sage.well.copy(alpha = 0.7f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        SfIcon(SF.xmark, size = 11.dp, weight = SageWeight.bold, tint = Sage.inkMuted)
    }
}

@Composable
private fun Dots(n: Int, page: Int) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        repeat(n) { i ->
            val current = i == page
            // Each dot animates its own width, 16 dp when current and 5 dp otherwise. Its height
            // stays 5 dp, so the current dot stretches into a pill.
            val width by animateDpAsState(
                targetValue = if (current) 16.dp else 5.dp,
                animationSpec = spring(dampingRatio = 0.8f, stiffness = stiffness(0.4f)),
                label = "dot",
            )
            Box(
                Modifier
                    .size(width = width, height = 5.dp)
                    .background(if (current) Sage.accentText else Sage.onDarkFaint, CircleShape)
            )
        }
    }
}

/**
 * One promo card: its Origami tile scales up while the card is the current page,
 * and tapping opens the card's module when it has one.
 */
@Composable
private fun Card(strength: Strength, current: Boolean, onOpen: (AppModule) -> Unit, modifier: Modifier) {
    // Off-page tiles rest at 90%. The 0.5 damping makes the spring overshoot a little as a tile
    // grows to full size.
    val scale by animateFloatAsState(
        targetValue = if (current) 1f else 0.9f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = stiffness(0.45f)),
        label = "tile",
    )
    // The color is worked out during composition and captured by the draw lambda below.
    val sweep = Sage.accentText.copy(alpha = 0.3f)
    Row(
        modifier = modifier
            .fillMaxSize()
            .sagePressable(
                onClick = { strength.module?.let(onOpen) },
                scale = 0.98f,
                // Cards without a module aren't tappable.
                enabled = strength.module != null,
            )
            .sageCard()
            .drawWithContent {
                // The content is drawn first so the outline is painted on top of whatever the card
                // has already drawn.
                drawContent()
                // Accent outline, inset by half the stroke so it stays inside the card.
                val stroke = 1.dp.toPx()
                // With a 3 px stroke, half is 1.5 px. The rect starts at 1.5 px and is 3 px
                // narrower and shorter, so the stroke's outer edge meets the card edge exactly.
                val half = stroke / 2f
                // The corner radius is reduced by half the stroke so the outline's outer curve
                // matches the card's rounded corner.
                drawRoundRect(
                    color = sweep,
                    topLeft = Offset(half, half),
                    size = Size(size.width - stroke, size.height - stroke),
                    cornerRadius = CornerRadius(Sage.cardRadius.toPx() - half),
                    style = Stroke(width = stroke),
                )
            }
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // graphicsLayer scales only at draw time, so the tile keeps its 48 dp layout size and the
        // text column does not shift as it animates.
        OrigamiTile(strength.glyph, Modifier.graphicsLayer { scaleX = scale; scaleY = scale }, 48.dp)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            // Keeps the title clear of the close button in the top corner.
            FitText(
                strength.title,
                style = SageFont.sage(17, SageWeight.bold),
                color = Sage.ink,
                modifier = Modifier.padding(end = 24.dp),
                maxLines = 2,
                minScale = 0.85f,
            )
            // The proof line may shrink only to 90% and wrap to three lines. The title below 17 sp
            // is allowed more shrink but fewer lines.
            FitText(
                strength.proof,
                style = SageFont.sage(13),
                color = Sage.inkMuted,
                maxLines = 3,
                minScale = 0.9f,
            )
        }
    }
}
