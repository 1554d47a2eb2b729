/*
 * Shows one port's detail screen by combining a Port with the user's saved note from
 * PortInfoStore.shared. PortDetailView holds the note as local state and hands the note, plus a
 * single change handler, down to the cards. Edits from NotesCard and from the density keypad both
 * pass through onNoteChange, which updates that state and the store together. The PortDetailText
 * helpers produce the row strings, and the private composables here lay those strings out.
 */
package com.galbenor.bridgecon.feature.ports

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.ports.PilotBoarding
import com.galbenor.bridgecon.core.ports.Port
import com.galbenor.bridgecon.core.ports.PortDetailText
import com.galbenor.bridgecon.core.ports.WaterDensity
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.store.LocalPurchases
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutButton
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.KeypadSheet
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageBanner
import com.galbenor.bridgecon.ui.sage.SageBannerKind
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.sageField
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.KeyValueRow

/** Detail screen for one port: position, pilotage, radio, limits, water density
 *  and the user's own notes. Plan, pilotage and limits need the ports tool. */
@Composable
fun PortDetailView(port: Port, onBack: () -> Unit, onOpenPlan: (OpenPlan) -> Unit) {
    val store = PortInfoStore.shared
    val purchases = LocalPurchases.current
    // The state is keyed by port.id, so a different port reloads its note from the store.
    // Recomposition for the same port keeps the local copy and does not read the store again.
    var note by remember(port.id) { mutableStateOf(store.note(port)) }
    // The keypad and About flags are not keyed by port, so they survive a port change within the
    // same composition.
    var editingDensity by remember { mutableStateOf(false) }
    var showAbout by remember { mutableStateOf(false) }

    // Calls store.opened when a port first enters composition and again whenever port.id changes,
    // but not on ordinary recomposition.
    LaunchedEffect(port.id) { store.opened(port) }

    // Saves only when the note actually changed.
    val onNoteChange: (PortInfoStore.Note) -> Unit = { changed ->
        if (!changed.sameAs(note)) {
            // Each caller builds changed with copy from the current note, so the state and the
            // store always receive the whole note, not just the edited field.
            note = changed
            store.setNote(changed, port)
        }
    }

    SageScreen(
        title = port.name,
        onBack = onBack,
        trailing = { AboutButton { showAbout = true } },
        hero = { HeroCard { Hero(port) } },
    ) {
        Column(
            Modifier.padding(horizontal = Sage.gutter),
            verticalArrangement = Arrangement.spacedBy(28.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Both gates below read this one value, so the plan card and the pilotage, radio and
            // limits block always show or hide together.
            val sagePlanUnlocked = purchases.has(Tool.ports)
            if (sagePlanUnlocked) {
                PortPlanCard(port = port, onOpen = onOpenPlan, onCredits = { showAbout = true })
            }

            // This banner depends only on isDetailed, so users with or without the ports tool both
            // see it.
            if (!port.isDetailed) {
                SageBanner(SageBannerKind.info,
                    tr("The World Port Index doesn't cover this port. Keep the pilot boarding place, VHF channels and drafts you learn in My notes."))
            }

            if (sagePlanUnlocked) {
                PilotageCard(port = port, note = note)

                // The rows use note.vhf, so typing in the VHF notes field can change this card. A
                // null result still shows the card when radioDetails has entries; it then holds
                // only the service rows.
                val radioRows = PortDetailText.radioRows(port, note.vhf, coreTr)
                if (radioRows != null || port.radioDetails.isNotEmpty()) {
                    InfoCard(tr("VTS and radio")) {
                        Rows(radioRows ?: emptyList())
                        PortServiceRows(port.radioDetails)
                    }
                }

                // A null result from limitRows hides the whole drafts card rather than showing an
                // empty one.
                PortDetailText.limitRows(port, coreTr, PortInfoBook.list)?.let { limits ->
                    InfoCard(tr("Drafts and depths")) { Rows(limits) }
                }
            } else {
                // Users without the ports tool see this single card in place of the plan,
                // pilotage, radio and limits cards.
                InfoCard(tr("Plan, pilotage and drafts")) { PortDetailFallbackContent() }
            }

            // The density card and the notes card below appear for every user, whatever they have
            // purchased.
            DensityCard(
                density = port.density,
                mine = note.density,
                onEdit = { editingDensity = true },
            )

            NotesCard(note = note, onChange = onNoteChange)
        }
    }

    // The keypad is placed after SageScreen, outside the screen content. Its value goes through
    // onNoteChange like any other edit. The digit settings allow at most one whole digit and three
    // decimals under the 1.1 ceiling.
    if (editingDensity) {
        KeypadSheet(
            title = tr("Dock water density"),
            value = note.density,
            onValue = { d -> onNoteChange(note.copy(density = d)) },
            onDismiss = { editingDensity = false },
            hint = tr("t/m³, from the hydrometer at the berth"),
            unit = "t/m³", wholeDigits = 1, ceiling = 1.1, decimals = 3,
            ceilingNote = tr("Up to 1.099 t/m³"),
        )
    }
    // Both the About button and the plan card's credits callback set this flag; closing the view
    // only clears it.
    if (showAbout) PortInfoAboutView { showAbout = false }
}

// MARK: - Sections

@Composable
private fun Hero(port: Port) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                PortDetailText.subtitle(port, PortInfoBook.names),
                color = Sage.ink, style = SageFont.sage(15, SageWeight.semibold)
            )
            // Copying the property into a local val allows the smart cast from nullable to String.
            val waterBody = port.waterBody
            if (waterBody != null) {
                Text(waterBody, color = Sage.inkMuted, maxLines = 2, style = SageFont.sage(13))
            }
        }

        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // position returns a pair of formatted strings, shown side by side.
            val (lat, lon) = PortDetailText.position(port.latitude, port.longitude)
            // SelectionContainer lets the user select and copy the coordinates.
            SelectionContainer {
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    Text(lat, color = Sage.ink, style = SageFont.sageNum(22, SageWeight.semibold))
                    Text(lon, color = Sage.ink, style = SageFont.sageNum(22, SageWeight.semibold))
                }
            }
            Text(tr(PortDetailText.positionNote(port)), color = Sage.inkMuted, style = SageFont.sage(12))
        }

        PortDetailText.alsoKnownAs(port, coreTr, PortInfoBook.list)?.let {
            Text(it, color = Sage.inkMuted, style = SageFont.sage(13))
        }
    }
}

