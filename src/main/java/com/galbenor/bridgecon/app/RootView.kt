/*
 * Keeps all top-level navigation in remembered Compose state: the current module (null means
 * Home), the Celestial section, a pending paywall request, overlay flags, and a 0..1 Animatable
 * that drives the side menu. Every module change goes through open, which checks purchases first
 * and either posts a paywall request or snaps the menu shut and switches the module; launch
 * options take that same path once. CelestialShell turns the menu progress into a leftward slide
 * of the content and a parallax slide of the menu from the right, with a strip over the uncovered
 * content that closes the menu on tap or rightward drag. The About, intro, paywall and catalog
 * overlays are composed after the main Box, so they draw on top of it.
 */
package com.galbenor.bridgecon.app

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.feature.tides.TideAlertsKeeper
import com.galbenor.bridgecon.store.LocalPurchases
import com.galbenor.bridgecon.store.LocalShowPaywall
import com.galbenor.bridgecon.store.PaywallView
import com.galbenor.bridgecon.store.Purchases
import com.galbenor.bridgecon.store.ShowPaywallAction
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.LocalOpenMainMenu
import com.galbenor.bridgecon.ui.sage.LocalOpenSideMenu
import com.galbenor.bridgecon.ui.sage.PaperGrain
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageCatalog
import com.galbenor.bridgecon.ui.sage.rememberHaptics
import com.galbenor.bridgecon.ui.sage.sagePaper
import com.galbenor.bridgecon.ui.sage.stiffness
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Serves both as the menu's layout width and as the pixel distance the content slides at full
 * progress, so changing it changes both.
 */
private val menuWidth = 300.dp

