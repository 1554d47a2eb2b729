package com.galbenor.bridgecon.core.gmdss

// Fills printf-style placeholders (%d, %ld, %lld, %@, optionally positional like %1$@) from args;
// placeholders without a matching argument are left as they are.
internal fun substitute(key: String, args: List<Any>): String {
    if (args.isEmpty()) return key
    val pattern = Regex("%(?:(\\d+)\\\$)?(lld|ld|d|@)")
    var next = 0
    return pattern.replace(key) { match ->
        val index = match.groups[1]?.value?.toIntOrNull()
        // Positions are 1-based (%2$@ reads args[1]) and don't advance the sequential counter.
        // %0$@ or an index past the end leaves the placeholder unchanged.
        args.getOrNull(index?.minus(1) ?: next++)?.toString() ?: match.value
    }
}

internal fun Char.isSwiftWhitespace(): Boolean =
    this == '\t' || Character.getType(this).toByte() == Character.SPACE_SEPARATOR

// Trims tabs and space separators from both ends.
internal fun String.trimSwiftWhitespace(): String {
    // Empty or all-whitespace input yields "" because start moves past end.
    var start = 0
    var end = length - 1
    var front = true
    while (start <= end) {
        val space = (if (front) this[start] else this[end]).isSwiftWhitespace()
        if (front) {
            if (!space) front = false else start++
        } else {
            if (!space) break
            end--
        }
    }
    return substring(start, end + 1)
}

internal fun Char.isSwiftNumber(): Boolean =
    when (Character.getType(this).toByte()) {
        Character.DECIMAL_DIGIT_NUMBER,
        Character.LETTER_NUMBER,
        Character.OTHER_NUMBER,
            -> true
        else -> false
    }
