/*
 * Builds shared Compose chrome for screens and sheets: a full-screen layout with a coloured
 * header, a vertical accent ribbon behind an element, a round menu button, a modal bottom sheet
 * wrapper, and a sheet body with a button row. SageScreen reads LocalOpenSideMenu and
 * LocalOpenMainMenu to decide which back and menu buttons appear. It also measures its trailing
 * buttons each layout to size the header's swell. SageModalSheet provides LocalDismiss, so
 * anything inside it can close the sheet with an animated hide that runs before onDismiss is
 * called. SageSheet and SheetActions lay out a sheet's title, subtitle and buttons.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.l10n.tr
import kotlinx.coroutines.launch

/** Opens the side menu; null when no side menu is available. */
val LocalOpenSideMenu = compositionLocalOf<(() -> Unit)?> { null }

/** Opens the main menu; used as the back action when a screen has none. */
val LocalOpenMainMenu = compositionLocalOf<(() -> Unit)?> { null }

/** Dismisses the enclosing [SageModalSheet]. */
val LocalDismiss = compositionLocalOf<() -> Unit> { {} }

/** Full screen with a coloured header (back button, badge, title, trailing actions), then [hero] and [content]. */
@Composable
fun SageScreen(
    badge: String? = null,
    title: String,
    onBack: (() -> Unit)? = null,
    trailing: @Composable RowScope.() -> Unit = {},
    hero: @Composable ColumnScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit = {},
) {
    val openSide = LocalOpenSideMenu.current
    val openMain = LocalOpenMainMenu.current
    // An explicit onBack takes precedence, otherwise the main-menu opener is used; when both are
    // null no back button is drawn at all.
    val backAction = onBack ?: openMain
    // Width in pixels of the trailing button row, written by onSizeChanged below. It starts at 0,
    // so the first frame sizes the swell without the buttons, and the measured width then triggers
    // a recomposition.
    var buttonsWidth by remember { mutableIntStateOf(0) }
    val density = LocalDensity.current
    val ribbon = Sage.block
    // The 200dp block is drawn on the outer Box, not inside the scrolling column, so it stays
    // fixed behind the header while the content scrolls over it.
    Box(
        Modifier
            .fillMaxSize()
            .drawBehind { drawRect(ribbon, size = Size(size.width, 200.dp.toPx())) },
    ) {
        SageStatusBar {
            // The header, hero and content all sit in one scroll container and scroll together.
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                Column(Modifier.fillMaxWidth().sagePaper()) {
                    // The swell holds the trailing buttons but is never narrower than 84dp.
                    val swellWidth: Dp = maxOf(
                        with(density) { buttonsWidth.toDp() } + Sage.gutter + 16.dp,
                        84.dp,
                    )
                    // Example for the swell above: at density 3, a trailing row of 198px gives
                    // 66dp, plus gutter plus 16dp; the result is used only if it exceeds 84dp.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .swellSheet(SwellShape(radius = 10000.dp, columnWidth = swellWidth, depth = 18.dp))
                            .padding(
                                start = Sage.gutter,
                                top = 16.dp,
                                end = Sage.gutter,
                                bottom = 20.dp,
                            ),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (backAction != null) {
                            // The accessibility label says "Main menu" when the action came from
                            // LocalOpenMainMenu rather than an explicit onBack.
                            Box(
                                modifier = Modifier
                                    .size(30.dp, 44.dp)
                                    .sagePressable(
                                        backAction,
                                        label = if (onBack == null) tr("Main menu") else tr("Back"),
                                    ),
                                contentAlignment = Alignment.CenterStart,
                            ) {
                                SfIcon(SF.chevronLeft, 22.dp, SageWeight.medium, Sage.onBlock)
                            }
                        }
                        if (badge != null) {
                            DiamondBadge(badge, Sage.onBlock)
                        }
                        // The title gets all the width left after the back button, badge and
                        // trailing group, with a minScale of 0.7f passed to FitText.
                        FitText(
                            title,
                            SageFont.sageDisplay(28),
                            Sage.onBlock,
                            Modifier.weight(1f),
                            minScale = 0.7f,
                        )
                        // Together with the row's 12dp spacing, this leaves a larger gap before
                        // the trailing group than between the other header items.
                        Spacer(Modifier.width(12.dp))
                        // Only the trailing buttons see LocalSageRaisedButtons as true; the back
                        // button and title are outside this provider.
                        CompositionLocalProvider(LocalSageRaisedButtons provides true) {
                            Row(
                                modifier = Modifier.onSizeChanged { buttonsWidth = it.width },
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                trailing()
                                // The side-menu button appears only when the caller gave no
                                // onBack. In that case a main-menu back button and a side-menu
                                // button can both show.
                                if (onBack == null && openSide != null) {
                                    MenuButton(openSide, Modifier.ribbonBehind())
                                }
                            }
                        }
                    }
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(start = Sage.gutter, top = 18.dp, end = Sage.gutter),
                    ) {
                        hero()
                    }
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 30.dp, bottom = 28.dp),
                        verticalArrangement = Arrangement.spacedBy(28.dp),
                    ) {
                        content()
                    }
                    // Keeps the end of the content clear of the navigation bar inside the scroll
                    // area.
                    Spacer(Modifier.navigationBarsPadding())
                }
            }
        }
    }
}

