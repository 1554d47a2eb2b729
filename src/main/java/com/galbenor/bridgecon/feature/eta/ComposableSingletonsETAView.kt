package com.galbenor.bridgecon.feature.eta

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon

/**
 * Icon lambdas are held once in this object and reused across compositions.
 */
internal object ComposableSingletonsETAView {
    /**
     * Reading LocalContentColor gives the icon the colour of the content around it. All three
     * icons here use the same 13 dp size and semibold weight; only the symbol differs.
     */
    val resetIcon: @Composable RowScope.() -> Unit = {
        SfIcon(SF.arrowCounterclockwise, 13.0f.dp, SageWeight.semibold, LocalContentColor.current)
    }

    /** This icon follows the content colour of its row in the same way. */
    val locationIcon: @Composable RowScope.() -> Unit = {
        SfIcon(SF.locationFill, 13.0f.dp, SageWeight.semibold, LocalContentColor.current)
    }

    val clearIcon: @Composable RowScope.() -> Unit = {
        SfIcon(SF.xmark, 13.0f.dp, SageWeight.semibold, LocalContentColor.current)
    }
}
