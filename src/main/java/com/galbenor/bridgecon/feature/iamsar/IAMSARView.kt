/*
 * Shows the IAMSAR hub as a small navigation stack of page keys held in saveable state, where an
 * empty stack means the home screen. Home rows push `topic:` keys, and topic views can push
 * further keys through the same `open` callback. Each key is parsed back to decide what to render.
 * Topic and pattern pages check purchases before showing content and fall back to a locked page.
 * Shared row and glyph helpers are internal so other IAMSAR screens can use them.
 */
package com.galbenor.bridgecon.feature.iamsar

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement.spacedBy
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.iamsar.IAMSAR
import com.galbenor.bridgecon.core.iamsar.SARPattern
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.store.LocalPurchases
import com.galbenor.bridgecon.store.LockedPage
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.markdown
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutButton
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.OrigamiTile
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.sageShadow
import com.galbenor.bridgecon.ui.sage.tracking

/**
 * The IAMSAR hub — a small in-memory nav stack over the [IAMSAR] content: home → a topic (or a
 * pattern), with an about button for the disclaimer. Free topics read openly, the rest take the
 * Paywall.
 */

/** A page on the stack: `topic:<id>` or `pattern:<name>`. */
internal typealias SARPage = String

/** The topics shown as full-width hero rows, kept out of the grouped list. */
private val hero = listOf("mob", "alert", "patterns")

/**
 * The `topic:` prefix written here is the one `IAMSARView` tests for and strips before looking the
 * topic up.
 */
internal fun topicPage(id: String): SARPage = "topic:$id"

/**
 * The key stores the pattern's `name`, which `IAMSARView` turns back into a pattern with
 * `SARPattern.of`.
 */
internal fun patternPage(p: SARPattern): SARPage = "pattern:${p.name}"

@Composable
fun IAMSARView(onBack: () -> Unit) {
    val context = LocalContext.current
    // The stack always starts at home.
    val initial = remember {
        (context as? Activity)?.intent
        emptyList<SARPage>()
    }
    // The stack is a plain list of strings kept with `rememberSaveable`, so the open pages are
    // restored after the activity is recreated.
    var stack by rememberSaveable { mutableStateOf(initial) }
    // Holds per-page saved UI state, such as scroll positions, while the pages inside
    // `AnimatedContent` leave and re-enter composition.
    val saveableStateHolder = rememberSaveableStateHolder()
    // Assigning a new list, rather than mutating one, is the state change that makes
    // `AnimatedContent` move to the new page.
    val open: (SARPage) -> Unit = { page -> stack = stack + page }
    // `dropLast(1)` on an empty list returns an empty list, so an extra pop stays at home.
    val pop: () -> Unit = { stack = stack.dropLast(1) }

    // Back is handled here only while a page is open; at home it is left to the outer handlers.
    BackHandler(enabled = stack.isNotEmpty()) { pop() }

    AnimatedContent(
        targetState = stack,
        transitionSpec = {
            val spec = tween<IntOffset>(durationMillis = 350)
            if (targetState.size >= initialState.size) {
                slideInHorizontally(spec) { it } togetherWith slideOutHorizontally(spec) { -it / 3 }
            } else {
                slideInHorizontally(spec) { -it / 3 } togetherWith slideOutHorizontally(spec) { it }
            }
        },
        label = "iamsarStack",
    ) { s ->
        val page = s.lastOrNull()
        // The key combines depth and page, so home is `0:null` and a first topic is `1:topic:mob`;
        // the same page opened at two depths keeps separate saved state.
        saveableStateHolder.SaveableStateProvider("${s.size}:$page") {
            when {
                page == null -> IAMSARHome(onBack, open)
                // Any key that is not a topic is treated as a pattern key.
                page.startsWith("topic:") -> TopicPage(page.removePrefix("topic:"), pop, open)
                else -> {
                    val pattern = SARPattern.of(page.removePrefix("pattern:"))
                    // An unknown pattern name renders nothing.
                    if (pattern != null) PatternPage(pattern, pop)
                }
            }
        }
    }
}

@Composable
private fun TopicPage(id: String, onBack: () -> Unit, open: (String) -> Unit) {
    // Reading the language here and keying `remember` on it rebuilds the topic in the new language
    // after a switch.
    val localeId = L10n.language.value
    // An id that `IAMSAR.topic` cannot resolve renders nothing.
    val topic = remember(id, localeId) { IAMSAR.topic(id, coreTr) } ?: return
    val purchases = LocalPurchases.current
    // A topic opens if the IAMSAR tool is owned or its id is in the free list; otherwise the
    // locked page shows its title and a pitch.
    if (purchases.has(Tool.iamsar) || id in IAMSAR.free) {
        IAMSARTopicView(topic, onBack, open)
    } else {
        LockedPage(Tool.iamsar, topic.title, tr("What to do, step by step, and the manoeuvres played out"), onBack)
    }
}

@Composable
private fun PatternPage(pattern: SARPattern, onBack: () -> Unit) {
    val purchases = LocalPurchases.current
    // Unlike topics, patterns have no free list, so each one needs the purchase.
    if (purchases.has(Tool.iamsar)) {
        SARPatternView(pattern, onBack)
    } else {
        LockedPage(Tool.iamsar, pattern.title(coreTr),
            tr("The pattern played out, with its legs worked for your track spacing"), onBack)
    }
}

/** The IAMSAR home: the hero topics, then the remaining topics by group, an about button in the
 *  bar and the disclaimer in a sheet. */
