package com.galbenor.bridgecon.feature.journal

import androidx.compose.ui.graphics.Color

/** The journal's paper tones. */
object Paper {
    val gold = Color(0xFFD9A93F)
}
