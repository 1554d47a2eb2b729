/*
 * Builds a screen where the user places coloured lights on a night canvas and sees which vessel
 * light patterns fit them. LightsView owns all the screen state and hands values and setter
 * lambdas down to CanvasCard, which edits the lights, lamp colour, flashing flag and viewpoint. On
 * every recomposition the current lights are interpreted and identified again, and up to four
 * matches are kept. ResultCard shows the selected match and offers the others as alternates, whose
 * ids flow back up as chosenID. Any edit to the lights or the viewpoint clears chosenID, so the
 * top-ranked match is shown again.
 */
package com.galbenor.bridgecon.feature.vessels

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.vessels.ColregLights
import com.galbenor.bridgecon.core.vessels.Situation
import com.galbenor.bridgecon.core.vessels.action
import com.galbenor.bridgecon.core.vessels.identify
import com.galbenor.bridgecon.core.vessels.interpret
import com.galbenor.bridgecon.core.vessels.situation
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutButton
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageCard
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.rememberHaptics
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.sageShadow
import com.galbenor.bridgecon.ui.sage.tracking

/** Night colour-signature identifier. */
@Composable
fun LightsView(onBack: () -> Unit) {
    // State is held with remember, so it survives recomposition but not a configuration change
    // such as rotation.
    var lights by remember { mutableStateOf(emptyList<ColregLights.PlacedLight>()) }
    var lamp by remember { mutableStateOf(ColregLights.Lamp.white) }
    var flashing by remember { mutableStateOf(false) }
    // Null means "show the first match"; it is only set to a value when an alternate is tapped in
    // ResultCard.
    var chosenID by remember { mutableStateOf<String?>(null) }
    var showDetails by remember { mutableStateOf(false) }
    var showAbout by remember { mutableStateOf(false) }
    var view by remember { mutableStateOf(ColregLights.Viewpoint.any) }

    // Only the first observation is used, and an empty result falls back to a default Observation,
    // so later code never handles null here.
    val observation = ColregLights.interpret(lights).firstOrNull() ?: ColregLights.Observation()
    // Capped at four, so there is one main result and at most three alternates.
    val matches = ColregLights.identify(lights, view).take(4)
    // If chosenID no longer names a current match, the first match is used instead; match is null
    // only when matches is empty.
    val match = matches.firstOrNull { it.id == chosenID } ?: matches.firstOrNull()
    val haptic = rememberHaptics()
    // Holds the light count that was last acknowledged with a haptic tick.
    var lastCount by remember { mutableStateOf(0) }

    // Haptic tick whenever the number of placed lights changes
    LaunchedEffect(lights.size) {
        if (lights.size != lastCount) { haptic(); lastCount = lights.size }
    }

    SageScreen(
        null,
        title = tr("Vessel identifier"),
        onBack = onBack,
        trailing = { AboutButton { showAbout = true } },
        hero = {
            CanvasCard(
                lights = lights,
                onLights = { lights = it; chosenID = null },
                lamp = lamp,
                onLamp = { lamp = it },
                flashing = flashing,
                onFlashing = { flashing = it },
                view = view,
                onView = { view = it; chosenID = null },
            )
        },
    ) {
        // There are three cases: no lights shows nothing below the canvas, at least one match
        // shows ResultCard, and lights with no match show NoMatchCard.
        when {
            lights.isEmpty() -> Unit
            match != null -> ResultCard(
                m = match,
                others = matches.filter { it.id != match.id },
                reading = observation,
                situation = ColregLights.situation(match, lights, view),
                onChoose = { chosenID = it },
                onDetails = { showDetails = true },
            )
            else -> NoMatchCard()
        }
    }

    // The sheet needs a match. If the lights are cleared while it is open, match becomes null and
    // the sheet leaves the composition, while showDetails itself stays true.
    if (showDetails && match != null) {
        LightsDetailSheet(
            match = match,
            reading = observation,
            view = view,
            onDismiss = { showDetails = false },
        )
    }
    if (showAbout) VesselAboutView(onDismiss = { showAbout = false })
}

/**
 * Holds no state of its own. It stacks the canvas, the palette and the viewpoint picker, and
 * reports every change through the callbacks.
 */
