package com.galbenor.bridgecon.feature.wind

import androidx.compose.ui.graphics.Color
import com.galbenor.bridgecon.ui.sage.hex

/** The sea picture's colours: a daylight scene, or a dim one for the night palette. */
class Scene(isDark: Boolean) {
    val skyTop: Color = if (isDark) hex(0x1B2433) else hex(0x9CC3E0)
    val skyLow: Color = if (isDark) hex(0x2C3A4E) else hex(0xD8E8F2)
    /** The low sky under a storm, force 9 and up. */
    val skyStorm: Color = if (isDark) hex(0x22262C) else hex(0x7E8A94)
    val seaTop: Color = if (isDark) hex(0x1E3A4C) else hex(0x3F7A99)
    val seaLow: Color = if (isDark) hex(0x0E2230) else hex(0x1F4F6B)
    val swell: Color = if (isDark) hex(0x2B5268) else hex(0x5B97B5)
    val crest: Color = if (isDark) hex(0xC9D6DE) else Color.White
    /** The WIND tag over the sky. */
    val label: Color = if (isDark) hex(0xE6EDF2) else hex(0x17324A)
}

/** The wind dial's colours, read from the theme once per composition. */
data class DialColors(
    val well: Color,
    val onDark: Color,
    val onDarkMuted: Color,
    val accentText: Color,
    val go: Color,
    val alert: Color,
    val tile: Color,
    val shadow: Color,
    val onAccent: Color,
)
