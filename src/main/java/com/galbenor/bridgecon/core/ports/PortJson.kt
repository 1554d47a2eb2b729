package com.galbenor.bridgecon.core.ports

import kotlinx.serialization.json.Json

/** PortInfo.json: an array of [Port] records (unknown keys are skipped). */
object PortJson {
    private val json = Json { ignoreUnknownKeys = true }

    fun decode(text: String): List<Port> = json.decodeFromString(text)
}
