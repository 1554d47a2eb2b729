/*
 * Supplies four Sage-themed Compose pieces: a collapsible card, a one-line text field, a popup
 * menu and a frame-driven clock. FoldCard keeps its own open flag. A tap on the header flips that
 * flag, which turns the chevron and shows or hides the body. SageTextField and SageMenu hold no
 * state of their own: the caller owns the text and the expanded flag and gets changes back through
 * callbacks. rememberAnimationSeconds hands out one State, which a LaunchedEffect keyed on paused
 * rewrites from the wall clock at most once per 33 ms of frame time while not paused.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Sage “fold” disclosure card: origami tile + title (+ subtitle), chevron that rotates on open,
 * `sageCard` body with an animated expand.
 */
@Composable
fun FoldCard(
    title: String,
    glyph: Glyph,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // rememberSaveable keeps the flag across configuration changes, so a card the user opened is
    // still open after rotation.
    var open by rememberSaveable { mutableStateOf(false) }
    // The angle runs from 0 to 180, turning the down chevron to point up when open. A damping
    // ratio below 1 lets the spring overshoot slightly before it settles.
    val chevron by animateFloatAsState(
        targetValue = if (open) 180f else 0f,
        animationSpec = spring(dampingRatio = 0.85f, stiffness = stiffness(0.42f)),
        label = "fold",
    )
    // The clip comes after sageCard in the chain, so the header and the growing body drawn inside
    // are cut to Sage.cardRadius corners.
    Column(
        modifier = modifier.fillMaxWidth().sageCard().clip(RoundedCornerShape(Sage.cardRadius)),
    ) {
        // The whole header row is the tap target, and each tap inverts the saved flag.
        Row(
            modifier = Modifier.fillMaxWidth().sagePressable({ open = !open }, 0.98f).padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OrigamiTile(glyph = glyph, size = 36.dp)
            // weight(1f) gives the text column all width left after the tile and chevron, so a
            // long subtitle is ellipsized instead of pushing the chevron off the row.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
                Text(title, color = Sage.ink, style = SageFont.sage(16, SageWeight.semibold))
                if (subtitle != null) Text(
                    subtitle,
                    color = Sage.inkMuted,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = SageFont.sage(12),
                )
            }
            SfIcon(SF.chevronDown, size = 13.dp, weight = SageWeight.bold, tint = Sage.inkMuted,
                modifier = Modifier.rotate(chevron))
        }
        // The body grows from and shrinks toward its top edge, so it seems to unfold below the
        // header. Once the exit finishes, content leaves composition.
        AnimatedVisibility(
            visible = open,
            enter = fadeIn(initialAlpha = 0f) + expandVertically(expandFrom = Alignment.Top),
            exit = fadeOut(targetAlpha = 0f) + shrinkVertically(shrinkTowards = Alignment.Top),
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 14.dp)) {
                // Text and icons in content that set no color of their own default to Sage.ink.
                CompositionLocalProvider(LocalContentColor provides Sage.ink) { content() }
            }
        }
    }
}

/**
 * One-line Sage text field: the placeholder + value are drawn inside the `sageField` well of the
 * decoration box, which also carries the padding.
 */
@Composable
fun SageTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    style: TextStyle = SageFont.sage(15),
    color: Color = Sage.ink,
    placeholderColor: Color = Sage.inkMuted,
    horizontalPadding: Dp = 14.dp,
    verticalPadding: Dp = 11.dp,
) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        singleLine = true, // scrolls horizontally as you type
        textStyle = style.copy(color = color),
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Words,
            imeAction = ImeAction.Done,
        ),
        cursorBrush = SolidColor(Sage.accentText),
        modifier = modifier.fillMaxWidth(),
        decorationBox = { inner ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .sageField()
                    .padding(horizontal = horizontalPadding, vertical = verticalPadding),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The placeholder shows only while value is empty. It is placed before inner, so
                // the cursor draws over it, and it uses the same style, so it lines up with typed
                // text.
                if (value.isEmpty()) Text(placeholder, color = placeholderColor, maxLines = 1, style = style)
                inner()
            }
        },
    )
}

/**
 * Themed popup menu: a Sage-styled [DropdownMenu] — `card` fill, 12dp corners, rows whose label is the
 * `ink` tone. An item whose title is `null` renders a [HorizontalDivider] separator in the `hairline` tone.
 */
@Composable
fun SageMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    items: List<SageMenuItem>,
) {
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(12.dp),
        containerColor = Sage.card,
    ) {
        // Items appear in list order. An item with a null title becomes a divider, and its action
        // is never called.
        items.forEach { item ->
            if (item.title == null) {
                HorizontalDivider(color = Sage.hairline)
            } else {
                // onDismiss runs before the item's action, so the menu is asked to close even if
                // the action throws or opens other UI.
                DropdownMenuItem(
                    text = { Text(item.title, color = Sage.ink, style = SageFont.sage(16)) },
                    onClick = {
                        onDismiss()
                        item.action()
                    },
                )
            }
        }
    }
}

/**
 * Animated time source. Drives a `withFrameMillis` loop, throttled to ~30 fps, and freezes at the last
 * value when [paused]. Seconds since a fixed reference.
 */
@Composable
fun rememberAnimationSeconds(paused: Boolean = false): State<Double> {
    // The first value is taken once at first composition, so callers get a real time even when
    // paused from the start.
    val seconds = remember { mutableStateOf(System.currentTimeMillis() / 1000.0 - REFERENCE_EPOCH_SECONDS) }
    // Keyed on paused: switching to true cancels the loop and leaves the last value in place.
    // Switching back restarts the loop with last reset to 0, so its first frame always updates.
    LaunchedEffect(paused) {
        if (paused) return@LaunchedEffect
        var last = 0L
        while (true) {
            // Only the frame clock decides when to update; the stored value always comes from
            // System.currentTimeMillis. At 60 Hz (frames about 16 ms apart), a frame 16 ms after
            // the last update is skipped and one 33 ms after is taken, so roughly every second
            // frame writes.
            withFrameMillis { frameTime ->
                // ~30 fps: skip frames closer than 1/30 s apart.
                if (frameTime - last >= 33L) {
                    last = frameTime
                    seconds.value = System.currentTimeMillis() / 1000.0 - REFERENCE_EPOCH_SECONDS
                }
            }
        }
    }
    // Returning the State rather than its value means only code that reads .value recomposes on
    // each tick.
    return seconds
}

/**
 * This is subtracted from Unix seconds, so callers get fractional seconds counted from this
 * reference rather than from the Unix epoch.
 */
private const val REFERENCE_EPOCH_SECONDS = 978_307_200.0 // 2001-01-01 UTC
