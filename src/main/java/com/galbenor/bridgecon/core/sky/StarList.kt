package com.galbenor.bridgecon.core.sky

import com.galbenor.bridgecon.core.format.AngleFormatting

/**
 * Pure, platform-independent wiring of the Stars list: the natural name order, filter, sort and
 * copy. Display formatting delegates to [AngleFormatting]; localisation is injected via a `tr` function.
 */
object StarList {
    enum class Sort { byName, altitude, bearing }

    /** Natural ordering: case-insensitive, digit runs compared numerically with leading zeros
     * ignored; digits sort before letters. Ties are broken by case, lowercase first. */
    val standardCompare: Comparator<String> = Comparator { a, b ->
        val x = a.lowercase()
        val y = b.lowercase()
        var i = 0
        var j = 0
        while (true) {
            if (i < x.length && j < y.length) {
                val ca = x[i]
                val cb = y[j]
                if (ca.isDigit() && cb.isDigit()) {
                    var ie = i
                    while (ie < x.length && x[ie].isDigit()) ie++
                    var je = j
                    while (je < y.length && y[je].isDigit()) je++
                    val na = x.substring(i, ie).trimStart('0')
                    val nb = y.substring(j, je).trimStart('0')
                    // Leading zeros are dropped, so a longer digit run is the bigger number, and
                    // runs of any length work because they are never parsed. For example, "Star 9"
                    // sorts before "Star 10".
                    if (na.length != nb.length) return@Comparator na.length - nb.length
                    val c = na.compareTo(nb)
                    if (c != 0) return@Comparator c
                    i = ie; j = je
                } else if (ca != cb) {
                    fun klass(c: Char): Int = when {
                        // The classes rank whitespace first, then other symbols, then digits, then
                        // letters.
                        c.isLetter() -> 3; c.isDigit() -> 2; c.isWhitespace() -> 0; else -> 1
                    }
                    val ka = klass(ca)
                    val kb = klass(cb)
                    if (ka != kb) return@Comparator ka - kb
                    return@Comparator ca.compareTo(cb)
                } else {
                    i++; j++
                }
            } else {
                // When one side has run out, the side with fewer characters left sorts first, so a
                // prefix comes before its extension.
                val d = (x.length - i) - (y.length - j)
                if (d != 0) return@Comparator d
                // Both sides matched apart from case and leading zeros. The shorter original sorts
                // first, e.g. "a7" before "a007".
                if (a.length != b.length) return@Comparator a.length - b.length
                // The first differing character decides, with lowercase first, e.g. "vega" before
                // "Vega".
                for (k in a.indices) {
                    val ca = a[k]
                    val cb = b[k]
                    if (ca != cb) {
                        if (ca.isLowerCase() && cb.isUpperCase()) return@Comparator -1
                        if (ca.isUpperCase() && cb.isLowerCase()) return@Comparator 1
                        return@Comparator ca.compareTo(cb)
                    }
                }
                return@Comparator 0
            }
        }
        @Suppress("UNREACHABLE_CODE")
        0
    }

    /** Rows after the above-horizon filter + search, sorted by [sort]. [name] supplies the row's name. */
    fun visibleRows(
        rows: List<BodyAzimuthRow>,
        query: String,
        hideBelowHorizon: Boolean,
        sort: Sort,
        name: (BodyAzimuthRow) -> String,
        compare: Comparator<String>,
    ): List<BodyAzimuthRow> {
        // Only spaces, tabs and no-break spaces are trimmed from the search text.
        val q = query.trim { it == ' ' || it == '\t' || it == '\u00a0' }.lowercase()
        val filtered = rows.filter { row ->
            if (hideBelowHorizon && !(row.altitudeDegrees > 0)) return@filter false
            if (q.isEmpty()) return@filter true
            // A row matches if the query is a case-insensitive substring of either the name or the
            // body symbol.
            name(row).lowercase().contains(q) || row.bodyID.symbol.lowercase().contains(q)
        }
        return when (sort) {
            // The sort is stable, so rows with equal names keep their input order.
            Sort.byName -> filtered.sortedWith { a, b -> compare.compare(name(a), name(b)) }
            Sort.altitude -> filtered.sortedByDescending { it.altitudeDegrees }
            Sort.bearing -> filtered.sortedBy { it.azimuthDegrees }
        }
    }

    /**
     * The "N of M" form appears only when the filter or search hid some rows.
     */
    fun footer(count: Int, total: Int, tr: (String, List<Any>) -> String): String =
        if (count == total) tr("%lld stars", listOf(count))
        else tr("%lld of %lld stars", listOf(count, total))

    fun emptyText(query: String, tr: (String, List<Any>) -> String): String =
        if (query.isEmpty()) tr("No stars above the horizon", emptyList())
        else tr("No star matches \u201c%@\u201d", listOf(query))

    fun filterLabel(hideBelowHorizon: Boolean, tr: (String, List<Any>) -> String): String =
        if (hideBelowHorizon) tr("Above horizon", emptyList()) else tr("All", emptyList())

    /** The two trailing-figure lines: the bearing in tenths with a degree sign, and the
     * cardinal direction with the altitude (Hc). */
    fun rowFigures(row: BodyAzimuthRow, tr: (String, List<Any>) -> String): Pair<String, String> =
        AngleFormatting.bearingTenths(row.azimuthDegrees) + "\u00b0" to
            tr(
                "%@ \u00b7 Hc %@",
                listOf(
                    AngleFormatting.cardinal(row.azimuthDegrees),
                    AngleFormatting.altitude(row.altitudeDegrees),
                ),
            )

    /** Whether the list has more than six rows. */
    fun showsScrollHint(count: Int): Boolean = count > 6
}
