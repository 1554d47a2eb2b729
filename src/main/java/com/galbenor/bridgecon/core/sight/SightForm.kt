/*
 * Formats a sight worked by SightReduction into the parts of a printed form: a three-figure result
 * band, an optional notice, and five numbered steps. Each step has a title, a headline result and
 * a list of rows, formulas, figures, notes and alerts. Every angle arrives as an Int counting
 * tenths of a minute (Zn counts tenths of a degree) and goes through the private formatters at the
 * end. All text the user reads goes through the Tr callback, with a catalog key and its arguments.
 */
package com.galbenor.bridgecon.core.sight

import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.format.AngleFormatting
import com.galbenor.bridgecon.core.sight.SightReduction.Workings
import kotlin.math.abs

/**
 * Lays out [SightReduction.Workings] as a printed sight form: the result band, the notice, and
 * the numbered steps with one row per line of the working. `tr` translates a catalog key with
 * its arguments.
 */
private typealias Tr = (String, List<Any>) -> String

object SightForm {
    /**
     * Gives a row's weight: a plain value, a running subtotal (Ha, GHA) or a step's total (Ho,
     * LHA, Dec, Hc, Zn, intercept).
     */
    enum class Kind { value, subtotal, total }

    enum class NoticeIcon { belowHorizon, warning }

    class Notice(val text: String, val icon: NoticeIcon)

    /**
     * Lists the kinds of line a step can hold; a renderer tells them apart by their subclass.
     */
    sealed class Item {
        class Row(val label: String, val value: String, val kind: Kind = Kind.value, val detail: String? = null) : Item()
        class Formula(val text: String) : Item()
        class Figures(val text: String) : Item()
        class Note(val text: String) : Item()
        class Alert(val text: String) : Item()
    }

    class Step(val number: Int, val title: String, val result: String, val items: List<Item>)

    fun name(body: CelestialBodyID, tr: Tr): String = tr(body.displayName, emptyList())

    /**
     * Every star shares one four-pointed glyph, and each other body uses its own symbol.
     */
    fun glyph(body: CelestialBodyID): String = if (body is CelestialBodyID.Star) "\u2726" else body.symbol

    /** Only the Sun and Moon are observed by a limb. */
    fun hasLimb(body: CelestialBodyID): Boolean = body == CelestialBodyID.Sun || body == CelestialBodyID.Moon

    /**
     * For a simulated sight, Hs was worked back from Hc, and the label says so.
     */
    fun hsLabel(w: Workings, tr: Tr): String = tr(if (w.simulated) "Hs · from Hc" else "Hs", emptyList())

    fun hsValue(w: Workings): String = altitude(w.sextantAltitude)

    /** Index correction in minutes: off the arc adds, on the arc subtracts. */
    fun indexLabel(minutes: Double, tr: Tr): String {
        // Dividing by 60 gives degrees, so tenths returns tenths of a minute. For example, 1.25′
        // becomes 12.5, which rounds half away to 13 and reads "1.3′ off". A correction under
        // 0.05′ rounds to 0 and reads None.
        val tenths = SightReduction.tenths(minutes / 60.0)
        if (tenths == 0) return tr("None", emptyList())
        return tr(if (tenths > 0) "%@ off" else "%@ on", listOf(arcmin(abs(tenths))))
    }

    fun eye(metres: Double): String = cFormat("%.1f m", metres)

    /**
     * The letter comes from the sign: an intercept of zero or more (Ho ≥ Hc) is T, and a negative
     * one is A. The figure is shown without a sign, so −73 reads "7.3′ A".
     */
    fun intercept(w: Workings, tr: Tr): String =
        tr(if (w.towards) "%@ T" else "%@ A", listOf(arcmin(abs(w.intercept))))

    /**
     * Zn counts tenths of a degree and is padded to three whole figures, so 57 reads "005.7°".
     */
    fun zn(w: Workings): String = cFormat("%05.1f°", w.zn / 10.0)

    /** Intercept, Zn and Hc, label over figure. */
    fun resultBand(w: Workings, tr: Tr): List<Pair<String, String>> = listOf(
        tr("INTERCEPT", emptyList()) to intercept(w, tr),
        tr("ZN", emptyList()) to zn(w),
        tr("HC", emptyList()) to altitude(w.computedAltitude),
    )

    /**
     * A body below the horizon takes precedence over a large intercept. 300 tenths is 30′, so an
     * intercept of −312 gives the warning.
     */
    fun notice(w: Workings, tr: Tr): Notice? = when {
        w.belowHorizon -> Notice(
            tr("%@ is below the horizon at the DR: Hc %@", listOf(name(w.sight.body, tr), altitude(w.computedAltitude))),
            NoticeIcon.belowHorizon,
        )
        abs(w.intercept) > 300 -> Notice(
            tr("An intercept over 30′ is most often a slip in the time, the body or the DR.", emptyList()),
            NoticeIcon.warning,
        )
        else -> null
    }

