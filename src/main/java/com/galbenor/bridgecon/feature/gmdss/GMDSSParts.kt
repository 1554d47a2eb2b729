/*
 * Compose pieces for the GMDSS script screens: a renderer for script lines with the ship's details
 * filled in, a full-screen read-aloud dialog, a frequency table, a list of sources, a
 * listening-period timer and a single-line input field. ScriptTextView is the shared renderer, and
 * ReadAloudView reuses it at a fixed large size. For each line it calls GMDSS.fill and then
 * ScriptText.segments, and styles each run by its blank flag. ListenTimer keeps its start time in
 * remembered state and asks ScriptText.listenLeft and listenClock for the remaining count and its
 * display. Colours and fonts come from the Sage theme values throughout.
 */
package com.galbenor.bridgecon.feature.gmdss

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.galbenor.bridgecon.core.gmdss.GMDSS
import com.galbenor.bridgecon.core.gmdss.Script
import com.galbenor.bridgecon.core.gmdss.ScriptText
import com.galbenor.bridgecon.core.gmdss.ShipDetails
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScheme
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sageField
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.tracking
import kotlinx.coroutines.delay

/** Script lines with the ship's details filled in. Empty lines become spacing; unfilled blanks show
 *  faded and underlined. */
@Composable
internal fun ScriptTextView(
    lines: List<String>,
    ship: ShipDetails,
    position: String,
    nature: String,
    help: String,
    size: Float,
    colour: Color,
    text: ScriptText,
) {
    // Gaps scale with the font size: at size 30 lines sit 7.5dp apart. An empty line adds a 12dp
    // spacer (0.4 × size), and spacedBy still puts the normal gap on each side of that spacer.
    Column(verticalArrangement = Arrangement.spacedBy((size * 0.25f).dp)) {
        for (line in lines) {
            // An empty string marks a paragraph break, so it is never passed to GMDSS.fill or
            // segmented.
            if (line.isEmpty()) {
                Spacer(Modifier.height((size * 0.4f).dp))
                continue
            }
            // Substitution runs before segmentation, so text.segments works on the already-filled
            // line. Each run it returns carries a blank flag that picks the run's style.
            val filled = GMDSS.fill(line, ship, position, nature, help)
            val annotated = buildAnnotatedString {
                for (run in text.segments(filled)) {
                    if (run.blank) {
                        // An unfilled blank: faded and underlined.
                        withStyle(
                            SpanStyle(
                                color = colour.copy(alpha = 0.55f),
                                textDecoration = TextDecoration.Underline,
                            )
                        ) { append(run.text) }
                    } else {
                        append(run.text)
                    }
                }
            }
            // The Text colour is the base for every run, and blank runs override it with the same
            // colour at 55% alpha. Line height is 1.2 × size, for example 36sp at size 30.
            Text(
                text = annotated,
                color = colour,
                style = TextStyle(
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = size.sp,
                    lineHeight = (size * 1.2f).sp,
                ),
            )
        }
    }
}

/** Full-screen "read aloud": the script text, large, white on black. Screen stays awake while shown. */
@Composable
internal fun ReadAloudView(
    script: Script,
    ship: ShipDetails,
    position: String,
    nature: String,
    help: String,
    text: ScriptText,
    onDismiss: () -> Unit,
) {
    // usePlatformDefaultWidth = false lets the content take the whole screen width instead of the
    // platform dialog width. decorFitsSystemWindows = false lets it extend under the system bars.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false, decorFitsSystemWindows = false,
        ),
    ) {
        val view = LocalView.current
        // Keyed on Unit, so keepScreenOn is set once each time the dialog enters composition.
        // KeepScreenOnDispose clears it when the dialog is dismissed, so the flag does not outlast
        // the dialog.
        DisposableEffect(Unit) {
            view.keepScreenOn = true
            KeepScreenOnDispose(view)
        }
        // Everything inside, including the Sage colours used for the title, is composed within
        // SageScheme(true).
        SageScheme(true) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            // The column scrolls so long scripts at 30sp can be read to the end. The extra 40dp of
            // top padding puts the title 64dp down, below most of the close button, which sits
            // 20dp to 68dp from the top. The close button is declared after the column, so it
            // draws above the scrolling text.
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp).padding(top = 40.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                Text(
                    script.title.uppercase(),
                    color = Sage.accentText,
                    style = SageFont.sage(14, SageWeight.bold).tracking(1f),
                )
                // This is the same renderer used elsewhere, pinned to size 30 and white, whatever
                // the caller's settings.
                ScriptTextView(
                    lines = script.lines, ship = ship, position = position, nature = nature, help = help,
                    size = 30f, colour = Color.White, text = text,
                )
            }
            // Round close button in the top corner.
            Box(
                Modifier.align(Alignment.TopEnd)
                    .padding(20.dp)
                    .size(48.dp)
                    .sagePressable(onDismiss, label = tr("Close"))
                    .background(Color.White.copy(alpha = 0.15f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                SfIcon(
                    SF.xmark,
                    18.dp,
                    SageWeight.bold,
                    Color.White,
                )
            }
        }
        } // SageScheme
    }
}