/** Top-level shell: module switching, the celestial side menu, the paywall and the overlays. */
@Composable
fun RootView(launch: LaunchOptions = LaunchOptions()) {
    val purchases = Purchases.shared
    // AnimatedContent keys on this value, so every assignment plays a module transition.
    var module by remember { mutableStateOf<AppModule?>(null) }
    // Held here rather than in CelestialShell, so the chosen section survives leaving Celestial
    // and coming back.
    var section by remember { mutableStateOf(launch.section ?: AppSection.sky) }
    var paywall by remember {
        mutableStateOf(launch.paywall?.let { PaywallRequest(Tool.fromRaw(it)) })
    }
    var showAbout by remember { mutableStateOf(false) }
    var showCelestialIntro by remember { mutableStateOf(false) }
    var showCatalog by remember { mutableStateOf(launch.designSystem) }
    val scope = rememberCoroutineScope()
    // Menu position: 0 is closed and 1 is fully open; CelestialShell reads its value on every
    // frame of the animation.
    val menu = remember { Animatable(0f) }
    // The target state, which flips at once while menu.value is still animating; dimming,
    // accessibility and the close strip follow this flag, not the position.
    var menuOpen by remember { mutableStateOf(false) }
    val haptics = rememberHaptics()

    fun setMenu(open: Boolean) {
        // Haptics fire only on a real change, so a close request while already closed stays
        // silent.
        if (open != menuOpen) haptics()
        menuOpen = open
        scope.launch {
            // Each call starts a new animateTo, and Animatable cancels any animation still
            // running, so the latest request wins.
            menu.animateTo(if (open) 1f else 0f, spring(dampingRatio = 0.88f, stiffness = stiffness(0.42f)))
        }
    }

    // The tool that is locked for the current purchases, if any.
    fun lockedTool(module: AppModule?): Tool? = when (module) {
        // For example, Celestial without the celestial purchase returns Tool.celestial; Home
        // (null) and every other module are never locked here.
        AppModule.celestial -> if (purchases.has(Tool.celestial)) null else Tool.celestial
        AppModule.airDraft -> if (purchases.has(Tool.airDraft)) null else Tool.airDraft
        else -> null
    }

    /**
     * Enters a module (or home for null): a locked tool shows the paywall instead,
     * otherwise the menu folds and the module changes.
     */
    fun open(target: AppModule?) {
        val tool = lockedTool(target)
        // On a lock nothing else changes: the current module and menu stay, and the paywall is
        // drawn over them.
        if (tool != null) {
            paywall = PaywallRequest(tool)
            return
        }
        menuOpen = false
        // A snap instead of an animation, so the next module is never entered with a half-open
        // menu; it also cancels any running menu animation.
        scope.launch { menu.snapTo(0f) }
        module = target
        // Show the celestial intro shortly after entering the tool.
        if (target == AppModule.celestial && CelestialAbout.shouldShow) {
            scope.launch {
                // The intro waits 450 ms after the switch. The scope belongs to RootView, so
                // leaving the module does not cancel it; the module is checked again after the wait.
                delay(450L)
                if (module == AppModule.celestial) showCelestialIntro = true
            }
        }
    }

    // A tool given at launch (a section alone means Celestial) passes the same lock as a Home tile.
    LaunchedEffect(Unit) { open(launch.tool ?: AppModule.celestial.takeIf { launch.section != null }) }

    BackHandler(module != null) { open(null) }
    // Registered after the Home handler, so while both are enabled the menu closes first and a
    // second back press goes Home.
    BackHandler(menuOpen) { setMenu(false) }

    // Recorded moments are collected here, with the module on screen at the time.
    val currentModule = rememberUpdatedState(module)
    // The collector lives as long as RootView; it passes the State object itself, so each request
    // reads the module at that moment without restarting the collection.
    LaunchedEffect(Unit) {
        ReviewPrompt.momentRecorded.collect { moment ->
            ReviewPrompt.request(moment, currentModule)
        }
    }

    // The paywall action writes the same state as a locked module, so a paywall requested from
    // anywhere below appears through the same PaywallView.
    CompositionLocalProvider(
        LocalPurchases provides purchases,
        LocalShowPaywall provides ShowPaywallAction { paywall = PaywallRequest(it) },
        LocalObserverStore provides ObserverStore.shared,
    ) {
        // Composed for as long as RootView is, whatever module is showing.
        TideAlertsKeeper()
        Box(Modifier.fillMaxSize().sagePaper()) {
            // Entering a module slides the new screen in from the right and the old one out to the
            // left; returning Home (target null) reverses both directions.
            AnimatedContent(
                module,
                transitionSpec = {
                    val spec = spring(
                        dampingRatio = 0.9f,
                        stiffness = stiffness(0.45f),
                        visibilityThreshold = IntOffset.VisibilityThreshold,
                    )
                    if (targetState != null) {
                        slideInHorizontally(spec) { w -> w } togetherWith
                            slideOutHorizontally(spec) { w -> -w }
                    } else {
                        slideInHorizontally(spec) { w -> -w } togetherWith
                            slideOutHorizontally(spec) { w -> w }
                    }
                },
                label = "module",
            ) { m ->
                when (m) {
                    null -> HomeView { open(it) }
                    // menu.value is read here, so CelestialShell recomposes with the new progress
                    // on each animation frame.
                    AppModule.celestial -> CelestialShell(
                        section = section,
                        progress = menu.value,
                        menuOpen = menuOpen,
                        onSection = { section = it; setMenu(false) },
                        onAbout = { setMenu(false); showAbout = true },
                        onMainMenu = { open(null) },
                        setMenu = { setMenu(it) },
                        onDrag = { scope.launch { menu.snapTo(it) } },
                    )
                    else -> ToolDestination(m) { open(null) }
                }
            }
        }
        if (showAbout) {
            CelestialAboutView({ showAbout = false })
        }
        if (showCelestialIntro) {
            // The intro reuses the About view with true as its second argument and has its own
            // flag, so it closes independently of About.
            CelestialAboutView({ showCelestialIntro = false }, true)
        }
        // Dismissing only clears the request; the module stays unchanged whether or not a purchase
        // happened.
        paywall?.let { PaywallView(it.tool) { paywall = null } }
        if (showCatalog) {
            // Composed after the other handlers, so while the catalog shows, back closes it first.
            BackHandler { showCatalog = false }
            SageCatalog()
        }
    }
}

/**
 * Lays the section content over a side menu anchored at the right edge, driven entirely by the
 * progress and menuOpen values passed in from RootView.
 */
