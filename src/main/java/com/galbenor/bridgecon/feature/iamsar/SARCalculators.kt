/*
 * Three Compose cards for search-and-rescue arithmetic. Each card keeps its inputs as state,
 * changes them through SARCalc step functions and shows the results derived from them. Every input
 * is a SARValueStepper whose buttons report only a direction; the card turns that into a new value
 * and writes it back, and the write recomposes the figures below. The ETA card saves its two
 * inputs as text preferences and ticks a clock each minute. The drift and radius cards hold their
 * inputs with remember, so those inputs last only while the card stays in composition.
 */
package com.galbenor.bridgecon.feature.iamsar

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.iamsar.SARCalc
import com.galbenor.bridgecon.core.iamsar.SARDrift
import com.galbenor.bridgecon.core.iamsar.SARManoeuvre
import com.galbenor.bridgecon.data.rememberPref
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.KeyValueRow
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.UtcFormat
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sageInset
import com.galbenor.bridgecon.ui.sage.tracking
import kotlinx.coroutines.delay
import java.time.Instant

// The three arithmetic aids: time to the scene, the drift datum with its leg, and
// the search radius. The arithmetic itself is in SARCalc.

@Composable
fun SARValueStepper(label: String, text: String, modifier: Modifier = Modifier, change: (Double) -> Unit) {
  // The callback gets -1.0 or +1.0, never the new value, so the step size and any limits belong to
  // the caller. The label may shrink to 75% of its size to fit a narrow column.
  Column(
    verticalArrangement = Arrangement.spacedBy(6.dp),
    modifier = modifier
      .sageInset()
      .padding(10.dp)
  ) {
    FitText(
      label, SageFont.sage(11, SageWeight.semibold), Sage.inkMuted,
      minScale = 0.75f
    )
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
      CircleIconButton(SF.minus, size = 32.dp, contentDescription = tr("Less")) { change(-1.0) }
      // AnimatedContent keys on the formatted string, so it cross-fades only when the shown text
      // changes. A step that leaves the value clamped at a limit gives the same string and does
      // not fade. Weight 1 lets the value fill the space between the two 32 dp buttons.
      AnimatedContent(
        targetState = text, transitionSpec = { fadeIn() togetherWith fadeOut() },
        contentAlignment = Alignment.Center, label = "value", modifier = Modifier.weight(1f)
      ) { ValueText(it) }
      CircleIconButton(SF.plus, size = 32.dp, contentDescription = tr("More")) { change(1.0) }
    }
  }
}

@Composable
internal fun TwoColumns(items: List<@Composable (Modifier) -> Unit>) {
  // Rows of two with the column widths fixed equal — a lone item is paired with an
  // empty spacer so it still takes half the width.
  Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
    // chunked never yields an empty chunk, so pair[0] always exists. For example, three items
    // become [a, b] and [c], and c is paired with the spacer.
    items.chunked(2).forEach { pair ->
      Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        pair[0](Modifier.weight(1f))
        if (pair.size > 1) pair[1](Modifier.weight(1f)) else Spacer(Modifier.weight(1f))
      }
    }
  }
}

@Composable
internal fun CardTitle(s: String) {
  // Upper-casing with L10n.locale follows the app's chosen language rather than the device's,
  // which matters for locale-specific case rules.
  Text(
    s.uppercase(L10n.locale),
    color = Sage.inkMuted,
    style = SageFont.sage(11, SageWeight.semibold).tracking(0.8f)
  )
}

// MARK: Time to the scene

