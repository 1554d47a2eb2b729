package com.galbenor.bridgecon.core.ports

/**
 * Whitespace as the port text treats it: a tab or a Unicode space separator.
 */
internal fun isSwiftWhitespace(c: Char): Boolean =
    c == '\t' || Character.getType(c) == Character.SPACE_SEPARATOR.toInt()

/** A port of the port book, as PortInfo.json holds it. */
@kotlinx.serialization.Serializable
data class Port(
    val id: String,
    val name: String,
    val country: String,
    val latitude: Double,
    val longitude: Double,
    val locode: String? = null,
    val alternates: List<String> = emptyList(),
    val size: PortSize? = null,
    val waterBody: String? = null,
    val harbour: HarbourType? = null,
    /** Whether the World Port Index describes the port (the rest is name and position only). */
    val detailed: Boolean = false,
    val maxDraft: Double? = null,
    val maxLength: Double? = null,
    val channelDepth: Double? = null,
    val anchorageDepth: Double? = null,
    val cargoPierDepth: Double? = null,
    val tideRange: Double? = null,
    val pilotCompulsory: Boolean? = null,
    val pilotAvailable: Boolean? = null,
    val vts: Boolean = false,
    val pilotChannels: List<String> = emptyList(),
    val portChannels: List<String> = emptyList(),
    val boarding: List<PilotBoarding> = emptyList(),
    val pilotageDetails: List<PortServiceDetail> = emptyList(),
    val radioDetails: List<PortServiceDetail> = emptyList(),
    val density: WaterDensity? = null,
) {
    val isDetailed: Boolean get() = detailed
}

/** Harbour size as the World Port Index grades it; larger ranks first in search. */
@kotlinx.serialization.Serializable
enum class PortSize(val rawValue: Int) { verySmall(0), small(1), medium(2), large(3) }

/** A pilot boarding place. */
@kotlinx.serialization.Serializable
data class PilotBoarding(
    val latitude: Double,
    val longitude: Double,
    val name: String? = null,
    /** How the pilot boards (an English key, translated on screen). */
    val how: String? = null,
    /** VHF channels, "12, 16". */
    val channels: String = "",
    val source: String? = null,
)

/** A VHF contact of a pilot, VTS or port service. */
@kotlinx.serialization.Serializable
data class PortRadioContact(
    val name: String,
    val station: String? = null,
    val channels: List<String> = emptyList(),
    val conditions: String? = null,
)

/** A pilotage or radio service of a port: its contacts and, where published, its procedure. */
@kotlinx.serialization.Serializable
data class PortServiceDetail(
    val kind: String,
    val name: String,
    val radioContacts: List<PortRadioContact> = emptyList(),
    val procedure: String? = null,
)

/** Sea-surface water density near the port over the year, t/m³ (true density, not as read). */
@kotlinx.serialization.Serializable
data class WaterDensity(val mean: Double, val min: Double? = null, val max: Double? = null) {
    companion object {
        /** A hydrometer graduated in air reads this much under the true density. */
        const val AIR_READING = 0.0011

        /** Salt water as the load lines take it. */
        const val SEA = 1.025

        /** The draft change from salt water (1.025) to water of [density], as a fraction of the
         *  draft: positive when the ship sinks deeper (wall-sided hull). */
        fun draftChange(density: Double): Double = SEA / density - 1.0
    }
}
