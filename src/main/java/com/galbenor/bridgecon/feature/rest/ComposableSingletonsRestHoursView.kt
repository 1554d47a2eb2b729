package com.galbenor.bridgecon.feature.rest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.d7
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.Dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage

internal object `ComposableSingletons$RestHoursViewKt` {

  /**
   * Content for a RowScope slot: a 15 dp gear icon colored from Sage.getOnDark, then the Settings
   * caption.
   */
  internal val `lambda$651251894`: (RowScope, Composer, Int) -> Unit =
      composableLambdaInstance(651251894, false, { rowScope: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C248@12263L6,248@12220L50,248@12272L34:RestHoursView.kt#kys02x")
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(651251894, changed, -1, "com.galbenor.bridgecon.feature.rest.ComposableSingletons\$RestHoursViewKt.lambda\$651251894.<anonymous> (RestHoursView.kt:248)")
          }
          RestIcon(RestSymbol.gearshape, Dp(15.0f), Sage.getOnDark(composer, 6), null, 0.0f, composer, 54, 24)
          // 262142 − 16384 (bit 14, the fifteenth argument, the 1) = 245758, so only the first and
          // fifteenth arguments are supplied. The PDF caption call uses the same numbers.
          d7.b(tr("Settings"), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null, null, composer, 0, 24576, 245758)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      }) as (RowScope, Composer, Int) -> Unit
}
