package com.galbenor.bridgecon.core.tides

import java.text.Normalizer

// Lexicographic compare over UTF-16 *code units* diverges from Swift's code-POINT (UnicodeScalar)
// order for BMP characters >= U+E000 versus supplementary ones. Match Swift: NFC-normalize both
// sides, walk scalars, compare; on a common prefix the shorter (fewer scalars) sorts first.
internal fun swiftCompare(a: String, b: String): Int {
    if (a == b) return 0
    // Precomposed and decomposed forms of the same text must compare by the same scalars.
    val sa = java.text.Normalizer.normalize(a, java.text.Normalizer.Form.NFC)
    val sb = java.text.Normalizer.normalize(b, java.text.Normalizer.Form.NFC)
    var ia = 0
    var ib = 0
    while (ia < sa.length && ib < sb.length) {
        val ca = sa.codePointAt(ia)
        val cb = sb.codePointAt(ib)
        // U+E000 vs U+1F600: code units give 0xE000 > 0xD83D, but scalars give E000 < 1F600.
        if (ca != cb) return ca.compareTo(cb)
        ia += Character.charCount(ca)
        ib += Character.charCount(cb)
    }
    // One is a scalar-prefix of the other: fewer scalars (all of the common prefix) sorts first.
    return (sa.length - ia).compareTo(sb.length - ib)
}

// Swift Double(s): full-string only, NO surrounding whitespace. Kotlin toDoubleOrNull trims
// whitespace, so reject empty input and leading/trailing whitespace up front.
internal fun swiftDouble(s: String): Double? {
    // "1.5 " and " 1.5" are rejected here.
    if (s.isEmpty() || s.first().isWhitespace() || s.last().isWhitespace()) return null
    return s.toDoubleOrNull()
}

// Swift Int(s) is strict: an optional sign (+/-), then non-empty ASCII digits (0-9), full-string
// only. Pre-validate the ASCII digits and leave the sign and the 32-bit range to toIntOrNull.
internal fun swiftInt(s: String): Int? {
    if (s.isEmpty()) return null
    val body = if (s[0] == '+' || s[0] == '-') s.substring(1) else s
    if (body.isEmpty() || body.any { it !in '0'..'9' }) return null
    // toIntOrNull returns null past 32 bits, e.g. "2147483648".
    return s.toIntOrNull()
}
