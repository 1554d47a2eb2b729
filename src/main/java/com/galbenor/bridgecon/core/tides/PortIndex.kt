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

/** Port names (with UN/LOCODE, region, country and position) that lead to their tide stations. */
class PortIndex(val ports: List<Port>) {

    class Port(
        val locode: String,
        val name: String,
        val region: String,
        val country: String,
        val latitude: Double,
        val longitude: Double,
    )

    private val words: List<List<String>> = ports.map { p ->
        listOf(p.name, p.locode, p.region, p.country).flatMap { Fuzzy.words(it) }
    }

    /** Ports matching every word of [query]: an exact UN/LOCODE first, then by score and name. */
    fun search(query: String, limit: Int = 10): List<Port> {
        val probe = Fuzzy.words(query)
        if (probe.isEmpty()) return emptyList()
        val code = probe.joinToString("").uppercase()
        return ports.mapIndexedNotNull { i, p ->
            val score = if (p.locode == code) 0 else Fuzzy.score(probe, words[i])
            score?.let { p to it }
        }
            .sortedWith { x, y -> if (x.second != y.second) x.second.compareTo(y.second) else swiftCompare(x.first.name, y.first.name) }
            .take(limit)
            .map { it.first }
    }

    companion object {
        /** The bundled index (/tides/Ports.tsv: locode, name, region, country, latitude, longitude
         *  a line), or null when it is missing or unreadable. */
        val shared: PortIndex? by lazy {
            runCatching {
                PortIndex::class.java.getResourceAsStream("/tides/Ports.tsv")?.use { stream ->
                    PortIndex(stream.readBytes().decodeToString().lines().filter { it.isNotBlank() && !it.startsWith("#") }.map { line ->
                        val f = line.split('\t')
                        Port(f[0], f[1], f[2], f[3], swiftDouble(f[4])!!, swiftDouble(f[5])!!)
                    })
                }
            }.getOrNull()
        }
    }
}
