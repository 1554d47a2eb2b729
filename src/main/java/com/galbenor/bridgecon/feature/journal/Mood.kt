/*
 * Turns a mood score from 1 to 5 into a localised label and a colour. name treats any value other
 * than 1 to 4 as Great, and colour falls back to a faded accent for null or any value outside 1 to
 * 5.
 */
package com.galbenor.bridgecon.feature.journal

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage

object Mood {
    fun name(m: Int): String =
        when (m) {
            1 -> tr("Very low")
            2 -> tr("Low")
            3 -> tr("So-so")
            4 -> tr("Good")
            else -> tr("Great")
        }

    @Composable
    fun colour(m: Int?): Color =
        when (m) {
            1 -> Sage.alert
            2 -> dyn(0xA9561CL, 0xE89A5BL)
            3 -> dyn(0x7A8796L, 0x9AA8B8L)
            4 -> dyn(0x3C8A50L, 0x7FC48EL)
            5 -> Sage.go
            else -> Sage.accentText.copy(alpha = .6f)
        }
}
