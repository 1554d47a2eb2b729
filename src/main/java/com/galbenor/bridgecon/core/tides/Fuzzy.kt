package com.galbenor.bridgecon.core.tides

import java.text.Normalizer

/** Fuzzy-search string helpers (diacritic/case folding, word tokenising). */
object Fuzzy {

    /** Strips combining marks (so "é" == "e", "café" == "cafe") and case-folds. "İ" decomposes to
     *  "I" plus a combining dot, so "izmir" matches "İzmir"; the dotless "ı" (U+0131) is kept as is. */
    fun fold(s: String): String {
        // Decompose first so accents become separate combining marks that isDiacritic can drop.
        val nfd = Normalizer.normalize(s, Normalizer.Form.NFD)
        val stripped = StringBuilder(nfd.length)
        for (cp in nfd.codePoints()) if (!isDiacritic(cp)) stripped.appendCodePoint(cp)
        val folded = StringBuilder(stripped.length)
        for (cp in stripped.codePoints()) folded.append(caseFold(cp))
        // Recompose marks outside the stripped ranges so the result compares equal to other NFC
        // text.
        return Normalizer.normalize(folded, Normalizer.Form.NFC)
    }

    /** Case fold of a single code point: ASCII directly, the dotless i unchanged, anything else
     *  upper-cased and then lower-cased in the root locale. */
    private fun caseFold(cp: Int): String {
        if (cp < 0x80) {
            // Only A–Z shift by 0x20; other ASCII passes through unchanged.
            return if (cp in 0x41..0x5A) (cp + 0x20).toChar().toString() else cp.toChar().toString()
        }
        if (cp == 0x0131) return "ı" // Turkish dotless i stays dotless
        // Upper-then-lower merges case variants, e.g. "ς" → "Σ" → "σ", and "ß" becomes "ss", so
        // one code point can fold to several.
        return String(Character.toChars(cp)).uppercase().lowercase()
    }

    /** A name split into Swift `Character`s (extended grapheme clusters): a base scalar followed by
     *  its combining marks (e.g. the "o" + U+0308 of "ök" is one character). Lets `count` and the
     *  edit distance work on user-perceived characters, like Swift's `String.count`. */
    fun characters(s: String): List<String> {
        val clusters = ArrayList<String>(s.length)
        var i = 0
        while (i < s.length) {
            val start = i
            i += Character.charCount(s.codePointAt(i))
            // Marks, ZWJ and variation selectors join the preceding base; a leading mark starts
            // its own cluster.
            while (i < s.length && isCombining(s.codePointAt(i))) i += Character.charCount(s.codePointAt(i))
            clusters.add(s.substring(start, i))
        }
        return clusters
    }

    private fun isCombining(cp: Int): Boolean {
        val t = Character.getType(cp)
        return t == Character.NON_SPACING_MARK.toInt() || t == Character.COMBINING_SPACING_MARK.toInt() ||
                t == Character.ENCLOSING_MARK.toInt() || cp == 0x200D || cp in 0xFE00..0xFE0F
    }

    /** Character (cluster) count, like Swift's `String.count`. */
    fun count(s: String): Int = characters(s).size

    private fun isLetterOrNumber(s: String): Boolean {
        val cp = s.codePointAt(0)
        // Only the cluster's first code point decides; trailing marks ride along.
        if (Character.isAlphabetic(cp)) return true
        val t = Character.getType(cp)
        return t == Character.DECIMAL_DIGIT_NUMBER.toInt() || t == Character.LETTER_NUMBER.toInt() ||
                t == Character.OTHER_NUMBER.toInt() || Character.getNumericValue(cp) != -1
    }

    /** Fold a query and split it into word tokens: runs of alphanumerics (CJK / Cyrillic / Arabic are
     *  alphanumeric, so they tokenise like Latin words). */
    fun words(s: String): List<String> {
        val tokens = ArrayList<String>()
        var current = StringBuilder()
        for (cluster in characters(fold(s))) {
            if (isLetterOrNumber(cluster)) {
                current.append(cluster)
            } else if (current.isNotEmpty()) {
                // Any other cluster ends the token, so runs of separators never produce empty
                // tokens.
                tokens.add(current.toString()); current = StringBuilder()
            }
        }
        if (current.isNotEmpty()) tokens.add(current.toString())
        return tokens
    }

    /**
     * All-words fuzzy match: every query word must match some token (exact → 0, substring → 1,
     * close with 1-2 typos → 2, else no match). Returns the WORST (max) per-word score, or null if any
     * word has no match. A multi-word query (e.g. "charlotte amalie") matches a port whose tokens
     * cover every word. `tokens` are the port's pre-split folded words.
     */
    fun score(query: List<String>, tokens: List<String>): Int? {
        var worst = 0
        for (q in query) {
            var best: Int? = null
            for (t in tokens) {
                val s: Int? = when {
                    t == q -> 0
                    t.contains(q) -> 1
                    close(q, t) -> 2
                    else -> null
                }
                if (s != null && s < (best ?: Int.MAX_VALUE)) best = s
            }
            // One unmatched query word rejects the port; an empty query scores 0.
            val b = best ?: return null
            worst = maxOf(worst, b)
        }
        return worst
    }

    /** Typo-tolerant match of word `w` against the leading w.size±1 characters of `t`. */
    fun close(w: String, t: String): Boolean {
        val wLen = characters(w).size
        // Words under 4 characters need an exact or substring hit; no typos allowed.
        if (wLen < 4) return false
        // "amalie" (6) allows 1 error, "charlotte" (9) allows 2.
        val maxErrors = if (wLen >= 8) 2 else 1
        val tClusters = characters(t)
        // Prefixes one shorter or longer absorb a dropped or extra letter: "charlote" (8) against
        // the 9-character prefix "charlotte" is distance 1.
        return listOf(wLen - 1, wLen, wLen + 1).any { L ->
            L > 0 && L <= tClusters.size && distance(characters(w), tClusters.subList(0, L)) <= maxErrors
        }
    }

    /** Damerau–Levenshtein (optimal-string-alignment) distance over Swift `Character`s (grapheme
     *  clusters). */
    fun distance(a: List<String>, b: List<String>): Int {
        if (a.isEmpty()) return b.size
        if (b.isEmpty()) return a.size
        val d = Array(a.size + 1) { IntArray(b.size + 1) }
        for (i in 0..a.size) d[i][0] = i
        for (j in 0..b.size) d[0][j] = j
        for (i in 1..a.size) for (j in 1..b.size) {
            val cost = if (a[i - 1] == b[j - 1]) 0 else 1
            d[i][j] = minOf(d[i - 1][j] + 1, d[i][j - 1] + 1, d[i - 1][j - 1] + cost)
            // An adjacent swap costs one edit: "hte" vs "the" is 1, not 2.
            if (i > 1 && j > 1 && a[i - 1] == b[j - 2] && a[i - 2] == b[j - 1])
                d[i][j] = minOf(d[i][j], d[i - 2][j - 2] + 1)
        }
        return d[a.size][b.size]
    }

    fun distance(a: String, b: String): Int = distance(characters(a), characters(b))

    /** True for the combining-diacritical ranges that folding strips out. */
    private fun isDiacritic(cp: Int): Boolean =
        cp in 0x0300..0x036F || cp in 0x1AB0..0x1AFF || cp in 0x1DC0..0x1DFF ||
                cp in 0x20D0..0x20FF || cp in 0xFE20..0xFE2F
}
