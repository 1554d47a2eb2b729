/*
 * Converts a UTC instant to a julian day, estimates ΔT for a julian day, and derives the
 * ephemeris-time julian day and J2000 centuries from them. julianDay gets calendar fields from
 * utcFields and applies a month-shifted julian day formula. deltaT turns the julian day back into
 * a decimal year, then either evaluates the polynomial for that year's span or, for 2005–2050,
 * interpolates a per-year table. jde adds ΔT in days to the julian day, and pow comes from the
 * StrictMath wrappers in LibM.
 */
package com.galbenor.bridgecon.core.astro

import java.time.Instant
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone
import kotlin.math.floor

/** Julian date and ΔT. */
object JulianDate {
    /**
     * julianDay returns exactly this value for 2000-01-01T12:00Z (traced at the final sum).
     */
    const val j2000: Double = 2_451_545.0

    /** Julian day from a UTC [Instant]. */
    fun julianDay(date: Instant): Double {
        // Sub-second precision comes from the separate nanosecond field, so fractional days keep
        // nanosecond resolution.
        val u = utcFields(date)
        var year = u.year
        var month = u.month
        var day = u.day +
            u.hour / 24.0 +
            u.minute / 1440.0 +
            (u.second + u.nanosecond / 1_000_000_000.0) / 86_400.0
        // January and February count as months 13 and 14 of the previous year, which keeps leap
        // days at the end of the shifted year.
        if (month <= 2) {
            year -= 1
            month += 12
        }
        // year is an Int, so both divisions truncate; for shifted year 1999 this gives 2 − 19 + 4
        // = −13.
        val gregorianCorrection = 2 - year / 100 + (year / 100) / 4
        // Example for 2000-01-01T12:00Z: floor(365.25·6715)=2452653, floor(30.6001·14)=428, plus
        // 1.5 − 13 − 1524.5 gives 2451545.0.
        return floor(365.25 * (year + 4716)) +
            floor(30.6001 * (month + 1)) +
            day +
            gregorianCorrection -
            1524.5
    }