/** A frequency reference as a small table: the first row is the header, the first column names the
 *  facility. Rows are padded out to the widest so the columns line up. */
@Composable
internal fun FrequencyTable(rows: List<List<String>>, size: Float = 14f) {
    // The column count is the widest row, so rows must not be empty. maxOf throws on an empty
    // list.
    val cols = rows.maxOf { it.size }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        rows.forEachIndexed { ri, cells ->
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // Each cell has weight 1f, so all columns share the row width equally regardless
                // of their content.
                for (ci in 0 until cols) {
                    // Short rows are padded with empty cells. For example, with a three-cell
                    // header, the row ["VHF", "156.525"] gets "" as its third cell, which keeps
                    // later columns aligned.
                    val cell = cells.getOrElse(ci) { "" }
                    // Header row bold and smaller, name column semibold, frequencies in numeric medium.
                    val style = when {
                        // The header is 0.8 × size, so 11.2 at the default 14. The row check comes
                        // first, so the header's first cell is bold rather than semibold.
                        ri == 0 -> SageFont.sage(size * 0.8f, SageWeight.bold)
                        ci == 0 -> SageFont.sage(size, SageWeight.semibold)
                        else -> SageFont.sageNum(size, SageWeight.medium)
                    }
                    Text(
                        cell,
                        modifier = Modifier.weight(1f),
                        color = if (ri == 0) Sage.inkMuted else Sage.ink,
                        style = style,
                    )
                }
            }
            // A thin rule under the header row.
            if (ri == 0) Box(Modifier.fillMaxWidth().height(1.dp).background(Sage.inkFaint))
        }
    }
}

/** The sources the script text is quoted from, shown quietly as small pills. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun SourcesView(sources: List<String>) {
    // The heading shows even when sources is empty. The onDark colours assume the view sits on a
    // dark background.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(tr("SOURCES"), color = Sage.onDarkMuted, style = SageFont.sage(11, SageWeight.semibold).tracking(0.8f))
        // FlowRow wraps the pills onto further lines when they don't fit across, with 6dp between
        // pills and between lines.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            for (source in sources) {
                Text(
                    source,
                    modifier = Modifier
                        .background(Sage.onDarkFaint, CircleShape)
                        .padding(horizontal = 9.dp, vertical = 5.dp),
                    color = Sage.onDarkMuted,
                    style = SageFont.sage(11, SageWeight.medium),
                )
            }
        }
    }
}

/** Listening-period timer: a Start button, a dial that fills as the time passes, a live countdown, and a
 *  haptic with the dial turning green once the period is up. */
