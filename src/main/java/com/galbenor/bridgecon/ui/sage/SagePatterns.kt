/*
 * Provides four stateless Compose building blocks: a tab bar, a tappable-looking list cell, a
 * status banner and an empty-state card. Each one takes the caller's modifier, appends its own
 * layout, and draws colors, radii and text styles from Sage and sage(). Nothing is remembered
 * between recompositions, so each one's output depends only on its arguments.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.sage.SageFont.sage

/** Row of tab items; with `card = true` the bar is drawn on a card. */
@Composable
fun SageTabBar(
    items: List<SageTabItem>,
    modifier: Modifier = Modifier,
    card: Boolean = true,
) {
    // With card true, sageCard comes before the padding, so the 4dp/8dp inset falls inside the
    // card. With card false, the caller's modifier is used unchanged and there is no inset.
    val shown = if (card) {
        modifier
            .sageCard()
            .padding(horizontal = 4.dp, vertical = 8.dp)
    } else {
        modifier
    }

    Row(
        modifier = shown.fillMaxWidth(),
    ) {
        // Each cell gets weight(1f), so the cells split the row width equally; for example, four
        // items give four quarter-width cells. An empty list renders an empty row.
        items.forEach { item ->
            Column(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 50.dp)
                    .sagePressable(item.action, 0.9f),
                verticalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The item's marked flag switches both the icon tint and the title color, so a
                // marked item differs from the others in two places.
                OrigamiIcon(
                    item.glyph,
                    size = 26.dp,
                    tint = if (item.marked) Sage.fold else Sage.inkMuted,
                )
                // The title is passed with an 11-size medium style and minScale 0.7f.
                FitText(
                    item.title,
                    sage(11, SageWeight.medium),
                    if (item.marked) Sage.accentText else Sage.ink,
                    minScale = 0.7f,
                )
            }
        }
    }
}

/** List cell: tinted icon tile, title with optional detail, and a chevron. */
@Composable
fun SageListCard(
    icon: SF,
    title: String,
    modifier: Modifier = Modifier,
    detail: String? = null,
    tint: Color = Sage.accent,
) {
    // Padding follows sageCard(shadow = true), so the 16/14/18/14dp inset sits inside the card.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .sageCard(shadow = true)
            .padding(start = 16.dp, top = 14.dp, end = 18.dp, bottom = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 38×46dp tile is filled with tint, but its icon always uses Sage.onAccent. A
        // custom tint therefore needs to contrast with that color.
        Box(
            modifier = Modifier
                .size(width = 38.dp, height = 46.dp)
                .background(tint, RoundedCornerShape(3.dp)),
            contentAlignment = Alignment.Center,
        ) {
            SfIcon(icon, 17.dp, SageWeight.medium, Sage.onAccent)
        }
        // This is a 1dp by 42dp divider between the tile and the text.
        Box(
            Modifier
                .width(1.dp)
                .height(42.dp)
                .background(Sage.edge)
        )
        // weight(1f) gives the text all remaining width, which pushes the chevron to the trailing
        // edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(title, style = sage(17, SageWeight.bold), color = Sage.ink, maxLines = 2)
            // When detail is null, only the title is shown. Both texts are capped at two lines.
            detail?.let { Text(it, style = sage(13), color = Sage.inkMuted, maxLines = 2) }
        }
        SfIcon(
            SF.chevronRight,
            size = 15.dp,
            weight = SageWeight.semibold,
            tint = Sage.accentText,
        )
    }
}

/** Status strip: translucent tinted fill, icon disc and message. */
@Composable
fun SageBanner(
    kind: SageBannerKind,
    text: String,
    modifier: Modifier = Modifier,
) {
    // The three when expressions map the same kind to a fill color, an icon foreground and a
    // glyph. Because they are expressions over an enum, they must stay exhaustive, so a new kind
    // needs a branch in each one.
    val tint = when (kind) {
        SageBannerKind.success -> Sage.go
        SageBannerKind.warning -> Sage.alert
        SageBannerKind.info -> Sage.sea
    }
    val onTint = when (kind) {
        SageBannerKind.success -> Sage.onGo
        SageBannerKind.warning -> Sage.onAlert
        SageBannerKind.info -> Sage.card
    }
    val icon = when (kind) {
        SageBannerKind.success -> SF.checkmark
        SageBannerKind.warning -> SF.exclamationmark
        SageBannerKind.info -> SF.info
    }
    val shape = RoundedCornerShape(Sage.tileRadius)
    // drawBehind comes before padding, so fillAndEdge covers the whole padded area. It paints the
    // tint at 0.14 alpha as the fill and at 0.35 as the edge.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .drawBehind { fillAndEdge(shape, tint.copy(alpha = 0.14f), tint.copy(alpha = 0.35f)) }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 26dp disc uses the full-strength tint, unlike the faint background, and holds a 12dp
        // icon in onTint.
        Box(
            modifier = Modifier
                .size(26.dp)
                .background(tint, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            SfIcon(icon, 12.dp, SageWeight.heavy, onTint)
        }
        // weight(1f) limits the message to the width left after the disc, so long text wraps.
        Text(
            text,
            style = sage(15, SageWeight.semibold),
            color = Sage.ink,
            modifier = Modifier.weight(1f),
        )
    }
}

/** Centered card with glyph, title, message and an optional action button. */
@Composable
fun SageEmptyState(
    glyph: Glyph,
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    actionTitle: String? = null,
    action: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .sageCard()
            .padding(horizontal = 20.dp, vertical = 28.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon's 8dp bottom padding adds to the column's 8dp spacing, which leaves 16dp above
        // the title.
        OrigamiIcon(glyph, Modifier.padding(bottom = 8.dp), size = 56.dp)
        Text(title, style = sage(20, SageWeight.bold), color = Sage.ink, textAlign = TextAlign.Center)
        Text(message, style = sage(15), color = Sage.inkMuted, textAlign = TextAlign.Center)
        // The button appears only when actionTitle and action are both non-null. If only one is
        // given, nothing is shown.
        if (actionTitle != null && action != null) {
            PillButton(
                onClick = action,
                modifier = Modifier.padding(top = 10.dp),
                kind = PillKind.accent,
            ) {
                // The 30dp horizontal padding widens the pill beyond the label's own width.
                Text(actionTitle, Modifier.padding(horizontal = 30.dp))
            }
        }
    }
}
