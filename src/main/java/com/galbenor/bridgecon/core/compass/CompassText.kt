/*
 * Turns compass observations, bearings and deviation-curve fits into the strings shown on the
 * compass screens. Almost every phrase passes through a Tr function, which defaults to English,
 * that is, substitute. It walks the key and replaces each %lld or %@, in order, with the next
 * argument, rendering integers with US grouping. CompassErrorMath supplies the bearing and E/W
 * figures, AngleFormatting supplies the positions, and times are formatted in UTC. A missing value
 * yields a dash, null, or a fallback phrase instead of a number.
 */
package com.galbenor.bridgecon.core.compass

import com.galbenor.bridgecon.core.format.AngleFormatting
import com.galbenor.bridgecon.core.format.CFormat
import com.galbenor.bridgecon.core.magnetic.WMMCoefficients
import java.text.NumberFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

/**
 * A key is an English template plus positional arguments, so the key itself reads correctly when
 * passed through English.
 */
typealias Tr = (String, List<Any>) -> String

/**
 * Minimal, English-only tr: a format string with `%@` / `%lld` substitutions.
 * Integer arguments are rendered with US digit grouping.
 */
val English: Tr = { key, args -> substitute(key, args) }

/**
 * Example: "%lld observations" with [1234] gives "1,234 observations". Extra arguments are
 * ignored.
 */
fun substitute(key: String, args: List<Any>): String {
    // With no arguments the key comes back unchanged, tokens and all.
    if (args.isEmpty()) return key
    val tokens = listOf("%lld", "%@")
    val sb = StringBuilder()
    var i = 0
    var ai = 0
    while (i < key.length) {
        // At most one token can match at a position, because "%l" and "%@" differ in their second
        // character.
        val tok = tokens.firstOrNull { key.startsWith(it, i) }
        // Once the arguments run out, any further tokens are copied literally, character by
        // character.
        if (tok != null && ai < args.size) {
            val a = args[ai]
            // Only Int and Long get grouping, for example 12345 gives "12,345". Strings already
            // formatted, such as bearings, are used as they are.
            val text = when (a) {
                is Long, is Int -> NumberFormat.getIntegerInstance(Locale.US).format(a)
                else -> a.toString()
            }
            sb.append(text)
            ai++
            i += tok.length
        } else {
            sb.append(key[i])
            i++
        }
    }
    return sb.toString()
}

/** The compass screens' words and figures. */
object CompassText {

    /**
     * Tags each notice so the screen can choose its icon.
     */
    enum class NoticeIcon { belowHorizon, warning, calendar }

    data class Notice(val text: String, val icon: NoticeIcon)

    /** An instant in UTC by [pattern]. */
    fun utc(date: Instant, pattern: String, locale: Locale = Locale.US): String =
        DateTimeFormatter.ofPattern(pattern, locale).withZone(ZoneOffset.UTC).format(date)

    /**
     * A null bearing shows as an em dash rather than a number.
     */
    fun bearingOrDash(v: Double?): String = v?.let { CompassErrorMath.bearing(it) } ?: "—"

    fun namedOrDash(v: Double?): String = v?.let { CompassErrorMath.named(it) } ?: "—"

    /**
     * The model's name is passed as an argument so that the key stays the same whatever the model
     * is called.
     */
    fun variationLabel(fromModel: Boolean, tr: Tr = English): String =
        if (fromModel) tr("Variation · %@", listOf(WMMCoefficients.name)) else tr("Variation · chart", emptyList())

    fun altitudeLine(altitude: Double, tr: Tr = English): String =
        tr("alt %@", listOf(AngleFormatting.altitude(altitude)))

    /**
     * Not routed through tr: the body name, the UT time to the second, and then the day and month.
     */
    fun sightLine(bodyName: String, date: Instant, locale: Locale = Locale.US): String =
        "$bodyName · ${utc(date, "HH:mm:ss", locale)} UT · ${utc(date, "d MMM", locale)}"