    /**
     * Builds the five steps in the order of the working. Each step's headline repeats its total
     * row.
     */
    fun steps(w: Workings, tr: Tr): List<Step> {
        val s = w.sight
        val star = s.body is CelestialBodyID.Star
        // Gives the almanac hour of day in UTC from the lookup's whole-hour instant, so 14:00
        // reads "14".
        val hour = cFormat("%02d", (w.lookup.hour.epochSecond / 3600 % 24).toInt())
        // Spreads the vararg arguments into the list that Tr expects.
        fun t(key: String, vararg args: Any) = tr(key, args.toList())

        val altitudeItems = buildList {
            add(Item.Row(t("Sextant altitude Hs"), altitude(w.sextantAltitude), detail = if (w.simulated) t("worked back from Hc") else null))
            add(Item.Row(t("Index correction"), signed(w.indexCorrection)))
            add(Item.Row(t("Dip"), signed(w.dip), detail = t("eye %@", eye(s.heightOfEye))))
            add(Item.Row(t("Apparent altitude Ha"), altitude(w.apparentAltitude), Kind.subtotal))
            add(Item.Row(t("Refraction"), signed(w.refraction)))
            // The lookup and corrections give semi-diameter and parallax only for the Sun and
            // Moon, so these rows appear only for them. The detail names the sight's limb.
            w.semiDiameter?.let {
                add(Item.Row(t("Semi-diameter"), signed(it), detail = t(if (s.limb == SightReduction.Limb.lower) "lower limb" else "upper limb")))
            }
            w.parallax?.let { add(Item.Row(t("Parallax"), signed(it), detail = t("HP × cos Ha"))) }
            add(Item.Row(t("Observed altitude Ho"), altitude(w.observedAltitude), Kind.total))
            // 10° is 6000 tenths. The alert tests Ha, the altitude at which refraction is taken.
            if (w.apparentAltitude < 10 * SightReduction.perDegree) add(Item.Alert(t("Below 10° the refraction varies with the weather: prefer a higher sight.")))
        }

        val hourAngleItems = buildList {
            // For a star, the hour's GHA is that of Aries and SHA is added further down; the label
            // shows which GHA is meant.
            add(Item.Row(t(if (star) "GHA Aries %@h" else "GHA %@h", hour), gha(w.lookup.gha)))
            // The increment is shown in degrees and minutes, so 3452 tenths reads 5°45.2′.
            add(Item.Row(t("Increment %@m %@s", cFormat("%02d", w.minutes), cFormat("%02d", w.seconds)), arcminDM(w.increment)))
            // A v correction exists only when the lookup has a v, and the lookup gives none for
            // the Sun or a star.
            w.vCorrection?.let { add(Item.Row(t("v correction"), signed(it), detail = t("v %@", signed(w.lookup.v ?: 0)))) }
            w.lookup.sha?.let { add(Item.Row(t("SHA"), gha(it))) }
            add(Item.Row(t("GHA"), gha(w.gha), Kind.subtotal))
            add(Item.Row(t("DR longitude"), AngleFormatting.longitudeCompact(s.longitude)))
            add(Item.Row(t("LHA"), gha(w.lha), Kind.total))
            add(Item.Formula(t("LHA = GHA + longitude east, − longitude west")))
        }

        val decItems = buildList {
            add(Item.Row(t("Dec %@h", hour), dec(w.lookup.dec)))
            // A star's lookup has no d, so this row appears only for the other bodies.
            w.dCorrection?.let { add(Item.Row(t("d correction"), signed(it), detail = t("d %@", signed(w.lookup.d ?: 0)))) }
            add(Item.Row(t("Declination"), dec(w.dec), Kind.total))
        }

        // The two formulas are fixed text and are not translated. The figures line shows the DR
        // latitude with the Dec and LHA that went into Hc.
        val hcItems = listOf(
            Item.Formula("sin Hc = sin Lat · sin Dec + cos Lat · cos Dec · cos LHA"),
            Item.Figures(t("Lat %@  Dec %@  LHA %@", AngleFormatting.latitudeCompact(s.latitude), dec(w.dec), gha(w.lha))),
            Item.Row(t("Computed altitude Hc"), altitude(w.computedAltitude), Kind.total),
            Item.Formula("Zn = atan2(−cos Dec · sin LHA, sin Dec · cos Lat − cos Dec · sin Lat · cos LHA)"),
            Item.Row(t("True azimuth Zn"), zn(w), Kind.total),
        )

        val interceptItems = listOf(
            Item.Row(t("Observed altitude Ho"), altitude(w.observedAltitude)),
            Item.Row(t("Computed altitude Hc"), altitude(w.computedAltitude)),
            Item.Row(t("Intercept"), intercept(w, tr), Kind.total, t(if (w.towards) "towards" else "away")),
            Item.Note(t("From the DR, lay off the intercept along Zn %@, towards the body when Ho is greater than Hc; the position line runs at right angles to it.", zn(w))),
        )

        return listOf(
            Step(1, t("Altitude"), altitude(w.observedAltitude), altitudeItems),
            Step(2, t("Hour angle"), gha(w.lha), hourAngleItems),
            Step(3, t("Declination"), dec(w.dec), decItems),
            Step(4, t("Hc and Zn"), altitude(w.computedAltitude), hcItems),
            Step(5, t("Intercept"), intercept(w, tr), interceptItems),
        )
    }

    // Tenths of a minute → text.
    private fun altitude(tenths: Int) = AngleFormatting.altitude(SightReduction.degrees(tenths))
    private fun gha(tenths: Int) = AngleFormatting.bearing(SightReduction.degrees(tenths))
    private fun dec(tenths: Int) = AngleFormatting.declination(SightReduction.degrees(tenths))
    /**
     * Splits whole degrees from minutes and pads the minutes to 04.1, so 32 tenths reads 0°03.2′.
     */
    private fun arcminDM(tenths: Int) = cFormat("%d°%04.1f′", tenths / SightReduction.perDegree, (tenths % SightReduction.perDegree) / 10.0)
    private fun arcmin(tenths: Int) = cFormat("%.1f′", tenths / 10.0)
    /**
     * A negative value takes the minus sign U+2212 and zero takes no sign, so −25 reads "−2.5′"
     * and 0 reads "0.0′".
     */
    private fun signed(tenths: Int) = when {
        tenths > 0 -> "+" + arcmin(tenths)
        tenths < 0 -> "\u2212" + arcmin(-tenths)
        else -> arcmin(0)
    }
}
