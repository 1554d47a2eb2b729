package com.galbenor.bridgecon.ui.sage

import com.galbenor.bridgecon.ui.l10n.L10n
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** Times shown in UTC, with month and day names in the app's language. */
object UtcFormat {
    /** [instant] in UTC by a [pattern] of java.time letters, e.g. "HH:mm" or "d MMM". */
    fun utc(instant: Instant, pattern: String): String =
        DateTimeFormatter.ofPattern(pattern, L10n.locale).withZone(ZoneOffset.UTC).format(instant)
}
