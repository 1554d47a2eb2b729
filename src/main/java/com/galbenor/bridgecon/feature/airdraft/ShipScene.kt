package com.galbenor.bridgecon.feature.airdraft

import androidx.compose.ui.graphics.Color
import com.galbenor.bridgecon.ui.sage.hex

/** The ship drawings' colours: a daylight scene, or a dim one for the night palette. */
class ShipScene(isDark: Boolean) {
    val skyTop: Color = if (isDark) hex(0x1B2433) else hex(0xA9CDE6)
    val skyLow: Color = if (isDark) hex(0x2C3A4E) else hex(0xE3EEF5)
    val waterTop: Color = if (isDark) hex(0x1E3A4C) else hex(0x3F7A99)
    val waterLow: Color = if (isDark) hex(0x0E2230) else hex(0x1F4F6B)
    val hull: Color = if (isDark) hex(0x6B4A44) else hex(0xA2483A)
    val house: Color = if (isDark) hex(0xB8BEC4) else hex(0xF2F2EE)
    val outline: Color = if (isDark) hex(0x0B1118) else hex(0x2A3440)
    /** The AFT and FWD labels over the water. */
    val onWater: Color = if (isDark) hex(0xC9D6DE) else Color.White
}
