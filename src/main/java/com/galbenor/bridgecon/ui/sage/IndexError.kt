/*
 * Turns a signed offset into a localized phrase: near-zero offsets give a fixed message, and
 * others give the magnitude to one decimal with an add or subtract instruction.
 */
package com.galbenor.bridgecon.ui.sage

import com.galbenor.bridgecon.ui.l10n.CPrintf
import com.galbenor.bridgecon.ui.l10n.tr
import kotlin.math.abs

object IndexError {
    fun describe(offset: Double): String {
        // Offsets below 0.05 in magnitude would print as 0.0, so they get the fixed message
        // instead.
        if (abs(offset) < 0.05) return tr("No index error")
        val arc = CPrintf.format("%.1f", abs(offset))
        // For example, 0.34 gives "0.3′ off the arc — add" and -0.34 gives the subtract form.
        return if (offset > 0)
            tr("%@\u2032 off the arc — add", arc)
        else
            tr("%@\u2032 on the arc — subtract", arc)
    }
}
