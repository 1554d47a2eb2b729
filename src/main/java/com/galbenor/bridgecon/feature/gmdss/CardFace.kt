/*
 * Draws the face of one GMDSS drill card in Compose. CardFaceView picks between a script face, for
 * say-tone cards that carry a script, and a plain face for every other card. The plain face stacks
 * a header, icon, title, score, detail, frequency table, listen timer, Mayday inputs and sources.
 * Ship, position, nature and help are hoisted: they come in as values and edits go back out
 * through the on* callbacks, so a field only changes when the caller passes the new value back in.
 * Both faces use toneColour and cardBack, so they share the tone colours and the paper background.
 */
package com.galbenor.bridgecon.feature.gmdss

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.border
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.gmdss.Card
import com.galbenor.bridgecon.core.gmdss.Flow
import com.galbenor.bridgecon.core.gmdss.GMDSS
import com.galbenor.bridgecon.core.gmdss.Script
import com.galbenor.bridgecon.core.gmdss.ScriptText
import com.galbenor.bridgecon.core.gmdss.ShipDetails
import com.galbenor.bridgecon.ui.l10n.markdown
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.PaperShape
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.drawShadow
import com.galbenor.bridgecon.ui.sage.fillAndEdge
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.tracking

// Ink colour for a card tone
@Composable
private fun toneColour(t: Card.Tone): Color = when (t) {
    // The when has no else branch, so as an expression it must cover every Tone; a new tone will
    // not compile until it gets an ink colour here.
    Card.Tone.ask,
    Card.Tone.act,
    Card.Tone.say -> Sage.accentText
    Card.Tone.warn,
    Card.Tone.wrong -> Sage.alert
    Card.Tone.done -> Sage.go
}

// Paper card background: offset drop shadow, then the fill with its edge
@Composable
private fun Modifier.cardBack(fill: Color): Modifier {
    // These are read into locals during composition so that the drawBehind lambda, which runs at
    // draw time, only captures plain values.
    val edge = Sage.edge
    val shadow = Sage.shadow
    val shape = PaperShape(cornerRadius = Sage.cardRadius)
    return this.drawBehind {
        // The shadow is painted first and offset 8.dp downward, so the fill and edge painted next
        // cover it except where it spills below the card.
        drawShadow(
            shape,
            shadow,
            16.dp,
            y = 8.dp,
        )
        fillAndEdge(shape, fill, edge)
    }
}

/**
 * The face of a card: the script face for say-cards that carry a script,
 * the plain face for everything else.
 */
@Composable
fun CardFaceView(
    card: Card,
    flow: Flow,
    g: GMDSS,
    text: ScriptText,
    ship: ShipDetails,
    onShip: (ShipDetails) -> Unit,
    position: String,
    onPosition: (String) -> Unit,
    nature: String,
    onNature: (String) -> Unit,
    help: String,
    onHelp: (String) -> Unit,
    wrong: Int,
    editShip: () -> Unit,
    read: (Script) -> Unit,
) {
    // Copying the property into a local lets the null check below smart-cast it for the ScriptFace
    // call.
    val script = card.script
    // A say card whose script is null does not get a script face; it falls through to PlainFace
    // like any other tone.
    if (card.tone == Card.Tone.say && script != null) {
        ScriptFace(
            card,
            script,
            ship,
            position,
            nature,
            help,
            text,
            read,
        )
    } else {
        PlainFace(
            card, flow, g, text,
            ship, onShip,
            position, onPosition,
            nature, onNature,
            help, onHelp,
            wrong, editShip,
        )
    }
}

