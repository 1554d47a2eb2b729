/*
 * Reusable Compose building blocks for the sage screens: text that can shrink to fit, a press
 * modifier that scales and fades, cards, section headers, pill and circle buttons, a progress
 * ring, vertical tiles, a segmented control, key-value rows, and switch, checkbox and radio
 * controls. Colours are read from Sage while composing and captured in locals, because the
 * drawBehind and Canvas lambdas draw outside composition. Most animations use springs whose
 * stiffness comes from stiffness(), so a single response period sets how fast each control
 * settles. Press feedback is shared: sagePressable backs both CircleIconButton and the segments of
 * PillSegmented, and LocalSageRaisedButtons changes how CircleIconButton fills its disc.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galbenor.bridgecon.ui.l10n.L10n
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/** When true, circle icon buttons render as raised discs filled with the card colour. */
val LocalSageRaisedButtons = compositionLocalOf { false }

// -- Typed text fitting --

/** Text in a single style; when [minScale] is below 1 the font shrinks in steps,
 * down to that fraction of the style's size, until the text fits. */
@Composable
fun FitText(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    maxLines: Int = 1,
    minScale: Float = 1f,
    textAlign: TextAlign? = null,
) {
    // The alignment override is applied only when one is passed; otherwise the alignment already
    // in style is kept, and both branches below use the same finalStyle.
    val finalStyle = if (textAlign != null) style.copy(textAlign = textAlign) else style
    // Any minScale of 1 or more takes the plain Text path, which never resizes and only ellipsizes
    // text that overflows maxLines.
    if (minScale >= 1f) {
        Text(
            text = text,
            modifier = modifier,
            color = color,
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines,
            style = finalStyle,
        )
    } else {
        // The auto-size range is built from the unscaled style size. For example, 13sp with
        // minScale 0.6 gives a range of 7.8sp to 13sp, tried in 0.5sp steps. The largest size that
        // fits maxLines is used, and the text is ellipsized only if it still overflows at the
        // minimum.
        val baseSize = style.fontSize
        // BasicText takes its colour as a ColorProducer. The producer is remembered per colour, so
        // a new lambda is created only when color changes.
        BasicText(
            text = text,
            modifier = modifier,
            style = finalStyle,
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines,
            color = remember(color) { ColorProducer { color } },
            autoSize = TextAutoSize.StepBased(
                minFontSize = (baseSize.value * minScale).sp,
                maxFontSize = baseSize,
                stepSize = 0.5.sp,
            ),
        )
    }
}

/**
 * The AnnotatedString overload never shrinks its text. With the default of unlimited lines, the
 * ellipsis applies only when a caller passes a smaller maxLines.
 */
@Composable
fun FitText(
    text: AnnotatedString,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
        style = style,
    )
}

// -- Letter spacing --

fun TextStyle.tracking(points: Float): TextStyle =
    copy(letterSpacing = points.sp)

// -- Haptics --

@Composable
fun rememberHaptics(): () -> Unit {
    // The feedback handle comes from the composition, so the returned callback must be obtained
    // inside a composable and then called from event handlers.
    val haptic = LocalHapticFeedback.current
    // The lambda is remembered against the haptic instance, so callers get the same callback on
    // each recomposition. Each call plays a TextHandleMove tick.
    return remember(haptic) { { haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove) } }
}

// -- Press surface (card tap, non-bouncy) --

fun Modifier.sagePressable(
    onClick: () -> Unit,
    scale: Float = 0.94f,
    enabled: Boolean = true,
    role: Role = Role.Button,
    label: String? = null,
): Modifier = this.then(Modifier.composedPress(onClick, scale, enabled, role, label))

