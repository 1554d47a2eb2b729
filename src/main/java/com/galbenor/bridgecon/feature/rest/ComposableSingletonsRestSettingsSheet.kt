package com.galbenor.bridgecon.feature.rest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.d7
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.galbenor.bridgecon.ui.l10n.tr

internal object `ComposableSingletons$RestSettingsSheetKt` {

  /**
   * Done caption with no icon, unlike the Settings and PDF captions.
   */
  internal val `lambda$1376830579`: (RowScope, Composer, Int) -> Unit =
      composableLambdaInstance(1376830579, false, { rowScope: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C107@6177L16:RestSettingsSheet.kt#kys02x")
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(1376830579, changed, -1, "com.galbenor.bridgecon.feature.rest.ComposableSingletons\$RestSettingsSheetKt.lambda\$1376830579.<anonymous> (RestSettingsSheet.kt:107)")
          }
          // 262142 sets bits 1 through 17, so every argument after the first keeps its default.
          // Supplying another argument means clearing its bit.
          d7.b(tr("Done"), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      }) as (RowScope, Composer, Int) -> Unit
}
