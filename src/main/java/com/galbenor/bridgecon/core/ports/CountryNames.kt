package com.galbenor.bridgecon.core.ports

/** Country names for ISO 3166 codes. */
interface CountryNames {
    fun english(code: String): String?
    fun local(code: String): String?

    /** The local name, else the English one, else the code itself. */
    fun name(code: String): String = local(code) ?: english(code) ?: code
}

/** The flag emoji of an ISO 3166 alpha-2 code (regional indicator letters). */
object CountryFlag {
    fun of(code: String): String {
        if (code.length != 2 || !code.all { it in 'A'..'Z' || it in 'a'..'z' }) return code
        return code.uppercase().map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
    }
}
