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

internal object `ComposableSingletons$RestMonthEditorKt` {

  /**
   * Content for a RowScope slot: a 13 dp document icon, two smaller than the Settings gear, then
   * the PDF caption.
   */
  internal val `lambda$512303979`: (RowScope, Composer, Int) -> Unit =
      composableLambdaInstance(512303979, false, { rowScope: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C209@10704L6,209@10659L52,209@10713L29:RestMonthEditor.kt#kys02x")
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(512303979, changed, -1, "com.galbenor.bridgecon.feature.rest.ComposableSingletons\$RestMonthEditorKt.lambda\$512303979.<anonymous> (RestMonthEditor.kt:209)")
          }
          RestIcon(RestSymbol.docRichtext, Dp(13.0f), Sage.getOnDark(composer, 6), null, 0.0f, composer, 54, 24)
          // Same 24576 and 245758 as the Settings caption, since both calls supply only the first
          // and fifteenth arguments. If either call changes its arguments, its numbers must change
          // with it.
          d7.b(tr("PDF"), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null, null, composer, 0, 24576, 245758)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      }) as (RowScope, Composer, Int) -> Unit
}
