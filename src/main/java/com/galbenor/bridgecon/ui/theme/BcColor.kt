package com.galbenor.bridgecon.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.galbenor.bridgecon.ui.sage.Sage

/** Colour names for text in the Sage palette. */
object BcColor {
    /** Secondary label text: the palette's muted ink. */
    val LabelSecondary: Color @Composable get() = Sage.inkMuted
}