// Shrinks and fades the content while pressed; no ripple.
private fun Modifier.composedPress(
    onClick: () -> Unit,
    scale: Float,
    enabled: Boolean,
    role: Role,
    label: String?,
): Modifier = composed {
    // Because this runs inside composed, each element using the modifier gets its own interaction
    // source and animation state, not one shared by all users.
    val source = remember { MutableInteractionSource() }
    // pressed stays true for as long as the pointer is held down on the clickable below. Both
    // animation targets switch on it.
    val pressed by source.collectIsPressedAsState()
    // A damping ratio of 0.6 is underdamped, so release overshoots 1 slightly. stiffness(0.26f) is
    // about (2π / 0.26)², roughly 584.
    val pressedScale by animateFloatAsState(
        targetValue = if (pressed) scale else 1f,
        animationSpec = spring(dampingRatio = 0.6f, stiffness = stiffness(0.26f)),
        label = "press",
    )
    // The alpha uses the same spring as the scale, so the fade and the shrink stay in step.
    val pressedAlpha by animateFloatAsState(
        targetValue = if (pressed) 0.72f else 1f,
        animationSpec = spring(dampingRatio = 0.6f, stiffness = stiffness(0.26f)),
        label = "pressA",
    )
    // graphicsLayer comes before clickable, so the layout size stays the same and only the drawn
    // content shrinks and fades.
    this
        .graphicsLayer {
            scaleX = pressedScale
            scaleY = pressedScale
            alpha = pressedAlpha
        }
        .clickable(
            interactionSource = source,
            indication = null,
            enabled = enabled,
            onClickLabel = label,
            role = role,
            onClick = onClick,
        )
}

// -- Diamond label badge --

@Composable
fun DiamondBadge(text: String, tint: Color = Sage.onDark, modifier: Modifier = Modifier) {
    // A 24dp square rotated 45 degrees has a diagonal of about 33.9dp, so the diamond fits inside
    // the 38dp box while the text stays upright on top of it.
    Box(modifier = modifier.size(38.dp), contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .size(24.dp)
                .rotate(45f)
                .sageCardSmall(),
        )
        // Labels longer than two characters start at 10sp instead of 13sp. They can then shrink to
        // 60% inside the 26dp width, which is 6sp or 7.8sp, before being ellipsized.
        FitText(
            text = text,
            style = SageFont.sageNum(if (text.length > 2) 10 else 13, SageWeight.semibold),
            color = tint,
            modifier = Modifier.width(26.dp),
            minScale = 0.6f,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * The theme colours are read in the composed block, because the drawBehind lambda cannot read
 * composition locals. The shadow is drawn before the fill so the card covers its inner part.
 */
private fun Modifier.sageCardSmall(): Modifier = composed {
    val card = Sage.card
    val edge = Sage.edge
    val shadow = Sage.shadow
    val shape = RoundedCornerShape(3.dp)
    drawBehind {
        drawShadow(shape, shadow, 2.dp, y = 1.dp)
        fillAndEdge(shape, card, edge)
    }
}

// -- Card primitives --

@Composable
fun SageCard(
    modifier: Modifier = Modifier,
    padding: Dp = 20.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Width and background come before padding in the chain, so the card surface also covers the
    // padded area around the content.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .sageCard()
            .padding(padding),
    ) {
        content()
    }
}

@Composable
fun HeroCard(
    modifier: Modifier = Modifier,
    footer: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Everything inside the hero card, footer included, gets Sage.ink as its default content
    // colour unless a child overrides it.
    CompositionLocalProvider(LocalContentColor provides Sage.ink) {
        // clip comes after sageCard in the chain, so it trims the children, including the footer's
        // accent band, to the card's rounded corners.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .sageCard()
                .clip(RoundedCornerShape(Sage.cardRadius)),
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 22.dp)) {
                content()
            }
            // With no footer the card ends right after the padded content column.
            if (footer != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Sage.accent)
                        .padding(horizontal = 24.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) { footer() }
            }
        }
    }
}

@Composable
fun SectionHeader(
    badge: String?,
    title: String,
    modifier: Modifier = Modifier,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    // A full-width hairline sits 12dp above the title row, and both are inset by Sage.gutter.
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = Sage.gutter),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(Sage.hairline))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null badge leaves out the diamond entirely, so the title starts at the row's edge.
            if (badge != null) DiamondBadge(badge)
            // The title is upper-cased with the app's chosen locale, so language-specific case
            // rules apply. weight(1f) gives it the width left after the badge and trailing slot,
            // and it may shrink from 14sp to 10.5sp before being ellipsized.
            FitText(
                text = title.uppercase(L10nLocale()),
                style = SageFont.sage(14, SageWeight.bold).tracking(1.8f),
                color = Sage.onDark,
                modifier = Modifier.weight(1f),
                minScale = 0.75f,
            )
            // trailing runs with the RowScope receiver, so it can use weight or alignment inside
            // the header row.
            trailing?.invoke(this)
        }
    }
}