/** Draws a vertical accent ribbon with a soft shadow behind the element, ending 22dp above its bottom edge. */
fun Modifier.ribbonBehind(): Modifier = composed {
    // Both colours are read in the composed block, before drawing starts, and are captured by the
    // draw lambda.
    val accent = Sage.accent
    val shadow = Sage.shadow
    drawBehind {
        val ribbonWidth = 26.dp.toPx()
        val ribbonHeight = 240.dp.toPx()
        // The ribbon is centred horizontally. For a 44dp button, left is (44 - 26) / 2 = 9dp.
        val left = (size.width - ribbonWidth) / 2f
        // The ribbon ends 22dp above the element's bottom edge and extends 240dp upward. For a
        // 44dp MenuButton, it ends at the button's vertical centre, so top = 44 - 22 - 240 =
        // -218dp.
        val top = size.height - 22.dp.toPx() - ribbonHeight
        // Translating lets the shadow and rectangles use offsets relative to the ribbon's own
        // top-left corner.
        translate(left, top) {
            drawShadow(RectangleShape, shadow, 3.dp, y = 1.dp, sizeOverride = Size(ribbonWidth, ribbonHeight))
            val half = ribbonWidth / 2f
            // Both halves are drawn in the same accent colour; only the right half then receives
            // the dark overlay.
            drawRect(accent, topLeft = Offset.Zero, size = Size(half, ribbonHeight))
            drawRect(accent, topLeft = Offset(half, 0f), size = Size(half, ribbonHeight))
            // Darkens the right half of the ribbon.
            drawRect(Color.Black.copy(alpha = 0.14f), topLeft = Offset(half, 0f), size = Size(half, ribbonHeight))
        }
    }
}

/** Round menu button with a haptic tap. */
@Composable
fun MenuButton(action: () -> Unit, modifier: Modifier = Modifier) {
    // The haptic feedback fires before the action on every press.
    val haptics = rememberHaptics()
    Box(
        modifier = modifier
            .size(44.dp)
            .sagePressable(
                {
                    haptics()
                    action()
                },
                label = tr("Menu"),
            )
            .sageDisc(),
        contentAlignment = Alignment.Center,
    ) {
        SfIcon(SF.menu, 18.dp, SageWeight.medium, Sage.onDark)
    }
}

