package com.galbenor.bridgecon.core.sky

import com.galbenor.bridgecon.core.almanac.AlmanacFormat
import com.galbenor.bridgecon.core.astro.AlmanacCalculator
import com.galbenor.bridgecon.core.astro.AlmanacQuantities
import com.galbenor.bridgecon.core.astro.AngleMath
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.astro.JulianDate
import com.galbenor.bridgecon.core.astro.Observer
import com.galbenor.bridgecon.core.astro.SextantCorrections
import com.galbenor.bridgecon.core.format.AngleFormatting
import com.galbenor.bridgecon.core.sight.cFormat
import com.galbenor.bridgecon.core.sight.roundHalfAway
import java.text.NumberFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

/**
 * Everything a celestial-body info screen needs, derived from one [AlmanacQuantities].
 *
 * Every user-visible string is routed through the catalog lookup so the detail screen follows
 * the app language. [tr] translates a catalog KEY; numeric readouts are language-neutral and
 * don't need it.
 */
class BodyDetail(
    val bodyID: CelestialBodyID,
    val observer: Observer,
    /** Catalog key and arguments → localized string. */
    private val tr: (String, List<Any>) -> String,
    private val locale: Locale = Locale.getDefault()
) {
    /**
     * Computed once at construction, and every getter below reads this snapshot, so later changes
     * to the observer's fields are not reflected until a new BodyDetail is built.
     */
    val q: AlmanacQuantities = AlmanacCalculator.compute(bodyID, observer)

    // MARK: Header

    /** Localized display name, looked up through the catalog. */
    val name: String get() = translate(bodyID.displayName)
    /** Body glyph. Stars share one four-point star. */
    val glyph: String get() = if (bodyID.isStar) "\u2726" else bodyID.symbol
    /** Capitalized classification, prefixed with the symbol for stars. */
    val subtitle: String get() {
        val classification = capitalized(translate(bodyID.classification))
        return if (bodyID.isStar) "${bodyID.symbol} · $classification" else classification
    }

    // MARK: Hero

    val azimuth get() = q.horizontalTrue.azimuthDegrees
    val altitude get() = q.horizontalTrue.altitudeDegrees
    val isAbove get() = q.horizontalTrue.isAboveHorizon

    /** "Zn" in the info screen is the computed true azimuth. */
    val znValue get() = "${AngleFormatting.bearingTenths(azimuth)}\u00B0"
    val znNote get() = compassName(azimuth)
    val hcValue get() = AngleFormatting.altitude(altitude)
    val hcNote get() =
        translate(if (isAbove) "computed, geocentric" else "below the horizon")

    /** Cardinal point of a bearing, translated through the catalog when its name is known. */
    fun compassName(degrees: Double): String {
        val cardinal = AngleFormatting.cardinal(degrees)
        // An abbreviation missing from the map is shown as it is.
        return names[cardinal]?.let { translate(it) } ?: cardinal
    }

    val decDegrees: Double get() = AngleMath.radToDeg(q.equatorial.declination)

    // MARK: Stats row — a value may carry a 0…1 ring fraction. Null = no ring.

    class Stat(val label: String, val value: String, val ring: Double?)

    /**
     * Only LHA and declination carry rings: LHA 270° fills 0.75 of a turn, and declination −45°
     * fills 0.5, since the sign is dropped.
     */
    val stats: List<Stat> get() {
        return listOf(
            Stat(translate("LHA"), AngleFormatting.bearing(q.lhaDegrees), q.lhaDegrees / 360.0),
            Stat(translate("Declination"), AngleFormatting.declination(decDegrees),
                abs(decDegrees) / 90.0),
            Stat(translate("GHA"), AngleFormatting.bearing(q.ghaDegrees), null),
            if (bodyID.isStar) Stat(translate("SHA"), AngleFormatting.bearing(q.shaDegrees), null)
            else Stat(translate("Distance"), distance(q.equatorial.distanceAU), null)
        )
    }

    /** AU for planets and stars; km for the Moon. */
    fun distance(au: Double?, locale: Locale = this.locale): String {
        // A body with no known distance shows a dash instead of a number.
        if (au == null) return "\u2014"                                    // em dash
        if (bodyID == CelestialBodyID.Moon) {
            val km = NumberFormat.getIntegerInstance(locale)
                .format((au * 1.495978707E8).roundHalfAway().toLong())
            return "$km km"
        }
        return "%.4f AU".cFormat(au)
    }

    // MARK: Corrections

    /** Label → value rows of the sextant corrections. */
    val corrections: List<Pair<String, String>> get() {
        val elevation = observer.elevation
        val dipMin = SextantCorrections.dip(elevation)
        val au = q.equatorial.distanceAU
        val rows = mutableListOf<Pair<String, String>>()

        // An eye height of zero or less asks the user to set one. Dip is subtracted from the
        // sextant reading, so any nonzero dip is shown with a minus sign.
        rows += (if (elevation > 0.0)
                translate("Dip · eye %@ m", "%.1f".cFormat(elevation))
            else translate("Dip · set eye height on Sky")) to
            (if (dipMin > 0.0) "\u2212%.1f\u2032".cFormat(dipMin) else "0.0\u2032")
        // Refraction is held in degrees and shown in arcminutes: 0.0097° reads "0.6′".
        rows += translate("Refraction at Hc") to
            "%.1f\u2032".cFormat(q.refractionDegrees * 60.0)
        // Semi-diameter needs a distance, so it appears only for the Sun and Moon when one is
        // known. Horizontal parallax is listed for the Moon only.
        if (bodyID == CelestialBodyID.Sun && au != null)
            rows += translate("Semi-diameter") to
                "%.1f\u2032".cFormat(SextantCorrections.sunSemiDiameter(au))
        if (bodyID == CelestialBodyID.Moon && au != null) {
            rows += translate("Semi-diameter") to
                "%.1f\u2032".cFormat(SextantCorrections.moonSemiDiameter(au))
            rows += translate("Horizontal parallax") to
                "%.1f\u2032".cFormat(SextantCorrections.moonHorizontalParallax(au))
        }
        rows += translate("Apparent altitude (Hc + R)") to
            AngleFormatting.altitude(q.apparentAltitudeDegrees)
        return rows
    }

    // MARK: Disclosures

    val apparentPlace: List<Pair<String, String>> get() = listOf(
        translate("Right ascension") to
            AngleFormatting.hms(AngleMath.radToDeg(q.equatorial.rightAscension) / 15.0),
        translate("Declination") to
            AngleFormatting.degMinSec(AngleMath.radToDeg(q.equatorial.declination)),
        translate("SHA") to AngleFormatting.bearing(q.shaDegrees)
    )

    val timeAndPosition: List<Pair<String, String>> get() = listOf(
        translate("UTC") to utc(observer.date, "yyyy-MM-dd HH:mm:ss"),
        translate("Position") to (AngleFormatting.latitudeCompact(observer.latitude) +
            "  " + AngleFormatting.longitudeCompact(observer.longitude)),
        translate("LAST") to AngleFormatting.hms(q.lastHours),
        translate("\u0394T \u00B7 Julian day") to
            "%.1f s \u00B7 %.4f".cFormat(JulianDate.deltaT(q.jdUT), q.jdUT)
    )

    // MARK: Plain-text summary (outside the catalog)

    val summary: String get() {
        // trimIndent drops the blank first and last lines and strips the shared 12-space indent,
        // so every content line must keep exactly that indent. Labels here stay untranslated,
        // apart from the name.
        return ("\n            $name \u2014 ${utc(observer.date, "yyyy-MM-dd HH:mm:ss")} UTC\n" +
            "            ${AngleFormatting.latitudeCompact(observer.latitude)}  " +
            "${AngleFormatting.longitudeCompact(observer.longitude)}\n" +
            "            Zn ${AngleFormatting.bearing(q.horizontalTrue.azimuthDegrees)}  " +
            "Hc ${AngleFormatting.altitude(q.horizontalTrue.altitudeDegrees)}\n" +
            "            GHA ${AngleFormatting.bearing(q.ghaDegrees)}  " +
            "LHA ${AngleFormatting.bearing(q.lhaDegrees)}  " +
            "Dec ${AngleFormatting.declination(decDegrees)}\n        ").trimIndent()
    }

    /**
     * Packs the vararg into the list form that tr expects; a key with no arguments passes an empty
     * list.
     */
    private fun translate(key: String, vararg args: Any): String = tr(key, args.toList())

    companion object {
        /** Cardinal abbreviation → catalog key of its full name. */
        private val names = mapOf(
            "N" to "North", "NNE" to "North-northeast", "NE" to "Northeast",
            "ENE" to "East-northeast", "E" to "East", "ESE" to "East-southeast",
            "SE" to "Southeast", "SSE" to "South-southeast", "S" to "South",
            "SSW" to "South-southwest", "SW" to "Southwest", "WSW" to "West-southwest",
            "W" to "West", "WNW" to "West-northwest", "NW" to "Northwest",
            "NNW" to "North-northwest"
        )

        /** Formats an instant in UTC with the given pattern. */
        fun utc(date: Instant, pattern: String): String =
            DateTimeFormatter.ofPattern(pattern, Locale.US)
                .withZone(ZoneOffset.UTC)
                .format(AlmanacFormat.formatterInstant(date))

        /** First letter of each word upper case, the rest lower; whitespace is kept as is. */
        fun capitalized(s: String): String {
            val out = StringBuilder(s.length)
            var atWordStart = true
            for (ch in s) {
                // Only space, newline and tab start a word, so hyphenated names keep their
                // lower-case tail: "north-northeast" becomes "North-northeast".
                if (ch == ' ' || ch == '\n' || ch == '\t') {
                    out.append(ch); atWordStart = true
                } else {
                    out.append(if (atWordStart) ch.uppercase() else ch.lowercase())
                    atWordStart = false
                }
            }
            return out.toString()
        }
    }
}
