package com.galbenor.bridgecon.core.ports

/**
 * Whitespace as the port text treats it: a tab or a Unicode space separator.
 */
internal fun isSwiftWhitespace(c: Char): Boolean =
    c == '\t' || Character.getType(c) == Character.SPACE_SEPARATOR.toInt()
