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
import com.galbenor.bridgecon.ui.sage.Sage

internal object `ComposableSingletons$RestMonthSheetsKt` {

  /**
   * Delete caption colored from Sage.getAlert, unlike the Apply caption below, which leaves that
   * argument at its default.
   */
  internal val `lambda$_1824030050`: (RowScope, Composer, Int) -> Unit =
      composableLambdaInstance(-1824030050, false, { rowScope: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C93@5438L5,93@5406L38:RestMonthSheets.kt#kys02x")
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-1824030050, changed, -1, "com.galbenor.bridgecon.feature.rest.ComposableSingletons\$RestMonthSheetsKt.lambda\$-1824030050.<anonymous> (RestMonthSheets.kt:93)")
          }
          // 262142 − 4 = 262138. Bit 2 is cleared because the third argument, the alert color, is
          // supplied. The Apply call keeps 262142 because it leaves that argument at its default.
          d7.b(tr("Delete"), null, Sage.getAlert(composer, 6), null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262138)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      }) as (RowScope, Composer, Int) -> Unit

  /**
   * Plain caption with every argument but the first left at its default.
   */
  internal val `lambda$1014172482`: (RowScope, Composer, Int) -> Unit =
      composableLambdaInstance(1014172482, false, { rowScope: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C66@3840L29:RestMonthSheets.kt#kys02x")
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(1014172482, changed, -1, "com.galbenor.bridgecon.feature.rest.ComposableSingletons\$RestMonthSheetsKt.lambda\$1014172482.<anonymous> (RestMonthSheets.kt:66)")
          }
          d7.b(tr("Apply to this day"), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      }) as (RowScope, Composer, Int) -> Unit
}
