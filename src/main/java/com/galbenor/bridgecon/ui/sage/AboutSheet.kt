/*
 * Builds the pieces of an About screen as Compose functions. AboutSheet wraps a scrolling column
 * in SageModalSheet: a glyph-and-title header, then the caller's hero and content slots, then one
 * closing button. The other functions are rows meant to fill those slots: figures, numbered steps,
 * glossary features, checklist results and markdown notes. Whether onContinue is given decides
 * both the sheet flags and the button label. In both close paths, onContinue runs before the sheet
 * is dismissed.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.l10n.markdown

/**
 * Modal About sheet: an origami [glyph] with a [title] / [subtitle] header, an optional [hero]
 * slot, scrollable [content], and a full-width button that runs the optional [onContinue] and
 * then dismisses.
 */
@Composable
fun AboutSheet(
    glyph: Glyph,
    title: String,
    subtitle: String,
    onDismiss: () -> Unit,
    onContinue: (() -> Unit)? = null,
    hero: @Composable ColumnScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    SageModalSheet(onDismiss = onDismiss) {
        // The button below closes through this dismiss, read from LocalDismiss inside the sheet
        // content, rather than by calling onDismiss directly.
        val dismiss = LocalDismiss.current
        // The header, slots and button all scroll as one column. Every direct child gets a 22dp
        // gap, and elements emitted by hero or content count as direct children. An empty hero
        // emits nothing, so it adds no extra gap.
        Column(
            modifier = Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(start = Sage.gutter, top = 28.dp, end = Sage.gutter, bottom = 24.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(22.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OrigamiTile(glyph, size = 52.dp)
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(title, color = Sage.onDark, style = SageFont.sageDisplay(26))
                    Text(subtitle, color = Sage.onDarkMuted, style = SageFont.sage(15))
                }
            }

            // Both slots run in this column's ColumnScope, so their elements take the same 22dp
            // spacing as the header and the button.
            hero()
            content()

            // With no onContinue, the label is "Close" and the click only dismisses. Otherwise the
            // label is "Continue", and onContinue runs before dismiss.
            PillButton(
                kind = PillKind.accent,
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                onClick = { onContinue?.invoke(); dismiss() },
            ) { Text(if (onContinue == null) tr("Close") else tr("Continue")) }
        }
    }
}

/** Circle info button that opens an About sheet. */
@Composable
fun AboutButton(action: () -> Unit) {
    CircleIconButton(
        icon = SF.info,
        size = 44.dp,
        contentDescription = tr("About"),
        onClick = action,
    )
}

/** A large figure value with a caption below it. */
@Composable
fun AboutFigure(value: String, caption: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        FitText(value, style = SageFont.sageNum(26, SageWeight.semibold), color = Sage.ink, minScale = 0.7f)
        Text(caption, color = Sage.inkMuted, style = SageFont.sage(12))
    }
}

/** A numbered step with a markdown line. */
@Composable
fun AboutStep(number: Int, text: String) {
    // Top alignment keeps the badge level with the first line when the markdown text wraps onto
    // several lines.
    Row(
        modifier = Modifier.padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The badge has a fixed 26dp size whatever the number, so a two-digit number must fit in
        // the same circle.
        Box(
            modifier = Modifier.size(26.dp).background(Sage.accent, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(number.toString(), color = Sage.onAccent, style = SageFont.sageNum(13, SageWeight.bold))
        }
        Text(text.markdown(), color = Sage.ink, style = SageFont.sage(15))
    }
}

/** A glossary row: origami glyph + semibold title + muted detail. */
@Composable
fun AboutFeature(glyph: Glyph, title: String, detail: String) {
    // Top alignment keeps the 36dp tile beside the title when the detail text wraps.
    Row(
        modifier = Modifier.padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        OrigamiTile(glyph, size = 36.dp)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, color = Sage.ink, style = SageFont.sage(15, SageWeight.semibold))
            Text(detail, color = Sage.inkMuted, style = SageFont.sage(13))
        }
    }
}

/** A checklist row: check icon, what was checked, and its result. */
@Composable
fun AboutCheck(what: String, result: String) {
    // The Row uses its default top alignment. The 1dp and 2dp top paddings on the icon and the
    // result set their vertical offset against the 15-size text.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        SfIcon(
            SF.checkmarkCircleFill,
            size = 15.dp,
            weight = SageWeight.regular,
            tint = Sage.accentText,
            modifier = Modifier.padding(top = 1.dp),
        )
        // weight(1f) gives the label all the width left after the icon, spacer and result. This
        // pushes the result to the row's end, and a long label wraps instead of squeezing the
        // result.
        Text(what, modifier = Modifier.weight(1f), color = Sage.ink, style = SageFont.sage(15))
        // This spacer keeps at least 8dp between the label and the result, even when the label
        // fills its share.
        Spacer(Modifier.widthIn(min = 8.dp))
        Text(
            result,
            modifier = Modifier.padding(top = 2.dp),
            color = Sage.accentText,
            textAlign = TextAlign.End,
            style = SageFont.sageNum(13, SageWeight.semibold),
        )
    }
}

/** A padded markdown paragraph. */
@Composable
fun AboutNote(text: String) {
    Text(text.markdown(), color = Sage.ink, style = SageFont.sage(15), modifier = Modifier.padding(vertical = 8.dp))
}
