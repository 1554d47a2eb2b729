package com.galbenor.bridgecon.ui.l10n

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

/** Formatter for strings that carry keys, taking its arguments as a list. */
val coreTr: (String, List<Any>) -> String = { key, args ->
    L10n.tr(key, *args.toTypedArray())
}

/** Shorthand for a translated string: `tr("Altitude")`. */
fun tr(key: String, vararg args: Any?): String =
    L10n.tr(key, *args)

/** Translated string rendered as a small Markdown subset (`**bold**`,
 * `*italic*`) into rich text. */
fun trMarkdown(key: String, vararg args: Any?): AnnotatedString =
    markdown(L10n.tr(key, *args))

/**
 * Markers are consumed and never appear in the output. An unclosed marker styles the rest of the
 * text and raises no error.
 */
fun markdown(text: String): AnnotatedString = buildAnnotatedString {
    var bold = false
    var italic = false
    val pending = StringBuilder()

    // Text is styled in runs. Each run is flushed before a toggle so it keeps the style that was
    // in force while it was collected.
    fun flush() {
        if (pending.isEmpty()) return
        withStyle(
            SpanStyle(
                fontWeight = if (bold) FontWeight.Bold else null,
                fontStyle = if (italic) FontStyle.Italic else null,
            ),
        ) { append(pending.toString()) }
        pending.clear()
    }

    var i = 0
    while (i < text.length) {
        when {
            // This is tested before the single star, so "**" toggles bold once instead of toggling
            // italic twice.
            text.startsWith("**", i) -> {
                flush(); bold = !bold; i += 2
            }
            // A star opens italic only before a non-space character, so "2 * 3" stays literal.
            // While italic is open, any star closes it.
            text[i] == '*' && (i + 1 < text.length && !text[i + 1].isWhitespace()
                || italic) -> {
                flush(); italic = !italic; i += 1
            }
            else -> {
                pending.append(text[i]); i += 1
            }
        }
    }
    flush()
}