/**
 * Gives the locale used for upper-casing in SectionHeader and InfoCard.
 */
internal fun L10nLocale(): Locale = L10n.locale

// -- Button primitives --

@Composable
fun PillButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    kind: PillKind = PillKind.primary,
    compact: Boolean = false,
    enabled: Boolean = true,
    fill: Boolean = false,
    content: @Composable RowScope.() -> Unit,
) {
    // Each pill keeps its own interaction source, so its press state drives the scale, the dropped
    // shadow and the dark overlay.
    val source = remember { MutableInteractionSource() }
    val pressed by source.collectIsPressedAsState()
    // A 120ms tween to 98% gives a short press that does not overshoot, unlike the springs used
    // elsewhere.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.98f else 1f,
        animationSpec = tween(durationMillis = 120),
        label = "pill",
    )
    val shape = RoundedCornerShape(Sage.tileRadius)
    // Foreground and background are chosen together per kind. For example, ink draws
    // Sage.card-coloured content on a Sage.ink fill, and ghost has a transparent fill.
    val fg = when (kind) {
        PillKind.primary, PillKind.ghost -> Sage.onDark
        PillKind.accent -> Sage.onAccent
        PillKind.ink -> Sage.card
        PillKind.alert -> Sage.onAlert
    }
    val bg = when (kind) {
        PillKind.primary -> Sage.card
        PillKind.ghost -> Color.Transparent
        PillKind.accent -> Sage.accent
        PillKind.ink -> Sage.ink
        PillKind.alert -> Sage.alert
    }
    // Only primary and ghost pills get an edge stroke; the other kinds pass null to fillAndEdge.
    val stroke = if (kind == PillKind.primary || kind == PillKind.ghost) Sage.edge else null
    // The shadow is made transparent while pressed, so a held pill looks pushed in; ghost pills
    // never have a shadow.
    val shadow = if (kind == PillKind.ghost || pressed) Color.Transparent else Sage.shadow
    // The order is scale, then drawing, then click handling, then padding. The background and hit
    // area therefore cover the padding, and the content sits inside it.
    Row(
        modifier = modifier
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .drawBehind {
                // This lambda reads pressed, so a change in press state redraws the shadow and
                // overlay.
                drawShadow(shape, shadow, 3.dp, y = 1.5.dp)
                fillAndEdge(shape, bg, stroke)
                // The 8% black overlay uses the same corner radius across the full bounds, so it
                // darkens the whole pill surface.
                if (pressed) {
                    // Darken slightly while held.
                    drawRoundRect(
                        color = Color.Black.copy(alpha = 0.08f),
                        cornerRadius = CornerRadius(Sage.tileRadius.toPx()),
                    )
                }
            }
            .clickable(
                interactionSource = source,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .padding(
                horizontal = if (compact) 14.dp else 20.dp,
                vertical = if (compact) 8.dp else 13.dp,
            ),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both the content colour and the text style carry fg, so plain Text and colour-aware
        // icons in content match the pill kind.
        CompositionLocalProvider(LocalContentColor provides fg) {
            // Compact pills use 13sp text, and regular ones 15sp, both semibold.
            ProvideTextStyle(SageFont.sage(if (compact) 13 else 15, SageWeight.semibold).copy(color = fg)) {
                content()
            }
        }
    }
}

@Composable
fun PillButton(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    kind: PillKind = PillKind.primary,
    compact: Boolean = false,
    enabled: Boolean = true,
) {
    // The title overload limits the label to one line.
    PillButton(
        onClick = onClick, modifier = modifier, kind = kind, compact = compact,
        enabled = enabled,
    ) { Text(title, maxLines = 1) }
}

