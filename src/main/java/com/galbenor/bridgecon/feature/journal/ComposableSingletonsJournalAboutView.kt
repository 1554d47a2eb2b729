/*
 * Holds the About sheet's content as composable lambdas, each built once and exposed through an
 * internal read-only property. The pieces nest. aboutSheetHeroCard puts heroCardPrivateLabels and
 * aboutFiguresRow inside a HeroCard, and aboutSheetContent stacks four InfoCards whose bodies are
 * the infoCard lambdas. These cross-references sit inside lambda bodies and are read only when a
 * lambda runs, so the textual order of the top-level declarations doesn't matter. Every
 * user-facing string passes through tr except the figures "2 L" and "150".
 */
package com.galbenor.bridgecon.feature.journal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutFeature
import com.galbenor.bridgecon.ui.sage.AboutFigure
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

/**
 * Content for the hero card's label row: "Private" at the start and "Works offline" at the end,
 * both semibold 13 in Sage.onAccent. The RowScope receiver is needed because the Spacer between
 * them takes Modifier.weight(1f), which pushes the second label to the far edge.
 */
internal val heroCardPrivateLabels: @Composable RowScope.() -> Unit
    get() = _heroCardPrivateLabels

/**
 * Built once when the file loads, so every caller gets the same lambda instance, and a composable
 * receiving it sees an unchanged argument across recompositions.
 */
private var _heroCardPrivateLabels: @Composable RowScope.() -> Unit = {
        JournalLabel(
            text = tr("Private"),
            symbol = JournalSymbol.lock,
            style = SageFont.sage(
                size = 13, weight = SageWeight.semibold
            ),
            color = Sage.onAccent
        )
        Spacer(modifier = Modifier.weight(1f))
        JournalLabel(
            text = tr("Works offline"),
            symbol = JournalSymbol.wifiSlash,
            style = SageFont.sage(
                size = 13, weight = SageWeight.semibold
            ),
            color = Sage.onAccent
        )
    }
/**
 * Three figures share the row width equally because each has weight 1f. On a 300 dp row, each
 * figure gets 100 dp. Since the weights fill the row, Arrangement.Start has no free space to
 * distribute. Figures are centred vertically so they line up on their middles.
 */
internal val aboutFiguresRow: @Composable ColumnScope.() -> Unit
    get() = _aboutFiguresRow

private var _aboutFiguresRow: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The number slot here holds a word passed through tr, while the other two numbers are
            // untranslated literals. The \n in each label forces a two-line caption.
            AboutFigure(value = tr("Text"), caption = tr(
                "or voice,\nturned into words"), modifier = Modifier.weight(1f)
            )
            AboutFigure(value = "2 L", caption = tr(
                "water a day,\nmore in heat"), modifier = Modifier.weight(1f)
            )
            AboutFigure(value = "150", caption = tr(
                "minutes of\nexercise a week"), modifier = Modifier.weight(1f)
            )
        }
    }
/**
 * Passing the two properties, rather than writing new lambdas, means HeroCard always receives the
 * same instances.
 */
internal val aboutSheetHeroCard: @Composable ColumnScope.() -> Unit
    get() = _aboutSheetHeroCard

private var _aboutSheetHeroCard: @Composable ColumnScope.() -> Unit = {
        HeroCard(
            footer = heroCardPrivateLabels,
            content = aboutFiguresRow
        )
    }
/**
 * Six feature rows with a CardDivider between neighbours, giving five dividers. A new feature
 * needs its own divider placed before it so that none trails the last row. The figures in these
 * bodies are display text only, and nothing here computes them.
 */
internal val infoCardFeatures: @Composable ColumnScope.() -> Unit
    get() = _infoCardFeatures

private var _infoCardFeatures: @Composable ColumnScope.() -> Unit = {
        AboutFeature(
            glyph = Glyph.calendar, title = tr("Contract"), detail = tr(
                "Days on board and to go, leave earned (at least 2.5 days a month under MLC 2006), and a warning at 11 months."
            )
        )
        CardDivider()
        AboutFeature(
            glyph = Glyph.mic, title = tr("Notes"), detail = tr(
                "Write, or speak and have it turned into text. The recording is always kept."
            )
        )
        CardDivider()
        AboutFeature(
            glyph = Glyph.bell, title = tr("Reminders"), detail = tr(
                "Once, daily, weekly or monthly."
            )
        )
        CardDivider()
        AboutFeature(
            glyph = Glyph.boat, title = tr("Port schedule"), detail = tr(
                "ETA and ETD in the port's own time, with a heads-up 12 hours out."
            )
        )
        CardDivider()
        AboutFeature(
            glyph = Glyph.idCard, title = tr("Documents"), detail = tr(
                "Expiry warnings at 180, 90, 30 and 7 days \u2014 renewing takes time ashore."
            )
        )
        CardDivider()
        AboutFeature(
            glyph = Glyph.drop, title = tr("Water & exercise"), detail = tr(
                "A tap per glass, a gentle reminder only when you've gone two hours without, and the WHO weekly target."
            )
        )
    }
/**
 * Two AboutNote paragraphs passed as markdown. Keep the ** pairs balanced when editing the text or
 * its translations.
 */
internal val infoCardVoiceNotes: @Composable ColumnScope.() -> Unit
    get() = _infoCardVoiceNotes

private var _infoCardVoiceNotes: @Composable ColumnScope.() -> Unit = {
        AboutNote(
            text = tr(
                "English, Russian and many other languages are turned into text **on the phone** when Android has its offline speech model for the language, otherwise **through Google** when you're connected. Needs Android 13 or later."
            )
        )
        AboutNote(
            text = tr(
                "With no connection, a note that needs Google is kept as audio and turned into text when you're back online. That sends the recording to Google."
            )
        )
    }
internal val infoCardPrivacy: @Composable ColumnScope.() -> Unit
    get() = _infoCardPrivacy

private var _infoCardPrivacy: @Composable ColumnScope.() -> Unit = {
        AboutNote(
            text = tr(
                "Your journal is kept on this phone and saved by Android backup to your own Google account, so it survives a lost phone. Nobody else can read it, us included. Voice notes turned into text online are sent to Google."
            )
        )
    }
internal val infoCardCredits: @Composable ColumnScope.() -> Unit
    get() = _infoCardCredits

private var _infoCardCredits: @Composable ColumnScope.() -> Unit = {
        AboutNote(
            text = tr(
                "Mood faces: Fluent Emoji, © Microsoft Corporation, MIT License."
            )
        )
    }
/**
 * Body of the About sheet: four InfoCards, each pairing a translated title with one of the card
 * lambdas above. The call order is the order shown on screen.
 */
internal val aboutSheetContent: @Composable ColumnScope.() -> Unit
    get() = _aboutSheetContent

private var _aboutSheetContent: @Composable ColumnScope.() -> Unit = {
        InfoCard(
            title = tr(
                "What's in it"
            ), content = infoCardFeatures
        )
        InfoCard(
            title = tr(
                "Voice notes"
            ), content = infoCardVoiceNotes
        )
        InfoCard(
            title = tr(
                "Your privacy"
            ), content = infoCardPrivacy
        )
        InfoCard(
            title = tr(
                "Credits"
            ), content = infoCardCredits
        )
    }