@Composable
fun SARETACard(modifier: Modifier = Modifier) {
  // Both inputs are kept as strings under their preference keys and parsed back on each
  // recomposition.
  var distanceText by rememberPref(
    "iamsar.eta.distance",
    "40.0"
  )
  var speedText by rememberPref("iamsar.eta.speed", "14.0")
  // Stored text that does not parse falls back to the same defaults as the preferences, so a bad
  // value shows 40 and 14 rather than failing.
  val distance = distanceText.toDoubleOrNull() ?: 40.0
  val speed = speedText.toDoubleOrNull() ?: 14.0
  // now is snapshot state, so each reassignment recomposes the card and moves the arrival time
  // forward even when the inputs are unchanged.
  var now by remember { mutableStateOf(Instant.now()) }
  LaunchedEffect(Unit) {
    // The effect is keyed on Unit, so one loop starts when the card enters composition and is
    // cancelled when it leaves. For example, at 45,000 ms past the minute it sleeps 15,000 ms.
    while (true) {
      // Wake on each whole minute of the wall clock, not a minute after composition started.
      delay(60_000L - System.currentTimeMillis() % 60_000L); now = Instant.now()
    }
  }
  Column(
    verticalArrangement = Arrangement.spacedBy(12.dp),
    modifier = modifier
      .fillMaxWidth()
      .sageCard()
      .padding(16.dp)
  ) {
    CardTitle(tr("Time to the scene"))
    TwoColumns(
      listOf(
        { m ->
          SARValueStepper(
            tr("Distance"),
            SARCalc.nm(distance, 0, coreTr), m
          ) { distanceText = SARCalc.etaDistanceStep(distance, it).toString() }
        },
        { m ->
          SARValueStepper(
            tr("Speed"),
            SARCalc.kn(speed, 0, coreTr), m
          ) { speedText = SARCalc.etaSpeedStep(speed, it).toString() }
        }
      )
    )
    // Arrival time: now plus the passage time in hours.
    val arrival = now.plusMillis((SARCalc.etaHours(distance, speed) * 3_600_000L).toLong())
    // Arrival is now plus etaHours in milliseconds, with the fraction truncated by toLong. For
    // example, 2.5 hours adds 9,000,000 ms.
    Row(verticalAlignment = Alignment.Bottom) {
      Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.weight(1f)) {
        Text(SARCalc.etaOnTheWay(distance, speed), color = Sage.ink, style = SageFont.sageNum(28, SageWeight.bold))
        Text(tr("on the way"), color = Sage.inkMuted, style = SageFont.sage(12))
      }
      Column(verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.End) {
        // The time and the date both come from the same instant in UTC, so a passage that crosses
        // midnight UTC shows the next day's date under the time.
        Text(UtcFormat.utc(arrival, "HH:mm"), color = Sage.accentText, style = SageFont.sageNum(28, SageWeight.bold))
        Text(tr("ETA, UTC %@", UtcFormat.utc(arrival, "d MMM")), color = Sage.inkMuted, style = SageFont.sage(12))
      }
    }
  }
}

// MARK: Datum drift

@Composable
fun SARDriftCard(modifier: Modifier = Modifier) {
  // Every change makes a new SARDrift by copy or by driftStep, and each new value recomposes the
  // rows and the scene.
  var drift by remember { mutableStateOf(SARDrift()) }
  // Read the language so the drawn scene is rebuilt when it changes.
  val language = L10n.language.value
  Column(
    verticalArrangement = Arrangement.spacedBy(12.dp),
    modifier = modifier
      .fillMaxWidth()
      .sageCard()
      .padding(16.dp)
  ) {
    CardTitle(tr("Work out the datum"))
    // Choosing an object type changes only obj and keeps the other drift inputs.
    PillSegmented(
      drift.obj,
      { drift = drift.copy(obj = it) },
      listOf(
        SARDrift.Object.person to tr("Person"),
        SARDrift.Object.raftDrogue to tr("Raft, drogue"),
        SARDrift.Object.raft to tr("Raft, no drogue")
      ),
      Modifier,
      true
    )
    // getValue throws for a missing key, so every DriftField entry needs a label here.
    val labels = mapOf(
      SARCalc.DriftField.hours to tr("Hours since"),
      SARCalc.DriftField.windFrom to tr("Wind from"),
      SARCalc.DriftField.windSpeed to tr("Wind speed"),
      SARCalc.DriftField.set to tr("Current setting"),
      SARCalc.DriftField.rate to tr("Current rate")
    )
    // One stepper is made per DriftField entry, in enum order. driftStep returns the whole new
    // SARDrift, so the limits for each field are enforced in SARCalc.
    TwoColumns(SARCalc.DriftField.entries.map { field ->
      @Composable { m: Modifier ->
        SARValueStepper(
          labels.getValue(field),
          SARCalc.driftValue(field, drift, coreTr), m
        ) {
          drift = SARCalc.driftStep(field, drift, it)
        }
      }
    })
    Column {
      // All three rows are recomputed from the current drift on every recomposition; the datum row
      // is tinted as an alert.
      KeyValueRow(
        tr("Leeway"),
        SARCalc.leewayRow(drift, coreTr)
      )
      CardDivider()
      KeyValueRow(tr("Drift"), SARCalc.driftRow(drift, coreTr))
      CardDivider()
      KeyValueRow(
        tr("Datum from the LKP"), SARCalc.datumRow(drift, coreTr),
        valueTint = Sage.alert
      )
    }
    // The drawn drift leg.
    key(drift) {
      // key(drift) gives the player a fresh identity for each drift value, so its internal state
      // starts over. remember also keys on language because the scene is built with coreTr.
      val scene = remember(drift, language) { SARManoeuvre.drift(drift, coreTr) }
      SARPlayer(scene, 260.dp)
    }
    Text(
      tr("Leeway as a share of the wind: about 7% for a raft without a drogue, 3% with it, nothing for a person. A rough guide — use the RCC's figures when you have them."),
      color = Sage.inkMuted, style = SageFont.sage(12)
    )
  }
}

