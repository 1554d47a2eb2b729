package com.galbenor.bridgecon.feature.ports

import androidx.compose.foundation.layout.i0
import androidx.compose.runtime.internal.g
import androidx.compose.runtime.q
import androidx.compose.runtime.r
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.store.LockedNote
import com.galbenor.bridgecon.ui.l10n.tr

internal object `ComposableSingletons$PortDetailViewKt` {
  /**
   * The key 825141734 is passed both to g.b and to the r.h call below, so the two are the same
   * number.
   */
  internal val `lambda$825141734`: (i0, q, Int) -> Unit =
      g.b(825141734, false) { infoCard: i0, `$composer`: q, `$changed`: Int ->
        r.d(`$composer`, "C90@4394L101:PortDetailView.kt#ap0spd")
        // (changed and 0x11) equals 16 only when bit 4 is set and bit 0 is clear. For example,
        // changed 16 gives false and 17 gives true.
        if (`$composer`.D((`$changed` and 0x11) != 16, `$changed` and 1)) {
          if (androidx.compose.runtime.r.c()) {
            androidx.compose.runtime.r.h(825141734, `$changed`, -1, "com.galbenor.bridgecon.feature.ports.ComposableSingletons\$PortDetailViewKt.lambda\$825141734.<anonymous> (PortDetailView.kt:90)")
          }
          LockedNote(Tool.ports, tr("The port plan, where the pilot boards, VTS and radio, drafts and depths"), null, `$composer`, 6, 4)
          if (androidx.compose.runtime.r.c()) {
            androidx.compose.runtime.r.g()
          }
        } else {
          `$composer`.A()
        }
      } as (i0, q, Int) -> Unit

}