@Composable
private fun PilotageCard(port: Port, note: PortInfoStore.Note) {
    // The flags are computed once and reused below to decide where dividers go.
    val flags = PortDetailText.pilotageFlags(port, coreTr)
    InfoCard(tr("Pilotage")) {
        Rows(flags)

        // A divider is placed before the pilot VHF row only when flag rows sit above it.
        PortDetailText.pilotVhf(port)?.let { vhf ->
            if (flags.isNotEmpty()) CardDivider()
            KeyValueRow(tr("Pilot VHF"), vhf)
        }

        port.boarding.forEachIndexed { i, boarding ->
            if (i > 0 || flags.isNotEmpty() || port.pilotChannels.isNotEmpty()) CardDivider()
            BoardingRow(boarding)
        }

        // When no boarding place is published, the user's own pilot boarding note is shown
        // instead. It is muted while the note is empty.
        if (port.boarding.isEmpty()) {
            if (flags.isNotEmpty() || port.pilotChannels.isNotEmpty()) CardDivider()
            Column(Modifier.padding(vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(tr("Boarding place"), color = Sage.inkMuted, style = SageFont.sage(15))
                Text(
                    PortDetailText.boardingNote(note.pilotBoarding, coreTr),
                    color = if (note.pilotBoarding.isEmpty()) Sage.inkMuted else Sage.ink,
                    style = SageFont.sage(15)
                )
            }
        }

        // The service rows follow with no divider of their own.
        PortServiceRows(port.pilotageDetails)
    }
}

@Composable
private fun BoardingRow(boarding: PilotBoarding) {
    Row(Modifier.padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top) {
        PilotMark(Modifier.padding(top = 2.dp).size(22.dp))
        // The weight gives the text column the remaining width, which pins the channel column to
        // the right edge.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(
                PortDetailText.boardingName(boarding, coreTr),
                color = Sage.ink, style = SageFont.sage(15, SageWeight.semibold)
            )
            val (lat, lon) = PortDetailText.position(boarding.latitude, boarding.longitude)
            SelectionContainer {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(lat, color = Sage.ink, style = SageFont.sageNum(14, SageWeight.semibold))
                    Text(lon, color = Sage.ink, style = SageFont.sageNum(14, SageWeight.semibold))
                }
            }
            // The how text goes through tr, but the boarding context is shown as it is returned.
            boarding.how?.let { Text(tr(it), color = Sage.inkMuted, style = SageFont.sage(13)) }
            PortDetailText.boardingContext(boarding)?.let {
                Text(it, color = Sage.inkMuted, style = SageFont.sage(13))
            }
        }
        // The channel column appears only when the channels string is non-empty.
        if (boarding.channels.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(1.dp),
                horizontalAlignment = Alignment.CenterHorizontally) {
                Text(boarding.channels, color = Sage.ink, style = SageFont.sageNum(15, SageWeight.semibold))
                Text(tr("VHF"), color = Sage.inkMuted, style = SageFont.sage(11))
            }
        }
    }
}