// Header with tag and tone label, optional icon, title, then the score,
// detail, frequency table, listen timer or Mayday fields; the sources
// footer sits on the last card
@Composable
private fun PlainFace(
    card: Card,
    flow: Flow,
    g: GMDSS,
    text: ScriptText,
    ship: ShipDetails,
    onShip: (ShipDetails) -> Unit,
    position: String,
    onPosition: (String) -> Unit,
    nature: String,
    onNature: (String) -> Unit,
    help: String,
    onHelp: (String) -> Unit,
    wrong: Int,
    editShip: () -> Unit,
) {
    val colour = toneColour(card.tone)
    // Ask cards keep the plain hairline, the others a tone-tinted border
    val border = if (card.tone == Card.Tone.ask) Sage.hairline else colour.copy(alpha = 0.7f)

    // The Column fills the card, so the two weighted spacers below share the leftover height: when
    // both are present, the icon sits in the middle band and the sources sit at the bottom.
    Column(
        Modifier
            .fillMaxSize()
            .cardBack(Sage.card)
            .border(1.5.dp, border, RoundedCornerShape(Sage.cardRadius))
            // tighter padding for the Mayday checklist
            .padding(if (card.asksMayday) 20.dp else 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Header: tag and tone label
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // In an urgent flow the tag is drawn in alert colour on every card except the done
            // card, which keeps the accent colour.
            val tagColour = if (flow.urgent && card.tone != Card.Tone.done) Sage.alert
            else Sage.accentText
            // weight(1f) gives the tag all the width the tone pill doesn't need, so a long tag
            // shrinks or fits before it can push the pill off the row.
            FitText(
                text = card.tag.uppercase(),
                style = SageFont.sage(12, SageWeight.bold).tracking(0.8f),
                minScale = 0.8f,
                color = tagColour,
                modifier = Modifier.weight(1f),
            )
            // The pill reuses the tone ink at 15% alpha for its background, so label and tint
            // always match the tone.
            Text(
                text = text.toneLabel(card.tone),
                color = colour,
                style = SageFont.sage(11, SageWeight.heavy).tracking(0.6f),
                modifier = Modifier
                    .background(colour.copy(alpha = 0.15f), CircleShape)
                    .padding(horizontal = 9.dp, vertical = 4.dp),
            )
        }

        // Icon below a flexible gap; the Mayday card has none
        if (!card.asksMayday) {
            // This spacer only exists when there is an icon; on the Mayday card the lone bottom
            // spacer takes all the free height, which packs the inputs to the top.
            Spacer(Modifier.weight(1f))
            CardIcon(card)
        }

        // Smaller title when the card carries a table or the Mayday fields
        val longTitle = card.table != null || card.asksMayday
        FitText(
            text = card.title.markdown(),
            style = SageFont.sage(if (longTitle) 22 else 28, SageWeight.bold),
            color = if (card.tone == Card.Tone.warn) Sage.alert else Sage.ink,
        )

        // Score is quiz size minus wrong answers, e.g. 10 questions with 3 wrong reads "7 of 10
        // right" in accent colour; with 0 wrong it reads "10 of 10 right" in the go colour.
        if (card.scores) {
            Text(
                text = tr("%lld of %lld right", g.quiz.size - wrong, g.quiz.size),
                style = SageFont.sageNum(34, SageWeight.bold),
                color = if (wrong == 0) Sage.go else Sage.accentText,
            )
        }

        val detail = card.detail
        // On the Mayday card the detail is hidden and the input fields take its place.
        if (detail != null && !card.asksMayday) {
            Text(
                text = detail.markdown(),
                color = Sage.inkMuted,
                style = SageFont.sage(16),
            )
        }

        // Table and timer are independent; a card carrying both shows the table first, then the
        // timer.
        card.table?.let { FrequencyTable(it, 18f) }
        card.listen?.let { ListenTimer(it) }
        // The Mayday inputs are only editable here; ScriptFace receives the same values read-only.
        if (card.asksMayday) {
            MaydayFields(
                g, text,
                ship, onShip,
                position, onPosition,
                nature, onNature,
                help, onHelp,
                editShip,
            )
        }

        // This spacer pushes the sources footer to the bottom edge of the card.
        Spacer(Modifier.weight(1f))
        // Sources on the closing card only
        if (card.tone == Card.Tone.done && card.right.next == null) {
            SourcesView(flow.sources)
        }
    }
}

