/*
 * Builds the true-wind about sheet as composable lambdas kept in one object, with small pieces
 * composed into larger ones. heroSection hands heroCardContent and heroRowContent to HeroCard, and
 * infoCards wraps five card bodies in titled InfoCards. Each lambda reads the properties it uses
 * only when it runs. Text meant for reading goes through tr. Symbols, ranges and units such as
 * "+", "0 – 12" and "kn · m/s" are passed as they are.
 */
package com.galbenor.bridgecon.feature.wind

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutCheck
import com.galbenor.bridgecon.ui.sage.AboutFigure
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.AboutStep
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.KeyValueRow
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageWeight

/** Shared content of the true-wind about sheet: the hero card and the
 *  info cards below it. */
@Suppress("unused")
internal object ComposableSingletonsTrueWindAboutView {
  /** The hero card's header: the source citation and the offline label on
   *  the accent colour, pushed apart by a flexible spacer. */
  val heroCardContent: @Composable RowScope.() -> Unit = {
    SageLabel(
      text = tr("Smith, Bourassa & Sharp 1999"),
      symbol = SF.function,
      style = SageFont.sage(13, SageWeight.semibold),
      color = Sage.onAccent,
    )
    Spacer(Modifier.weight(1.0F))
    SageLabel(
      text = tr("Offline"),
      symbol = SF.wifiSlash,
      style = SageFont.sage(13, SageWeight.semibold),
      color = Sage.onAccent,
    )
  }

  /** The hero card's body: three figures sharing the row equally. */
  val heroRowContent: @Composable ColumnScope.() -> Unit = {
    Row(
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // Each figure's caption has a "\n" inside the translated string, so it shows on two lines,
      // and translations must keep that break.
      AboutFigure(
        "+",
        tr("ship's motion\nis added"),
        Modifier.weight(1.0F),
      )
      // This range is written with an en dash escape and is not translated. verifiedCard shows the
      // same literal.
      AboutFigure(
        "0 \u2013 12",
        tr("Beaufort\nforce, WMO"),
        Modifier.weight(1.0F),
      )
      // Unit symbols stay untranslated; only the caption below them goes through tr.
      AboutFigure(
        "kn \u00b7 m/s",
        tr("either unit\nfor wind"),
        Modifier.weight(1.0F),
      )
    }
  }

  /**
   * heroCardContent fills HeroCard's footer slot and heroRowContent its content slot. The
   * ColumnScope receiver means a caller must invoke it inside a column.
   */
  val heroSection: @Composable ColumnScope.() -> Unit = {
    HeroCard(
      footer = heroCardContent,
      content = heroRowContent,
    )
  }

  /**
   * Step numbers are passed explicitly, so inserting or removing a step means renumbering the ones
   * after it by hand. The ** markers are part of each string given to tr, so every translation key
   * includes them.
   */
  val howToUseCard: @Composable ColumnScope.() -> Unit = {
    AboutStep(
      1,
      tr("**Tap the ring** where the anemometer shows the wind, then drag the **A** to fine-tune \u2014 or type its bearing from the bow."),
    )
    AboutStep(
      2,
      tr("Enter the **wind speed** in knots or m/s, as the anemometer reads."),
    )
    AboutStep(
      3,
      tr("Enter **heading** (true) and **SOG**; add **COG** when the ship is set or crabbing."),
    )
    AboutStep(
      4,
      tr("Read the true wind, its Beaufort force and the probable sea. The triangle shows the sum."),
    )
  }

  /**
   * Five numbered steps come first, then one unnumbered note that closes the card.
   */
  val readingSeaCard: @Composable ColumnScope.() -> Unit = {
    AboutStep(
      1,
      tr("Look at open water **upwind**, away from the ship's bow wave and wake."),
    )
    AboutStep(
      2,
      tr("Judge the **foam \u2014 whitecaps and streaks** \u2014 more than the wave height; the short wind waves, not the long swell."),
    )
    AboutStep(
      3,
      tr("The sea **lags**: a rising wind looks lighter than it is, a dropping wind heavier."),
    )
    AboutStep(
      4,
      tr("Near land the waves have no room to build \u2014 the sea **understates** an offshore wind. Wind against current or in shallows makes it look **rougher**."),
    )
    AboutStep(
      5,
      tr("Heavy rain flattens the sea. At night, use spray on the windows, the noise and what you feel on the bridge wing."),
    )
    AboutNote(
      tr("The sea shows the **true** wind, so your own speed doesn't change the force. Wind is named by where it blows **from**."),
    )
  }

  /**
   * Holds only notes, no numbered steps.
   */
  val whyStrictCard: @Composable ColumnScope.() -> Unit = {
    AboutNote(
      tr("In a survey of ship's officers only about a quarter worked true wind the right way, and many reported speeds were well off \u2014 mostly from **subtracting the ship's motion instead of adding it**."),
    )
    AboutNote(
      tr("Using COG in place of **heading** to turn the anemometer's bearing into true can throw the direction off by tens of degrees at low speed. Heading converts the bearing; COG and SOG are the ship's motion."),
    )
  }

  /**
   * CardDivider sits only between rows, never after the last one. A new row needs a divider placed
   * before it.
   */
  val whatItGivesCard: @Composable ColumnScope.() -> Unit = {
    KeyValueRow(
      tr("Direction"),
      tr("from, degrees true"),
    )
    CardDivider()
    KeyValueRow(
      tr("Over the ground"),
      tr("with COG and SOG"),
    )
    CardDivider()
    KeyValueRow(
      tr("Over the water"),
      tr("with heading and log speed"),
    )
    CardDivider()
    KeyValueRow(
      tr("Beaufort and sea"),
      tr("WMO scale, open sea"),
    )
  }

  /**
   * The second check's value is a literal range, not a tr call, unlike the "unit-tested" value
   * above it.
   */
  val verifiedCard: @Composable ColumnScope.() -> Unit = {
    AboutCheck(
      tr("Calm, head, following and beam winds; crabbing"),
      tr("unit-tested"),
    )
    CardDivider()
    AboutCheck(
      tr("Beaufort limits, every force"),
      "0 \u2013 12",
    )
  }

  /**
   * The calls run in the order the cards appear on the sheet. Only the titles are translated here;
   * each body already translates its own text.
   */
  val infoCards: @Composable ColumnScope.() -> Unit = {
    InfoCard(
      tr("How to use"),
      content = howToUseCard,
    )
    InfoCard(
      tr("Reading the sea"),
      content = readingSeaCard,
    )
    InfoCard(
      tr("Why it's strict"),
      content = whyStrictCard,
    )
    InfoCard(
      tr("What it gives"),
      content = whatItGivesCard,
    )
    InfoCard(
      tr("Verified against"),
      content = verifiedCard,
    )
  }
}