@Composable
internal fun ListenTimer(seconds: Int) {
    // started holds the wall-clock milliseconds when Start was pressed and is null before that.
    // now holds the time of the last tick. Both are remembered, so they last across recompositions
    // but reset when the timer leaves composition.
    var started by remember { mutableStateOf<Long?>(null) }
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Tick once a second while running.
    LaunchedEffect(started) {
        // The loop is keyed on started, so Restart cancels the running loop and launches a new
        // one. Since started never returns to null, ticking continues after the period is up.
        while (started != null) {
            now = System.currentTimeMillis()
            delay(1000)
        }
    }
    // elapsed is in seconds and stays null until Start. For example, started = 1000 and now =
    // 61000 gives 60.0, and listenLeft turns that and the period length into the whole remaining
    // count.
    val elapsed = started?.let { (now - it) / 1000.0 }
    val remaining = ScriptText.listenLeft(seconds, elapsed)
    // Haptic once the listening period is up.
    val haptic = LocalHapticFeedback.current
    // The key is the boolean, so the effect restarts only when it flips. The inner check stops the
    // haptic on runs where the key is false, such as first composition or right after Restart. The
    // haptic therefore fires once each time the countdown reaches zero.
    LaunchedEffect(remaining == 0 && started != null) {
        if (remaining == 0 && started != null) haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }
    // The dial eases between the one-second ticks rather than jumping.
    val progress by animateFloatAsState(
        targetValue = (seconds - remaining).toFloat() / seconds,
        animationSpec = tween(durationMillis = 1000), label = "listen",
    )
    // progress is (seconds − remaining) / seconds: with seconds = 300 and remaining = 150 it is 0.5,
    // so the coloured arc sweeps 180°. Because it tracks what has passed, the arc grows as time passes.
    val arcTrack = Sage.well
    // The coloured arc switches to Sage.go once remaining reaches zero.
    val arcDone = if (remaining == 0) Sage.go else Sage.accentText
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(50.dp), contentAlignment = Alignment.Center) {
            Canvas(Modifier.fillMaxSize()) {
                // Half the stroke is inset on every side, because the stroke is centred on its
                // path. This keeps the ring inside the 50dp box: the arc diameter is 50 − 6 =
                // 44dp.
                val stroke = 6.dp.toPx()
                val inset = stroke / 2
                val arcSize = Size(size.width - stroke, size.height - stroke)
                // The full 360° track is drawn first, so the progress arc lies on top of it.
                drawArc(
                    arcTrack, startAngle = 0f, sweepAngle = 360f, useCenter = false,
                    topLeft = Offset(inset, inset), size = arcSize, style = Stroke(stroke),
                )
                // A start angle of -90° is twelve o'clock, and the sweep runs clockwise from
                // there.
                drawArc(
                    arcDone, startAngle = -90f, sweepAngle = 360f * progress, useCenter = false,
                    topLeft = Offset(inset, inset), size = arcSize, style = Stroke(stroke, cap = StrokeCap.Round),
                )
            }
            GmdssSymbol("ear", 15.dp, Sage.accentText)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // listenClock formats the remaining count, which is ticking only after Start.
            Text(ScriptText.listenClock(remaining), color = Sage.ink, style = SageFont.sageNum(26, SageWeight.semibold))
            Text(tr(when {
                started == null -> "listening time"
                remaining == 0 -> "five minutes up"
                else -> "keep listening"
            }), color = Sage.inkMuted, style = SageFont.sage(12))
        }
        // now is set to the same instant as started, so elapsed reads 0 at once instead of using a
        // stale tick. started is non-null there because it was just assigned. Once running, the
        // button switches to the ghost style and reads Restart.
        PillButton(
            tr(if (started == null) "Start" else "Restart"),
            { started = System.currentTimeMillis(); now = started!! },
            Modifier,
            if (started == null) PillKind.accent else PillKind.ghost,
            true,
        )
    }
}

/** A single-line text field with a placeholder prompt, for the script fill-ins. */
@Composable
internal fun GmdssField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    style: TextStyle = SageFont.sage(17),
    colour: Color = Sage.onDark,
    placeholderColour: Color = Sage.onDarkMuted,
    keyboardType: KeyboardType = KeyboardType.Text,
    capitalize: Boolean = true,
    /** Text alignment; `Center` centres the field's content, anything else keeps it at the start. */
    align: TextAlign = TextAlign.Start,
    horizontalPadding: Dp = 12.dp,
    verticalPadding: Dp = 11.dp,
    contentDescription: String? = null,
) {
    // focused is updated by onFocusChanged and passed to sageField, which decorates the box around
    // the text.
    var focused by remember { mutableStateOf(false) }
    // The semantics node is added only when a description is given. Otherwise an empty Modifier
    // leaves the chain unchanged.
    val described = if (contentDescription != null) {
        Modifier.semantics { this.contentDescription = contentDescription }
    } else {
        Modifier
    }
    // The field is controlled: it shows whatever value the caller passes, so onValueChange must feed the
    // new text back, or typing has no effect. Autocorrect is off, and capitalisation is per
    // sentence only when capitalize is true.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        singleLine = true,
        textStyle = style.copy(color = colour, textAlign = align),
        cursorBrush = SolidColor(Sage.accentText),
        keyboardOptions = KeyboardOptions(
            capitalization = if (capitalize) KeyboardCapitalization.Sentences else KeyboardCapitalization.None,
            autoCorrectEnabled = false,
            keyboardType = keyboardType,
            imeAction = ImeAction.Done,
        ),
        modifier = modifier
            .onFocusChanged { focused = it.isFocused }
            .then(described),
        decorationBox = { inner ->
            Box(
                Modifier.sageField(focused).padding(horizontal = horizontalPadding, vertical = verticalPadding),
                contentAlignment = if (align == TextAlign.Center) Alignment.Center else Alignment.CenterStart,
            ) {
                // The label shows only while the value is empty and uses the same alignment, so
                // it starts where typed text will. It is declared before inner, so the cursor
                // draws above it.
                if (value.isEmpty()) {
                    Text(
                        label,
                        color = placeholderColour,
                        maxLines = 1,
                        style = style.copy(textAlign = align),
                    )
                }
                inner()
            }
        },
    )
}
