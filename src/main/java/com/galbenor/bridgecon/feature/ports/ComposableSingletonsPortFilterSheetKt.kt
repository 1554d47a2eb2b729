/*
 * Keeps three prebuilt composable lambdas, each drawing the label text for one row of the port
 * filter sheet. The first two each set a single line at SageFont size 16 in Sage ink; the third
 * stacks a size-16 heading over a size-12 line in the muted ink. Each lambda is built once, as a
 * field of the object, through g.b with a key equal to the number in its name, so every use shares
 * that one instance. Every body runs the same test on its $changed bits and draws only when the
 * test passes, otherwise calling the composer's A. None of them reads its w2 parameter or any
 * shared state.
 */
package com.galbenor.bridgecon.feature.ports

import androidx.compose.foundation.layout.g0
import androidx.compose.foundation.layout.i0
import androidx.compose.foundation.layout.j
import androidx.compose.foundation.layout.j0
import androidx.compose.foundation.layout.w2
import androidx.compose.material3.d7
import androidx.compose.runtime.a0
import androidx.compose.runtime.a4
import androidx.compose.runtime.internal.g
import androidx.compose.runtime.k
import androidx.compose.runtime.q
import androidx.compose.runtime.r
import androidx.compose.ui.b
import androidx.compose.ui.layout.y0
import androidx.compose.ui.m
import androidx.compose.ui.n
import androidx.compose.ui.unit.h
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont

internal object `ComposableSingletons$PortFilterSheetKt` {
  /**
   * Draws the line "Pilot boarding place on the chart" through tr, at size 16 in Sage ink, and
   * passes the key from its name to both g.b and r.h.
   */
  internal val `lambda$1930287689`: (w2, q, Int) -> Unit =
      g.b(1930287689, false) { sageCheckboxToggle: w2, `$composer`: q, `$changed`: Int ->
        r.d(`$composer`, "C107@5960L3,107@5874L90:PortFilterSheet.kt#ap0spd")
        // The first argument is false only when bit 4 of $changed is set and bit 0 is clear. For
        // example, 16 and 0x11 gives 16, so the argument is false; 17 gives 17 and 0 gives 0, so
        // both are true. The low bit goes in as the second argument.
        if (`$composer`.D((`$changed` and 0x11) != 16, `$changed` and 1)) {
          // r.h runs only when r.c() is true, and the same guard wraps the closing r.g() after the
          // text, so the two stay paired.
          if (androidx.compose.runtime.r.c()) {
            androidx.compose.runtime.r.h(1930287689, `$changed`, -1, "com.galbenor.bridgecon.feature.ports.ComposableSingletons\$PortFilterSheetKt.lambda\$1930287689.<anonymous> (PortFilterSheet.kt:107)")
          }
          d7.b(tr("Pilot boarding place on the chart"), null, Sage.getInk(`$composer`, 6), null, 0L,
              null, null, null, 0L, null, null,
              0L, 0, false, 0, 0, null, SageFont.sage(16), `$composer`, 0, 0, 131066)
          if (androidx.compose.runtime.r.c()) {
            androidx.compose.runtime.r.g()
          }
        } else {
          `$composer`.A()
        }
      } as (w2, q, Int) -> Unit

  /**
   * Same shape as the lambda above, with only the text changed to "VTS" and its own key in g.b and
   * r.h.
   */
  internal val `lambda$1587403880`: (w2, q, Int) -> Unit =
      g.b(1587403880, false) { sageCheckboxToggle: w2, `$composer`: q, `$changed`: Int ->
        r.d(`$composer`, "C112@6210L3,112@6154L60:PortFilterSheet.kt#ap0spd")
        if (`$composer`.D((`$changed` and 0x11) != 16, `$changed` and 1)) {
          if (androidx.compose.runtime.r.c()) {
            androidx.compose.runtime.r.h(1587403880, `$changed`, -1, "com.galbenor.bridgecon.feature.ports.ComposableSingletons\$PortFilterSheetKt.lambda\$1587403880.<anonymous> (PortFilterSheet.kt:112)")
          }
          d7.b(tr("VTS"), null, Sage.getInk(`$composer`, 6), null, 0L,
              null, null, null, 0L, null, null,
              0L, 0, false, 0, 0, null, SageFont.sage(16), `$composer`, 0, 0, 131066)
          if (androidx.compose.runtime.r.c()) {
            androidx.compose.runtime.r.g()
          }
        } else {
          `$composer`.A()
        }
      } as (w2, q, Int) -> Unit

