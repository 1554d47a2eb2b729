/*
 * Provides two stored lambdas for the SAR player: a time label for animated content, and an empty
 * slider slot that accepts a value and a change callback and ignores both.
 */
package com.galbenor.bridgecon.feature.iamsar

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

internal object ComposableSingletonsSARPlayer {
    /**
     * Unlike the calculator label, this is a plain start-aligned Text with no shrinking, so a long
     * time string wraps instead of scaling down.
     */
    val timeLabel: @Composable AnimatedContentScope.(String) -> Unit = { s ->
        Text(
            s,
            Modifier.fillMaxWidth(),
            color = Sage.ink,
            style = SageFont.sage(15, SageWeight.semibold)
        )
    }
    // Draws nothing; used where a composable slot must be given but stays empty
    val sliderLambda: @Composable (Double, (Double) -> Unit) -> Unit = { _, _ -> }
}
