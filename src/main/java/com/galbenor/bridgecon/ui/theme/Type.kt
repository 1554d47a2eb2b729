package com.galbenor.bridgecon.ui.theme

import androidx.compose.ui.text.TextStyle
import com.galbenor.bridgecon.ui.sage.SageFont

/** Text style names in the Sage type scale. */
object Type {
    /** Body text, as in the About notes. */
    val body: TextStyle get() = SageFont.sage(15)
}
