package com.galbenor.bridgecon.core.checklists

/**
 * Fallback tr for checklist strings. Tokens: `%lld` numeric, `%@` string; each
 * is filled in order from the arguments.
 */
object ChecklistText {

    /** The fallback tr: returns the key with tokens substituted from the args. */
    val English: (String, List<Any>) -> String = { key, args ->
        fill(key, args)
    }

    fun fill(key: String, args: List<Any>): String {
        // With no arguments the key comes back unchanged, so any tokens in it stay literal.
        if (args.isEmpty()) return key
        val tokens = listOf("%lld", "%@")
        val sb = StringBuilder()
        var i = 0
        var ai = 0
        while (i < key.length) {
            val tok = tokens.firstOrNull { key.startsWith(it, i) }
            // Once the arguments run out, remaining tokens are copied verbatim; surplus arguments
            // are ignored.
            if (tok != null && ai < args.size) {
                sb.append(args[ai].toString()); ai++; i += tok.length
            } else {
                sb.append(key[i]); i++
            }
        }
        return sb.toString()
    }
}
