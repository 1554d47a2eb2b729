package com.galbenor.bridgecon.core.ports

import java.util.regex.Pattern

/**
 * Strips document-source references (PDF mentions, NP 286 and ALRS citations, page locators)
 * from port text shown to the user.
 */
object PortDisplayText {

    /**
     * Rules run in list order, each on the previous one's output. Parenthesized citations and page
     * locators precede their bare forms so the brackets go with them, specific PDF phrases precede
     * the catch-all "document" rule, and cleanup runs last to remove parentheses emptied earlier.
     */
    private val rules: List<Pair<Pattern, String>> = listOf(
        // (1) A URL that points at a PDF — drop the path, keep the host.
        compilePattern("""(?i)((?:https?://)?(?:www\.)?[a-z0-9.-]+\.[a-z]{2,})/[^\s]*\.\s*pdf\b""") to "$1",
        // (2) A parenthesized "(NP 286(3))"-style citation is dropped whole.
        compilePattern("""(?i)\(\s*NP\s*286(?:\s*\(\d+\))?\s*\)""") to "",
        // (3) A bare NP 286 reference, optionally with its volume, is dropped too.
        compilePattern("""(?i)\bNP\s*286(?:\s*\(\d+\))?(?:\s+Volume\s+6(?:\(\d+\))?)?""") to "",
        // (4) Names of the ADMIRALTY List of Radio Signals (Volume 6) become neutral wording.
        compilePattern("""(?i)(?:the\s+)?ADMIRALTY\s+List\s+of\s+Radio\s+Signals(?:\s*\(Pilot Services,\s*Vessel Traffic\s*Services and Port Operations\))?(?:,?\s*Vol(?:ume)?\.?\s*6(?:\(\d+\))?)?""") to "official radio guidance",
        compilePattern("""(?i)\bALRS\s+Vol(?:ume)?\.?\s*6(?:\(\d+\))?""") to "official radio guidance",
        // (5) A trailing "or ADRS6" is dropped.
        compilePattern("""(?i)\s+or\s+ADRS6\b""") to "",
        // (6) Parenthesized page locators, with or without a PDF keyword.
        compilePattern("""(?i)\(\s*(?:PDF\s+)?pages?\s+\d+(?:\s*[-–,]\s*\d+)*\s*\)""") to "",
        // (7) Bare page locators ("PDF pages 15-16").
        compilePattern("""(?i)\bPDF\s+pages?\s*:?\s*\d+(?:\s*[-–,]\s*\d+)*""") to "",
        // (8) Phrases that name the PDF format are reworded.
        compilePattern("""(?i)available as PDF downloads""") to "available online",
        compilePattern("""(?i)\bPDF-printout\b""") to "printout",
        compilePattern("""(?i)\bPDF\s+(form|document)\b""") to "$1",
        compilePattern("""(?i)\bPDF,\s*""") to "",
        // (9) Any remaining PDF keyword becomes neutral wording.
        compilePattern("""(?i)\bPDF\b""") to "document",
        // (10) Structural cleanup: empty parentheses and whitespace before punctuation.
        compilePattern("""\(\s*\)""") to "",
        compilePattern("""[ \t]+([,.;:])""") to "$1",
    )

    private fun compilePattern(pattern: String): Pattern = try {
        // UNICODE_CHARACTER_CLASS is not supported on every runtime; fall back to the default flags.
        Pattern.compile(
            pattern,
            Pattern.UNICODE_CHARACTER_CLASS,
        )
    } catch (e: IllegalArgumentException) {
        // Without the flag, \s and \b use ASCII definitions, so a no-break space inside "NP 286"
        // no longer matches; (?i) still applies.
        Pattern.compile(pattern)
    }

    fun clean(text: String): String {
        var out = text
        for ((pattern, replacement) in rules) {
            out = pattern.matcher(out).replaceAll(replacement)
        }
        // Only the ends are trimmed; double spaces left inside by removals stay.
        return out.trim()
    }

    /**
     * Splits on exactly one blank line; empty text yields a single empty paragraph.
     */
    fun paragraphs(text: String): List<String> = text.split("\n\n")
}