/**
 * Bottom sheet in the sage style. When not [dismissible], swiping and back presses
 * go to [onBack] (or an animated dismiss) instead of closing the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SageModalSheet(
    onDismiss: () -> Unit,
    large: Boolean = true,
    dragIndicator: Boolean = true,
    dismissible: Boolean = true,
    onBack: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // With skipPartiallyExpanded the sheet is either expanded or hidden. When not dismissible,
    // confirmValueChange refuses the Hidden state, so gestures cannot hide the sheet.
    val state = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { dismissible || it != SheetValue.Hidden },
    )
    val scope = rememberCoroutineScope()
    // Guards against a second hide when dismiss is called repeatedly, for example a back press
    // during the closing animation. It is never reset, so onDismiss runs at most once per sheet
    // instance.
    var closing by remember { mutableStateOf(false) }
    val dismiss: () -> Unit = {
        if (!closing) {
            closing = true
            // invokeOnCompletion also runs if the hide coroutine is cancelled, so onDismiss is
            // still called in that case.
            scope.launch { state.hide() }.invokeOnCompletion { onDismiss() }
        }
    }
    val handleColor = Sage.onDarkMuted.copy(alpha = 0.45f)
    // With dragHandle set to null and zero content insets, the sheet draws no handle or inset
    // padding of its own; the indicator and insets are handled below and in SageSheet.
    ModalBottomSheet(
        onDismissRequest = {
            if (dismissible) {
                // When dismissible, the sheet has already been asked to close by the scrim or a
                // gesture, so the caller is told directly without a second hide.
                onDismiss()
            } else {
                (onBack ?: dismiss)()
            }
        },
        modifier = Modifier
            .windowInsetsPadding(WindowInsets.statusBars)
            .padding(top = 10.dp),
        sheetState = state,
        sheetMaxWidth = Dp.Unspecified,
        sheetGesturesEnabled = dismissible,
        shape = RoundedCornerShape(topStart = 34.dp, topEnd = 34.dp),
        containerColor = Sage.canvas,
        contentColor = Sage.ink,
        tonalElevation = 0.dp,
        scrimColor = Color.Black.copy(alpha = 0.3f),
        dragHandle = null,
        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
        properties = ModalBottomSheetProperties(shouldDismissOnBackPress = dismissible),
    ) {
        // shouldDismissOnBackPress is off when not dismissible, so this handler takes over the
        // back press and sends it to onBack or the animated dismiss.
        if (!dismissible) {
            BackHandler { (onBack ?: dismiss)() }
        }
        // Content reaches the animated dismiss through LocalDismiss instead of calling onDismiss
        // itself, which would skip the hide animation.
        CompositionLocalProvider(
            LocalDismiss provides dismiss,
            LocalContentColor provides Sage.ink,
        ) {
            // A large sheet fills its available height; otherwise the sheet wraps its content.
            Box(
                (if (large) Modifier.fillMaxHeight() else Modifier)
                    .fillMaxWidth()
                    .sagePaper(),
            ) {
                content()
                // The indicator is drawn after the content so it lies on top at the top centre. It
                // is only visual, because the sheet's own drag handle is disabled.
                if (dragIndicator) {
                    Box(
                        Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = 5.dp)
                            .size(36.dp, 5.dp)
                            .background(handleColor, CircleShape),
                    )
                }
            }
        }
    }
}

/** Sheet body with a title, optional subtitle and content below. */
@Composable
fun SageSheet(
    title: String,
    subtitle: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Navigation-bar padding is applied here. SageModalSheet passes zero content insets, so
    // without it the last items could sit under the navigation bar.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = Sage.gutter, top = 26.dp, end = Sage.gutter, bottom = 12.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.spacedBy(22.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = title,
                color = Sage.onDark,
                style = SageFont.sageDisplay(28),
            )
            // The subtitle row is omitted entirely when the subtitle is null, so the title is not
            // followed by the 4dp spacing.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    color = Sage.accentText,
                    style = SageFont.sageNum(15, SageWeight.medium),
                )
            }
        }
        content()
    }
}

/** Row of sheet buttons: an optional secondary action on the left, Cancel and Done on the right. */
@Composable
fun SheetActions(
    secondaryTitle: String? = null,
    secondary: (() -> Unit)? = null,
    onCancel: () -> Unit,
    onDone: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The secondary button needs both a title and an action; if only one is given, nothing is
        // shown.
        if (secondaryTitle != null && secondary != null) {
            PillButton(secondaryTitle, secondary, kind = PillKind.ghost)
        }
        // The weighted spacer pushes Cancel and Done to the right edge whether or not a secondary
        // button is present.
        Spacer(Modifier.weight(1f))
        PillButton(tr("Cancel"), onCancel, kind = PillKind.ghost)
        PillButton(tr("Done"), onDone, kind = PillKind.accent)
    }
}
