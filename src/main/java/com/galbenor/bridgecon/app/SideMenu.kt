/*
 * Draws a navigation menu on a dark rail, with three parts stacked in one column: a header holding
 * a main-menu button and a close button, one row for each AppSection, and an About block at the
 * bottom. SideMenu finds where the selected section sits in AppSection.allCases and animates a
 * rounded card behind that row. SectionRow only changes its own colors when it is active. Both
 * rely on rowHeight and rowGap, so the card's offset math matches the real layout. Every tap is
 * passed out through a callback, and the menu keeps no state besides the slide animation.
 */
package com.galbenor.bridgecon.app

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.OrigamiTile
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageStatusBar
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sagePaper
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.stiffness

/**
 * SectionRow's fixed height and the list's spacedBy gap both use these values, and the highlight
 * offset is computed from them, so editing one without the layout drifts the card off its row.
 */
private val rowHeight = 60.dp
private val rowGap = 6.dp

/** The Main Menu — app bar, the section list and the About block. */
@Composable
fun SideMenu(
    selection: AppSection,
    onSelect: (AppSection) -> Unit,
    onAbout: () -> Unit,
    onMainMenu: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier gets the rail background here, so any size or offset passed in applies
    // to the whole painted menu.
    SageStatusBar(modifier.sagePaper(Sage.rail)) {
        Column(Modifier.fillMaxHeight().fillMaxWidth()) {
            Row(
                Modifier.fillMaxWidth().padding(start = 20.dp, top = 14.dp, end = 20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The glyph and both titles form a single tap target for onMainMenu, with its own
                // spoken label.
                Row(
                    Modifier.sagePressable(onClick = onMainMenu, label = tr("Back to main menu")),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier.size(40.dp).background(Sage.onDarkFaint, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        SfIcon(SF.grid2x2, 15.dp, weight = SageWeight.semibold, tint = Sage.onDark)
                    }
                    Column {
                        Text(
                            tr("Celestial"),
                            style = SageFont.sage(17, SageWeight.semibold),
                            color = Sage.onDark,
                        )
                        Text(
                            tr("Main menu"),
                            style = SageFont.sage(13),
                            color = Sage.accentText,
                        )
                    }
                }
                Spacer(Modifier.weight(1f))
                Box(
                    Modifier.size(40.dp).sagePressable(
                        onClick = onClose, label = tr("Close menu"),
                    ).background(Sage.onDarkFaint, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    SfIcon(SF.xmark, 15.dp, weight = SageWeight.semibold, tint = Sage.onDark)
                }
            }

            // If selection is missing from allCases, indexOf gives -1 and the target becomes
            // -66dp, which places the card above the first row.
            val index = AppSection.allCases.indexOf(selection)
            // For index 2 the target is (60 + 6) * 2 = 132dp, the top of the third row, because
            // spacedBy puts one 6dp gap before each later row. The spring runs from the current
            // offset, so a new selection slides from the old position instead of jumping.
            val active by animateDpAsState(
                targetValue = (rowHeight + rowGap) * index,
                animationSpec = spring(0.85f, stiffness(0.35f)),
                label = "active",
            )
            // The color is read here in composition, so the draw lambda only uses a captured
            // value.
            val cardColor = Sage.card
            // drawBehind comes after the padding, so y = 0 is the first row's top and the card
            // spans the padded width. The `active` state is read inside the draw lambda, so each
            // animation frame redraws the card without recomposing the rows.
            Column(
                Modifier.fillMaxWidth().padding(start = 12.dp, top = 34.dp, end = 12.dp)
                    .drawBehind {
                        // Highlight card that slides behind the selected row.
                        drawRoundRect(
                            color = cardColor,
                            topLeft = Offset(0f, active.toPx()),
                            size = Size(size.width, rowHeight.toPx()),
                            cornerRadius = CornerRadius(Sage.cardRadius.toPx()),
                        )
                    },
                verticalArrangement = Arrangement.spacedBy(rowGap),
            ) {
                // Each row's click lambda captures its own item, and only the row equal to
                // selection is marked active.
                for (item in AppSection.allCases) {
                    SectionRow(
                        section = item,
                        active = item == selection,
                        onClick = { onSelect(item) },
                    )
                }
            }

            // This spacer takes the leftover height, which pushes the About block to the bottom of
            // the rail.
            Spacer(Modifier.weight(1f).heightIn(min = 20.dp))
            // The block has start padding only, so it runs to the right edge, and only its
            // top-start corner is rounded.
            Box(Modifier.padding(start = 12.dp).fillMaxWidth()) {
                // The background is applied before navigationBarsPadding, so the block color
                // reaches under the navigation bar. The 124dp height applies inside that inset,
                // and 22dp padding on each side leaves 80dp of height for the content.
                Column(
                    Modifier.fillMaxWidth()
                        .sagePressable(onClick = onAbout)
                        .background(Sage.block, RoundedCornerShape(topStart = Sage.cardRadius))
                        .navigationBarsPadding()
                        .height(124.dp)
                        .padding(22.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    SfIcon(SF.infoCircle, 20.dp, weight = SageWeight.medium, tint = Sage.onBlock)
                    // This spacer keeps the icon at the top and pushes both texts to the bottom.
                    Spacer(Modifier.weight(1f))
                    Text(
                        tr("About"),
                        style = SageFont.sage(17, SageWeight.semibold),
                        color = Sage.onBlock,
                    )
                    Text(
                        tr("Methods & accuracy"),
                        style = SageFont.sage(13),
                        color = Sage.onBlock.copy(alpha = 0.7f),
                    )
                }
            }
        }
    }
}

/**
 * The row height is fixed at rowHeight so that it fills exactly the card that SideMenu draws
 * behind it. When active, the tile tint changes to Sage.fold and the text ink changes to Sage.ink,
 * the colors used over that card.
 */
@Composable
private fun SectionRow(section: AppSection, active: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().height(rowHeight).sagePressable(onClick = onClick).padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OrigamiTile(
            glyph = section.glyph,
            size = 40.dp,
            tint = if (active) Sage.fold else Sage.onDarkMuted,
        )
        val ink = if (active) Sage.ink else Sage.onDark
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            Text(
                section.title,
                style = SageFont.sage(17, SageWeight.semibold),
                color = ink,
                maxLines = 1,
            )
            // The subtitle uses the same ink as the title at 65% alpha, so an active row dims both
            // lines consistently.
            com.galbenor.bridgecon.ui.sage.FitText(
                section.subtitle,
                SageFont.sage(12),
                ink.copy(alpha = 0.65f),
                minScale = 0.85f,
            )
        }
    }
}
