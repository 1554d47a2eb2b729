/*
 * Builds a scrollable debug gallery of the Sage design components on a paper background, with one
 * internal composable for each group of samples: colours, type, icons, surfaces, buttons, fields,
 * selection, navigation, content and feedback. Section gives a group a header and gutter padding,
 * and Grid and Swatch split the width into equal cells. The interactive samples keep their values
 * in remembered local state. Edits and toggles survive recomposition, but no sample shares state
 * with another and nothing is stored outside the composition.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp

/** Debug catalog showing the Sage design components. */
@Composable
fun SageCatalog() {
    // sagePaper comes after fillMaxSize in the chain, so it gets the full-screen bounds to paint
    // into.
    Box(modifier = Modifier.fillMaxSize().sagePaper()) {
        // catalogContent stacks the title and the sections in one scrolling column.
        SageStatusBar(content = catalogContent)
    }
}

@Composable
internal fun Section(title: String, body: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // The header sits outside the padded column, so only the section body gets the gutter
        // inset.
        SectionHeader(null, title)
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = Sage.gutter)) { body() }
    }
}

/** Fixed-column grid of equal-width cells; a short last row leaves its remaining cells empty. */
@Composable
private fun <T> Grid(items: List<T>, columns: Int, hSpacing: Int, vSpacing: Int, cell: @Composable (T) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(vSpacing.dp)) {
        // chunked splits the list into rows of `columns` items, and the last row may be shorter.
        // For example, 18 items in 4 columns give rows of 4, 4, 4, 4 and 2. A columns value of
        // zero or less makes chunked throw.
        items.chunked(columns).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(hSpacing.dp),
            ) {
                // The loop runs over `columns` rather than row.size. Every row therefore lays out
                // the same number of weighted boxes, and cells in a short row keep the width of
                // cells in a full row.
                repeat(columns) { index ->
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopCenter) {
                        // getOrNull returns null past the end of a short row, which leaves that
                        // box empty but still sized.
                        row.getOrNull(index)?.let { cell(it) }
                    }
                }
            }
        }
    }
}

@Composable
internal fun Colours() {
    // Sixteen name and colour pairs in four columns fill exactly four rows of the grid.
    val palette = listOf(
        "canvas" to Sage.canvas, "card" to Sage.card, "well" to Sage.well, "field" to Sage.field,
        "block" to Sage.block, "edge" to Sage.edge, "ink" to Sage.ink, "inkMuted" to Sage.inkMuted,
        "accent" to Sage.accent, "accentText" to Sage.accentText, "alert" to Sage.alert, "go" to Sage.go,
        "sea" to Sage.sea, "seaDeep" to Sage.seaDeep, "tint" to Sage.tint, "hairline" to Sage.hairline,
    )
    // Reading edge here keeps the lookup out of the drawBehind lambda, which then only captures
    // the value.
    val edge = Sage.edge
    // The lambda destructures each Pair into its label and its colour.
    Grid(palette, 4, 10, 14) { (name, colour) ->
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Each tile is filled at draw time in the rounded tile shape, using its own colour and
            // the shared edge colour.
            Box(
                modifier = Modifier.fillMaxWidth().height(44.dp)
                    .drawBehind { fillAndEdge(RoundedCornerShape(Sage.tileRadius), colour, edge) },
            )
            Text(name, color = Sage.inkMuted, style = SageFont.sage(11, SageWeight.medium))
        }
    }
}

@Composable
internal fun TypeSamples() {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The ink colour is read once and reused by every sample line except the muted caption.
        val ink = Sage.ink
        Text("Display 28 bold", color = ink, style = SageFont.sageDisplay(28))
        Text("Headline 17 bold", color = ink, style = SageFont.sage(17, SageWeight.bold))
        Text("Body 17 — the quick fix of the watch", color = ink, style = SageFont.sage(17))
        // The coordinate line uses the numeric font variant at 15 semibold.
        Text("40°42.8′N  074°00.4′W  260.3°", color = ink, style = SageFont.sageNum(15, SageWeight.semibold))
        Text("Caption 13, muted", color = Sage.inkMuted, style = SageFont.sage(13))
        // tracking(1.8f) adds letter spacing on top of the bold 14 style.
        Text("SECTION", color = ink, style = SageFont.sage(14, SageWeight.bold).tracking(1.8f))
    }
}

