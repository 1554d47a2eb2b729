/*
 * Renders one IAMSAR topic as a scrolling screen: a hero card made from the topic's first block
 * when that block is a Lead, then every block drawn in list order by a dispatcher. The dispatcher
 * turns each block kind into a card: numbered or bulleted lists, a red-bordered "never" card,
 * notes, an animated manoeuvre player, search-pattern and see-also rows, or calculator cards. Taps
 * on rows go out through the open callback with page strings built by patternPage and topicPage.
 * SARTurns keeps the chosen recovery turn in saveable state, and its player, rudder orders and
 * verdict columns all follow that one choice. Scenes are remembered against both the manoeuvre and
 * the current language, so switching language rebuilds them with translated text.
 */
package com.galbenor.bridgecon.feature.iamsar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.iamsar.IAMSAR
import com.galbenor.bridgecon.core.iamsar.SARManoeuvre
import com.galbenor.bridgecon.core.iamsar.SARPattern
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.markdown
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.OrigamiTile
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.tracking

/**
 * One shared horizontal padding for every body card, so blocks line up with the screen gutter;
 * callers chain further modifiers onto it, such as fillMaxWidth for notes.
 */
private val gutter = Modifier.padding(horizontal = Sage.gutter)

/**
 * The lead text appears only in the hero, and only when the Lead is the first block, because the
 * body dispatcher draws nothing for Lead blocks; a Lead placed anywhere else is never shown.
 */
@Composable
fun IAMSARTopicView(
    topic: IAMSAR.Topic,
    onBack: () -> Unit,
    open: (String) -> Unit,
) {
    SageScreen(
        null,
        topic.title,
        onBack,
        hero = {
            val lead = topic.blocks.firstOrNull() as? IAMSAR.Block.Lead
            if (lead != null) {
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .sageCard()
                        .padding(18.dp),
                ) {
                    OrigamiTile(
                        glyph(topic.glyph),
                        size = 44.dp,
                        tint = if (topic.id == "mob") Sage.alert else Sage.fold,
                        onPage = true,
                    )
                    Text(
                        sarText(lead.text),
                        style = SageFont.sage(17, SageWeight.semibold),
                        color = Sage.ink,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        },
    ) {
        // Blocks are drawn in the order the topic lists them, and each gets the same open callback
        // for navigation.
        for (block in topic.blocks) Block(block, open)
    }
}

@Composable
private fun Block(block: IAMSAR.Block, open: (String) -> Unit) {
    // Object blocks such as Turns, Patterns, Drift, Radius and Eta are matched by equality without
    // is, and data blocks are matched by type so their fields can be read.
    when (block) {
        is IAMSAR.Block.Lead -> Unit
        is IAMSAR.Block.Steps -> SARList(block.title, block.items, numbered = true, modifier = gutter)
        is IAMSAR.Block.Points -> SARList(block.title, block.items, numbered = false, modifier = gutter)
        is IAMSAR.Block.Never -> SARNever(block.items, modifier = gutter)
        is IAMSAR.Block.Note -> Text(
            sarText(block.text),
            style = SageFont.sage(12),
            color = Sage.onDarkMuted,
            modifier = gutter.fillMaxWidth(),
        )

        IAMSAR.Block.Turns -> SARTurns(modifier = gutter)
        is IAMSAR.Block.Player -> {
            // Rebuilt when the manoeuvre or the language changes.
            val manoeuvre = block.manoeuvre
            // Reading the language here makes it a key of the remembered scene below, so a
            // language change rebuilds the scene with freshly translated labels even when the
            // manoeuvre stays the same.
            val language = L10n.language.value
            val scene = remember(manoeuvre, language) { manoeuvre.scene(coreTr) }
            // The player height depends on the manoeuvre: hiLine gets 260 dp, ditching gets 240
            // dp, and every other manoeuvre gets 320 dp.
            val height = when (manoeuvre) {
                SARManoeuvre.hiLine -> 260.dp
                SARManoeuvre.ditching -> 240.dp
                else -> 320.dp
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                modifier = gutter.fillMaxWidth().sageCard().padding(16.dp),
            ) {
                Text(
                    manoeuvre.title(coreTr).uppercase(L10n.locale),
                    style = SageFont.sage(11, SageWeight.semibold).tracking(0.8f),
                    color = Sage.inkMuted,
                )
                SARPlayer(scene, height)
            }
        }

        IAMSAR.Block.Patterns -> Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = gutter,
        ) {
            // The list comes from every SARPattern entry in declaration order, not from the block,
            // so a Patterns block always shows the full set with each pattern's code as its badge.
            for (pattern in SARPattern.entries) {
                IAMSARRow(
                    glyph(pattern.glyph),
                    title = pattern.title(coreTr),
                    subtitle = pattern.use(coreTr),
                    badge = pattern.code,
                    action = { open(patternPage(pattern)) },
                )
            }
        }

        IAMSAR.Block.Drift -> SARDriftCard(modifier = gutter)
        IAMSAR.Block.Radius -> SARRadiusCard(modifier = gutter)
        IAMSAR.Block.Eta -> SARETACard(modifier = gutter)

        is IAMSAR.Block.Links -> Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = gutter,
        ) {
            Text(
                tr("SEE ALSO"),
                style = SageFont.sage(11, SageWeight.semibold).tracking(0.8f),
                color = Sage.onDarkMuted,
                modifier = Modifier.padding(horizontal = 4.dp),
            )
            for (id in block.ids) {
                // Ids that IAMSAR.topic cannot resolve are skipped with continue, so a bad link
                // drops its row instead of failing the whole block.
                val linked = IAMSAR.topic(id, coreTr) ?: continue
                IAMSARRow(
                    glyph(linked.glyph),
                    title = linked.title,
                    subtitle = linked.subtitle,
                    action = { open(topicPage(linked.id)) },
                )
            }
        }
    }
}