@Composable
private fun CanvasCard(
    lights: List<ColregLights.PlacedLight>,
    onLights: (List<ColregLights.PlacedLight>) -> Unit,
    lamp: ColregLights.Lamp,
    onLamp: (ColregLights.Lamp) -> Unit,
    flashing: Boolean,
    onFlashing: (Boolean) -> Unit,
    view: ColregLights.Viewpoint,
    onView: (ColregLights.Viewpoint) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .sageShadow(RoundedCornerShape(Sage.cardRadius), Sage.shadow, radius = 20.dp, y = 10.dp)
            .sageCard()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        NightCanvas(
            lights = lights,
            onChange = onLights,
            lamp = lamp,
            flashing = flashing,
            modifier = Modifier
                .height(340.dp),
        )
        Palette(
            lamp = lamp,
            onLamp = onLamp,
            flashing = flashing,
            onFlashing = onFlashing,
            empty = lights.isEmpty(),
            onUndo = { onLights(lights.dropLast(1)) },
            onClear = { onLights(emptyList()) },
        )
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                tr("YOU SEE HER FROM"),
                color = Sage.onDarkMuted,
                style = SageFont.sage(10, SageWeight.bold).tracking(0.6f),
            )
            // Changing the viewpoint goes through onView, which also clears chosenID, because
            // identify ranks the matches differently per viewpoint.
            PillSegmented(
                selection = view,
                onSelect = onView,
                options = listOf(
                    ColregLights.Viewpoint.any to tr("Not sure"),
                    ColregLights.Viewpoint.aheadOrAbeam to tr("Ahead or side"),
                    ColregLights.Viewpoint.astern to tr("Astern"),
                ),
            )
        }
    }
}

/**
 * Shows the chosen match's confidence, pattern name and situation, then a highlighted action row,
 * the alternates and a link to the details sheet.
 */
@Composable
private fun ResultCard(
    m: ColregLights.Match,
    others: List<ColregLights.Match>,
    reading: ColregLights.Observation,
    situation: Situation,
    onChoose: (String) -> Unit,
    onDetails: () -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(horizontal = Sage.gutter)
            .fillMaxWidth()
            .sageCard()
            .clip(RoundedCornerShape(Sage.cardRadius)),
    ) {
        // reading
        Column(
            modifier = Modifier
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            ConfidenceChip(m.confidence)
            Text(tr(m.pattern.name), color = Sage.ink, style = SageFont.sage(26, SageWeight.bold))
            SituationRow(situation, modifier = Modifier.padding(top = 6.dp))
        }

        // hero action
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Sage.accent)
                .padding(20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            VesselIcon(VesselSymbol.turnDiamondFill, 20.dp, Sage.onAccent)
            // The action text comes from the pattern's standing and the observation reading, not
            // from the situation shown above it.
            Text(
                tr(ColregLights.action(m.pattern.standing, reading)),
                color = Sage.onAccent,
                style = SageFont.sage(17, SageWeight.semibold),
            )
        }

        // disclosures
        Column(
            modifier = Modifier
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Tapping an alternate sends its id up as chosenID. It then becomes the main result,
            // and the previous main result moves into this row. The row scrolls horizontally so
            // that up to three names stay on one line.
            if (others.isNotEmpty()) {
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(tr("Or"), color = Sage.inkMuted, style = SageFont.sage(13, SageWeight.semibold))
                    others.forEach { other ->
                        Text(
                            tr(other.pattern.name),
                            color = Sage.ink,
                            style = SageFont.sage(13, SageWeight.semibold),
                            modifier = Modifier
                                .sagePressable(onClick = { onChoose(other.id) })
                                .background(Sage.onDarkFaint, CircleShape)
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                        )
                    }
                }
            }
            // The whole row is the tap target. The subtitle takes the remaining width through
            // weight and is cut with an ellipsis, so the chevron stays visible.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .sagePressable(onClick = onDetails, scale = 0.98f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(tr("Details"), color = Sage.accentText, style = SageFont.sage(15, SageWeight.semibold))
                Text(
                    tr("rule text · aspect · what to check"),
                    color = Sage.inkMuted,
                    style = SageFont.sage(13),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
                SfIcon(SF.chevronRight, 13.dp, SageWeight.semibold, Sage.accentText)
            }
        }
    }
}

/**
 * Shown when lights are placed but identify returns no match. It reuses lightsEmptyStateContent
 * inside a padded card.
 */
@Composable
private fun NoMatchCard() {
    SageCard(modifier = Modifier.padding(horizontal = Sage.gutter)) {
        lightsEmptyStateContent()
    }
}
