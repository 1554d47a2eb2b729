/*
 * Shows a bottom sheet that explains one matched light pattern. It stacks the following cards in a
 * scrolling column: a headline, what was drawn, how to confirm it, her aspect, and the rule texts.
 * The sheet reads from three inputs: the Match supplies the pattern, notes and standing; the
 * Observation and Viewpoint feed the text that describes the drawing and the aspect notes. Note
 * renders each confirmation line, and RuleBlock renders each list of rule paragraphs, for both the
 * lights card and the keep-clear card.
 */
package com.galbenor.bridgecon.feature.vessels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galbenor.bridgecon.core.vessels.ColregLights
import com.galbenor.bridgecon.core.vessels.ColregText
import com.galbenor.bridgecon.core.vessels.LightsText
import com.galbenor.bridgecon.core.vessels.aspect
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageWeight

/**
 * Modal sheet detailing a matched light pattern: its name and rule line, what
 * was drawn, what to check to confirm it, her aspect from the given viewpoint,
 * and the COLREG text for her lights and for who keeps clear.
 */
@Composable
fun LightsDetailSheet(
    match: ColregLights.Match,
    reading: ColregLights.Observation,
    view: ColregLights.Viewpoint,
    onDismiss: () -> Unit,
) {
    SageModalSheet(onDismiss = onDismiss) {
        // This is read inside the sheet's content lambda, so the close button gets whatever
        // LocalDismiss holds there rather than calling onDismiss itself.
        val dismiss = LocalDismiss.current
        // Padding comes after verticalScroll, so the gutters and the 24 dp margins scroll with the
        // content. The navigation-bar inset is added inside them, which keeps the source note
        // clear of the system bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(start = Sage.gutter, top = 24.dp, end = Sage.gutter, bottom = 24.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // ── Headline: the pattern's name and rule line, with a close button ────
            Row(verticalAlignment = Alignment.Top) {
                // The weight gives the text column all the width left after the fixed 36 dp
                // button, so long names wrap instead of pushing the button off the right edge.
                Column(modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(match.pattern.name.tr(), color = Sage.onDark,
                        style = SageFont.sage(24, SageWeight.bold))
                    // The core text builders take coreTr as an argument and do their own
                    // translating. UI strings here are translated directly with tr().
                    Text(LightsText.ruleLine(match, coreTr), color = Sage.accentText,
                        style = SageFont.sage(14))
                }
                CircleIconButton(SF.xmark, size = 36.dp, contentDescription = "Close".tr(),
                    onClick = dismiss)
            }

            // What the observer drew, described in words.
            InfoCard(title = "What you drew".tr()) {
                Text(LightsText.describe(reading, coreTr),
                    modifier = Modifier.padding(vertical = 8.dp),
                    color = Sage.ink,
                    style = SageFont.sage(15))
            }

            // The check to make, the match's own notes, then the advice for her standing.
            InfoCard(title = "Confirm it".tr()) {
                // The lines come in a fixed order: the pattern's check first, then one line per
                // match note, then the standing's advice. With no notes, the card holds exactly
                // two lines.
                Note(VesselSymbol.questionmarkCircle, match.pattern.description.tr())
                match.notes.forEach { Note(VesselSymbol.eyeTriangleBadge, it.tr()) }
                Note(VesselSymbol.arrowTriangleBranch, match.pattern.standing.advice.tr())
            }

            // Her aspect as seen from the viewpoint, shown only when there is something to say.
            val aspectNotes = ColregLights.aspect(reading, view)
            // The whole card, title included, is left out when aspect returns an empty list.
            if (aspectNotes.isNotEmpty()) {
                InfoCard(title = "Her aspect".tr()) {
                    aspectNotes.forEachIndexed { i, note ->
                        if (i > 0) CardDivider()
                        Column(modifier = Modifier.padding(vertical = 10.dp),
                            verticalArrangement = Arrangement.spacedBy(3.dp)) {
                            Text(note.text.tr(), color = Sage.ink,
                                style = SageFont.sage(15, SageWeight.semibold))
                            Text(note.detail.tr(), color = Sage.inkMuted, style = SageFont.sage(14))
                        }
                    }
                }
            }

            // ── The rule text for her lights, then, when there is any, the rule
            // on who keeps clear of her.
            InfoCard(title = "COLREG — her lights".tr()) {
                // This card is always shown, even if the pattern's rule text list is empty. The
                // keep-clear card below depends on its list being non-empty.
                RuleBlock(match.pattern.ruleText, modifier = Modifier.padding(vertical = 8.dp))
            }
            if (match.pattern.standing.ruleText.isNotEmpty())
                InfoCard(title = "COLREG — who keeps clear".tr()) {
                    RuleBlock(match.pattern.standing.ruleText, modifier = Modifier.padding(vertical = 8.dp))
                }

            // Where the quoted rule texts come from.
            Text(LightsText.sourceNote(coreTr), color = Sage.onDarkMuted, style = SageFont.sage(12))
        }
    }
}

/** One "Confirm it" line: a small symbol, then the text. */
@Composable
private fun Note(icon: VesselSymbol, text: String) {
    Row(modifier = Modifier.padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top) {
        // The 15 dp icon is centred horizontally in a fixed 20 dp box, so every note's text starts
        // at the same x whatever the glyph's width.
        Row(modifier = Modifier.size(20.dp),
            horizontalArrangement = Arrangement.Center) {
            VesselIcon(icon, size = 15.dp, tint = Sage.accentText, weight = SageWeight.medium)
        }
        Text(text, color = Sage.ink, style = SageFont.sage(15))
    }
}

/** Rule paragraphs: each a citation with its optional title, above the selectable rule text. */
@Composable
private fun RuleBlock(paragraphs: List<ColregText.Paragraph>, modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Paragraphs sit 16 dp apart. An empty list yields an empty column, though the card around
        // it still shows.
        paragraphs.forEach { paragraph ->
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Citation and title share a baseline; the title stays on one line.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The 13 sp citation and the 12 sp title differ in size, so baseline alignment
                    // keeps their text sitting on one line rather than top-aligned.
                    Text(paragraph.citation(coreTr), modifier = Modifier.alignByBaseline(),
                        color = Sage.accentText,
                        style = SageFont.sage(13, SageWeight.bold))
                    // A null title leaves the citation alone in the row. A long title is cut to
                    // one line with an ellipsis.
                    paragraph.title?.let {
                        Text(it.tr(), modifier = Modifier.alignByBaseline(), color = Sage.inkMuted,
                            overflow = TextOverflow.Ellipsis, maxLines = 1,
                            style = SageFont.sage(12))
                    }
                    Spacer(Modifier.weight(1f, fill = false))
                }
                // Only the rule body can be selected and copied. The citation and title above it
                // sit outside the container.
                SelectionContainer {
                    // The 15-size style is copied with a serif family and a 21 sp line height,
                    // which sets quoted rule text apart from the sans interface text.
                    Text(paragraph.text.tr(), color = Sage.ink,
                        style = SageFont.sage(15).copy(fontFamily = FontFamily.Serif, lineHeight = 21.sp))
                }
            }
        }
    }
}
