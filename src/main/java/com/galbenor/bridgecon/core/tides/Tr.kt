package com.galbenor.bridgecon.core.tides

/**
 * Translator for the tide libraries. The key is the English template, so the
 * English translator simply fills the template with the arguments.
 */
fun interface Tr {

    operator fun invoke(key: String, vararg args: Any): String

    companion object {

        /**
         * No lookup is needed because the key itself is the English text.
         */
        val English = Tr { key, args -> fillKey(key, args) }
    }
}
