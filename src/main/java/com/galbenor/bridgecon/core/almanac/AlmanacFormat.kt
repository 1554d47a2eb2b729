package com.galbenor.bridgecon.core.almanac

import com.galbenor.bridgecon.core.format.AngleFormatting
import com.galbenor.bridgecon.core.sight.cFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.abs

/** Almanac readouts: UT times, angles in degrees and minutes, v/d/HP/SD in minutes of arc. */
object AlmanacFormat {
    private const val dash = "\u2014"

    /** Times are shown to the whole second, cut rather than rounded, as a clock shows them. */
    fun formatterInstant(date: Instant): Instant = date.truncatedTo(ChronoUnit.SECONDS)

    fun utc(date: Instant?, pattern: String, locale: Locale): String = date?.let {
        DateTimeFormatter.ofPattern(pattern, locale).withZone(ZoneOffset.UTC).format(formatterInstant(it))
    } ?: dash

    fun hhmmss(date: Instant?): String = utc(date, "HH:mm:ss", Locale.US)

    fun hhmm(date: Instant?): String = utc(date, "HH:mm", Locale.US)

    fun hour(hour: Int): String = cFormat("%02d", hour)

    /** GHA or SHA: "ddd°mm.m′". */
    fun gha(degrees: Double): String = AngleFormatting.bearing(degrees)

    /** Declination: "N dd°mm.m′". */
    fun dec(degrees: Double): String = AngleFormatting.declination(degrees)

    /** v or d in minutes, signed, one decimal. */
    fun vd(minutes: Double?): String = minutes?.let { signed(it, "%.1f") } ?: dash

    fun hp(minutes: Double?): String = minutes?.let { cFormat("%.1f", it) } ?: dash

    fun sd(minutes: Double): String = cFormat("%.1f\u2032", minutes)

    fun sd2(minutes: Double): String = cFormat("%.2f\u2032", minutes)

    fun signedMinutes(minutes: Double): String = signed(minutes, "%.1f") + "\u2032"

    /** "N 72°", "S 10°", "0°". */
    fun latLabel(lat: Double): String = when {
        lat > 0.0 -> cFormat("N %.0f°", lat)
        lat < 0.0 -> cFormat("S %.0f°", -lat)
        else -> "0°"
    }

    fun starDetail(bayer: String, magnitude: Double, tr: (String, List<Any>) -> String): String =
        tr("%@ · mag %@", listOf(bayer, cFormat("%.1f", magnitude)))

    /** A true minus sign, and no sign for a value that rounds to zero. */
    private fun signed(value: Double, pattern: String): String {
        val text = cFormat(pattern, abs(value))
        return if (value < 0.0 && text.any { it in '1'..'9' }) "\u2212$text" else if (value > 0.0 && text.any { it in '1'..'9' }) "+$text" else text
    }
}