    fun drLine(latitude: Double, longitude: Double, tr: Tr = English): String =
        tr("DR %@ %@", listOf(AngleFormatting.latitudeCompact(latitude), AngleFormatting.longitudeCompact(longitude)))

    /** What to warn of: a body below the horizon, a weak horizontal field, a date outside the model. */
    fun notices(
        isBody: Boolean,
        altitude: Double,
        bodyName: String,
        chartVariation: Boolean,
        modelIsValid: Boolean,
        compassUnreliable: Boolean,
        tr: Tr = English,
    ): List<Notice> = buildList {
        // Only a celestial body can be below the horizon, and an altitude of exactly 0 does not
        // count.
        if (isBody && altitude < 0.0) {
            add(Notice(tr("%@ is below the horizon at this time and DR.", listOf(bodyName)), NoticeIcon.belowHorizon))
        }
        // Notices are added in a fixed order: horizon, then field, then calendar.
        if (compassUnreliable) {
            add(Notice(tr("Near the magnetic pole the horizontal field is weak: the magnetic compass is unreliable here.", emptyList()), NoticeIcon.warning))
        }
        // The date warning matters only while the variation comes from the model; once chart
        // variation is chosen, it is dropped.
        if (!modelIsValid && !chartVariation) {
            add(Notice(tr("The date is outside %@'s years: set the variation from the chart.", listOf(WMMCoefficients.name)), NoticeIcon.calendar))
        }
    }

    /**
     * Until a true bearing exists, the hint asks for that first.
     */
    fun logHint(hasTrueBearing: Boolean, tr: Tr = English): String =
        if (hasTrueBearing) tr("Enter the gyro or the compass bearing to log it.", emptyList())
        else tr("Enter the transit's true bearing first.", emptyList())

    /**
     * The count is 0 for a bare title, 1 for the singular, and anything else for the plural with
     * grouped digits.
     */
    fun bookTitle(count: Int, tr: Tr = English): String = when (count) {
        0 -> tr("Compass book", emptyList())
        1 -> tr("1 observation", emptyList())
        else -> tr("%lld observations", listOf(count))
    }

    fun latestLine(entry: CompassObservation?, tr: Tr = English, locale: Locale = Locale.US): String {
        // With no entry logged, a placeholder phrase stands in.
        val e = entry ?: return tr("Each observation you log, and the deviation curve", emptyList())
        // The time always leads; gyro error and deviation are appended only when present, and all
        // parts are joined with " · ".
        val parts = mutableListOf(tr("Latest %@", listOf(utc(e.date, "d MMM HH:mm", locale))))
        e.gyroError?.let { parts += tr("gyro %@", listOf(CompassErrorMath.named(it))) }
        e.deviation?.let { parts += tr("deviation %@", listOf(CompassErrorMath.named(it))) }
        return parts.joinToString(" · ")
    }

    /** The gyro sheet's hint: the true bearing to read against. */
    fun trueReference(isBody: Boolean, trueBearing: Double?, tr: Tr = English): String? {
        // With no true bearing there is no hint, so null lets the caller hide it.
        val t = trueBearing ?: return null
        return if (isBody) tr("Azimuth now %@ true", listOf(CompassErrorMath.bearing(t)))
        else tr("Transit %@ true", listOf(CompassErrorMath.bearing(t)))
    }

    /** The compass sheet's hint: the magnetic bearing the compass would show with no deviation. */
    fun compassReference(isBody: Boolean, trueBearing: Double?, variation: Double, tr: Tr = English): String? {
        val t = trueBearing ?: return null
        val what = if (isBody) tr("Azimuth", emptyList()) else tr("Transit", emptyList())
        // Magnetic = true − variation, since east variation is positive. Example: true 093.0° with
        // variation +3 (east) gives magnetic 090.0°.
        return tr(
            "%@ %@ true, variation %@: magnetic %@",
            listOf(what, CompassErrorMath.bearing(t), CompassErrorMath.named(variation), CompassErrorMath.bearing(t - variation)),
        )
    }

