package com.galbenor.bridgecon.feature.eta

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.Dp

import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon

/**
 * Icon lambdas are held once in this object and reused across compositions.
 */
internal object `ComposableSingletons$ETAViewKt` {
    val `lambda$-714021737`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        -714021737,
        false
    ) { scope: RowScope, `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C207@9801L7,207@9722L87:ETAView.kt#as2z5b")
        // Worked: $changed = 16 gives 16 and 17 = 16, so the composer may skip. In that case
        // skipToGroupEnd keeps the stored content in step.
        if (!`$composer`.shouldExecute((`$changed` and 17) != 16, `$changed` and 1)) {
            `$composer`.skipToGroupEnd()
            return@composableLambdaInstance Unit
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -714021737,
                `$changed`,
                -1,
                "com.galbenor.bridgecon.feature.eta.ComposableSingletons\$ETAViewKt.lambda\$-714021737.<anonymous> (ETAView.kt:207)"
            )
        }
        val localContentColor = LocalContentColor
        sourceInformationMarkerStart(`$composer`, 2023513938, "CC(<get-current>):CompositionLocal.kt#9igjgp")
        // Reading LocalContentColor gives the icon the colour of the content around it. It also
        // subscribes this lambda, so a new colour recomposes it.
        val tint = `$composer`.consume(localContentColor)
        sourceInformationMarkerEnd(`$composer`)
        // All three icons here use the same 13 dp size and semibold weight; only the symbol
        // differs.
        SfIcon(
            SF.arrowCounterclockwise,
            Dp(13.0f),
            SageWeight.semibold,
            tint,
            null,
            `$composer`,
            438,
            16
        )
        if (isTraceInProgress()) {
            traceEventEnd()
            return@composableLambdaInstance Unit
        }
        return@composableLambdaInstance Unit
    } as (RowScope, Composer, Int) -> Unit
    val `lambda$648461433`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        648461433,
        false
    ) { scope: RowScope, `$composer`: Composer, `$changed`: Int ->
        sourceInformation(`$composer`, "C231@11192L7,231@11122L78:ETAView.kt#as2z5b")
        if (!`$composer`.shouldExecute((`$changed` and 17) != 16, `$changed` and 1)) {
            `$composer`.skipToGroupEnd()
            return@composableLambdaInstance Unit
        }
        if (isTraceInProgress()) {
            traceEventStart(
                648461433,
                `$changed`,
                -1,
                "com.galbenor.bridgecon.feature.eta.ComposableSingletons\$ETAViewKt.lambda\$648461433.<anonymous> (ETAView.kt:231)"
            )
        }
        val localContentColor = LocalContentColor
        sourceInformationMarkerStart(`$composer`, 2023513938, "CC(<get-current>):CompositionLocal.kt#9igjgp")
        // This is the same colour read as above, so this icon follows the content colour of its
        // row.
        val tint = `$composer`.consume(localContentColor)
        sourceInformationMarkerEnd(`$composer`)
        SfIcon(
            SF.locationFill,
            Dp(13.0f),
            SageWeight.semibold,
            tint,
            null,
            `$composer`,
            438,
            16
        )
        if (isTraceInProgress()) {
            traceEventEnd()
            return@composableLambdaInstance Unit
        }
        return@composableLambdaInstance Unit
    } as (RowScope, Composer, Int) -> Unit
    val `lambda$907661163`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        907661163,
        false
    ) { scope: RowScope, `$composer`: Composer, `$changed`: Int ->
        sourceInformation(
            `$composer`,
            "C318@16049L7,318@15986L71:ETAView.kt#as2z5b"
        )
        if (!`$composer`.shouldExecute((`$changed` and 17) != 16, `$changed` and 1)) {
            `$composer`.skipToGroupEnd()
            return@composableLambdaInstance Unit
        }
        if (isTraceInProgress()) {
            traceEventStart(
                907661163,
                `$changed`,
                -1,
                "com.galbenor.bridgecon.feature.eta.ComposableSingletons\$ETAViewKt.lambda\$907661163.<anonymous> (ETAView.kt:318)"
            )
        }
        val localContentColor = LocalContentColor
        sourceInformationMarkerStart(`$composer`, 2023513938, "CC(<get-current>):CompositionLocal.kt#9igjgp")
        // This icon is tinted from the surrounding content colour in the same way.
        val tint = `$composer`.consume(localContentColor)
        sourceInformationMarkerEnd(`$composer`)
        SfIcon(
            SF.xmark,
            Dp(13.0f),
            SageWeight.semibold,
            tint,
            null,
            `$composer`,
            438,
            16
        )
        if (isTraceInProgress()) {
            traceEventEnd()
            return@composableLambdaInstance Unit
        }
        return@composableLambdaInstance Unit
    } as (RowScope, Composer, Int) -> Unit
}
