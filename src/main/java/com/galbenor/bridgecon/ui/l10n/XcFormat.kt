package com.galbenor.bridgecon.ui.l10n

import java.util.Locale

/**
 * The format strings of the string catalogues: printf specifiers as Apple writes them (`%@`,
 * `%lld`, `%d`, `%.1f`, `%1$@`, `%%`), formatted with Java's Formatter.
 */
object XcFormat {
    /** One specifier: its argument index (0-based), its conversion and the text it spans. */
    data class Specifier(val index: Int, val conversion: Char, val range: IntRange, val flags: String) {
        val isInteger: Boolean get() = conversion in "dDiuUoOxXc"
    }

    private val pattern = Regex("%(?:(\\d+)\\$)?([-+ 0#,]*\\d*(?:\\.\\d+)?)(hh|h|ll|l|q|L|z|t|j)?([@dDiuUoOxXeEfFgGaAcsS%])")

    fun specifiers(format: String): List<Specifier> {
        val out = ArrayList<Specifier>()
        var next = 0
        for (m in pattern.findAll(format)) {
            val conversion = m.groupValues[4][0]
            if (conversion == '%') continue
            val index = m.groupValues[1].toIntOrNull()?.minus(1) ?: next++
            out += Specifier(index, conversion, m.range, m.groupValues[2])
        }
        return out
    }

    fun format(format: String, args: Array<Any?>, locale: Locale): String {
        // A text given no arguments is shown as it stands, so a literal "7% of" stays as written.
        if (!format.contains('%') || args.isEmpty()) return format
        val sb = StringBuilder()
        var last = 0
        var next = 0
        for (m in pattern.findAll(format)) {
            sb.append(format, last, m.range.first)
            last = m.range.last + 1
            val conversion = m.groupValues[4][0]
            if (conversion == '%') { sb.append('%'); continue }
            val index = m.groupValues[1].toIntOrNull()?.minus(1) ?: next++
            val arg = args.getOrNull(index)
            val flags = m.groupValues[2]
            sb.append(
                when (conversion) {
                    '@', 's', 'S' -> String.format(locale, "%${flags}s", arg?.toString() ?: "(null)")
                    'd', 'D', 'i', 'u', 'U' -> String.format(locale, "%${flags}d", (arg as? Number)?.toLong() ?: 0L)
                    'o', 'O' -> String.format(locale, "%${flags}o", (arg as? Number)?.toLong() ?: 0L)
                    'x', 'X' -> String.format(locale, "%$flags$conversion", (arg as? Number)?.toLong() ?: 0L)
                    'c' -> ((arg as? Number)?.toInt()?.toChar() ?: arg ?: "").toString()
                    else -> String.format(locale, "%$flags${if (conversion in "FaA") conversion.lowercaseChar() else conversion}", (arg as? Number)?.toDouble() ?: 0.0)
                },
            )
        }
        sb.append(format, last, format.length)
        return sb.toString()
    }
}

/** C's printf, independent of the UI's locale: `CPrintf.format("%02d", 7)` gives "07". */
object CPrintf {
    fun format(format: String, vararg args: Any?): String = XcFormat.format(format, arrayOf(*args), Locale.ROOT)
}
