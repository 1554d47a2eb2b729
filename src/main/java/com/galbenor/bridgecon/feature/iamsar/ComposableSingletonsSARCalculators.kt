/*
 * Supplies the centred, full-width label drawn as animated content in the SAR calculators, in a
 * 16-point semibold numeric style.
 */
package com.galbenor.bridgecon.feature.iamsar

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

internal object ComposableSingletonsSARCalculators {
    /**
     * s is the state handed in by the animated content, so during a transition the old and new
     * strings are each drawn through this lambda.
     */
    val animatedLabel: @Composable AnimatedContentScope.(String) -> Unit = { s ->
        FitText(
            s,
            SageFont.sageNum(16, SageWeight.semibold),
            Sage.ink,
            Modifier.fillMaxWidth(),
            minScale = 0.7f,
            textAlign = TextAlign.Center
        )
    }
}