@Composable
internal fun Icons() {
    // Every glyph in Glyph.allCases is laid out four per row.
    Grid(Glyph.allCases, 4, 10, 16) { glyph ->
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            SageIcon(glyph, size = 22, tint = Sage.ink)
            Spacer(Modifier.width(8.dp))
            // substringAfterLast('.') keeps only the text after the last dot, so "a.b" shows as
            // "b". A name with no dot is shown whole.
            Text(glyph.name.substringAfterLast('.'), color = Sage.inkMuted, style = SageFont.sage(11))
        }
    }
}

@Composable
internal fun Surfaces() {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // The Base swatch draws nothing, so only the catalog background behind it shows.
            Swatch("Base") { }
            Swatch("Card") { Box(Modifier.sageCard()) }
            Swatch("Inset") { Box(Modifier.sageInset()) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // The dog-ear variant uses the same card modifier with its dogEar flag set.
            Swatch("Dog-ear") { Box(Modifier.sageCard(dogEar = true)) }
            Swatch("Block") { Box(Modifier.sageCard(fill = Sage.block)) }
            Swatch("Disc") { Box(Modifier.sageDisc()) }
        }
    }
}

@Composable
private fun RowScope.Swatch(name: String, surface: @Composable () -> Unit) {
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A fixed 70dp box centres whatever surface the caller passes in.
        Box(modifier = Modifier.fillMaxWidth().height(70.dp), contentAlignment = Alignment.Center) {
            surface()
        }
        Text(name, color = Sage.ink, style = SageFont.sage(15))
    }
}

@Composable
internal fun Buttons() {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        PillButton(onClick = {}, modifier = Modifier.fillMaxWidth(), kind = PillKind.accent) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon tint comes from the ambient content colour in effect inside the button
                // content, not from a fixed colour.
                SageIcon(Glyph.bell, size = 17, tint = LocalContentColor.current)
                Spacer(Modifier.width(8.dp))
                Text("Primary")
            }
        }
        PillButton(onClick = {}, modifier = Modifier.fillMaxWidth(), kind = PillKind.primary) {
            Text("Primary")
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // These calls use the overload that takes a text label instead of a content lambda.
            PillButton("Ghost", onClick = {}, kind = PillKind.ghost)
            PillButton("Ink", onClick = {}, kind = PillKind.ink)
            PillButton("Alert", onClick = {}, kind = PillKind.alert)
            PillButton("Compact", onClick = {}, kind = PillKind.accent, compact = true)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            CircleIconButton(SF.minus, onClick = {})
            CircleIconButton(SF.plus, filled = true, onClick = {})
            // LocalSageRaisedButtons is set to true for this one button only. It appears beside
            // the two buttons that use the default value.
            CompositionLocalProvider(LocalSageRaisedButtons provides true) {
                CircleIconButton(SF.plus, onClick = {})
            }
            MenuButton(action = {})
            // The weighted spacer absorbs the leftover width, so the buttons stay packed at the
            // start of the row.
            Spacer(Modifier.weight(1f))
        }
    }
}

@Composable
internal fun Fields() {
    // Each field keeps its own remembered text, and its onValue writes straight back to that text.
    var email by remember { mutableStateOf("contact@example.com") }
    var wrong by remember { mutableStateOf("name@example") }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        Text("Email address", color = Sage.ink, style = SageFont.sage(15, SageWeight.bold))
        CatalogField(value = email, onValue = { email = it })
        Text("Email address", modifier = Modifier.padding(top = 10.dp), color = Sage.ink, style = SageFont.sage(15, SageWeight.bold))
        // The error flag is fixed at true. It does not depend on what the field contains.
        CatalogField(value = wrong, onValue = { wrong = it }, error = true)
        SageLabel(
            "Enter a valid email address.", symbol = SF.exclamationTriangleFill,
            style = SageFont.sage(14), color = Sage.alert,
        )
        // This focused sample is static text drawn with sageField(true), so it shows the focused
        // border without taking focus.
        Text("Focused", modifier = Modifier.padding(top = 10.dp), color = Sage.ink, style = SageFont.sage(15, SageWeight.bold))
        Text(
            "contact@example.com",
            modifier = Modifier.fillMaxWidth().sageField(true).padding(horizontal = 14.dp, vertical = 12.dp),
            color = Sage.ink, style = SageFont.sage(17),
        )
    }
}

