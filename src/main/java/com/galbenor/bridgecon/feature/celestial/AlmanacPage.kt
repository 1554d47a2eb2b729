package com.galbenor.bridgecon.feature.celestial

import com.galbenor.bridgecon.core.almanac.AlmanacHourRow
import com.galbenor.bridgecon.core.almanac.BodyHourly

/** The almanac screen's pages. */
enum class AlmanacPage { hourly, stars, twilight }

/** The hourly page's columns, in the daily pages' order: Aries, the planets, the Sun and the Moon. */
enum class AlmanacColumn(val key: String, val symbol: String) {
    aries("Aries", "♈"),
    venus("Venus", "♀"),
    mars("Mars", "♂"),
    jupiter("Jupiter", "♃"),
    saturn("Saturn", "♄"),
    sun("Sun", "☉"),
    moon("Moon", "☾");

    /** The body's hourly values in [row]; Aries has only its GHA, so null. */
    fun data(row: AlmanacHourRow): BodyHourly? = when (this) {
        aries -> null
        venus -> row.venus
        mars -> row.mars
        jupiter -> row.jupiter
        saturn -> row.saturn
        sun -> row.sun
        moon -> row.moon
    }
}
