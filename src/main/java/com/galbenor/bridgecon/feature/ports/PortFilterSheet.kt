/*
 * Shows a modal sheet where the user edits a working copy of a port filter, and the caller sees
 * the change only on confirm. PortFilterSheet keeps that copy in local state. Each control
 * replaces it with a copy that changes one field, and every replacement restarts a background
 * count of matching ports, which is shown on the apply button. The country row opens a second
 * sheet, CountryPicker, which loads country rows off the main thread, narrows them by a typed
 * query and writes the chosen set straight into the same working copy. The caller's filter changes
 * only when the apply button calls onApply, after which the sheet dismisses itself.
 */
package com.galbenor.bridgecon.feature.ports

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.ports.HarbourType
import com.galbenor.bridgecon.core.ports.CountryFlag
import com.galbenor.bridgecon.core.ports.PortFilter
import com.galbenor.bridgecon.core.ports.PortFormat
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SageCheckboxToggle
import com.galbenor.bridgecon.ui.sage.SageDivider
import com.galbenor.bridgecon.ui.sage.rememberHaptics
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.tracking
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageSheet
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sageField
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Port filter modal sheet. */
@Composable
fun PortFilterSheet(
  filter: PortFilter,
  onApply: (PortFilter) -> Unit,
  onDismiss: () -> Unit,
) {
  // The working copy is seeded from filter once. Because remember has no key here, a different
  // filter passed in while the sheet stays open does not reset it.
  var draft by remember { mutableStateOf(filter) }
  // This stays null until the first count finishes, so the apply button falls back to its plain
  // title. It is not cleared when draft changes, so the previous count stays visible until the new
  // one arrives.
  var matching by remember { mutableStateOf<Int?>(null) }
  // When true, CountryPicker is composed on top of this sheet.
  var showCountries by remember { mutableStateOf(false) }

  // Live count of ports matching the current draft.
  LaunchedEffect(draft) {
    // The draft is captured once so the count belongs to the value that started this run. A change
    // to draft cancels this run and starts a new one.
    val d = draft
    // If no ports are loaded, the effect ends without touching matching, so the button keeps
    // whatever title it last had.
    val ports = withContext(Dispatchers.Default) { loadedPorts } ?: return@LaunchedEffect
    matching = withContext(Dispatchers.Default) { admittedPortCount(ports, d) }
  }

  SageModalSheet(onDismiss = onDismiss) {
    // This closes the sheet from inside the content. The apply button calls it after onApply.
    val dismiss = LocalDismiss.current
    Column(
      modifier = Modifier.fillMaxSize()
        .padding(start = Sage.gutter, top = 26.dp, end = Sage.gutter, bottom = 12.dp)
        .navigationBarsPadding(),
      verticalArrangement = Arrangement.spacedBy(22.dp),
    ) {
      Text(tr("Filters"), color = Sage.onDark, style = SageFont.sageDisplay(28))

      // Scrollable body.
      Column(
        modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
      ) {
        // Tapping only opens the picker. The picker edits draft.countries directly, so this row
        // updates as soon as a country is toggled.
        Group(tr("Country")) { CountryButton(draft.countries) { showCountries = true } }

        Group(tr("Takes a draft of at least")) {
          // Here 0.0 means no minimum draft. Chips sends 0.0 both for the Any chip and when the
          // selected value is tapped again.
          Chips(PortFilter.drafts, draft.minDraft) { draft = draft.copy(minDraft = it) }
        }

        Group(tr("Harbour type")) {
          FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)) {
            for (kind in HarbourType.Kind.entries) {
              val key = PortFilter.kindKey(kind)
              val on = draft.kinds.contains(key)
              Chip(tr(kind.title), on) {
                // This toggles membership. A key already in the set is removed and a missing one
                // is added, so repeated taps alternate.
                draft = draft.copy(kinds = if (draft.kinds.contains(key)) draft.kinds - key else draft.kinds + key)
              }
            }
          }
        }

        Group(tr("Channel depth at least")) {
          Chips(PortFilter.depths, draft.minChannel) { draft = draft.copy(minChannel = it) }
        }

        Group(tr("Pilotage")) {
          // Maps the three-state pilotCompulsory to segment indexes: null is 0 (Any), true is 1
          // and false is 2. onSelect applies the reverse, where any index other than 0 or 1
          // becomes false.
          PillSegmented(
            selection = when (draft.pilotCompulsory) { null -> 0; true -> 1; false -> 2 },
            onSelect = {
              draft = draft.copy(pilotCompulsory = when (it) { 0 -> null; 1 -> true; else -> false })
            },
            options = listOf(0 to tr("Any"), 1 to tr("Compulsory"), 2 to tr("Not compulsory")),
            modifier = Modifier.fillMaxWidth(),
          )
          SageCheckboxToggle(
            isOn = draft.boardingKnown,
            onChange = { draft = draft.copy(boardingKnown = it) },
            modifier = Modifier.padding(top = 6.dp),
          ) { Text(tr("Boarding info available"), color = Sage.onDarkMuted, style = SageFont.sage(15)) }
        }

        Group(tr("Traffic")) {
          SageCheckboxToggle(draft.vts, { draft = draft.copy(vts = it) }) {
            Text(tr("Traffic system (VTS)"), color = Sage.onDarkMuted, style = SageFont.sage(15))
          }
        }

        SageCheckboxToggle(draft.detailedOnly, { draft = draft.copy(detailedOnly = it) }) {
          Text(tr("Only ports with detailed info"), color = Sage.onDarkMuted, style = SageFont.sage(15))
        }
      }

      // Action row: Reset + Show ports (live count).
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // Reset restores a default PortFilter in the draft only, without calling onApply. It is
        // enabled only while the draft differs from empty.
        PillButton(
          title = tr("Reset"),
          kind = PillKind.ghost,
          enabled = !draft.isEmpty(),
          onClick = { draft = PortFilter() },
        )
        Spacer(Modifier.weight(1f))
        // onApply runs before dismiss, so the caller receives the draft before the sheet closes.
        // Closing the sheet any other way drops the draft.
        PillButton(
          title = matching?.let { tr("Show %lld ports", it) }
            ?: tr("Show ports"),
          kind = PillKind.accent,
          onClick = { onApply(draft); dismiss() },
        )
      }
    }
  }

  // The picker sits outside the main sheet's content, so both are open at once. Dismissing it only
  // clears the flag and leaves the draft as edited.
  if (showCountries) {
    CountryPicker(
      selected = draft.countries,
      onChange = { draft = draft.copy(countries = it) },
      onDismiss = { showCountries = false },
    )
  }
}