@Composable
fun CircleIconButton(
    icon: SF,
    modifier: Modifier = Modifier,
    filled: Boolean = false,
    size: Dp = 40.dp,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    // When a surrounding provider sets LocalSageRaisedButtons to true, unfilled buttons use the
    // card colour.
    val raised = LocalSageRaisedButtons.current
    // The tap count drives the bounce: each tap flips its parity, which flips the spring's target
    // between 0 and 1.
    var taps by remember { mutableIntStateOf(0) }
    val haptics = rememberHaptics()
    // Damping of 0.5 lets the spring overshoot. stiffness(0.3f) is about 439.
    val bounce by animateFloatAsState(
        targetValue = if (taps % 2 == 1) 1f else 0f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = stiffness(0.3f)),
        label = "bounce",
    )

    // filled takes precedence over raised, and raised over the default tile colour.
    val fill = when { filled -> Sage.accent; raised -> Sage.card; else -> Sage.tile }
    Box(
        modifier = modifier
            .size(size)
            .sagePressable(
                onClick = { taps++; haptics(); onClick() },
                scale = 0.86f,
                label = contentDescription,
            )
            .sageDisc(fill, raised || filled),
        contentAlignment = Alignment.Center,
    ) {
        // Each tap flips the bounce target; the icon pops up mid-way through the swing.
        val bounceScale = (1f - abs(bounce * 2f - 1f)) * 0.18f * (if (taps > 0) 1f else 0f) + 1f
        // With bounce at 0.5, halfway through a swing, bounceScale is (1 − |0|) × 0.18 + 1 = 1.18.
        // At 0 or 1 it is back to 1. Before the first tap the taps factor is 0, so the icon never
        // pops on first display. The icon is 36% of the button, so 14.4dp at the default 40dp.
        SfIcon(
            icon,
            size * 0.36f,
            SageWeight.semibold,
            if (filled) Sage.onAccent else Sage.onDark,
            Modifier.graphicsLayer {
                // The scale is read inside the layer block, so each animation frame updates only
                // the layer and does not recompose the icon.
                scaleX = bounceScale
                scaleY = bounceScale
            },
        )
    }
}

@Composable
fun RingIndicator(progress: Double, modifier: Modifier = Modifier, size: Dp = 26.dp, tint: Color = Sage.onDark) {
    // The stroke is inset by half its width on each side, so the 2dp ring stays inside the canvas
    // bounds.
    Canvas(modifier = modifier.size(size)) {
        val lw = 2.dp.toPx()
        val insetPx = lw / 2f
        val topLeft = Offset(insetPx, insetPx)
        val arcSize = Size(this.size.width - lw, this.size.height - lw)
        // The background track is a full circle in the tint at 18% of its own alpha.
        drawArc(
            color = tint.copy(alpha = tint.alpha * 0.18f),
            startAngle = 0f, sweepAngle = 360f, useCenter = false,
            topLeft = topLeft, size = arcSize,
            style = Stroke(width = lw),
        )
        // Progress is clamped to the range 0.02 to 1. Zero or negative values still show a 7.2°
        // nub, and values above 1 draw a full circle. The sweep starts at 12 o'clock and runs
        // clockwise, so 0.25 ends at 3 o'clock.
        drawArc(
            color = tint,
            startAngle = -90f,
            sweepAngle = max(0.02, min(1.0, progress)).toFloat() * 360f,
            useCenter = false,
            topLeft = topLeft, size = arcSize,
            style = Stroke(width = lw, cap = StrokeCap.Round),
        )
    }
}

// -- Trump tile + small atoms --