/**
 * Dividers go only between items (i > 0), so a single item has none, and an empty list shows just
 * the card title. Numbered badges show i + 1, so the first item reads "1".
 */
@Composable
fun SARList(title: String, items: List<String>, numbered: Boolean, modifier: Modifier = Modifier) {
    InfoCard(title, modifier = modifier) {
        items.forEachIndexed { i, item ->
            if (i > 0) CardDivider()
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 9.dp),
            ) {
                if (numbered) {
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier
                            .size(24.dp)
                            .background(Sage.accent, shape = CircleShape),
                    ) {
                        Text(
                            (i + 1).toString(),
                            style = SageFont.sageNum(12, SageWeight.bold),
                            color = Sage.onAccent,
                        )
                    }
                } else {
                    // The bullet dot is pushed down 7 dp so it sits level with the first text line
                    // rather than the top of a wrapped item.
                    Box(
                        modifier = Modifier
                            .padding(start = 4.dp, top = 7.dp, end = 4.dp)
                            .size(6.dp)
                            .background(Sage.accentText, shape = CircleShape),
                    )
                }
                Text(
                    sarText(item),
                    style = SageFont.sage(15),
                    color = Sage.ink,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
fun SARNever(items: List<String>, modifier: Modifier = Modifier) {
    // The border reuses the card corner radius so the red outline follows the rounded edge drawn
    // by sageCard.
    val shape = RoundedCornerShape(Sage.cardRadius)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .sageCard()
            .border(1.5.dp, Sage.alert.copy(alpha = 0.55f), shape)
            .padding(18.dp),
    ) {
        SageLabel(
            tr("Never").uppercase(L10n.locale),
            symbol = SF.handRaisedFill,
            modifier = Modifier.padding(bottom = 6.dp),
            style = SageFont.sage(12, SageWeight.bold).tracking(0.8f),
            color = Sage.alert,
        )
        // Items are laid out like SARList's, but each row starts with a red cross instead of a
        // number or a dot.
        items.forEachIndexed { i, item ->
            if (i > 0) CardDivider()
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 9.dp),
            ) {
                SfIcon(SF.xmark, size = 12.dp, weight = SageWeight.heavy, tint = Sage.alert, modifier = Modifier.padding(top = 3.dp))
                Text(
                    sarText(item),
                    style = SageFont.sage(15),
                    color = Sage.ink,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
fun SARTurns(modifier: Modifier = Modifier) {
    // The selection starts on Williamson and is kept through rememberSaveable, so it survives
    // configuration changes; the enum value is what gets saved.
    var manoeuvre by rememberSaveable { mutableStateOf(SARManoeuvre.williamson) }
    val language = L10n.language.value

    Column(
        verticalArrangement = Arrangement.spacedBy(14.dp),
        modifier = modifier,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier
                .fillMaxWidth()
                .sageCard()
                .padding(16.dp),
        ) {
            Text(
                tr("RECOVERY TURN"),
                style = SageFont.sage(11, SageWeight.semibold).tracking(0.8f),
                color = Sage.inkMuted,
            )
            PillSegmented(
                manoeuvre,
                { manoeuvre = it },
                options = listOf(
                    SARManoeuvre.williamson to tr("Williamson"),
                    SARManoeuvre.anderson to tr("Anderson"),
                    SARManoeuvre.scharnow to tr("Scharnow"),
                ),
                compact = true,
            )
            // A fresh player for each manoeuvre.
            key(manoeuvre) {
                // The language key rebuilds the scene after a language change even while the same
                // manoeuvre stays selected.
                val scene = remember(manoeuvre, language) { manoeuvre.scene(coreTr) }
                SARPlayer(scene, 330.dp)
            }
            // The caption is fixed text and does not change with the selected manoeuvre.
            Text(
                tr("Clock for a 200 m ship at 15 kn. Yours turns her own way: know her turning circle."),
                style = SageFont.sage(12),
                color = Sage.inkMuted,
            )
        }

        // Facts are fetched again on every recomposition from the current selection. Their orders
        // feed the numbered list, and good and watch feed the two verdict columns.
        val facts = IAMSAR.facts(manoeuvre, coreTr)
        SARList(tr("Rudder orders"), facts.orders, numbered = true)

        // IntrinsicSize.Min gives the row the height of its taller child, and each Verdict fills
        // that height, so both columns end level even when one has more items.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
        ) {
            Verdict(tr("Good"), facts.good, Sage.go, SF.checkmark, Modifier.weight(1f))
            Verdict(tr("Watch out"), facts.watch, Sage.alert, SF.exclamationmark, Modifier.weight(1f))
        }

        // Each row's number is a literal label rather than an index, so reordering rows means
        // editing the labels too.
        InfoCard(tr("Which turn")) {
            SARInfoRow("1", markdown("★ The Williamson is the *primary* turn. Started together, the two ships close on *ahead* flank to flank, steady where you are."))
            CardDivider()
            SARInfoRow("2", "It begins with a **full turn** toward the man: fastest abeam, least water in his wake.")
            CardDivider()
            SARInfoRow("3", "The Anderson follows — next turn back to steady.")
            CardDivider()
            SARInfoRow("4", markdown("**Scharnow** goes *behind*. Use it when another vessel is already in the area, and for any *cargo* ship that is *masked from you* once it closes (a cargo crew cannot see who is astern, and must not turn when you do). The *combined* turn is what needs the room markers say."))
        }
    }
}

/**
 * The title is uppercased with the app locale. Items are shown as plain Text without sarText, and
 * the modifier passed in must carry the weight that splits the row.
 */
@Composable
private fun Verdict(title: String, items: List<String>, colour: Color, icon: SF, modifier: Modifier) {
    // fillMaxHeight only has an effect inside a parent of bounded height, such as the
    // intrinsic-height row in SARTurns.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        modifier = modifier
            .fillMaxHeight()
            .sageCard()
            .padding(14.dp),
    ) {
        SageLabel(
            title.uppercase(L10n.locale),
            symbol = icon,
            style = SageFont.sage(12, SageWeight.bold).tracking(0.6f),
            color = colour,
        )
        for (item in items) {
            Text(item, style = SageFont.sage(14), color = Sage.ink)
        }
    }
}