@Composable
private fun Group(title: String, content: @Composable ColumnScope.() -> Unit) {
  Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
    // Uppercasing uses the app's L10n locale rather than the device default, so case rules follow
    // the chosen language.
    Text(title.uppercase(L10n.locale), color = Sage.onDarkMuted,
      style = SageFont.sage(11, SageWeight.bold).tracking(0.8f))
    content()
  }
}

@Composable
private fun CountryButton(countries: Set<String>, onClick: () -> Unit) {
  Row(
    modifier = Modifier.fillMaxWidth().sagePressable(onClick, 0.98f).sageCard(Sage.tileRadius)
      .padding(horizontal = 16.dp, vertical = 13.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // An empty set means no country restriction. Otherwise the names are joined by
    // PortFilter.countryList and cut to two lines with an ellipsis.
    Text(
      text = if (countries.isEmpty()) tr("All countries")
      else PortFilter.countryList(countries, PortInfoBook.names, PortInfoBook.list),
      modifier = Modifier.weight(1f), color = Sage.ink, style = SageFont.sage(16),
      maxLines = 2, overflow = TextOverflow.Ellipsis,
    )
    Spacer(Modifier.width(8.dp))
    SfIcon(SF.chevronRight, 13.dp, SageWeight.semibold, Sage.accentText)
  }
}

@Composable
private fun Chips(options: List<Double>, value: Double, onValue: (Double) -> Unit) {
  FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp),
    verticalArrangement = Arrangement.spacedBy(6.dp)) {
    Chip(tr("Any"), value == 0.0) { onValue(0.0) }
    for (option in options) {
      Chip(PortFormat.metres(option), value == option) {
        onValue(if (value == option) 0.0 else option)
      }
    }
  }
}

