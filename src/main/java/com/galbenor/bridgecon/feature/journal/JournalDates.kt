/*
 * Formats journal timestamps, given in seconds, as fixed text patterns in the phone's current zone
 * and the app's language. It also describes the gap between two timestamps in whole minutes, hours
 * or days.
 */
package com.galbenor.bridgecon.feature.journal

import com.galbenor.bridgecon.core.journal.JournalCalendar
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.tr
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.abs
import kotlin.math.roundToLong

/** How the journal writes dates and times: the phone's zone, the app's language, a 24-hour clock. */
object JournalDates {
    /**
     * A getter, so each call uses whatever zone is in force at that moment.
     */
    val zone: ZoneId get() = ZoneId.systemDefault()

    /**
     * A new formatter is built on every call, so a change of the app's language shows up on the
     * next format.
     */
    private fun format(s: Double, pattern: String): String =
        JournalCalendar.instant(s).atZone(zone).format(DateTimeFormatter.ofPattern(pattern, L10n.locale))

    /** "4 Mar 2026". */
    fun date(s: Double): String = format(s, "d MMM yyyy")

    /** "14:05". */
    fun time(s: Double): String = format(s, "HH:mm")

    /** "4 Mar 2026, 14:05". */
    fun dateTime(s: Double): String = format(s, "d MMM yyyy, HH:mm")

    /** "Wednesday 4 March". */
    fun weekdayDayMonth(s: Double): String = format(s, "EEEE d MMMM")

    /** "Wed 14:05". */
    fun weekdayTime(s: Double): String = format(s, "EEE HH:mm")

    /** [d] from [now]: "in 3 h", "2 d ago", "now". */
    fun relative(d: Double, now: Double): String {
        // Rounded to the nearest minute: d − now = 5,400 s gives 90, and −5,400 s gives −90.
        val minutes = ((d - now) / 60).roundToLong()
        val n = abs(minutes)
        return when {
            n < 1 -> tr("now")
            n < 60 -> if (minutes > 0) tr("in %lld min", n) else tr("%lld min ago", n)
            // Hours and days are floored: 90 minutes reads "in 1 h", and days take over from 2,880
            // minutes (48 h).
            n < 48 * 60 -> if (minutes > 0) tr("in %lld h", n / 60) else tr("%lld h ago", n / 60)
            else -> if (minutes > 0) tr("in %lld d", n / 1440) else tr("%lld d ago", n / 1440)
        }
    }
}
