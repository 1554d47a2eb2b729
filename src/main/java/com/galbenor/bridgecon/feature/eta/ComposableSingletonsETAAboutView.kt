package com.galbenor.bridgecon.feature.eta

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.i0
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.getCurrentCompositeKeyHashCode
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutCheck
import com.galbenor.bridgecon.ui.sage.AboutFigure
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.AboutStep
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageWeight

/**
 * Each content lambda is held as a val of this object, so the same instance is passed on every
 * composition. Callers that receive it therefore see an unchanged argument.
 */
internal object `ComposableSingletons$ETAAboutViewKt` {
    val `lambda$-1190065554`: (i0, Composer, Int) -> Unit = composableLambdaInstance(
        -1190065554,
        false
    ) { scope: i0, `$composer`: Composer, `$changed`: Int ->
        sourceInformation(
            `$composer`,
            "C44@2306L153,45@2472L195,46@2680L184:ETAAboutView.kt#as2z5b"
        )
        // The body runs when this test is true. Worked: $changed = 16 gives 16 and 17 = 16, so the
        // composer may skip. With 17 or 0 the result is not 16, so the body runs.
        if (`$composer`.shouldExecute((`$changed` and 17) != 16, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1190065554,
                    `$changed`,
                    -1,
                    "com.galbenor.bridgecon.feature.eta.ComposableSingletons\$ETAAboutViewKt.lambda\$-1190065554.<anonymous> (ETAAboutView.kt:44)"
                )
            }
            // Worked from the stated rule: a central angle of 2.5° gives 2.5 × 60 = 150 nautical
            // miles.
            AboutStep(
                1,
                tr("**Great circle**: the central angle between the positions × 60 = nautical miles; initial and final courses by spherical trigonometry."),
                `$composer`,
                6
            )
            // Worked from the stated rule: a d.lat of 60′ on a course of 60° (sec 60° = 2) gives
            // 120 nm.
            AboutStep(
                2,
                tr("**Rhumb line**: tan course = d.long ÷ DMP, with meridional parts for the WGS84 spheroid as in Norie's tables; distance = d.lat × sec course, or the departure along a parallel."),
                `$composer`,
                6
            )
            // Worked from the stated rule: 240 nm at 12 knots plus a 2 h allowance arrives 22 h
            // after departure. Turned round, arriving 20 h after leaving needs 240 ÷ 20 = 12
            // knots.
            AboutStep(
                3,
                tr("ETA = departure + distance ÷ speed + allowance, shown in UTC, ship's time and the port's time. **Arrive by** turns it round: speed = distance ÷ the hours available."),
                `$composer`,
                6
            )
            // The end event is guarded by the same check as the start, so a trace section opened
            // above is closed before returning.
            if (isTraceInProgress()) {
                traceEventEnd()
                return@composableLambdaInstance Unit
            }
            return@composableLambdaInstance Unit
        }
        // A skipped body must still move the composer past this group's stored content, or the
        // following groups fall out of step.
        `$composer`.skipToGroupEnd()
        Unit
    } as (i0, Composer, Int) -> Unit
    val `lambda$-997134353`: (i0, Composer, Int) -> Unit = composableLambdaInstance(
        -997134353,
        false
    ) { scope: i0, `$composer`: Composer, `$changed`: Int ->
        sourceInformation(
            `$composer`,
            "C49@2926L219:ETAAboutView.kt#as2z5b"
        )
        if (`$composer`.shouldExecute((`$changed` and 17) != 16, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -997134353,
                    `$changed`,
                    -1,
                    "com.galbenor.bridgecon.feature.eta.ComposableSingletons\$ETAAboutViewKt.lambda\$-997134353.<anonymous> (ETAAboutView.kt:49)"
                )
            }
            AboutNote(
                tr("A single great circle or rhumb line from position to position — not the route round the land. For a real passage, type the distance from the passage plan. Current and weather are in the speed you enter."),
                `$composer`,
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
                return@composableLambdaInstance Unit
            }
            return@composableLambdaInstance Unit
        }
        `$composer`.skipToGroupEnd()
        Unit
    } as (i0, Composer, Int) -> Unit
    val `lambda$-504420425`: (i0, Composer, Int) -> Unit = composableLambdaInstance(
        -504420425,
        false
    ) { scope: i0, `$composer`: Composer, `$changed`: Int ->
        sourceInformation(
            `$composer`,
            "C39@1869L116,40@1998L109,41@2120L121:ETAAboutView.kt#as2z5b"
        )
        if (`$composer`.shouldExecute((`$changed` and 17) != 16, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -504420425,
                    `$changed`,
                    -1,
                    "com.galbenor.bridgecon.feature.eta.ComposableSingletons\$ETAAboutViewKt.lambda\$-504420425.<anonymous> (ETAAboutView.kt:39)"
                )
            }
            AboutStep(
                1,
                tr("The **distance to go** from the passage plan — or two positions, and the app works the distance."),
                `$composer`,
                6
            )
            AboutStep(
                2,
                tr("The **speed** you expect to make over the ground, and when you leave: now, or a set time."),
                `$composer`,
                6
            )
            AboutStep(
                3,
                tr("Any **allowance** — waiting for the pilot, a slow channel — and the ship's and the port's time zones."),
                `$composer`,
                6
            )
            if (isTraceInProgress()) {
                traceEventEnd()
                return@composableLambdaInstance Unit
            }
            return@composableLambdaInstance Unit
        }
        `$composer`.skipToGroupEnd()
        Unit
    } as (i0, Composer, Int) -> Unit
    /**
     * Unlike the other lambdas here, this one returns straight after skipping. The four cards
     * below are emitted in this order.
     */
    val `lambda$-47048774`: (i0, Composer, Int) -> Unit = composableLambdaInstance(
        -47048774,
        false
    ) { scope: i0, `$composer`: Composer, `$changed`: Int ->
        sourceInformation(
            `$composer`,
            "C38@1824L427,43@2260L614,48@2883L272,51@3164L252:ETAAboutView.kt#as2z5b"
        )
        if (!`$composer`.shouldExecute((`$changed` and 17) != 16, `$changed` and 1)) {
            `$composer`.skipToGroupEnd()
            return@composableLambdaInstance Unit
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -47048774,
                `$changed`,
                -1,
                "com.galbenor.bridgecon.feature.eta.ComposableSingletons\$ETAAboutViewKt.lambda\$-47048774.<anonymous> (ETAAboutView.kt:38)"
            )
        }
        InfoCard(
            tr("What you enter"),
            null,
            `ComposableSingletons$ETAAboutViewKt`.`lambda$-504420425`,
            `$composer`,
            384,
            2
        )
        InfoCard(
            tr("How it's worked"),
            null,
            `ComposableSingletons$ETAAboutViewKt`.`lambda$-1190065554`,
            `$composer`,
            384,
            2
        )
        InfoCard(
            tr("Keep in mind"),
            null,
            `ComposableSingletons$ETAAboutViewKt`.`lambda$-997134353`,
            `$composer`,
            384,
            2
        )
        // This reads a val declared further down the object. The read happens only when this
        // lambda runs, and by then the object has initialized every val.
        InfoCard(
            tr("Verified against"),
            null,
            `ComposableSingletons$ETAAboutViewKt`.`lambda$-804203152`,
            `$composer`,
            384,
            2
        )
        if (isTraceInProgress()) {
            traceEventEnd()
            return@composableLambdaInstance Unit
        }
        return@composableLambdaInstance Unit
    } as (i0, Composer, Int) -> Unit
    val `lambda$-804203152`: (i0, Composer, Int) -> Unit = composableLambdaInstance(
        -804203152,
        false
    ) { scope: i0, `$composer`: Composer, `$changed`: Int ->
        sourceInformation(
            `$composer`,
            "C52@3211L88,53@3312L94:ETAAboutView.kt#as2z5b"
        )
        if (`$composer`.shouldExecute((`$changed` and 17) != 16, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -804203152,
                    `$changed`,
                    -1,
                    "com.galbenor.bridgecon.feature.eta.ComposableSingletons\$ETAAboutViewKt.lambda\$-804203152.<anonymous> (ETAAboutView.kt:52)"
                )
            }
            AboutCheck(
                tr("Meridional parts, Bowditch Table 6 / Norie's (30°, 60°)"),
                tr("to 0.1′"),
                `$composer`,
                0
            )
            AboutCheck(
                tr("Hand-worked great circle and rhumb line, Lizard to New York"),
                tr("to 0.5 nm"),
                `$composer`,
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
                return@composableLambdaInstance Unit
            }
            return@composableLambdaInstance Unit
        }
        `$composer`.skipToGroupEnd()
        Unit
    } as (i0, Composer, Int) -> Unit
    val `lambda$1671918722`: (i0, Composer, Int) -> Unit = composableLambdaInstance(
        1671918722,
        false
    ) { scope: i0, `$composer`: Composer, `$changed`: Int ->
        sourceInformation(
            `$composer`,
            "C31@1481L315:ETAAboutView.kt#as2z5b"
        )
        if (`$composer`.shouldExecute((`$changed` and 17) != 16, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1671918722,
                    `$changed`,
                    -1,
                    "com.galbenor.bridgecon.feature.eta.ComposableSingletons\$ETAAboutViewKt.lambda\$1671918722.<anonymous> (ETAAboutView.kt:31)"
                )
            }
            // Inlined Row holding the three figures, each weighted equally
            val verticalAlignment = Alignment.Top
            // Five markers are opened from here down: Row, Layout, ReusableComposeNode, Row
            // content and this file's content. Two are closed before endNode and three after it,
            // and the number of starts and ends must stay equal.
            sourceInformationMarkerStart(
                `$composer`,
                844473419,
                "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo"
            )
            val modifier: Modifier = Modifier
            // Children start at the left edge and line up along their tops.
            val rowMeasurePolicy = rowMeasurePolicy(
                Arrangement.Start,
                verticalAlignment,
                `$composer`,
                48
            )
            sourceInformationMarkerStart(`$composer`, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
            val compositeKeyHash = getCurrentCompositeKeyHashCode(`$composer`, 0).hashCode()
            val compositionLocalMap = `$composer`.currentCompositionLocalMap
            val materializeModifier = `$composer`.materializeModifier(modifier)
            val factory = ComposeUiNode.Constructor
            sourceInformationMarkerStart(`$composer`, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
            // Any other applier is reported through invalidApplier before a node is started.
            if (`$composer`.applier !is Applier<*>) {
                invalidApplier()
            }
            `$composer`.startReusableNode()
            // On first composition a new node is built from ComposeUiNode.Constructor. On
            // recomposition the node already at this position is reused, and only the values set
            // below are updated.
            if (`$composer`.inserting) {
                `$composer`.createNode(factory)
            } else {
                `$composer`.useNode()
            }
            // Updater.set writes a value only on insertion or when it differs from the last one
            // written. A recomposition with the same policy, locals, hash and modifier therefore
            // leaves the node as it was.
            val updater = Updater<ComposeUiNode>(`$composer`)
            updater.set(rowMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(compositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
            updater.set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            updater.c(ComposeUiNode.a)
            updater.set(materializeModifier, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(`$composer`, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
            val rowScope: RowScope = RowScopeInstance
            sourceInformationMarkerStart(`$composer`, -468849495, "C32@1538L73,33@1628L68,34@1713L69:ETAAboutView.kt#as2z5b")
            // Each figure takes weight 1 of 3, so in a 330 dp row each gets 110 dp whatever the
            // length of its text.
            AboutFigure(
                "GC",
                tr("great circle\non the sphere"),
                with(rowScope) { Modifier.weight(1.0f) },
                `$composer`,
                6,
                0
            )
            AboutFigure(
                "RL",
                tr("rhumb line,\nWGS84 DMP"),
                with(rowScope) { Modifier.weight(1.0f) },
                `$composer`,
                6,
                0
            )
            AboutFigure(
                "3",
                tr("clocks:\nship, UTC, port"),
                with(rowScope) { Modifier.weight(1.0f) },
                `$composer`,
                6,
                0
            )
            // These two ends close the content markers. endNode must come after them and before
            // the three remaining ends.
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerEnd(`$composer`)
            `$composer`.endNode()
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerEnd(`$composer`)
            sourceInformationMarkerEnd(`$composer`)
            if (isTraceInProgress()) {
                traceEventEnd()
                return@composableLambdaInstance Unit
            }
            return@composableLambdaInstance Unit
        }
        `$composer`.skipToGroupEnd()
        Unit
    } as (i0, Composer, Int) -> Unit
    val `lambda$384375513`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        384375513,
        false
    ) { scope: RowScope, `$composer`: Composer, `$changed`: Int ->
        var `$changed` = `$changed`
        sourceInformation(
            `$composer`,
            "C27@1178L109,28@1300L27,29@1340L115:ETAAboutView.kt#as2z5b"
        )
        // When neither bit of 6 is set, the scope's state is unknown, so the composer is asked: 4
        // marks it changed, 2 marks it the same.
        if ((`$changed` and 6) == 0) {
            `$changed` = `$changed` or (if (`$composer`.changed(scope)) 4 else 2)
        }
        val `$dirty` = `$changed`
        // Worked: $changed = 16 becomes 18 when the scope is unchanged. Then 18 and 19 = 18, so
        // the body may be skipped. A changed scope gives 20, and 20 and 19 = 16, so the body runs.
        if (!`$composer`.shouldExecute((`$changed` and 19) != 18, `$dirty` and 1)) {
            `$composer`.skipToGroupEnd()
            return@composableLambdaInstance Unit
        }
        if (isTraceInProgress()) {
            traceEventStart(
                384375513,
                `$dirty`,
                -1,
                "com.galbenor.bridgecon.feature.eta.ComposableSingletons\$ETAAboutViewKt.lambda\$384375513.<anonymous> (ETAAboutView.kt:27)"
            )
        }
        SageLabel(
            tr("Offline"),
            SF.wifiSlash,
            null,
            SageFont.sage(
                13,
                SageWeight.semibold
            ),
            Sage.onAccent,
            `$composer`,
            48,
            4
        )
        // The spacer takes all the width left after the two labels, which pushes the second label
        // to the far end of the row.
        Spacer(
            with(scope) { Modifier.weight(1.0f) },
            `$composer`,
            0
        )
        SageLabel(
            tr("Kept until changed"),
            SF.tray,
            null,
            SageFont.sage(
                13,
                SageWeight.semibold
            ),
            Sage.onAccent,
            `$composer`,
            48,
            4
        )
        if (isTraceInProgress()) {
            traceEventEnd()
            return@composableLambdaInstance Unit
        }
        return@composableLambdaInstance Unit
    } as (RowScope, Composer, Int) -> Unit
    val `lambda$472243513`: (i0, Composer, Int) -> Unit = composableLambdaInstance(
        472243513,
        false
    ) { scope: i0, `$composer`: Composer, `$changed`: Int ->
        sourceInformation(
            `$composer`,
            "C26@1146L660:ETAAboutView.kt#as2z5b"
        )
        if (`$composer`.shouldExecute((`$changed` and 17) != 16, `$changed` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    472243513,
                    `$changed`,
                    -1,
                    "com.galbenor.bridgecon.feature.eta.ComposableSingletons\$ETAAboutViewKt.lambda\$472243513.<anonymous> (ETAAboutView.kt:26)"
                )
            }
            // The header and row lambdas are passed as shared instances, so recomposing the card
            // does not treat them as changed arguments.
            HeroCard(
                null,
                `ComposableSingletons$ETAAboutViewKt`.`lambda$384375513`,
                `ComposableSingletons$ETAAboutViewKt`.`lambda$1671918722`,
                `$composer`,
                432,
                1
            )
            if (isTraceInProgress()) {
                traceEventEnd()
                return@composableLambdaInstance Unit
            }
            return@composableLambdaInstance Unit
        }
        `$composer`.skipToGroupEnd()
        Unit
    } as (i0, Composer, Int) -> Unit
}
