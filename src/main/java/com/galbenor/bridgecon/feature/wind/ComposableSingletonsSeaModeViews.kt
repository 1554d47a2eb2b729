package com.galbenor.bridgecon.feature.wind

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon

/** Shared content for the sea-mode pill buttons: a left chevron with the
 *  "Back" label, tinted in the current content colour. */
@Suppress("unused")
internal object ComposableSingletonsSeaModeViews {
  /**
   * The chevron is tinted with LocalContentColor, and the Text picks up that same colour by
   * default, so icon and label both follow the colour of whatever pill holds them.
   */
  val backPillContent: @Composable RowScope.() -> Unit = {
    SfIcon(
      symbol = SF.chevronLeft,
      size = 15.0F.dp,
      weight = SageWeight.semibold,
      tint = LocalContentColor.current,
    )
    Text(
      text = tr("Back"),
    )
  }
}