@Composable
fun VerticalTile(
    title: String,
    modifier: Modifier = Modifier,
    style: VerticalTileStyle = VerticalTileStyle.card,
    width: Dp = 78.dp,
    height: Dp = 172.dp,
    foot: @Composable () -> Unit,
) {
    // Each style sets the colour used for both the rotated title and the foot content.
    val ink = when (style) {
        VerticalTileStyle.card -> Sage.ink
        VerticalTileStyle.accent -> Sage.onAccent
        VerticalTileStyle.muted -> Sage.onDark
        VerticalTileStyle.outline -> Sage.onDarkMuted
    }
    // Card and accent tiles use sageCard with their fill, muted tiles use sageInset, and outline
    // tiles draw only a dashed border.
    val tileModifier = when (style) {
        VerticalTileStyle.card -> Modifier.sageCard(Sage.tileRadius, Sage.card)
        VerticalTileStyle.accent -> Modifier.sageCard(Sage.tileRadius, Sage.accent)
        VerticalTileStyle.muted -> Modifier.sageInset(Sage.tileRadius)
        VerticalTileStyle.outline -> {
            // The dashed outline uses the muted colour at half its alpha.
            val line = Sage.onDarkMuted.copy(alpha = Sage.onDarkMuted.alpha * 0.5f)
            // Dashed rounded outline drawn inside the bounds.
            Modifier.drawBehind {
                // The 1.2dp stroke is inset by half its width so it stays inside the tile. Dashes
                // are 6dp on and 5dp off.
                val lw = 1.2.dp.toPx()
                val inset = lw / 2f
                val corner = Sage.tileRadius.toPx()
                drawRoundRect(
                    color = line,
                    topLeft = Offset(inset, inset),
                    size = Size(size.width - lw, size.height - lw),
                    cornerRadius = CornerRadius(corner),
                    style = Stroke(
                        width = lw,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 5.dp.toPx())),
                    ),
                )
            }
        }
    }
    // The tile size is fixed first, then the style's background is applied to that size.
    Box(modifier = modifier.size(width, height).then(tileModifier)) {
        // The title area is 24dp wide and 70dp shorter than the tile, so 102dp at the default
        // 172dp height. It is centred near the top and holds the rotated title.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 16.dp)
                .size(24.dp, height - 70.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Wrapping is disabled, so the title is measured as one line before rotatedVertical
            // turns it upright.
            Text(
                text = title,
                modifier = Modifier.rotatedVertical(),
                color = ink,
                softWrap = false,
                maxLines = 1,
                style = SageFont.sage(15, SageWeight.medium),
            )
        }
        // Unbounded wrapContentWidth lets the foot measure wider than the tile and stay centred,
        // overflowing both sides equally.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .wrapContentWidth(unbounded = true)
                .padding(start = 6.dp, end = 6.dp, bottom = 16.dp),
        ) {
            // The foot gets the tile's ink colour and a centred 13sp numeric style, which the
            // value overload reads back through the composition locals.
            CompositionLocalProvider(LocalContentColor provides ink) {
                ProvideTextStyle(
                    SageFont.sageNum(13, SageWeight.medium).copy(color = ink, textAlign = TextAlign.Center),
                ) { foot() }
            }
        }
    }
}

@Composable
fun VerticalTile(
    title: String,
    value: String,
    modifier: Modifier = Modifier,
    style: VerticalTileStyle = VerticalTileStyle.card,
    width: Dp = 78.dp,
    height: Dp = 172.dp,
) {
    // The value is read from the provided local style and colour. It can shrink to 55%, from 13sp
    // to about 7.15sp, to fit the tile width.
    VerticalTile(title, modifier, style, width, height) {
        FitText(
            text = value,
            style = LocalTextStyle.current,
            color = LocalContentColor.current,
            minScale = 0.55f,
        )
    }
}

/** Lays the content out a quarter turn counter-clockwise, swapping its width and height. */
fun Modifier.rotatedVertical(): Modifier = layout { measurable, _ ->
    val placeable = measurable.measure(Constraints())
    // The child is measured with unbounded constraints, so it keeps its natural size regardless of
    // the parent, and the reported size has width and height swapped. For a 100×20px text, the
    // layout is 20×100 and the child is placed at (−40, 40). Its centre then lands on the layout's
    // centre at (10, 50), and the −90° rotation about that centre makes it upright.
    layout(placeable.height, placeable.width) {
        placeable.placeWithLayer(
            x = -(placeable.width - placeable.height) / 2,
            y = (placeable.width - placeable.height) / 2,
        ) { rotationZ = -90f }
    }
}

// -- Segmented pill control --