  /**
   * The only label of the three that needs layout: two text calls inside a Column instead of one
   * text call.
   */
  internal val `lambda$450451248`: (w2, q, Int) -> Unit =
      g.b(450451248, false) { sageCheckboxToggle: w2, `$composer`: q, `$changed`: Int ->
        r.d(`$composer`, "C116@6375L325:PortFilterSheet.kt#ap0spd")
        if (`$composer`.D((`$changed` and 0x11) != 16, `$changed` and 1)) {
          if (androidx.compose.runtime.r.c()) {
            androidx.compose.runtime.r.h(450451248, `$changed`, -1, "com.galbenor.bridgecon.feature.ports.ComposableSingletons\$PortFilterSheetKt.lambda\$450451248.<anonymous> (PortFilterSheet.kt:116)")
          }
          // Inlined Column with 2 dp between its two lines of text
          val verticalArrangement: j.c = j.a.j(h.c(2.0f))
          r.f(`$composer`, 1341605231, "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo")
          val modifier: n = n.a_3
          val measurePolicy: y0 = g0.a(verticalArrangement, b.a_3.j(), `$composer`, 6)
          r.f(`$composer`, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
          val compositeKeyHash: Int = k.b(`$composer`, 0).hashCode()
          val currentCompositionLocalMap: a0 = `$composer`.H()
          val materialize: n =
              m.d(`$composer`, modifier)
          val factory: () -> androidx.compose.ui.node.j =
              androidx.compose.ui.node.j.c_2.b()
          r.f(`$composer`, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
          // When the composer's w() is not an androidx.compose.runtime.a, k.c() is called before
          // any node work begins.
          if (`$composer`.w() !is androidx.compose.runtime.a) {
            k.c()
          }
          `$composer`.t()
          // The factory is handed over only on the y branch; the K branch never uses it.
          if (`$composer`.n()) {
            `$composer`.y(factory)
          } else {
            `$composer`.K()
          }
          val updater: q =
              a4.a(`$composer`)
          // The updater receives five values in a fixed order: the measure policy, the local map,
          // the key hash, a bare c_2.a() entry, and the materialized modifier. Each value is
          // paired with its own c_2 member.
          a4.d(updater, measurePolicy, androidx.compose.ui.node.j.c_2.d())
          a4.d(updater, currentCompositionLocalMap, androidx.compose.ui.node.j.c_2.f())
          a4.b(updater, compositeKeyHash, androidx.compose.ui.node.j.c_2.c())
          a4.c(updater, androidx.compose.ui.node.j.c_2.a())
          a4.d(updater, materialize, androidx.compose.ui.node.j.c_2.e())
          r.f(`$composer`, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
          val columnScope: i0 = j0.a_3
          r.f(`$composer`, -295291903, "C117@6539L3,117@6458L85,118@6669L8,118@6568L110:PortFilterSheet.kt#ap0spd")
          d7.b(tr("Only ports with full details"), null, Sage.getInk(`$composer`, 6), null,
              0L, null, null, null,
              0L, null, null, 0L, 0, false, 0, 0, null,
              SageFont.sage(16), `$composer`,
              0, 0, 131066)
          // Both lines share the tr, d7.b and trailing-argument pattern. They differ only in ink
          // (getInkMuted against getInk) and size (12 against 16).
          d7.b(tr("Leaves out ports known only by name and position"), null, Sage.getInkMuted(`$composer`, 6), null,
              0L, null, null, null,
              0L, null, null, 0L, 0, false, 0, 0, null,
              SageFont.sage(12), `$composer`,
              0, 0, 131066)
          // These five r.e calls match the five r.f calls above one for one. The two for the
          // column scope and the text close first, then T, then the other three, so any added r.f
          // needs an r.e in the matching place.
          r.e(`$composer`)
          r.e(`$composer`)
          `$composer`.T()
          r.e(`$composer`)
          r.e(`$composer`)
          r.e(`$composer`)
          if (androidx.compose.runtime.r.c()) {
            androidx.compose.runtime.r.g()
          }
        } else {
          `$composer`.A()
        }
      } as (w2, q, Int) -> Unit

}