@Composable
private fun CelestialShell(
    section: AppSection,
    progress: Float,
    menuOpen: Boolean,
    onSection: (AppSection) -> Unit,
    onAbout: () -> Unit,
    onMainMenu: () -> Unit,
    setMenu: (Boolean) -> Unit,
    onDrag: (Float) -> Unit,
) {
    val density = LocalDensity.current
    val width = with(density) { menuWidth.toPx() }
    // Width of the shadow strip drawn over the menu's left edge.
    val revealGap = with(density) { 28.dp.toPx() }

    Box(Modifier.fillMaxSize().sagePaper(Sage.rail)) {
        // At progress 0 the menu sits 35% of its width further right and reaches its place at 1;
        // with 300 dp at density 2 (600 px), progress 0.5 gives a 105 px offset. While closed it
        // stays composed but hidden from accessibility.
        SideMenu(
            selection = section,
            onSelect = onSection,
            onAbout = onAbout,
            onMainMenu = onMainMenu,
            onClose = { setMenu(false) },
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .width(menuWidth)
                .fillMaxHeight()
                .graphicsLayer { translationX = (1f - progress) * width * 0.35f }
                .then(
                    if (!menuOpen) Modifier.clearAndSetSemantics { hideFromAccessibility() } else Modifier,
                ),
        )

        // Shifts the content left by progress times the menu width, so at 1 exactly the menu's
        // width is uncovered on the right.
        Box(
            Modifier
                .fillMaxSize()
                .graphicsLayer { translationX = -width * progress }
                .drawWithContent {
                    drawContent()
                    // The dim depends on menuOpen, so it vanishes at the start of closing while
                    // the slide back continues.
                    if (menuOpen) {
                        drawRect(Color.Black.copy(alpha = progress * 0.32f))
                    }
                    // Shadow cast over the menu's edge.
                    if (progress > 0f) {
                        // Drawn just past the content's right edge, outside its bounds, so it
                        // falls onto the menu, with opacity rising with progress.
                        drawRect(
                            brush = Brush.horizontalGradient(
                                listOf(Color.Black.copy(alpha = 0.35f), Color.Transparent),
                                startX = size.width,
                                endX = size.width + revealGap,
                            ),
                            topLeft = Offset(size.width, 0f),
                            size = Size(revealGap, size.height),
                            alpha = progress,
                        )
                    }
                },
        ) {
            CompositionLocalProvider(
                LocalOpenSideMenu provides { setMenu(true) },
                LocalOpenMainMenu provides onMainMenu,
                LocalOpenInABC provides OpenInABCAction { id ->
                    OpenInABC.request = id
                    // The id is stored before switching to the ABC section; onSection also closes
                    // the menu.
                    onSection(AppSection.abc)
                },
            ) {
                // While the menu is open, the content's semantics are cleared, so screen readers
                // reach only the menu and the close strip.
                Box(
                    Modifier
                        .fillMaxSize()
                        .then(if (menuOpen) Modifier.clearAndSetSemantics { } else Modifier),
                ) {
                    PaperGrain(Modifier.fillMaxSize())
                    Crossfade(section, animationSpec = tween(300), label = "section") {
                        SectionView(it)
                    }
                }
            }
        }

        if (menuOpen) {
            val closeLabel = tr("Close menu")
            Box(
                Modifier
                    .fillMaxSize()
                    // Covers only the part of the content left visible beside the menu.
                    .layout { m, constraints ->
                        val visible = (constraints.maxWidth - width * progress).toInt().coerceAtLeast(0)
                        val placeable = m.measure(Constraints.fixed(visible, constraints.maxHeight))
                        layout(constraints.maxWidth, constraints.maxHeight) {
                            // The layout still reports full size, while the measured child covers
                            // only the visible strip at the left.
                            placeable.place(0, 0)
                        }
                    }
                    .semantics {
                        contentDescription = closeLabel
                        // Gives screen readers the same close action that a tap triggers.
                        onClick {
                            setMenu(false)
                            true
                        }
                    }
                    .pointerInput(Unit) { detectTapGestures(onTap = { setMenu(false) }) }
                    .pointerInput(Unit) {
                        // Drag state is local to this pointer block and reset at each drag start;
                        // leftward drags clamp at 0, so progress never goes above 1.
                        var dragged = 0f
                        // The menu stays open only if the drag is at most 30% of the width and the
                        // projection at most 60%; with width 600, a 100 px drag at 1200 px/s
                        // projects 400 px, above 360, so it closes. A cancelled drag reopens it.
                        val tracker = VelocityTracker()
                        // Dragging right closes the menu; a fling is projected a quarter second ahead.
                        detectHorizontalDragGestures(
                            onDragStart = {
                                dragged = 0f
                                tracker.resetTracking()
                            },
                            onDragEnd = {
                                val velocity = tracker.calculateVelocity().x
                                val projected = dragged + velocity * 0.25f
                                setMenu(!(dragged > 0.3f * width) && !(projected > width * 0.6f))
                            },
                            onDragCancel = { setMenu(true) },
                            onHorizontalDrag = { change, dragAmount ->
                                tracker.addPosition(change.uptimeMillis, change.position)
                                dragged += dragAmount
                                onDrag(1f - dragged.coerceIn(0f, width) / width)
                            },
                        )
                    },
            )
        }
    }
}