    /** ΔT = TT − UT (seconds) for a julian day. */
    fun deltaT(jd: Double): Double {
        // Decimal year assumes 365.25-day years counted from J2000, so it only approximates the
        // calendar year.
        val year = 2000.0 + 100 * centuriesSinceJ2000(jd)
        // Branches are half-open and ordered, so each year matches exactly one polynomial span;
        // years before −500 and from 2150 on share the same parabola.
        return when {
            year < -500 -> {
                val u = (year - 1820) / 100
                32 * u * u + -20
            }
            year >= -500.0 && year < 500.0 -> {
                val u = year / 100
                10583.6 - 1014.41 * u + 33.78311 * pow(u, 2) - 5.952053 * pow(u, 3) -
                    0.1798452 * pow(u, 4) + 0.022174192 * pow(u, 5) + 0.0090316521 * pow(u, 6)
            }
            year >= 500.0 && year < 1600.0 -> {
                val u = (year - 1000) / 100
                1574.2 - 556.01 * u + 71.23472 * pow(u, 2) + 0.319781 * pow(u, 3) -
                    0.8503463 * pow(u, 4) - 0.005050998 * pow(u, 5) + 0.0083572073 * pow(u, 6)
            }
            year >= 1600.0 && year < 1700.0 -> {
                val u = year - 1600
                120 - 0.9808 * u - 0.01532 * pow(u, 2) + pow(u, 3) / 7129
            }
            year >= 1700.0 && year < 1800.0 -> {
                val u = year - 1700
                8.83 + 0.1603 * u - 0.0059285 * pow(u, 2) + 0.00013336 * pow(u, 3) - pow(u, 4) / 1_174_000
            }
            year >= 1800.0 && year < 1860.0 -> {
                val u = year - 1800
                13.72 - 0.332447 * u + 0.0068612 * pow(u, 2) + 0.0041116 * pow(u, 3) -
                    0.00037436 * pow(u, 4) + 0.0000121272 * pow(u, 5) -
                    0.0000001699 * pow(u, 6) + 0.000000000875 * pow(u, 7)
            }
            year >= 1860.0 && year < 1900.0 -> {
                val u = year - 1860
                7.62 + 0.5737 * u - 0.251754 * pow(u, 2) + 0.01680668 * pow(u, 3) -
                    0.0004473624 * pow(u, 4) + pow(u, 5) / 233_174
            }
            year >= 1900.0 && year < 1920.0 -> {
                val u = year - 1900
                -2.79 + 1.494119 * u - 0.0598939 * pow(u, 2) + 0.0061966 * pow(u, 3) - 0.000197 * pow(u, 4)
            }
            year >= 1920.0 && year < 1941.0 -> {
                val u = year - 1920
                21.20 + 0.84493 * u - 0.0761 * pow(u, 2) + 0.0020936 * pow(u, 3)
            }
            year >= 1941.0 && year < 1961.0 -> {
                val u = year - 1950
                29.07 + 0.407 * u - pow(u, 2) / 233 + pow(u, 3) / 2547
            }
            year >= 1961.0 && year < 1986.0 -> {
                val u = year - 1975
                45.45 + 1.067 * u - pow(u, 2) / 260 - pow(u, 3) / 718
            }
            year >= 1986.0 && year < 2005.0 -> {
                val u = year - 2000
                63.86 + 0.3345 * u - 0.060374 * pow(u, 2) + 0.0017275 * pow(u, 3) +
                    0.000651814 * pow(u, 4) + 0.00002373599 * pow(u, 5)
            }
            year >= 2005.0 && year < 2050.0 -> {
                // Interpolate within the observed table, then linearly towards 93.001 s at 2050.
                val lower = floor(year).toInt()
                // i0 indexes the table value for the year's floor and i1 the one after it.
                val i0 = lower - 2005
                val i1 = lower - 2004
                val table = observedDeltaT2005
                // With 22 entries (2005–2026), interpolation works up to floors of 2025; for
                // example 2010.5 gives 66.07 + (66.32 − 66.07)·0.5 = 66.195.
                if (i1 < table.size) {
                    val f = year - floor(year)
                    table[i0] + (table[i1] - table[i0]) * f
                } else {
                    // Past the table, the value moves linearly from the 2026 entry to 93.001 s at
                    // 2050; 2038 gives 69.10 + 23.901·12/24 ≈ 81.05.
                    val last = table[table.size - 1]
                    val lastYear = 2005.0 + (table.size - 1)
                    last + (93.001 - last) * (year - lastYear) / (2050.0 - lastYear)
                }
            }
            // At 2050 this gives −20 + 32·2.3² − 0.5628·100 = 93.0, meeting the interpolated
            // segment; at 2150 the last term vanishes, matching the else parabola.
            year >= 2050.0 && year < 2150.0 -> -20 + 32 * pow((year - 1820) / 100, 2) - 0.5628 * (2150 - year)
            else -> {
                val u = (year - 1820) / 100
                32 * u * u + -20
            }
        }
    }

    /** JD of ephemeris time (TT) for a UTC julian day. */
    fun jde(jd: Double): Double = jd + deltaT(jd) / 86_400.0

    /** Centuries since J2000 (TT) for a julian day. */
    fun centuriesSinceJ2000(jd: Double): Double = (jd - j2000) / 36_525.0

    // Observed ΔT (seconds), one value per year. First element = 2005.
    private val observedDeltaT2005 = doubleArrayOf(
        64.69, 64.85, 65.15, 65.46, 65.78, 66.07, 66.32, 66.60, 66.91, 67.28, 67.64, 68.10,
        68.59, 68.97, 69.22, 69.36, 69.36, 69.29, 69.20, 69.18, 69.14, 69.10,
    )
}

internal fun utcFields(date: Instant): UtcFields {
    val c = GregorianCalendar(TimeZone.getTimeZone("UTC"))
    // Only whole seconds go into the calendar, so the nanosecond part is not counted twice when
    // julianDay adds date.nano.
    c.timeInMillis = date.epochSecond * 1000
    // Calendar.MONTH is zero-based, hence the +1 to give months 1–12.
    return UtcFields(
        year = c.get(Calendar.YEAR),
        month = c.get(Calendar.MONTH) + 1,
        day = c.get(Calendar.DAY_OF_MONTH),
        hour = c.get(Calendar.HOUR_OF_DAY),
        minute = c.get(Calendar.MINUTE),
        second = c.get(Calendar.SECOND),
        nanosecond = date.nano,
    )
}

/** Seconds since 2001-01-01T00:00:00Z. */
fun Instant.timeIntervalSinceReferenceDate(): Double =
    (epochSecond - 978_307_200L) + nano / 1_000_000_000.0