@Composable
fun <T> PillSegmented(
    selection: T,
    onSelect: (T) -> Unit,
    options: List<Pair<T, String>>,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    val shape = RoundedCornerShape(Sage.tileRadius)
    val haptic = rememberHaptics()
    // If selection matches no option, indexOfFirst returns −1, which is coerced to 0, so the
    // highlight sits on the first segment.
    val activeIndex = options.indexOfFirst { it.first == selection }.coerceAtLeast(0)
    // The highlight position is animated as a fractional segment index. A change from 0 to 2
    // slides it across the middle segment, with damping 0.8 and stiffness(0.36f) of about 305.
    val slide by animateFloatAsState(
        targetValue = activeIndex.toFloat(),
        animationSpec = spring(dampingRatio = 0.8f, stiffness = stiffness(0.36f)),
        label = "pill",
    )
    val accent = Sage.accent
    val edge = Sage.edge
    // The option count is captured so the draw lambda can divide the width into equal segments.
    val count = options.size
    // The shadow is drawn outside the clip, and the card fill and highlight inside it. The border
    // is drawn after the content, so it lies over the highlight. IntrinsicSize.Min makes every
    // segment as tall as the tallest one, so dividers run the full height.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .sageShadow(shape, Sage.shadow, 3.dp, y = 1.5.dp)
            .clip(shape)
            .background(Sage.card)
            .drawBehind {
                // Sliding highlight behind the active segment.
                val segment = size.width / count
                // For example, 300px split into three options gives 100px segments. At slide 1.5,
                // mid-animation, the highlight's left edge is at 150px.
                drawRect(
                    color = accent,
                    topLeft = Offset(slide * segment, 0f),
                    size = Size(segment, size.height),
                )
            }
            .drawWithContent {
                // The content is drawn before the border, so the edge stays on top. The corner
                // radius is reduced by the inset to follow the clipped curve.
                drawContent()
                val lw = 1.dp.toPx()
                val inset = lw / 2f
                drawRoundRect(
                    color = edge,
                    topLeft = Offset(inset, inset),
                    size = Size(size.width - lw, size.height - lw),
                    cornerRadius = CornerRadius(Sage.tileRadius.toPx() - inset),
                    style = Stroke(width = lw),
                )
            }
            .height(IntrinsicSize.Min),
    ) {
        // Each option gets an equal-width box with its own colour animation, keyed by its position
        // in the list.
        options.forEachIndexed { index, (value, title) ->
            val active = index == activeIndex
            // Divider on the left edge, unless either neighbour is the selected one.
            val divider = index > 0 && !active && options[index - 1].first != selection
            // The label colour fades between onAccent and ink as the segment gains or loses the
            // selection.
            val foreground by animateColorAsState(
                targetValue = if (active) Sage.onAccent else Sage.ink,
                label = "seg",
            )
            Box(
                modifier = Modifier
                    .weight(1f)
                    .drawBehind {
                        // The divider is a 1dp strip on the segment's left edge, drawn behind the
                        // label.
                        if (divider) {
                            drawRect(
                                color = edge,
                                topLeft = Offset.Zero,
                                size = Size(1.dp.toPx(), size.height),
                            )
                        }
                    }
                    .sagePressable(
                        onClick = {
                            if (!active) {
                                // Taps on the segment that is already active do nothing: no haptic
                                // and no callback.
                                haptic()
                                onSelect(value)
                            }
                        },
                        scale = 0.97f,
                    )
                    .padding(vertical = if (compact) 8.dp else 11.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Segment titles may shrink to 80%, for example from 15sp to 12sp, before being
                // ellipsized.
                FitText(
                    text = title,
                    style = SageFont.sage(if (compact) 13 else 15, if (active) SageWeight.semibold else SageWeight.medium),
                    color = foreground,
                    minScale = 0.8f,
                )
            }
        }
    }
}

// -- Key-value row + name chip --

@Composable
fun KeyValueRow(label: String, value: String, modifier: Modifier = Modifier, valueTint: Color = Sage.ink) {
    // The label and value share a baseline even though their fonts differ. The label takes the
    // remaining width, so a long value narrows the label.
    Row(modifier = modifier.fillMaxWidth().padding(vertical = 9.dp)) {
        Text(
            label,
            modifier = Modifier.alignByBaseline().weight(1f),
            color = Sage.inkMuted,
            style = SageFont.sage(15),
        )
        // This keeps a gap of at least 12dp between label and value.
        Spacer(Modifier.width(12.dp))
        Text(
            value,
            modifier = Modifier.alignByBaseline(),
            color = valueTint,
            textAlign = TextAlign.End,
            style = SageFont.sageNum(15, SageWeight.semibold),
        )
    }
}

@Composable
fun NameChip(text: String, modifier: Modifier = Modifier) {
    // The background is applied before the padding, so the accent fill and its 3dp corners cover
    // the padding around the text.
    Text(
        text = text,
        style = SageFont.sage(11, SageWeight.bold),
        color = Sage.onAccent,
        modifier = modifier
            .background(Sage.accent, RoundedCornerShape(3.dp))
            .padding(horizontal = 7.dp, vertical = 3.dp),
    )
}

// -- Toggles --

/** Label on the left, switch on the right. */
@Composable
fun SageToggle(
    isOn: Boolean,
    onChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    label: @Composable RowScope.() -> Unit,
) {
    // The label gets RowScope, and the weighted spacer pushes the switch to the trailing edge.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        label()
        Spacer(Modifier.weight(1f))
        // Only the switch is clickable here, so taps on the label do not toggle it.
        SageSwitch(isOn, onChange)
    }
}

