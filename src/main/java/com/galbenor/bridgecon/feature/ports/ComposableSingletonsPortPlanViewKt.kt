package com.galbenor.bridgecon.feature.ports

import androidx.compose.foundation.layout.a3
import androidx.compose.material3.b6
import androidx.compose.material3.d7
import androidx.compose.runtime.internal.g
import androidx.compose.runtime.q
import androidx.compose.runtime.r
import androidx.compose.ui.n
import androidx.compose.ui.unit.h
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont

internal object `ComposableSingletons$PortPlanViewKt` {
  /**
   * This lambda has no scope parameter, so it tests (changed and 3) against 2 rather than 0x11
   * against 16. Here changed 2 gives false and 3 gives true.
   */
  internal val `lambda$_1012296921`: (q, Int) -> Unit = g.b(-1012296921,
      false) { `$composer`: q, `$changed`: Int ->
    androidx.compose.runtime.r.d(`$composer`, "C105@5147L8,105@5086L90,106@5267L8,106@5197L79:PortPlanView.kt#ap0spd")
    if (`$composer`.D((`$changed` and 3) != 2, `$changed` and 1)) {
      if (r.c()) {
        androidx.compose.runtime.r.h(-1012296921, `$changed`, -1, "com.galbenor.bridgecon.feature.ports.ComposableSingletons\$PortPlanViewKt.lambda\$-1012296921.<anonymous> (PortPlanView.kt:105)")
      }
      // The b6.a call and the text below both take Sage.getInkMuted, so they share one colour.
      b6.a(a3.o(n.a_3, h.c(22.0f)),
          Sage.getInkMuted(`$composer`, 6),
          h.c(2.0f), 0L,
          0, 0.0f, `$composer`, 390, 56)
      d7.b(tr("Drawing the plan…"), null, Sage.getInkMuted(`$composer`, 6), null,
          0L, null, null, null,
          0L, null, null, 0L, 0, false, 0, 0, null, SageFont.sage(13), `$composer`,
          0, 0, 131066)
      if (r.c()) {
        r.g()
      }
    } else {
      `$composer`.A()
    }
  } as (q, Int) -> Unit

}
