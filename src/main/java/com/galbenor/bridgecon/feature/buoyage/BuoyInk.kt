/*
 * Holds the colours a buoy is drawn in. current() copies most of them from the active Sage
 * palette, adds two fixed ones and captures whether that palette is dark; colour() then maps each
 * IALA paint to one of two fixed shades by that flag. Every field is a val, so a palette change
 * needs a fresh current() call.
 */
package com.galbenor.bridgecon.feature.buoyage

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.galbenor.bridgecon.core.buoyage.IALA
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.hex

/** The colours a buoy is drawn in by day, taken from the active Sage palette. */
class BuoyInk(
    val shadow: Color,
    val card: Color,
    val buoyLine: Color,
    val lantern: Color,
    val lens: Color,
    val sea: Color,
    val seaDeep: Color,
    private val dark: Boolean,
) {
    /** The paint's colour, a little softer on a dark screen. */
    fun colour(paint: IALA.Paint): Color = when (paint) {
        IALA.Paint.red -> hex(if (dark) 0xD9473C else 0xCC2E26)
        IALA.Paint.green -> hex(if (dark) 0x2FA866 else 0x1E8A4C)
        IALA.Paint.black -> hex(if (dark) 0x2A2F38 else 0x1C1F24)
        IALA.Paint.yellow -> hex(if (dark) 0xE8BE2E else 0xF2C318)
        IALA.Paint.white -> hex(if (dark) 0xE6ECF5 else 0xFAFBFC)
        IALA.Paint.blue -> hex(if (dark) 0x3B74D6 else 0x1F56B8)
    }

    companion object {
        /**
         * Composable because it reads the Sage palette; the lantern and lens stay the same in both
         * palettes, and the buoy line is the ink at 55% opacity.
         */
        @Composable
        fun current(): BuoyInk = BuoyInk(
            shadow = Sage.shadow,
            card = Sage.card,
            buoyLine = Sage.ink.copy(alpha = 0.55f),
            lantern = hex(0x2A2F38),
            lens = hex(0xFFF4DC),
            sea = Sage.sea,
            seaDeep = Sage.seaDeep,
            dark = Sage.isDark,
        )
    }
}