@Composable
fun SageSwitch(isOn: Boolean, onChange: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    val haptic = rememberHaptics()
    // t runs from 0 (off) to 1 (on) and drives the track colour, the outline fade and the knob
    // position.
    val t by animateFloatAsState(
        targetValue = if (isOn) 1f else 0f,
        animationSpec = spring(dampingRatio = 0.75f, stiffness = stiffness(0.3f)),
        label = "switch",
    )
    val accent = Sage.accent
    val well = Sage.well
    val edge = Sage.edge
    val knob = Sage.knob
    val shadow = Sage.shadow
    val source = remember { MutableInteractionSource() }
    // The switch has no state of its own: a tap reports !isOn, and the visual changes only when
    // the caller passes the new value back.
    Box(
        modifier = modifier
            .size(50.dp, 30.dp)
            .clickable(
                interactionSource = source,
                indication = null,
                role = Role.Switch,
            ) {
                haptic()
                onChange(!isOn)
            }
            .drawBehind {
                // A corner radius of half the height makes the track a full pill shape.
                val track = CornerRadius(size.height / 2f)
                drawRoundRect(color = well, cornerRadius = track)
                // The accent is drawn over the well at alpha t, so the track colour cross-fades
                // while the knob moves.
                drawRoundRect(color = accent.copy(alpha = t), cornerRadius = track)
                // The outline is skipped once the switch is fully on, which saves a draw call.
                if (t < 1f) {
                    // Outline fades out as the switch turns on.
                    val lw = 1.dp.toPx()
                    val inset = lw / 2f
                    // The corner radius is reduced along with the inset, so the stroke follows the
                    // track's rounded ends.
                    val corner = (size.height - lw) / 2f
                    drawRoundRect(
                        color = edge.copy(alpha = edge.alpha * (1f - t)),
                        topLeft = Offset(inset, inset),
                        size = Size(size.width - lw, size.height - lw),
                        cornerRadius = CornerRadius(corner),
                        style = Stroke(width = lw),
                    )
                }
                // At 50×30dp with 3dp padding and a 12dp knob radius, the travel is 44dp. The knob
                // centre moves from 15dp to 35dp, keeping a 3dp gap at each end, and its top is at
                // 15 − 12 = 3dp.
                val knobRadius = 12.dp.toPx()
                val pad = 3.dp.toPx()
                val travel = size.width - pad * 2f
                val knobSize = 2f * knobRadius
                val centerX = pad + knobRadius + t * (travel - knobSize)
                val left = centerX - knobRadius
                val top = size.height / 2f - knobRadius
                // The drawing origin is moved to the knob's top-left corner, so the shadow, sized
                // to the knob, lands under it before the knob is drawn.
                translate(left, top) {
                    drawShadow(CircleShape, shadow, 2.dp, y = 1.dp, sizeOverride = Size(knobSize, knobSize))
                }
                drawCircle(color = knob, radius = knobRadius, center = Offset(centerX, size.height / 2f))
            },
    )
}

/** Checkbox followed by its label; tapping anywhere on the row toggles it. */
@Composable
fun SageCheckboxToggle(
    isOn: Boolean,
    onChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    label: @Composable RowScope.() -> Unit,
) {
    // The whole row is the click target, and the checkbox inside it has no click handling of its
    // own.
    val haptic = rememberHaptics()
    val source = remember { MutableInteractionSource() }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = source,
                indication = null,
                role = Role.Checkbox,
            ) { haptic(); onChange(!isOn) },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The checkbox comes first, then the label, then a spacer filling the rest of the
        // full-width row.
        SageCheckbox(isOn)
        label()
        Spacer(Modifier.weight(1f))
    }
}

