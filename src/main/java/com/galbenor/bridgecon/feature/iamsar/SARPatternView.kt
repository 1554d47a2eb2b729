/*
 * Shows one search pattern as a screen. The inputs start at the pattern's defaults and are turned
 * into a plan, which feeds a player with its leg list, the totals line and the result line.
 * Editing a stepper or pressing reset replaces the whole input, so the plan is rebuilt and the
 * player starts over. The leg list follows the player's time, marks the leg under it, and seeks
 * the player to a leg's start when tapped.
 */
package com.galbenor.bridgecon.feature.iamsar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.iamsar.SARPattern
import com.galbenor.bridgecon.core.iamsar.SARPatternInputs
import com.galbenor.bridgecon.core.iamsar.SARPlan
import com.galbenor.bridgecon.core.iamsar.hoursText
import com.galbenor.bridgecon.core.iamsar.sarDegrees
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable

/**
 * A search pattern: played out for the inputs, with the legs to steer under the player (tap one
 * to go to its start), the inputs, how to run it and its caution.
 */
@Composable
fun SARPatternView(pattern: SARPattern, onBack: () -> Unit) {
    // Keyed on the pattern, so opening another pattern starts again from its defaults instead of
    // keeping the old inputs.
    var input by remember(pattern) { mutableStateOf(pattern.defaults) }
    val language = L10n.language.value
    // Remembered per pattern, input and language. The plan's text comes from coreTr, so a language
    // change has to rebuild it as well.
    val plan = remember(pattern, input, language) { pattern.plan(input, coreTr) }
    val gutter = Modifier.padding(horizontal = Sage.gutter)

    SageScreen(pattern.code, pattern.title(coreTr), onBack, hero = {
        Text(pattern.use(coreTr), color = Sage.onDarkMuted, style = SageFont.sage(14), modifier = gutter)
    }) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            modifier = gutter.fillMaxWidth().sageCard().padding(16.dp),
        ) {
            // A fresh player for each set of inputs.
            key(plan) {
                // The player passes its current time and a seek function to the legs list, so the
                // list can mark and jump without holding the clock itself.
                SARPlayer(plan.scene, 320.dp) { time, seek -> SARLegs(plan, time, seek) }
            }
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            modifier = gutter.fillMaxWidth().sageCard().padding(16.dp),
        ) {
            CardTitle(tr("Your search"))
            // Each input field becomes one stepper cell for TwoColumns. A step asks
            // SARPatternInputs.change for a new input, and assigning it rebuilds the plan.
            TwoColumns(pattern.inputs.map { field ->
                @Composable { m: Modifier ->
                    SARValueStepper(
                        SARPatternInputs.label(field, pattern, coreTr),
                        SARPatternInputs.value(field, input, coreTr), m
                    ) { input = SARPatternInputs.change(field, pattern, input, it) }
                }
            })
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(SARPatternInputs.totals(plan, coreTr), color = Sage.ink, style = SageFont.sageNum(17, SageWeight.bold))
                    // The result line is shown only when the plan has one.
                    plan.result?.let { Text(it, color = Sage.accentText, style = SageFont.sage(13, SageWeight.semibold)) }
                }
                // Reset puts the defaults back, which rebuilds the plan and, through key(plan),
                // the player.
                PillButton(onClick = { input = pattern.defaults }, kind = PillKind.ghost, compact = true,
                    content = ComposableSingletonsSARPatternView.resetButtonText)
            }
        }
        SARList(tr("How to run it"), pattern.how(coreTr), numbered = true, modifier = gutter)
        // The caution card is left out when the pattern has none.
        pattern.caution(coreTr)?.let {
            Text(sarText(it), color = Sage.alert, style = SageFont.sage(14, SageWeight.semibold),
                modifier = gutter.fillMaxWidth().sageCard().padding(16.dp))
        }
    }
}

/** The legs under the player: the current one marked, each opening the player at its start. */
@Composable
private fun SARLegs(plan: SARPlan, time: Double, seek: (Double) -> Unit) {
    // The leg under the player's time. Each row below is styled by comparing its leg to this one
    // with ==.
    val current = SARPatternInputs.current(plan, time)
    Column {
        CardTitle(tr("Legs"))
        plan.legs.forEachIndexed { i, leg ->
            if (i > 0) CardDivider()
            val colour = if (leg == current) Sage.accentText else Sage.ink
            val weight = if (leg == current) SageWeight.bold else SageWeight.regular
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.fillMaxWidth().sagePressable({ seek(leg.starts) }, 0.98f).padding(vertical = 7.dp),
            ) {
                Text(leg.n.toString(), color = colour, style = SageFont.sageNum(14, weight), modifier = Modifier.width(24.dp))
                Text(sarDegrees(leg.course), color = colour, style = SageFont.sageNum(14, weight), modifier = Modifier.weight(1f))
                Text(SARPatternInputs.miles(leg.distance, coreTr), color = colour, style = SageFont.sageNum(14, weight))
                // The start time stays muted on every row, including the current one.
                Text(hoursText(leg.starts), color = Sage.inkMuted, style = SageFont.sageNum(14),
                    modifier = Modifier.width(44.dp))
            }
        }
    }
}
