/*
 * Renders the port service section of a card as Compose rows, while PortDetailText does all the
 * text formatting. For each service detail, PortServiceRows draws a divider and a contact row for
 * each radio contact, then a divider and a collapsible procedure block if the detail has one. The
 * disclosure keeps its own expanded state and animates both a chevron and the paragraph area.
 * PilotMark draws a small circular "P" badge, and PortDataNotice shows a localized caveat about
 * where the data comes from.
 */
package com.galbenor.bridgecon.feature.ports

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.ports.PortDetailText
import com.galbenor.bridgecon.core.ports.PortRadioContact
import com.galbenor.bridgecon.core.ports.PortServiceDetail
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon

@Composable
fun PortServiceRows(details: List<PortServiceDetail>) {
    // An empty list draws nothing. Each divider comes before its row, so the first contact of the
    // first detail also has a divider above it.
    details.forEach { detail ->
        detail.radioContacts.forEach { contact ->
            CardDivider()
            // The service label is rebuilt for every contact on every recomposition. Only the
            // procedure below is remembered.
            PortRadioContactRow(contact = contact, service = PortDetailText.service(detail))
        }
        // Keying remember on detail rebuilds the procedure only when detail stops being equal to
        // the previous value. A null result skips both the divider and the disclosure.
        remember(detail) { PortDetailText.procedure(detail, coreTr) }?.let { procedure ->
            CardDivider()
            Disclosure(procedure)
        }
    }
}

@Composable
private fun Disclosure(procedure: PortDetailText.Procedure) {
    // The state is not keyed on the procedure. A different procedure shown in the same slot keeps
    // the current open or closed state until this composable leaves the composition.
    var expanded by remember { mutableStateOf(false) }
    // The chevron animates from 0 to 90 degrees, so it points right when closed and down when
    // open.
    val chevronRotation by animateFloatAsState(if (expanded) 90f else 0f, label = "disclosure")
    Column(Modifier.padding(vertical = 10.dp)) {
        // The whole header row toggles the block. Passing indication = null turns off the press
        // ripple.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { expanded = !expanded },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Giving the text column weight(1f) takes the leftover width, which pins the chevron
            // to the end of the row.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(
                    procedure.heading,
                    color = Sage.ink,
                    style = SageFont.sage(14, SageWeight.semibold)
                )
                Text(procedure.name, color = Sage.inkMuted, style = SageFont.sage(12))
            }
            Spacer(Modifier.width(8.dp))
            SfIcon(
                SF.chevronRight,
                size = 14.dp,
                weight = SageWeight.semibold,
                tint = Sage.accentText,
                modifier = Modifier.rotate(chevronRotation)
            )
        }
        AnimatedVisibility(visible = expanded) {
            // Only the paragraphs can be selected for copying. The header stays outside the
            // selection area, so a tap on it still toggles the block.
            SelectionContainer {
                Column(modifier = Modifier.padding(vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    procedure.paragraphs.forEach { text ->
                        Text(
                            text,
                            color = Sage.ink,
                            style = SageFont.sage(14),
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun PortRadioContactRow(contact: PortRadioContact, service: String) {
    // This is recomputed on each recomposition. The title is always shown, while station, channels
    // and conditions each appear only when non-null.
    val text = PortDetailText.contact(contact, service)
    SelectionContainer {
        Column(modifier = Modifier.padding(vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text(text.title, color = Sage.ink, style = SageFont.sage(15, SageWeight.semibold))
                    text.station?.let { station ->
                        Text(station, color = Sage.inkMuted, style = SageFont.sage(13))
                    }
                }
                // The spacer and the channel column with its "VHF" caption are drawn only when
                // channels is non-null. Otherwise the title column fills the full width.
                text.channels?.let { channel ->
                    Spacer(Modifier.width(8.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(1.dp), horizontalAlignment = Alignment.End) {
                        Text(
                            channel,
                            color = Sage.ink,
                            style = SageFont.sageNum(15, SageWeight.semibold),
                            textAlign = TextAlign.Center
                        )
                        Text(
                            tr("VHF"),
                            color = Sage.inkMuted,
                            style = SageFont.sage(11)
                        )
                    }
                }
            }
            // Conditions sit below the title and channel row, in the outer column.
            text.conditions?.let { conditions ->
                Text(conditions, color = Sage.inkMuted, style = SageFont.sage(13))
            }
        }
    }
}

@Composable
fun PilotMark(modifier: Modifier = Modifier) {
    val card = Sage.card
    val alert = Sage.alert
    Box(modifier, contentAlignment = Alignment.Center) {
        // matchParentSize does not affect the Box size. The badge's size therefore comes from the
        // caller's modifier or from the "P" text.
        Canvas(modifier = Modifier.matchParentSize()) {
            // For example, with a density of 2 the stroke is 3.2 px. In a 20×20 px box the ring
            // radius is 10 − 1.6 = 8.4, so the stroke's outer edge lands exactly on the disc edge
            // at 10.
            val stroke = 1.6.dp.toPx()
            // With no radius or center given, this fills a disc of radius minDimension / 2 at the
            // centre, which forms the badge background.
            drawCircle(card)
            // Ring inset by half the stroke so it stays inside the filled disc
            drawCircle(
                alert,
                radius = size.minDimension / 2f - stroke / 2f,
                center = Offset(size.width / 2f, size.height / 2f),
                style = Stroke(width = stroke)
            )
        }
        // The Box's centre alignment places the letter in the middle of the disc, drawn in the
        // same colour as the ring.
        Text("P", color = alert, style = SageFont.sage(12, SageWeight.bold))
    }
}

@Composable
fun PortDataNotice() {
    // The message is used as the key passed to tr, so changing its wording changes what tr looks
    // up.
    Text(
        tr("Port data comes from open sources and published references and may be outdated. Check current official information before use."),
        color = Sage.inkMuted,
        style = SageFont.sage(13),
        modifier = Modifier.padding(vertical = 8.dp)
    )
}