@Composable
private fun ColumnScope.Rows(rows: List<Pair<String, String>>) {
    // Dividers go only between rows. Three rows give two dividers, and an empty list draws
    // nothing. The ColumnScope receiver limits calls to column content such as InfoCard.
    rows.forEachIndexed { i, (title, value) ->
        if (i > 0) CardDivider()
        KeyValueRow(title, value)
    }
}

/** The published water density, when known, and the user's own hydrometer
 *  reading; tapping the reading opens the editor. */
@Composable
private fun DensityCard(density: WaterDensity?, mine: Double?, onEdit: () -> Unit) {
    InfoCard(tr("Water density")) {
        if (density != null) {
            // The title and value always appear, while the range and note lines appear only when
            // present.
            val row = PortDetailText.density(density, coreTr)
            Column(Modifier.padding(vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row {
                    // alignByBaseline on both texts lines up their baselines even though the two
                    // font styles differ.
                    Text(row.title, Modifier.alignByBaseline().weight(1f),
                        color = Sage.inkMuted, style = SageFont.sage(15))
                    Spacer(Modifier.width(12.dp))
                    Text(row.value, Modifier.alignByBaseline(),
                        color = Sage.ink, style = SageFont.sageNum(15, SageWeight.semibold))
                }
                row.range?.let {
                    Text(it, color = Sage.inkMuted, style = SageFont.sageNum(13))
                }
                row.note?.let {
                    Text(it, color = Sage.inkMuted, style = SageFont.sage(13))
                }
            }
            // This divider separates the published density from the user's reading and appears
            // only when a published density exists.
            CardDivider()
        }
        // The remembered interaction source with a null indication keeps the row tappable but
        // draws no ripple.
        val interaction = remember { MutableInteractionSource() }
        Row(Modifier.fillMaxWidth()
            .clickable(interaction, indication = null, onClick = onEdit)
            .padding(vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Text(tr("My hydrometer reading"), Modifier.weight(1f),
                color = Sage.inkMuted, style = SageFont.sage(15))
            Spacer(Modifier.width(12.dp))
            // While no reading exists, hydrometer's text is drawn in the accent colour.
            Text(
                PortDetailText.hydrometer(mine, coreTr),
                color = if (mine == null) Sage.accentText else Sage.ink,
                style = SageFont.sageNum(15, SageWeight.semibold)
            )
        }
    }
}

@Composable
private fun NotesCard(note: PortInfoStore.Note, onChange: (PortInfoStore.Note) -> Unit) {
    InfoCard(tr("My notes")) {
        // Each field replaces one property in a copy of note, so the other two fields keep their
        // values.
        Field(
            title = tr("Pilot boarding"),
            prompt = tr("Position, ladder side, how to call"),
            text = note.pilotBoarding,
        ) { onChange(note.copy(pilotBoarding = it)) }
        CardDivider()
        Field(
            title = tr("VHF"),
            prompt = tr("Port control, pilots, VTS"),
            text = note.vhf,
        ) { onChange(note.copy(vhf = it)) }
        CardDivider()
        Box(Modifier.padding(bottom = 4.dp), contentAlignment = Alignment.CenterStart) {
            Field(
                title = tr("Notes"),
                prompt = tr("Berth, drafts, agent, restrictions — what you'd tell the next ship"),
                text = note.text,
                lines = 6,
            ) { onChange(note.copy(text = it)) }
        }
    }
}

@Composable
private fun Field(
    title: String,
    prompt: String,
    text: String,
    lines: Int = 3,
    onChange: (String) -> Unit,
) {
    // The horizontal padding is zero, so the field's left edge lines up with the other card rows.
    Column(Modifier.padding(horizontal = 0.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, color = Sage.inkMuted, style = SageFont.sage(15))
        // The field is controlled: it shows text and forwards each edit to onChange. New text
        // appears only after the parent updates note and recomposes. maxLines caps the field at
        // the given number of visible lines.
        BasicTextField(
            value = text,
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = SageFont.sage(16).copy(color = Sage.ink),
            maxLines = lines,
            cursorBrush = SolidColor(Sage.accentText),
            decorationBox = { inner ->
                Box(
                    Modifier.fillMaxWidth()
                        .sageField()
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The prompt shows only while the text is empty. inner() is drawn after it, so
                    // the cursor and typed text sit on top.
                    if (text.isEmpty()) {
                        Text(prompt, color = Sage.inkMuted.copy(alpha = 0.7f),
                            style = SageFont.sage(16))
                    }
                    inner()
                }
            },
        )
    }
}
