package com.galbenor.bridgecon.core.vessels

typealias Tr = (String, List<Any>) -> String

/**
 * English translation: keys are the English text itself, with each
 * `%@` replaced by the next argument. "lamp.under." keys return the
 * lamp name after the prefix.
 */
val English: (String, List<Any>) -> String = { key, args ->
    if (key.startsWith("lamp.under.")) key.removePrefix("lamp.under.")
    else {
        // Substitute each %@ positionally; extra markers stay as they are.
        val sb = StringBuilder()
        var i = 0
        var argIdx = 0
        while (i < key.length) {
            // Surplus arguments are ignored. With too few arguments, "%@ · %@" given only "x"
            // gives "x · %@".
            if (key.startsWith("%@", i) && argIdx < args.size) {
                sb.append(args[argIdx].toString())
                i += 2
                argIdx++
            } else {
                sb.append(key[i])
                i += 1
            }
        }
        sb.toString()
    }
}
