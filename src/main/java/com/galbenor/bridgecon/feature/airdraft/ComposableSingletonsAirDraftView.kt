/*
 * Holds the air-draft screen's two pill-button bodies and its draft-entry hint as reused
 * composable lambdas. The icons take their tint from LocalContentColor.current, so they follow the
 * content color of the button around them. The hint uses an AnimatedVisibilityScope receiver, so
 * it is meant to be the content of an AnimatedVisibility block.
 */
package com.galbenor.bridgecon.feature.airdraft

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon

/** Pill-button contents and the draft-entry hint of the air-draft screen. */
@Suppress("UnusedReceiverParameter")
internal object ComposableSingletonsAirDraftView {

    /**
     * This pill shows only an icon, with no text label.
     */
    val pillArrowIcon: @Composable RowScope.() -> Unit = {
        SfIcon(
            symbol = SF.arrowCounterclockwise, size = 13.dp,
            weight = SageWeight.semibold, tint = LocalContentColor.current,
        )
    }

    val pillShipData: @Composable RowScope.() -> Unit = {
        SfIcon(
            symbol = SF.sliderHorizontal3, size = 13.dp,
            weight = SageWeight.semibold, tint = LocalContentColor.current,
        )
        Text(tr("Ship data"), maxLines = 1)
    }

    /**
     * This repeats the two-draft rule from the About sheet's "What you enter" step, so the two
     * texts should be kept matching.
     */
    val visibilityHint: @Composable AnimatedVisibilityScope.() -> Unit = {
        Text(
            tr("Any two drafts — forward and aft, or midship and one end. All three add hog or sag."),
            color = Sage.accentText,
            style = SageFont.sage(12),
        )
    }
}