// Round badge in the tone's colour with the card's symbol on top
@Composable
private fun CardIcon(card: Card) {
    // Warn and wrong share one treatment, so fill and glyph colours are chosen as matching pairs
    // from the same three cases.
    val warn = card.tone == Card.Tone.warn || card.tone == Card.Tone.wrong
    val fill = when {
        warn -> Sage.alert
        card.tone == Card.Tone.done -> Sage.go
        else -> Sage.accent
    }
    val glyph = when {
        warn -> Sage.onAlert
        card.tone == Card.Tone.done -> Sage.onGo
        else -> Sage.onAccent
    }
    // The badge is a fixed 64.dp circle with the 28.dp symbol centred in it, so its size does not
    // depend on the glyph.
    Box(
        Modifier
            .size(64.dp)
            .background(fill, CircleShape),
        Alignment.Center,
    ) {
        GmdssSymbol(card.icon, size = 28.dp, tint = glyph)
    }
}

// Say-card face: accent fill, tag header with a read button, the script
// lines and an optional note at the bottom
@Composable
private fun ScriptFace(
    card: Card,
    script: Script,
    ship: ShipDetails,
    position: String,
    nature: String,
    help: String,
    text: ScriptText,
    read: (Script) -> Unit,
) {
    // The accent colour fills the whole card here, so every text and symbol on this face uses the
    // onAccent colour to stay readable.
    Column(
        Modifier
            .fillMaxSize()
            .cardBack(Sage.accent)
            .padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // This inner row takes the width left over by the read button, so the button keeps its
            // compact size at the right end.
            Row(
                Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                GmdssSymbol("waveform", size = 12.dp, tint = Sage.onAccent, weight = SageWeight.bold)
                Text(
                    text = card.tag.uppercase(),
                    color = Sage.onAccent,
                    style = SageFont.sage(12, SageWeight.bold).tracking(0.8f),
                )
            }
            // The button hands the whole script to read, not just its lines; it opens the
            // full-screen "Big text" view.
            PillButton(
                onClick = { read(script) },
                kind = PillKind.ink,
                compact = true,
                content = ComposableSingletonsCardFace.bigTextLabel,
            )
        }
        // The script title sits above the lines at a fixed 18 size; it is not fitted, so a long
        // title wraps instead of shrinking.
        Text(
            text = script.title,
            style = SageFont.sage(18, SageWeight.bold),
            color = Sage.onAccent,
        )
        // The current ship, position, nature and help values are passed along with the lines.
        // Edits made on the Mayday card reach this text as soon as the caller recomposes with
        // them.
        ScriptTextView(
            script.lines, ship, position, nature, help,
            size = 16.0f, colour = Sage.onAccent, text = text,
        )
        // This spacer pushes the optional note to the bottom of the card; without a note the free
        // space just stays empty under the lines.
        Spacer(Modifier.weight(1f))
        // The note is drawn at 80% alpha to set it apart from the script lines above it.
        script.note?.let {
            Text(
                text = it.markdown(),
                color = Sage.onAccent.copy(alpha = 0.8f),
                style = SageFont.sage(13),
            )
        }
    }
}

