/*
 * Defines the fixed content of an about sheet: a hero card and a body of four info cards.
 * aboutSheetHero passes heroCardLabels to HeroCard as its footer and heroCardRow as its content.
 * aboutSheetBody hands readingSteps, whatsInside, verifiedAgainst and methods each to its own
 * InfoCard. The lambdas keep no state of their own, and their text varies only through tr.
 */
package com.galbenor.bridgecon.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutCheck
import com.galbenor.bridgecon.ui.sage.AboutFeature
import com.galbenor.bridgecon.ui.sage.AboutFigure
import com.galbenor.bridgecon.ui.sage.AboutStep
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.KeyValueRow
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageWeight

/**
 * These are top-level values rather than functions, so each lambda is one shared instance that
 * callers pass into a slot.
 */
internal val aboutSheetHero: @Composable ColumnScope.() -> Unit = {
  HeroCard(footer = heroCardLabels, content = heroCardRow)
}
/**
 * The Spacer with weight 1 takes all the leftover width, which pushes the first label to the start
 * edge and the second to the end.
 */
internal val heroCardLabels: @Composable RowScope.() -> Unit = {
  // One style shared by both labels
  val font = SageFont.sage(13, SageWeight.semibold)
  SageLabel(tr("Full precision 1900 – 2050"), SF.calendar, style = font, color = Sage.onAccent)
  Spacer(Modifier.weight(1f))
  SageLabel(tr("Offline"), SF.wifiSlash, style = font, color = Sage.onAccent)
}
/**
 * Each figure gets weight 1, so the three split the row into equal thirds whatever their text
 * length. Alignment.Top keeps their tops level when the captions wrap.
 */
internal val heroCardRow: @Composable ColumnScope.() -> Unit = {
  Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
    // The figures are literal strings that tr never touches, and only the captions are translated.
    // The \n in each caption forces two lines, provided the translation keeps it.
    AboutFigure("< 1″", tr("Sun & Moon\nvs Meeus"), Modifier.weight(1f))
    AboutFigure("0.2′", tr("vs Nautical\nAlmanac 2026"), Modifier.weight(1f))
    // This figure uses a space as the thousands separator, matching the "3 660 / 3 660" result in
    // verifiedAgainst, so the two must be changed together.
    AboutFigure("3 660", tr("increment\nentries exact"), Modifier.weight(1f))
  }
}
/**
 * The cards appear on screen in this order, top to bottom, because they go into the caller's
 * ColumnScope.
 */
internal val aboutSheetBody: @Composable ColumnScope.() -> Unit = {
  InfoCard(tr("Reading the numbers"), content = readingSteps)
  InfoCard(tr("What's inside"), content = whatsInside)
  InfoCard(tr("Verified against"), content = verifiedAgainst)
  InfoCard(tr("Methods"), content = methods)
}
/**
 * Step numbers are passed explicitly, so inserting a step means renumbering every step after it.
 * The ** markers sit inside the translated text and are left for AboutStep to interpret.
 */
internal val readingSteps: @Composable ColumnScope.() -> Unit = {
  AboutStep(1, tr("**Hc** is the computed, geocentric altitude. Intercept = Ho − Hc, toward Zn when positive."))
  AboutStep(2, tr("Correct your sextant to **Ho** yourself: index error, dip, refraction, semi-diameter and parallax. Each body's page lists these for your height of eye."))
  AboutStep(3, tr("Everything runs on **UT**. Set the instant on the Sky card — nothing ticks until you tap Now."))
  AboutStep(4, tr("**Zn** is the true bearing from north. GHA, LHA and SHA are measured westward; north declination is positive."))
}
/**
 * A CardDivider goes between each pair of features but not after the last one, so a new entry
 * needs one divider placed before it.
 */
internal val whatsInside: @Composable ColumnScope.() -> Unit = {
  AboutFeature(Glyph.celestial, tr("Sky"), tr("Zn and Hc for the Sun, Moon, four planets and 58 stars; sky chart"))
  CardDivider()
  AboutFeature(Glyph.almanac, tr("Almanac"), tr("Hourly GHA, Dec, v, d and HP; star SHA; twilight"))
  CardDivider()
  AboutFeature(Glyph.increments, tr("Increments"), tr("Per-second increments and v/d corrections"))
  CardDivider()
  AboutFeature(Glyph.azimuth, tr("ABC tables"), tr("Norie's azimuth tables with the naming rules"))
  CardDivider()
  AboutFeature(Glyph.sextant, tr("Sight reduction"), tr("Your sight worked by hand, every line, to find a slip in your own form"))
  CardDivider()
  AboutFeature(Glyph.observatory, tr("Observatory"), tr("Live sight data from the US Naval Observatory for your position"))
}
/**
 * Both the check name and its result are translated, and the results repeat the figures shown in
 * the hero card.
 */
internal val verifiedAgainst: @Composable ColumnScope.() -> Unit = {
  AboutCheck(tr("Meeus worked examples 25.b and 47.a"), tr("under 1″"))
  CardDivider()
  AboutCheck(tr("Nautical Almanac 2026 — Sun, Aries, stars, planets"), tr("≤ 0.2′"))
  CardDivider()
  AboutCheck(tr("Increments tables — every Aries entry"), tr("3 660 / 3 660"))
  CardDivider()
  AboutCheck(tr("ABC tables vs spherical trigonometry"), tr("40 000 cases"))
  CardDivider()
  AboutCheck(tr("Sight reduction vs sights worked by hand"), tr("every line"))
}
/**
 * The last two values are plain literals without tr, unlike every other value here, so they read
 * the same in every language.
 */
internal val methods: @Composable ColumnScope.() -> Unit = {
  KeyValueRow(tr("Sun & planets"), tr("VSOP87D, light-time"))
  CardDivider()
  KeyValueRow(tr("Moon"), tr("Meeus ch. 47, full series"))
  CardDivider()
  KeyValueRow(tr("Stars"), tr("Hipparcos + proper motion"))
  CardDivider()
  KeyValueRow(tr("Precession · nutation"), "IAU 2006 · IAU 1980")
  CardDivider()
  KeyValueRow(tr("ΔT · refraction"), "IERS · Saemundsson")
}
