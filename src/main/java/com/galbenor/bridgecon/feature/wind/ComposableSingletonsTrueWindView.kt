/*
 * Supplies the contents of three pill buttons on the true-wind screen as RowScope lambdas, so the
 * pill that hosts them lays out the icon and the label in a row. Each one draws a 13 dp semibold
 * icon tinted with LocalContentColor.current, so the icon follows whatever content colour the
 * enclosing pill sets.
 */
package com.galbenor.bridgecon.feature.wind

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon

/** Shared pill button contents of the true-wind screen: an icon followed
 *  by a one-line label. */
@Suppress("unused")
internal object ComposableSingletonsTrueWindView {
  /**
   * maxLines = 1 keeps the label on one line. Unlike the can't-see-the-sea pill, this label is not
   * scaled down to fit.
   */
  val clearPillContent: @Composable RowScope.() -> Unit = {
    SfIcon(
      symbol = SF.arrowCounterclockwise,
      size = 13.0F.dp,
      weight = SageWeight.semibold,
      tint = LocalContentColor.current,
    )
    Text(
      text = tr("Clear"),
      maxLines = 1,
    )
  }

  /**
   * Same layout as the clear pill; only the symbol and the label differ.
   */
  val notSurePillContent: @Composable RowScope.() -> Unit = {
    SfIcon(
      symbol = SF.questionmarkBubble,
      size = 13.0F.dp,
      weight = SageWeight.semibold,
      tint = LocalContentColor.current,
    )
    Text(
      text = tr("Not sure?"),
      maxLines = 1,
    )
  }

  /** The label may shrink to 80 % to fit the pill. */
  val cantSeeSeaPillContent: @Composable RowScope.() -> Unit = {
    SfIcon(
      symbol = SF.moonStars,
      size = 13.0F.dp,
      weight = SageWeight.semibold,
      tint = LocalContentColor.current,
    )
    FitText(
      text = tr("Can't see the sea"),
      style = LocalTextStyle.current,
      color = LocalContentColor.current,
      minScale = 0.8F,
    )
  }
}