    /**
     * The time is given as hours and minutes UT.
     */
    fun rowTitle(entry: CompassObservation, tr: Tr = English): String =
        "${entry.referenceName(tr)} · ${utc(entry.date, "HH:mm")} UT"

    fun footnote(entry: CompassObservation, tr: Tr = English): String {
        val parts = mutableListOf(drLine(entry.latitude, entry.longitude, tr))
        // The variation's source is the model's name or the translated word "chart".
        parts += tr("var %@ %@", listOf(CompassErrorMath.named(entry.variation), if (entry.variationFromModel) WMMCoefficients.name else tr("chart", emptyList())))
        parts += entry.shipsHead?.let { tr("head %@ C", listOf(CompassErrorMath.bearing(it))) } ?: tr("no ship's head", emptyList())
        return parts.joinToString(" · ")
    }

    /**
     * Negatives use the minus sign "−", and zero or positive values get "+", followed by the
     * magnitude.
     */
    private fun coefficient(v: Double): String = (if (v < 0) "−" else "+") + CFormat.f(abs(v), 3, 1)

    /**
     * The empty-points branch is checked first, so it wins whatever the fit's terms are. A terms
     * value of 3 shows A–C, and any value other than 0 or 3 shows all five coefficients.
     */
    fun curveFooter(points: List<DeviationCurve.Point>, fit: DeviationCurve.Coefficients, tr: Tr = English): String = when {
        points.isEmpty() -> tr("No points yet: log a deviation with the ship's head.", emptyList())
        fit.terms == 0 -> tr("%lld points · three headings in different sectors make a curve", listOf(points.size))
        fit.terms == 3 -> tr("%lld points · A %@ B %@ C %@", listOf(points.size, coefficient(fit.a), coefficient(fit.b), coefficient(fit.c)))
        else -> tr(
            "%lld points · A %@ B %@ C %@ D %@ E %@",
            listOf(points.size, coefficient(fit.a), coefficient(fit.b), coefficient(fit.c), coefficient(fit.d), coefficient(fit.e)),
        )
    }

    /**
     * Zero unplaced entries gives null, so the line can be hidden.
     */
    fun unplacedLine(unplaced: Int, tr: Tr = English): String? =
        if (unplaced == 0) null else tr("%lld more need the ship's head", listOf(unplaced))

    /** The fitted curve every 5° of heading; empty without a fit. */
    fun curve(fit: DeviationCurve.Coefficients): List<Pair<Double, Double>> =
        if (fit.terms == 0) emptyList() else (0..72).map { it * 5.0 to fit.value(it * 5.0) }

    /** Half the chart's height in degrees: the largest deviation shown, with room, at least 2°. */
    fun extent(points: List<DeviationCurve.Point>, trace: List<Pair<Double, Double>>): Double {
        // The largest magnitude across both logged points and the traced curve; if both are empty
        // it is 0.
        val most = (points.map { abs(it.deviation) } + trace.map { abs(it.second) }).maxOrNull() ?: 0.0
        // Adds 20% headroom with a floor of 2°. Example: 3.0 gives 3.6, while 1.0 gives 1.2, which
        // is raised to 2.0.
        return maxOf(2.0, most * 1.2)
    }

    /** "2°E", "1.5°W", "0°". */
    fun axisLabel(v: Double): String {
        val mag = abs(v)
        // Whole numbers drop the decimal, so 2.0 gives "2" and 1.5 goes through CFormat.
        val text = if (mag == floor(mag)) mag.toInt().toString() else CFormat.f(mag, 3, 1)
        return when {
            // Near-zero magnitudes, including −0.0, read "0°" with no E or W; otherwise the sign
            // picks E for positive and W for negative.
            mag < 1e-9 -> "0°"
            v > 0 -> "$text°E"
            else -> "$text°W"
        }
    }
}
