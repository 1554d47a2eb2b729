/*
 * Supplies the content of a settings screen: an appearance picker, a language list and the inner
 * content of two pill buttons. appearanceInfo reads the current choice from AppAppearance and
 * writes changes back through AppAppearance.choose. languageInfo keeps a remembered copy of the
 * chosen language and updates that copy together with AppLanguage.choose.
 */
package com.galbenor.bridgecon.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.l10n.AppLanguage
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AppAppearance
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageRadio
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sagePressable

internal val appearanceInfo: @Composable ColumnScope.() -> Unit = {
  val value: AppAppearance = AppAppearance.current.value
  Column(Modifier.padding(vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
    // Each option pairs a case with its name_, and allCases order becomes the order of the pills.
    val options: List<Pair<AppAppearance, String>> = AppAppearance.allCases.map { appearance ->
      appearance to appearance.name_
    }
    // The selected pill is always read from AppAppearance rather than from local state, so the tap
    // handler only has to call choose.
    PillSegmented(value, { AppAppearance.choose(it) }, options, Modifier.fillMaxWidth())
    // Every choice other than system shows the night-vision hint, not only Dark.
    val string: String = if (value == AppAppearance.system) tr("Follows the phone's light or dark setting.") else tr("At night on the bridge, Dark keeps your night vision.")
    val font = SageFont.sage(12)
    Text(string, color = Sage.inkMuted, style = font)
  }
}
internal val languageInfo: @Composable ColumnScope.() -> Unit = {
  // Selected language, seeded from the current app language
  var chosenLanguage by remember { mutableStateOf(AppLanguage.chosen) }
  Column {
    AppLanguage.allCases.forEachIndexed { index, language ->
      if (index > 0) {
        CardDivider()
      }
      val n = Modifier.fillMaxWidth().sagePressable({
        // Tapping the language that is already chosen does nothing, so choose runs only on a real
        // change. The local state is set first so the radio moves at once.
        if (language != chosenLanguage) {
          chosenLanguage = language
          AppLanguage.choose(language)
        }
      }).padding(vertical = 12.dp)
      Row(n, horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        SageRadio(language == chosenLanguage)
        val string: String = language.title
        val font = SageFont.sage(17)
        Text(string, color = Sage.ink, style = font)
      }
    }
  }
}
/**
 * The Text gets no colour or style here, so it takes them from the enclosing button. The icon and
 * text are laid out by the caller's RowScope.
 */
internal val pillButtonGear: @Composable RowScope.() -> Unit = {
  SfIcon(SF.gear, 15.dp, SageWeight.semibold, Sage.onDark)
  Text(tr("Language and notifications in Android settings"))
}
/**
 * This has the same shape as pillButtonGear, with a smaller icon drawn in the accent foreground
 * colour.
 */
internal val pillButtonUnlock: @Composable RowScope.() -> Unit = {
  SfIcon(SF.lockOpenFill, 13.dp, SageWeight.semibold, Sage.onAccent)
  Text(tr("Unlock tools"))
}