// Mayday inputs: ship summary, position and persons on board, then the
// nature and help-needed chips
@Composable
private fun MaydayFields(
    g: GMDSS,
    text: ScriptText,
    ship: ShipDetails,
    onShip: (ShipDetails) -> Unit,
    position: String,
    onPosition: (String) -> Unit,
    nature: String,
    onNature: (String) -> Unit,
    help: String,
    onHelp: (String) -> Unit,
    editShip: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The summary row opens the ship editor, but persons on board is edited inline below. Both
        // change the same ShipDetails.
        MaydayShipRow(g, text, ship, editShip)

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Position is kept as free text and goes straight to onPosition on every edit; nothing
            // here parses or checks its format.
            GmdssField(
                value = position,
                onValueChange = onPosition,
                label = tr("Position, e.g. 41 12 N 012 30 E"),
                modifier = Modifier.weight(1f),
                style = SageFont.sageNum(16),
                colour = Sage.ink,
                placeholderColour = Sage.inkMuted,
            )
            // Each edit copies the ship with only persons changed and hands the copy to onShip, so
            // the other ship fields are kept. The value stays a String; the Number keyboard only
            // suggests digits.
            GmdssField(
                value = ship.persons,
                onValueChange = { value -> onShip(ship.copy(persons = value)) },
                label = tr("POB"),
                modifier = Modifier.width(64.dp),
                style = SageFont.sageNum(16),
                colour = Sage.ink,
                placeholderColour = Sage.inkMuted,
                keyboardType = KeyboardType.Number,
                align = TextAlign.Center,
                horizontalPadding = 4.dp,
                contentDescription = tr("Persons on board"),
            )
        }

        // Nature and help are each a single choice, held as one String apiece; see Chips for how a
        // tap changes it.
        Chips(g.natures, nature, onNature)

        Text(
            text = tr("We need").uppercase(),
            color = Sage.inkMuted,
            style = SageFont.sage(10, SageWeight.bold).tracking(0.6f),
            modifier = Modifier.padding(top = 2.dp),
        )
        Chips(g.helpNeeded, help, onHelp)
    }
}

// Tappable ship summary line that flags missing details and opens the
// ship editor
@Composable
private fun MaydayShipRow(
    g: GMDSS,
    text: ScriptText,
    ship: ShipDetails,
    editShip: () -> Unit,
) {
    // The same missing list drives the warning icon, the alert tint and the "Missing:" line, so
    // all three appear and disappear together.
    val missing = g.missing(ship)
    // sagePressable comes before background and padding, so the whole tinted row, padding
    // included, responds to a tap.
    Row(
        Modifier
            .fillMaxWidth()
            .sagePressable(editShip, 0.98f)
            .background(Sage.onDarkFaint, RoundedCornerShape(Sage.tileRadius))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        GmdssSymbol(
            if (missing.isEmpty()) "ferry.fill" else "exclamationmark.triangle.fill",
            size = 15.dp,
            tint = if (missing.isEmpty()) Sage.accentText else Sage.alert,
        )
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            // The ship line may shrink to 0.7 scale before it fits, keeping the summary on the
            // single row next to the icons.
            FitText(
                text = text.maydayShipLine(ship),
                style = SageFont.sage(14, SageWeight.semibold),
                minScale = 0.7f,
                color = Sage.ink,
            )
            if (missing.isNotEmpty()) {
                // The missing names are joined with commas, e.g. two missing items give "Missing:
                // A, B — tap to add".
                Text(
                    text = tr("Missing: %@ — tap to add", missing.joinToString(", ")),
                    color = Sage.alert,
                    style = SageFont.sage(12, SageWeight.semibold),
                )
            }
        }
        GmdssSymbol("pencil", size = 13.dp, tint = Sage.inkMuted)
    }
}

// A wrapping row of toggle pills — tap the active one to clear the choice
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Chips(options: List<Pair<String, String>>, selection: String, onSelect: (String) -> Unit) {
    // Pills wrap onto new lines when the width runs out, with 6.dp gaps both across and between
    // lines.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each option is a (value, label) pair; the value is matched against selection, and the
        // label is what is shown. For example, with "fire" selected, tapping fire sends "" to
        // clear the choice, while tapping any other pill sends its own value.
        options.forEach { (value, label) ->
            PillButton(
                title = label,
                onClick = { onSelect(if (selection == value) "" else value) },
                kind = if (selection == value) PillKind.accent else PillKind.ghost,
            )
        }
    }
}