@Composable
fun SageCheckbox(isOn: Boolean, modifier: Modifier = Modifier, size: Dp = 24.dp) {
    // A damping ratio of 1 is critically damped, so the checkmark grows without overshoot.
    // stiffness(0.2f) is about 987.
    val t by animateFloatAsState(
        targetValue = if (isOn) 1f else 0f,
        animationSpec = spring(dampingRatio = 1f, stiffness = stiffness(0.2f)),
        label = "check",
    )
    val shape = RoundedCornerShape(4.dp)
    // The fill and stroke switch at once; only the checkmark animates.
    val fill = if (isOn) Sage.accent else Sage.field
    val stroke = if (isOn) Color.Transparent else Sage.edge
    Box(
        modifier = modifier
            .size(size)
            .drawBehind {
                fillAndEdge(shape, fill, stroke, 1.5.dp)
            },
        contentAlignment = Alignment.Center,
    ) {
        // The checkmark is 55% of the box, so 13.2dp at the default 24dp.
        SfIcon(
            SF.checkmark,
            size * 0.55f,
            SageWeight.bold,
            Sage.onAccent,
            Modifier.graphicsLayer {
                // When t goes from 0 to 1, the check grows from 40% to full size while fading in
                // from transparent.
                val checkScale = t * 0.6f + 0.4f
                scaleX = checkScale
                scaleY = checkScale
                alpha = t
            },
        )
    }
}

@Composable
fun SageRadio(isOn: Boolean, modifier: Modifier = Modifier, size: Dp = 24.dp) {
    val t by animateFloatAsState(
        targetValue = if (isOn) 1f else 0f,
        animationSpec = spring(dampingRatio = 1f, stiffness = stiffness(0.2f)),
        label = "radio",
    )
    val field = Sage.field
    val accent = Sage.accent
    val edge = Sage.edge
    Canvas(modifier = modifier.size(size)) {
        // Using the smaller dimension keeps the circle round when the canvas is not square.
        val radius = this.size.minDimension / 2f
        drawCircle(color = field, radius = radius)
        // The ring is 2dp when selected and 1.5dp otherwise. It is inset by half its width so it
        // stays inside the field circle.
        val ringWidth = (if (isOn) 2.dp else 1.5.dp).toPx()
        drawCircle(
            color = if (isOn) accent else edge,
            radius = radius - ringWidth / 2f,
            style = Stroke(width = ringWidth),
        )
        // Here size is the Dp parameter, not the canvas size, because the local parameter takes
        // precedence over the draw scope's member. At 24dp, the full dot radius is 12 − 6.24 =
        // 5.76dp, which starts at 20% of that and fades in with t.
        val dotRadius = (radius - size.toPx() * 0.26f) * (t * 0.8f + 0.2f)
        drawCircle(color = accent.copy(alpha = t), radius = dotRadius)
    }
}

@Composable
fun CardDivider(modifier: Modifier = Modifier) {
    // A 1dp full-width line in Sage.inkFaint, for use between rows inside cards.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(Sage.inkFaint),
    )
}

// -- Info card --

@Composable
fun InfoCard(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The card padding is set to zero, so the title and body set their own 20dp side insets. The
    // title is upper-cased with the app locale in 11sp muted type.
    SageCard(modifier = modifier, padding = 0.dp) {
        Text(
            text = title.uppercase(L10nLocale()),
            modifier = Modifier.padding(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 4.dp),
            color = Sage.inkMuted,
            style = SageFont.sage(11, SageWeight.semibold).tracking(0.8f),
        )
        // The body gets Sage.ink as its default content colour and 10dp of bottom padding.
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, bottom = 10.dp),
        ) { CompositionLocalProvider(LocalContentColor provides Sage.ink) { content() } }
    }
}

// -- Label with embedded symbol --

@Composable
fun SageLabel(
    text: String,
    symbol: SF,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = LocalContentColor.current,
) {
    // The symbol sits before the text with a 7dp gap, and the two are centred vertically.
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
        // The icon weight is matched to the style's font weight. When the style has no weight or
        // none matches, regular is used.
        val weight = SageWeight.entries.firstOrNull { it.weight == style.fontWeight }
        // The icon size in dp equals the font size in sp numerically, for example 15sp gives 15dp,
        // so the icon does not follow the user's font scaling.
        SfIcon(symbol, style.fontSize.value.dp, weight ?: SageWeight.regular, color)
        Text(text, color = color, style = style)
    }
}

// -- Spring stiffness for a given response period --

fun stiffness(response: Float): Float {
    // For a unit-mass spring, stiffness (2π / response)² gives an undamped period equal to
    // response seconds. For example, 0.3 gives about 20.94 squared, roughly 439.
    val k = (2.0 * Math.PI) / response
    return (k * k).toFloat()
}
