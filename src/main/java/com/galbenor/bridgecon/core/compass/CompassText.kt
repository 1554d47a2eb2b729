package com.galbenor.bridgecon.core.compass

import java.text.NumberFormat
import java.util.Locale

typealias Tr = (String, List<Any>) -> String

/**
 * Minimal, English-only tr: a format string with `%@` / `%lld` substitutions.
 * Integer arguments are rendered with US digit grouping.
 */
val English: Tr = { key, args -> substitute(key, args) }

fun substitute(key: String, args: List<Any>): String {
    // With no arguments the key is returned verbatim, tokens included.
    if (args.isEmpty()) return key
    val tokens = listOf("%lld", "%@")
    val sb = StringBuilder()
    var i = 0
    var ai = 0
    while (i < key.length) {
        val tok = tokens.firstOrNull { key.startsWith(it, i) }
        if (tok != null && ai < args.size) {
            val a = args[ai]
            // Int and Long are US-grouped, so 12345 gives "12,345". Other types, including Double,
            // use toString.
            val text = when (a) {
                is Long, is Int -> NumberFormat.getIntegerInstance(Locale.US).format(a)
                else -> a.toString()
            }
            sb.append(text)
            ai++
            i += tok.length
        } else {
            // This also covers a token left over after the arguments run out.
            sb.append(key[i])
            i++
        }
    }
    return sb.toString()
}