@Composable
private fun Chip(title: String, on: Boolean, action: () -> Unit) {
  Text(
    text = title,
    modifier = Modifier
      .sagePressable(action, 0.95f)
      .background(if (on) Sage.accent else Sage.onDarkFaint, CircleShape)
      .padding(horizontal = 12.dp, vertical = 8.dp),
    color = if (on) Sage.onAccent else Sage.ink,
    style = SageFont.sage(13, SageWeight.semibold),
  )
}

@Composable
private fun CountryPicker(
  selected: Set<String>,
  onChange: (Set<String>) -> Unit,
  onDismiss: () -> Unit,
) {
  var query by remember { mutableStateOf("") }
  // Each row is (code, name, count), destructured in that order below. The list starts empty, so
  // nothing shows until loading ends.
  var all by remember { mutableStateOf<List<Triple<String, String, Int>>>(emptyList()) }

  // The Unit key runs the load once each time the picker enters composition. The collator is
  // obtained before switching threads, and a null result becomes an empty list.
  LaunchedEffect(Unit) {
    val sorter = PortInfoBook.collator()
    all = withContext(Dispatchers.Default) { countryPickerCountries(sorter) } ?: emptyList()
  }

  // The filter is recomputed only when the query or the loaded list changes, not on every
  // recomposition.
  val matches = remember(query, all) { PortFilter.countryMatches(query, all) }
  val haptics = rememberHaptics()

  SageModalSheet(onDismiss = onDismiss) {
    val dismiss = LocalDismiss.current
    Column(modifier = Modifier.fillMaxSize().imePadding()) {
      SageSheet(
        title = tr("Countries"),
        subtitle = if (selected.isEmpty()) null else tr("%lld chosen", selected.size),
      ) {
        // Search field.
        Row(
          modifier = Modifier.fillMaxWidth().sageField().padding(horizontal = 16.dp, vertical = 13.dp),
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
          SfIcon(SF.magnifyingglass, 17.dp, SageWeight.regular, Sage.onDarkMuted)
          // Placeholder is drawn under the field while the query is empty.
          Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            if (query.isEmpty()) {
              Text(tr("Country"), color = Sage.onDarkMuted, style = SageFont.sage(17))
            }
            BasicTextField(
              value = query,
              onValueChange = { query = it },
              modifier = Modifier.fillMaxWidth(),
              textStyle = SageFont.sage(17).copy(color = Sage.onDark),
              singleLine = true,
              cursorBrush = SolidColor(Sage.tint),
              keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                autoCorrectEnabled = false,
              ),
            )
          }
        }
      }

      LazyColumn(modifier = Modifier.weight(1f).padding(horizontal = Sage.gutter)) {
        // The country code is the item key, so rows keep their identity as the query narrows the
        // list. Keys must be unique, so each code appears at most once.
        items(matches, key = { it.first }) { item ->
          val (code, name, count) = item
          val isOn = selected.contains(code)
          Row(
            modifier = Modifier.fillMaxWidth()
              .sagePressable({
                // Selection has no local copy. Each tap writes the new set straight into the
                // parent draft, which in turn restarts the live count there.
                onChange(if (isOn) selected - code else selected + code)
                haptics()
              }, 0.99f)
              .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
          ) {
            Text(CountryFlag.of(code), color = Sage.ink, style = SageFont.sage(16, SageWeight.semibold))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
              Text(name, color = Sage.ink, style = SageFont.sage(16))
              Text(tr("%lld saved ports", count),
                color = Sage.onDarkMuted, style = SageFont.sage(12), maxLines = 1)
            }
            if (isOn) {
              SfIcon(SF.checkmark, 15.dp, SageWeight.bold, Sage.accent)
            }
          }
          // The divider is indented to line up past the flag column.
          SageDivider(indent = 44)
        }
      }

      // Bottom action row.
      Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Sage.gutter, vertical = 12.dp)
          .navigationBarsPadding(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // Clearing empties the set, which the filter treats as all countries. Like the row
        // toggles, it takes effect at once, and Done only closes the picker.
        PillButton(
          title = tr("Clear"),
          kind = PillKind.ghost,
          enabled = selected.isNotEmpty(),
          onClick = { onChange(emptySet()) },
        )
        Spacer(Modifier.weight(1f))
        PillButton(title = tr("Done"), kind = PillKind.accent, onClick = dismiss)
      }
    }
  }
}