@Composable
private fun IAMSARHome(onBack: () -> Unit, open: (String) -> Unit) {
    var showAbout by remember { mutableStateOf(false) }
    val localeId = L10n.language.value
    // The topic list is rebuilt only when the language changes.
    val all = remember(localeId) { IAMSAR.all(coreTr) }

    // `first` throws if the id is missing, so every hero id must be among the topics that
    // `IAMSAR.all` returns.
    fun topic(id: String): IAMSAR.Topic = all.first { it.id == id }

    SageScreen(
        null,
        "IAMSAR",
        onBack,
        { AboutButton { showAbout = true } },
        {
            // The hero rows, full width.
            Column(verticalArrangement = spacedBy(12.dp)) {
                // The flags are `filled` then `alert`. Man overboard is filled in the alert
                // colour, alert is filled in accent, and patterns is outlined.
                Emergency(topic("mob"), Sage.alert, true, true) { open(topicPage("mob")) }
                Emergency(topic("alert"), Sage.accent, true, false) { open(topicPage("alert")) }
                Emergency(topic("patterns"), Sage.accentText, false, false) { open(topicPage("patterns")) }
            }
        },
    ) {
        // Below: the remaining topics, grouped.
        for (group in IAMSAR.Group.entries) {
            // Hero topics are left out here so they do not appear twice.
            val topics = all.filter { it.group == group && it.id !in hero }
            // A group with no remaining topics gets no header at all.
            if (topics.isEmpty()) continue
            Column(Modifier.padding(horizontal = Sage.gutter), verticalArrangement = spacedBy(10.dp)) {
                // Uppercasing uses the app's chosen locale, so language-specific case rules apply.
                Text(group.title(coreTr).uppercase(L10n.locale),
                    modifier = Modifier.padding(horizontal = 4.dp), color = Sage.onDarkMuted,
                    style = SageFont.sage(12, SageWeight.bold).tracking(1.0f))
                for (topic in topics) {
                    IAMSARRow(glyph(topic.glyph), topic.title, topic.subtitle) { open(topicPage(topic.id)) }
                }
            }
        }
        // The banner comes after all the groups, at the foot of the scroll.
        Text(IAMSAR.banner(coreTr),
            modifier = Modifier.padding(horizontal = Sage.gutter), color = Sage.onDarkMuted,
            style = SageFont.sage(12))
    }
    // The about sheet stays composed while the flag is set, and its dismiss callback clears the
    // flag.
    if (showAbout) IAMSARAboutView { showAbout = false }
}

/** The glyph with this name, or the IAMSAR glyph when there is none. */
internal fun glyph(name: String): Glyph = Glyph.entries.firstOrNull { it.name == name } ?: Glyph.iamsar

@Composable
private fun Emergency(t: IAMSAR.Topic, colour: Color, filled: Boolean, alert: Boolean, action: () -> Unit) {
    // Filled alert cards use `onAlert` ink, other filled cards use `onAccent`, and outlined cards
    // use the normal ink.
    val ink = if (filled) (if (alert) Sage.onAlert else Sage.onAccent) else Sage.ink
    val shape = RoundedCornerShape(Sage.cardRadius)
    Row(
        modifier = Modifier.fillMaxWidth()
            .sagePressable(action, 0.97f)
            .then(if (filled) Modifier.sageShadow(shape, colour.copy(alpha = 0.3f), 14.dp, y = 6.dp) else Modifier)
            .sageCard(fill = if (filled) colour else Sage.card)
            .then(if (!filled) Modifier.border(1.5.dp, colour.copy(alpha = 0.7f), shape) else Modifier)
            .padding(horizontal = 18.dp, vertical = 13.dp),
        horizontalArrangement = spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // `onPage` tells the tile it sits on a filled card.
        OrigamiTile(glyph(t.glyph), size = 48.dp, tint = if (alert) Sage.alert else Sage.fold, onPage = filled)
        // Titles size down to fit on one line rather than wrapping.
        Column(Modifier.weight(1f), verticalArrangement = spacedBy(3.dp)) {
            // With `minScale` 0.75, the 19sp title can shrink to about 14.25sp before it would
            // have to truncate.
            FitText(t.title, SageFont.sage(19, SageWeight.bold), ink, maxLines = 1, minScale = 0.75f)
            Text(t.subtitle, modifier = Modifier.alpha(0.85f), color = ink, maxLines = 2,
                style = SageFont.sage(13, SageWeight.medium))
        }
        // The chevron matches the ink on filled cards and is muted on outlined ones.
        SfIcon(SF.chevronRight, 15.dp, SageWeight.bold, if (filled) ink else Sage.inkMuted)
    }
}

/**
 * The trailing `action` lambda lets callers leave out `badge`, as the home list does.
 */
@Composable
internal fun IAMSARRow(
    glyph: Glyph,
    title: String,
    subtitle: String,
    badge: String? = null,
    action: () -> Unit,
) {
    val shape = RoundedCornerShape(Sage.tileRadius)
    Row(
        modifier = Modifier.fillMaxWidth()
            .sagePressable(action, 0.98f)
            .sageCard(Sage.tileRadius)
            .border(1.dp, Sage.hairline, shape)
            .padding(14.dp),
        horizontalArrangement = spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OrigamiTile(glyph, size = 44.dp)
        Column(Modifier.weight(1f), verticalArrangement = spacedBy(2.dp)) {
            Text(title, color = Sage.ink, maxLines = 2, style = SageFont.sage(16, SageWeight.semibold))
            Text(subtitle, color = Sage.inkMuted, maxLines = 2, style = SageFont.sage(12))
        }
        // The badge, when present, sits between the text and the chevron in numeric type.
        if (badge != null) Text(badge, color = Sage.accentText, style = SageFont.sageNum(12, SageWeight.bold))
        SfIcon(SF.chevronRight, 12.dp, SageWeight.semibold, Sage.accentText)
    }
}

/** A guide line as rich text, rendered from its markdown. */
internal fun sarText(s: String): AnnotatedString = markdown(s)