/** Interactive text field for the catalog: focus and the error flag drive the field border. */
@Composable
private fun CatalogField(value: String, onValue: (String) -> Unit, error: Boolean = false) {
    // The interaction source is remembered so the same instance survives recomposition.
    // collectIsFocusedAsState then reports the focus changes of this field.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // The decoration lambda wraps the inner text field in a box with the border and padding. The
    // inner content has to be called inside it for the editable text to appear.
    BasicTextField(
        value = value, onValueChange = onValue,
        modifier = Modifier.fillMaxWidth(),
        textStyle = SageFont.sage(17).copy(color = Sage.ink),
        singleLine = true,
        interactionSource = interaction,
        cursorBrush = SolidColor(Sage.tint),
    ) { inner ->
        Box(
            modifier = Modifier.fillMaxWidth().sageField(focused, error)
                .padding(horizontal = 14.dp, vertical = 12.dp),
        ) { inner() }
    }
}

@Composable
internal fun Selection() {
    var notifications by remember { mutableStateOf(true) }
    var summary by remember { mutableStateOf(true) }
    var darkMode by remember { mutableStateOf(false) }
    Column {
        // Each control receives its current value and a callback that stores the new value in its
        // own state.
        SageCheckboxToggle(notifications, { notifications = it }, modifier = Modifier.padding(vertical = 12.dp), label = { Text("Session alerts", color = Sage.ink, style = SageFont.sage(17)) })
        CardDivider()
        // The whole row is pressable and flips summary. SageRadio only shows the current value and
        // has no handler of its own.
        Row(
            modifier = Modifier.fillMaxWidth().sagePressable({ summary = !summary }, 1f).padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            SageRadio(summary)
            Text("Daily summary", color = Sage.ink, style = SageFont.sage(17))
        }
        CardDivider()
        // The state named darkMode backs the "Beep at alarm" toggle.
        SageToggle(
            darkMode, { darkMode = it }, modifier = Modifier.padding(vertical = 10.dp),
            label = { Text("Beep at alarm", color = Sage.ink, style = SageFont.sage(17)) },
        )
    }
}

@Composable
internal fun Navigation() {
    // mutableIntStateOf holds the selected index as an Int. Its starting value of 0 matches the
    // first pair passed to PillSegmented.
    var tab by remember { mutableIntStateOf(0) }
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Each option pairs an index with a label, and selecting one writes that index to tab.
        PillSegmented(tab, { tab = it }, listOf(0 to "Overview", 1 to "Details", 2 to "Settings"))
        // The selected flag is fixed on Tides and every tab action is empty, so taps here do not
        // change the selection.
        SageTabBar(
            listOf(
                SageTabItem(Glyph.tides, "Tides", true) {},
                SageTabItem(Glyph.checklists, "Checklists") {},
                SageTabItem(Glyph.gmdss, "GMDSS") {},
                SageTabItem(Glyph.settings, "Settings") {},
            ),
        )
    }
}

@Composable
internal fun Content() {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        SageListCard(icon = SF.docText, title = "Project notes", detail = "Updated today")
        InfoCard("Workings") {
            Text("DIP  2.8′", color = Sage.ink, style = SageFont.sageNum(17))
        }
        HeroCard {
            Text("7.5kn", color = Sage.ink, style = SageFont.sageDisplay(38))
            Text("fair tide", color = Sage.inkMuted, style = SageFont.sage(17))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // All four tiles get the same 140dp height, and the trailing spacer keeps them packed
            // at the start of the row.
            VerticalTile("Card", "12°", height = 140.dp)
            VerticalTile("Accent", "34°", style = VerticalTileStyle.accent, height = 140.dp)
            VerticalTile("Muted", "56°", style = VerticalTileStyle.muted, height = 140.dp)
            VerticalTile("Outline", "—", style = VerticalTileStyle.outline, height = 140.dp)
            Spacer(Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            DiamondBadge("24")
            NameChip("N")
            // The ring indicator is given the value 0.66 and the accentText tint.
            RingIndicator(0.66, tint = Sage.accentText)
            Spacer(Modifier.weight(1f))
        }
    }
}

@Composable
internal fun Feedback() {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // One banner is shown for each of the success, warning and info kinds.
        SageBanner(kind = SageBannerKind.success, text = "Changes saved")
        SageBanner(kind = SageBannerKind.warning, text = "Sun is below the horizon at this time and DR.")
        SageBanner(kind = SageBannerKind.info, text = "Tide alerts reach three days ahead.")
        // The empty state receives a glyph, a title, a message and an action button with an empty
        // handler. The top padding separates it from the banners above.
        SageEmptyState(
            Glyph.boat, "No notes yet", "Capture your first idea.",
            actionTitle = "Create a note", action = {}, modifier = Modifier.padding(top = 4.dp),
        )
    }
}
