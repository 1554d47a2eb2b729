package com.galbenor.bridgecon.feature.rest

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.c3
import androidx.compose.foundation.layout.j
import androidx.compose.foundation.layout.t2
import androidx.compose.material3.d7
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.a4
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.k
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.Dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutCheck
import com.galbenor.bridgecon.ui.sage.AboutFigure
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.AboutStep
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageWeight

/**
 * Holds the content lambdas of the about screen as single shared instances. None captures a value,
 * so one instance serves every composition. Each key given to composableLambdaInstance is the same
 * number its body passes to traceEventStart.
 */
internal object `ComposableSingletons$RestHoursAboutViewKt` {

  /**
   * Fills HeroCard with two singletons declared further down. They are read when this body runs,
   * not when the object is initialized, so their later position is fine. 432 is 384 + 48, which
   * marks the second and third arguments as static; the trailing 1 leaves the first (null) to its
   * default.
   */
  internal val `lambda$_621418965`: (ColumnScope, Composer, Int) -> Unit =
      composableLambdaInstance(-621418965, false, { columnScope: ColumnScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C30@1354L937:RestHoursAboutView.kt#kys02x")
        // changed and 17 equals 16 only when bit 4 is set and bit 0, the force bit, is clear. Only
        // then is the body skipped and the group from the last run kept.
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-621418965, changed, -1, "com.galbenor.bridgecon.feature.rest.ComposableSingletons\$RestHoursAboutViewKt.lambda\$-621418965.<anonymous> (RestHoursAboutView.kt:30)")
          }
          HeroCard(null, `lambda$_1195651957`, `lambda$_952095358`, composer, 432, 1)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      }) as (ColumnScope, Composer, Int) -> Unit

  internal val `lambda$_952095358`: (ColumnScope, Composer, Int) -> Unit =
      composableLambdaInstance(-952095358, false, { columnScope: ColumnScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C38@1946L331:RestHoursAboutView.kt#kys02x")
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-952095358, changed, -1, "com.galbenor.bridgecon.feature.rest.ComposableSingletons\$RestHoursAboutViewKt.lambda\$-952095358.<anonymous> (RestHoursAboutView.kt:38)")
          }
          // Row layout expanded inline: measure policy, node creation and updates
          val verticalAlignment = Alignment.k()
          // Five sourceInformationMarkerStart calls in this body are matched by five
          // sourceInformationMarkerEnd calls. The two ends before endNode close the innermost
          // markers. The three after it close the node, layout and row markers, in reverse order
          // of opening.
          sourceInformationMarkerStart(composer, 844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo")
          val modifier = Modifier
          val measurePolicy = t2.a(j.a.c(), verticalAlignment, composer, 48)
          sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
          val compositeKeyHash = k.b(composer, 0).hashCode()
          val localMap = composer.currentCompositionLocalMap
          val materialized = composer.materializeModifier(modifier)
          val factory = ComposeUiNode.Companion.b()
          sourceInformationMarkerStart(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
          if (composer.applier !is Applier<*>) {
            k.c()
          }
          // The node is created from factory on first composition (composer.inserting) and reused
          // through useNode afterwards. Both paths must reach endNode below so the node group
          // closes.
          composer.startReusableNode()
          if (composer.inserting) {
            composer.createNode(factory)
          } else {
            composer.useNode()
          }
          // These five updater writes target the node opened above, so they must stay between
          // createNode/useNode and endNode.
          val updater = a4.a(composer)
          a4.d(updater, measurePolicy, ComposeUiNode.Companion.d())
          a4.d(updater, localMap, ComposeUiNode.Companion.f())
          a4.b(updater, compositeKeyHash, ComposeUiNode.Companion.c())
          a4.c(updater, ComposeUiNode.Companion.a())
          a4.d(updater, materialized, ComposeUiNode.Companion.e())
          sourceInformationMarkerStart(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
          // weight() below needs a RowScope receiver; RowScopeInstance supplies it for this inline
          // row.
          val rowContentScope: RowScope = RowScopeInstance
          sourceInformationMarkerStart(composer, -757069975, "C39@2007L69,40@2097L67,41@2185L74:RestHoursAboutView.kt#kys02x")
          // Equal weights of 1 split the row into thirds, one per figure. The figures are literal
          // and untranslated while their captions go through tr. Keep 10 h, 77 h and 14 h in line
          // with the rule steps in lambda$_885122963. Each \n puts a caption on two lines. The 6
          // marks the literal first argument as static.
          AboutFigure("10 h", tr("rest in any\n24 hours"), with(rowContentScope) { Modifier.weight(1.0f) }, composer, 6, 0)
          AboutFigure("77 h", tr("rest in any\n7 days"), with(rowContentScope) { Modifier.weight(1.0f) }, composer, 6, 0)
          AboutFigure("14 h", tr("most between\nrest periods"), with(rowContentScope) { Modifier.weight(1.0f) }, composer, 6, 0)
          sourceInformationMarkerEnd(composer)
          sourceInformationMarkerEnd(composer)
          // Closes the row node; the three figure calls above are its children.
          composer.endNode()
          sourceInformationMarkerEnd(composer)
          sourceInformationMarkerEnd(composer)
          sourceInformationMarkerEnd(composer)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      }) as (ColumnScope, Composer, Int) -> Unit

  /**
   * Content for HeroCard's RowScope slot: an inner icon-and-caption row, then a weighted element,
   * then the Offline label.
   */
  internal val `lambda$_1195651957`: (RowScope, Composer, Int) -> Unit =
      composableLambdaInstance(-1195651957, false, { rowScope: RowScope, composer: Composer, changed: Int ->
        var dirty = changed
        sourceInformation(composer, "C31@1390L352,35@1759L27,36@1803L109:RestHoursAboutView.kt#kys02x")
        // This body uses rowScope (for weight below), so its change bits are filled in when the
        // caller left them unknown. They become 4 if the composer sees a different rowScope, 2 if
        // the same.
        if ((dirty and 6) == 0) {
          dirty = dirty or (if (composer.changed(rowScope)) 4 else 2)
        }
        // With changed 16 and an unchanged rowScope, dirty becomes 18, and 18 and 19 = 18, so the
        // body is skipped. A different rowScope gives 20, and 20 and 19 = 16, so it runs. Bit 0
        // set always runs it.
        if (composer.shouldExecute(dirty and 19 != 18, dirty and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-1195651957, dirty, -1, "com.galbenor.bridgecon.feature.rest.ComposableSingletons\$RestHoursAboutViewKt.lambda\$-1195651957.<anonymous> (RestHoursAboutView.kt:31)")
          }
          // Row layout expanded inline: measure policy, node creation and updates
          val verticalAlignment = Alignment.h()
          // Sets a 6 dp gap between the clock icon and the caption.
          val horizontalArrangement = j.a.j(Dp(6.0f))
          sourceInformationMarkerStart(composer, 844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo")
          val modifier = Modifier
          val measurePolicy = t2.a(horizontalArrangement, verticalAlignment, composer, 54)
          sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
          val compositeKeyHash = k.b(composer, 0).hashCode()
          val localMap = composer.currentCompositionLocalMap
          val materialized = composer.materializeModifier(modifier)
          val factory = ComposeUiNode.Companion.b()
          sourceInformationMarkerStart(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
          if (composer.applier !is Applier<*>) {
            k.c()
          }
          composer.startReusableNode()
          if (composer.inserting) {
            composer.createNode(factory)
          } else {
            composer.useNode()
          }
          val updater = a4.a(composer)
          a4.d(updater, measurePolicy, ComposeUiNode.Companion.d())
          a4.d(updater, localMap, ComposeUiNode.Companion.f())
          a4.b(updater, compositeKeyHash, ComposeUiNode.Companion.c())
          a4.c(updater, ComposeUiNode.Companion.a())
          a4.d(updater, materialized, ComposeUiNode.Companion.e())
          sourceInformationMarkerStart(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
          val rowContentScope: RowScope = RowScopeInstance
          sourceInformationMarkerStart(composer, 612893732, "C32@1516L48,33@1612L112:RestHoursAboutView.kt#kys02x")
          // The 13 dp icon size matches the 13 passed to SageFont.sage for the caption.
          RestIcon(RestSymbol.clock, Dp(13.0f), Sage.onAccent, null, 0.0f, composer, 54, 24)
          // "30 min grid" mirrors rule step 4: windows may start at any half hour.
          val text = tr("Rolling windows · 30 min grid")
          val style = SageFont.sage(13, SageWeight.semibold)
          // The last number flags arguments left at their defaults. 262142 (bits 1 to 17, every
          // argument but the first) − 4 (bit 2, the third argument) − 131072 (bit 17, the
          // eighteenth, style) = 131066. Change it together with the argument list.
          d7.b(text, null, Sage.onAccent, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, style, composer, 0, 0, 131066)
          sourceInformationMarkerEnd(composer)
          sourceInformationMarkerEnd(composer)
          composer.endNode()
          sourceInformationMarkerEnd(composer)
          sourceInformationMarkerEnd(composer)
          sourceInformationMarkerEnd(composer)
          // This weight comes from the outer rowScope, not rowContentScope. The call sits after
          // endNode, so it is laid out in the HeroCard row and takes the width left by the inner
          // row and the Offline label.
          c3.a(with(rowScope) { Modifier.weight(1.0f) }, composer, 0)
          SageLabel(tr("Offline"), SF.wifiSlash, null, SageFont.sage(13, SageWeight.semibold), Sage.onAccent, composer, 48, 4)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      }) as (RowScope, Composer, Int) -> Unit

  /**
   * Step numbers are passed explicitly, so inserting a step means renumbering the steps after it.
   */
  internal val `lambda$_885122963`: (ColumnScope, Composer, Int) -> Unit =
      composableLambdaInstance(-885122963, false, { columnScope: ColumnScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C47@2359L137,48@2509L97,49@2619L79,50@2711L114:RestHoursAboutView.kt#kys02x")
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-885122963, changed, -1, "com.galbenor.bridgecon.feature.rest.ComposableSingletons\$RestHoursAboutViewKt.lambda\$-885122963.<anonymous> (RestHoursAboutView.kt:47)")
          }
          AboutStep(1, tr("At least **10 hours of rest in any 24 hours** and **77 hours in any 7 days** (MLC 2006 Standard A2.3; STCW A-VIII/1)."), composer, 6)
          AboutStep(2, tr("Rest may be split into **no more than two periods, one of at least 6 hours**."), composer, 6)
          AboutStep(3, tr("No more than **14 hours between** consecutive rest periods."), composer, 6)
          AboutStep(4, tr("**Any** 24 hours means a rolling window — it can start at any half hour, not just at midnight."), composer, 6)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      }) as (ColumnScope, Composer, Int) -> Unit

  /**
   * Bold words name controls such as PDF. Keep them in step with the labels shown on those
   * controls.
   */
  internal val `lambda$_1824090346`: (ColumnScope, Composer, Int) -> Unit =
      composableLambdaInstance(-1824090346, false, { columnScope: ColumnScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C53@2888L106,54@3007L132,55@3152L208,56@3373L197:RestHoursAboutView.kt#kys02x")
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-1824090346, changed, -1, "com.galbenor.bridgecon.feature.rest.ComposableSingletons\$RestHoursAboutViewKt.lambda\$-1824090346.<anonymous> (RestHoursAboutView.kt:53)")
          }
          AboutStep(1, tr("**Fill in** opens the month. Pick a day in the strip — you then work on that day only."), composer, 6)
          AboutStep(2, tr("Brushes: **Work**, **Drill** and **Eraser**. Drag down the hours; start on work with the Work brush to clear it."), composer, 6)
          AboutStep(3, tr("**From–to** sets a stretch by the clock, **Copy** and **Paste** repeat a day, **Watch** puts a watch pattern on, **Clear** empties the day, **Remark** notes why. Undo takes any of it back."), composer, 6)
          AboutStep(4, tr("**PDF** prints the month like the ILO/IMO table: a row per day, the hours across, rest in 24 h and 7 days, remarks and signature lines. Add your name, rank and ship in Settings."), composer, 6)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      }) as (ColumnScope, Composer, Int) -> Unit

  /**
   * These notes are text only; nothing here checks a record.
   */
  internal val `lambda$_1538954443`: (ColumnScope, Composer, Int) -> Unit =
      composableLambdaInstance(-1538954443, false, { columnScope: ColumnScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C59@3636L218,60@3867L166,61@4046L138:RestHoursAboutView.kt#kys02x")
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-1538954443, changed, -1, "com.galbenor.bridgecon.feature.rest.ComposableSingletons\$RestHoursAboutViewKt.lambda\$-1538954443.<anonymous> (RestHoursAboutView.kt:59)")
          }
          AboutNote(tr("Every 24-hour and 7-day window in your record is checked, half hour by half hour. Breaks shorter than an hour — meals and the like — don't count as rest. A drill or call-out during rest counts as work."), composer, 0)
          AboutNote(tr("**Start rest by** works out how long you can keep working and how long the next rest must be, so you can act before a breach, not find it afterwards."), composer, 0)
          AboutNote(tr("Times are kept in UTC; the ship's clock only sets how the days are drawn, so clock changes neither lose nor double hours."), composer, 0)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      }) as (ColumnScope, Composer, Int) -> Unit

  internal val `lambda$_1253818540`: (ColumnScope, Composer, Int) -> Unit =
      composableLambdaInstance(-1253818540, false, { columnScope: ColumnScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C64@4245L223,65@4481L134:RestHoursAboutView.kt#kys02x")
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-1253818540, changed, -1, "com.galbenor.bridgecon.feature.rest.ComposableSingletons\$RestHoursAboutViewKt.lambda\$-1253818540.<anonymous> (RestHoursAboutView.kt:64)")
          }
          AboutNote(tr("Exceptions under STCW A-VIII/1 para 9 (70 h a week, three rest periods) apply only where the flag permits them and are not used here. Under-18 rules, and flag rules stricter than MLC/STCW, are not included."), composer, 0)
          AboutNote(tr("This is your **personal** record — keep it truthful. It isn't the ship's official record; your master signs that one."), composer, 0)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      }) as (ColumnScope, Composer, Int) -> Unit

  internal val `lambda$_968682637`: (ColumnScope, Composer, Int) -> Unit =
      composableLambdaInstance(-968682637, false, { columnScope: ColumnScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C68@4681L68,69@4762L13,70@4788L74:RestHoursAboutView.kt#kys02x")
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-968682637, changed, -1, "com.galbenor.bridgecon.feature.rest.ComposableSingletons\$RestHoursAboutViewKt.lambda\$-968682637.<anonymous> (RestHoursAboutView.kt:68)")
          }
          AboutCheck(tr("4-on-8-off and 6-on-6-off watches"), tr("compliant"), composer, 0)
          // The divider sits only between the two checks; each extra check row needs its own.
          CardDivider(null, composer, 0, 1)
          AboutCheck(tr("Long day, split rest, 15 h gap, short week"), tr("caught"), composer, 0)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      }) as (ColumnScope, Composer, Int) -> Unit

  /**
   * The five cards appear in screen order, each filled by a singleton declared above. 384 marks
   * the third argument, the content singleton, as static. The trailing 2 leaves the second
   * argument (null) to its default.
   */
  internal val `lambda$500860234`: (ColumnScope, Composer, Int) -> Unit =
      composableLambdaInstance(500860234, false, { columnScope: ColumnScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C46@2319L516,52@2844L736,58@3589L605,63@4203L422,67@4634L238:RestHoursAboutView.kt#kys02x")
        if (composer.shouldExecute(changed and 17 != 16, changed and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(500860234, changed, -1, "com.galbenor.bridgecon.feature.rest.ComposableSingletons\$RestHoursAboutViewKt.lambda\$500860234.<anonymous> (RestHoursAboutView.kt:46)")
          }
          InfoCard(tr("The rules"), null, `lambda$_885122963`, composer, 384, 2)
          InfoCard(tr("Filling it in"), null, `lambda$_1824090346`, composer, 384, 2)
          InfoCard(tr("How it's checked"), null, `lambda$_1538954443`, composer, 384, 2)
          InfoCard(tr("Not covered"), null, `lambda$_1253818540`, composer, 384, 2)
          InfoCard(tr("Verified against"), null, `lambda$_968682637`, composer, 384, 2)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      }) as (ColumnScope, Composer, Int) -> Unit
}
