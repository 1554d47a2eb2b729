/*
 * Compose pieces for viewing and editing the observer held in ObserverStore. ObserverEditSheet
 * picks the edit sheet that matches an ObserverField. Its change callback replaces store.observer
 * with a copy holding the new value, so the stored observer is swapped rather than changed in
 * place. HeroField is a tappable label-over-value column meant for a Row, and FieldRule draws a
 * thin separator between such fields. The other functions are small layout and visual primitives,
 * plus hintEdit, which builds a localized edit hint from a field label.
 */
package com.galbenor.bridgecon.feature.celestial

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.app.ObserverStore
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AngleEditSheets
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.DateEditSheet
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.HeightEditSheet
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.TimeEditSheet
import com.galbenor.bridgecon.ui.sage.sagePressable

// Shows the edit sheet for one observer field; every change writes an updated copy back to the store.
@Composable
fun ObserverEditSheet(field: ObserverField, store: ObserverStore, onDismiss: () -> Unit) {
    val o = store.observer
    when (field) {
        ObserverField.date -> {
            // Callbacks copy from store.observer as it is at change time, not from the captured o,
            // so they start from the current observer rather than the one seen at composition.
            DateEditSheet(o.date, { store.observer = store.observer.copy(date = it) }, onDismiss)
        }
        ObserverField.time -> {
            // The time sheet also writes the date property, so a time edit replaces that whole
            // value.
            TimeEditSheet(o.date, { store.observer = store.observer.copy(date = it) }, onDismiss)
        }
        ObserverField.latitude -> {
            AngleEditSheets.latitude(o.latitude, { store.observer = store.observer.copy(latitude = it) }, onDismiss)
        }
        ObserverField.longitude -> {
            AngleEditSheets.longitude(o.longitude, { store.observer = store.observer.copy(longitude = it) }, onDismiss)
        }
        ObserverField.height -> {
            HeightEditSheet(o.elevation, { store.observer = store.observer.copy(elevation = it) }, onDismiss)
        }
    }
}

@Composable
fun androidx.compose.foundation.layout.RowScope.HeroField(
    label: String, value: String, highlight: Boolean = false, fill: Boolean = true,
    hint: String? = null,
    onClick: () -> Unit,
) {
    // With fill, weight(1f) shares the row's width among the fields; otherwise the column takes
    // only its content width.
    val interactive = if (fill) Modifier.weight(1f) else Modifier
    Column(
        interactive
            .sagePressable(onClick, label = "$label $value${hint?.let { ", $it" } ?: ""}"),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        val c = if (highlight) Sage.accentText else Sage.inkMuted
        Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight with fill = false caps the label at the width left after the chevron without
            // stretching it.
            FitText(label, SageFont.sage(12, SageWeight.medium), c,
                Modifier.weight(1f, fill = false), minScale = 0.8f)
            SfIcon(SF.chevronDown, 8.dp, SageWeight.bold, c)
        }
        FitText(value, SageFont.sageNum(15, SageWeight.semibold), Sage.ink,
            minScale = 0.75f)
    }
}

@Composable
fun FieldRule(height: Dp) {
    Box(Modifier.width(1.dp).height(height).background(Sage.inkFaint))
}

@Composable
fun ChevronLabel(text: String, size: Int, weight: SageWeight, color: Color,
    chevron: Dp = 10.dp, modifier: Modifier = Modifier) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp)) {
        Text(text, color = color, style = SageFont.sage(size, weight))
        SfIcon(SF.chevronDown, chevron, SageWeight.bold, color)
    }
}

@Composable
fun Dot(color: Color, size: Dp) {
    Box(Modifier.size(size).background(color, CircleShape))
}

@Composable
internal fun VSpace(h: Dp) = Spacer(Modifier.height(h))

@Composable
internal fun PaddedDivider() {
    Box(Modifier.fillMaxWidth().padding(vertical = 14.dp)) { CardDivider() }
}

/**
 * Lowercases with L10n.locale so case rules follow the app locale, e.g. "Latitude" becomes
 * "latitude" before it goes to tr with "Edit %@".
 */
internal fun hintEdit(label: String): String =
    tr("Edit %@", label.lowercase(L10n.locale))