// MARK: Search radius

@Composable
fun SARRadiusCard(modifier: Modifier = Modifier) {
  // The four inputs live in one Radius value, and radius.radius is read from it for the results.
  var radius by remember { mutableStateOf(SARCalc.Radius()) }
  Column(
    verticalArrangement = Arrangement.spacedBy(12.dp),
    modifier = modifier
      .fillMaxWidth()
      .sageCard()
      .padding(16.dp)
  ) {
    CardTitle(tr("Search radius"))
    // Every stepper replaces radius with a copy that changes one field, using that field's own
    // step function or bounds for stepped.
    TwoColumns(
      listOf(
        { m ->
          SARValueStepper(
            tr("Track spacing S"),
            SARCalc.nm(radius.spacing, tr = coreTr), m
          ) { radius = radius.copy(spacing = SARCalc.radiusSpacingStep(radius.spacing, it)) }
        },
        { m ->
          SARValueStepper(
            tr("Speed"),
            SARCalc.kn(radius.speed, 0, coreTr), m
          ) { radius = radius.copy(speed = SARCalc.stepped(radius.speed, it, 1.0, 1.0, 30.0)) }
        },
        { m ->
          SARValueStepper(
            tr("Hours searching"),
            SARCalc.hours(radius.hours, coreTr), m
          ) { radius = radius.copy(hours = SARCalc.stepped(radius.hours, it, 0.5, 0.5, 24.0)) }
        },
        { m ->
          SARValueStepper(
            tr("Ships"),
            radius.ships.toInt().toString(), m
          ) { radius = radius.copy(ships = SARCalc.stepped(radius.ships, it, 1.0, 1.0, 10.0)) }
        }
      )
    )
    // The left figure is R. The right figure is the side of the square drawn round the datum.
    Row(verticalAlignment = Alignment.Bottom) {
      Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.weight(1f)) {
        Text(
          SARCalc.nm(radius.radius, tr = coreTr),
          color = Sage.ink, style = SageFont.sageNum(28, SageWeight.bold)
        )
        Text(
          tr("radius R round the datum"),
          color = Sage.inkMuted, style = SageFont.sage(12)
        )
      }
      Column(verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.End) {
        // The side is twice R, so an R of 12 nm gives a 24 nm square.
        Text(
          SARCalc.nm(2.0 * radius.radius, tr = coreTr),
          color = Sage.accentText, style = SageFont.sageNum(20, SageWeight.semibold)
        )
        Text(
          tr("side of the square"),
          color = Sage.inkMuted, style = SageFont.sage(12)
        )
      }
    }
    // A fixed rule of thumb that is shown whatever the inputs are.
    Text(
      tr("Must start at once? Take R = 10 miles. Split the square into sub-areas, one per ship."),
      color = Sage.inkMuted, style = SageFont.sage(12)
    )
  }
}
