package com.galbenor.bridgecon.core.observatory

import com.galbenor.bridgecon.core.astro.Observer
import com.galbenor.bridgecon.core.format.AngleFormatting
import com.galbenor.bridgecon.core.sight.cFormat
import com.galbenor.bridgecon.core.sky.isStar

/**
 * Observatory control text. Every user-visible string goes through the
 * supplied `tr` translator together with its format arguments.
 */
object ObservatoryText {

    /**
     * All fields are display-ready strings. `bayer` is null for non-stars, and `corrections` is
     * null when no correction values exist.
     */
    class Card(
        val glyph: String, val bayer: String?, val zn: String,
        val cardinal: String, val hc: String, val gha: String,
        val dec: String, val corrections: String?
    )

    /** Badge text: null when there are no entries, the entry count otherwise. */
    fun badge(s: ObservatoryState): String? = if (s.entries.isEmpty()) null else s.entries.size.toString()

    /** Connection-status line. */
    fun status(s: ObservatoryState, current: Observer, tr: (String, List<Any>) -> String): String =
        status(s.isFetching, s.failed, s.isOutdated(current), s.fetchedFor != null, s.entries.size, tr)

    /** Overload taking the state flags directly. */
    fun status(isFetching: Boolean, failed: Boolean, isOutdated: Boolean,
               fetched: Boolean, count: Int, tr: (String, List<Any>) -> String): String = when {
        /**
         * Order sets precedence: an active fetch hides an earlier failure, and a failure or stale
         * data hides the body count.
         */
        isFetching -> tr("Contacting the Observatory…", emptyList())
        failed -> tr("Can't reach the Observatory. Check your internet — everything else works offline.", emptyList())
        isOutdated -> tr("Sky time or position has changed since this data.", emptyList())
        fetched -> tr("%lld bodies above your horizon", listOf(count))
        else -> tr("Needs an internet connection", emptyList())
    }

    /** Primary button title. */
    fun buttonTitle(s: ObservatoryState, tr: (String, List<Any>) -> String): String =
        buttonTitle(s.fetchedFor != null, s.failed, tr)

    /**
     * "Try again" appears only before any data has been fetched; once data exists the title is
     * "Refresh" even after a failure.
     */
    fun buttonTitle(fetched: Boolean, failed: Boolean, tr: (String, List<Any>) -> String): String =
        if (!fetched) tr(if (failed) "Try again" else "Get data", emptyList()) else tr("Refresh", emptyList())

    /** Position stamp for the card. */
    fun position(o: Observer): String =
        AngleFormatting.latitudeCompact(o.latitude) + "   " + AngleFormatting.longitudeCompact(o.longitude)

    /** One card. */
    fun card(entry: ObservatoryEntry, tr: (String, List<Any>) -> String): Card {
        val d = entry.data
        val star = isStar(entry.bodyID)
        // Stars get a generic glyph and show their own symbol as the Bayer label
        val glyph = if (star) "✦" else entry.bodyID.symbol
        return Card(
            glyph = glyph,
            bayer = if (star) entry.bodyID.symbol else null,
            zn = AngleFormatting.bearingTenths(d.azimuthDegrees) + "°",
            cardinal = AngleFormatting.cardinal(d.azimuthDegrees),
            hc = AngleFormatting.altitude(d.altitudeDegrees),
            gha = d.ghaDegrees?.let { AngleFormatting.bearing(it) } ?: "—",
            dec = d.decDegrees?.let { AngleFormatting.declination(it) } ?: "—",
            corrections = correctionsLine(d, tr)
        )
    }

    /** The altitude-correction line; null when no correction values are present. */
    fun correctionsLine(d: USNOResult, tr: (String, List<Any>) -> String): String? {
        val parts = mutableListOf<String>()
        d.refractionMinutes?.let { parts += tr("refraction %@′", listOf(cFormat("%.1f", it))) }
        // SD and parallax are dropped when they are null or exactly zero, unlike refraction and
        // total, which show whenever present, even at zero. The `!!` cannot throw, because a null
        // value reads as 0.0 and fails the check.
        if ((d.semiDiameterMinutes ?: 0.0) != 0.0) parts += tr("SD %@′", listOf(cFormat("%.1f", d.semiDiameterMinutes!!)))
        if ((d.parallaxMinutes ?: 0.0) != 0.0) parts += tr("parallax %@′", listOf(cFormat("%.1f", d.parallaxMinutes!!)))
        // The explicit sign shows the direction of the total, e.g. 1.5 becomes "+1.5" and -3.2
        // stays "-3.2".
        d.totalCorrectionMinutes?.let { parts += tr("total %@′", listOf(cFormat("%+.1f", it))) }
        if (parts.isEmpty()) return null
        return tr("Altitude corrections: %@", listOf(parts.joinToString(" · ")))
    }
}
