package com.galbenor.bridgecon.core.buoyage

import java.text.NumberFormat
import java.util.Locale

/**
Translation hook for user-visible text: takes a key and its arguments and returns the text.

Arguments are substituted positionally into the translation, replacing the
`%@` (string) / `%lld` (int) placeholders in order.
 */
typealias Tr = (key: String, args: List<Any>) -> String

/** Reference English fallbacks for foundation keys. */
private val defaults: Map<String, String> = mapOf(
    "buoy.short.port" to "Port",
    "buoy.short.starboard" to "Starboard",
    "buoy.short.north" to "North",
    "buoy.short.east" to "East",
    "buoy.short.south" to "South",
    "buoy.short.west" to "West",
    "buoy.short.special" to "Special",
    "buoy.shape.can" to "Can",
    "buoy.shape.cone" to "Cone",
    "buoy.shape.pillar" to "Pillar",
    "buoy.shape.spar" to "Spar",
    "buoy.shape.sphere" to "Sphere",
)

/**
 * An unknown key is used as its own format, so a key like "%lld s" still gets its arguments
 * substituted.
 */
val English: Tr = { key, args ->
    val fmt = defaults[key] ?: key
    substitute(fmt, args)
}

/** Replace `%@` / `%lld` placeholders positionally with the args; integers are formatted with US grouping. */
private fun substitute(fmt: String, args: List<Any>): String {
    // With no arguments the text comes back untouched, placeholders included.
    if (args.isEmpty()) return fmt
    val out = StringBuilder()
    var i = 0; var a = 0
    while (i < fmt.length) {
        val tok = listOf("%lld", "%@").firstOrNull { fmt.startsWith(it, i) }
        // Placeholders past the last argument are copied literally, and surplus arguments are
        // ignored.
        if (tok != null && a < args.size) {
            val v = args[a++]
            // Int and Long get US grouping, so 12345 becomes "12,345". Other values use toString,
            // so a Double is never grouped.
            out.append(when (v) { is Int, is Long -> NumberFormat.getIntegerInstance(Locale.US).format(v); else -> v.toString() })
            i += tok.length
        } else { out.append(fmt[i]); i++ }
    }
    return out.toString()
}
