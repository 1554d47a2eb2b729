/*
 * Turns a Port and its related records into the strings and label/value rows of the port detail
 * screen. Every user-facing label goes through the passed Tr, and name lists are joined by the
 * passed list function, so the object holds no locale of its own. A null return means the screen
 * has nothing to show for that section. Metre values come from PortFormat.metres, and procedure
 * text is cleaned and split by PortDisplayText.
 */
package com.galbenor.bridgecon.core.ports

import kotlin.math.abs

/** The port detail screen's texts. */
object PortDetailText {

    class DensityRow(val title: String, val value: String, val range: String?, val note: String?)
    class Procedure(val heading: String, val name: String, val paragraphs: List<String>)
    class Contact(val title: String, val station: String?, val channels: String?, val conditions: String?)

    /** "Country · LOCODE". */
    fun subtitle(port: Port, names: CountryNames): String = PortList.subtitle(port, names)

    /** Latitude and longitude as degrees and decimal minutes: "40°42.0′ N", "074°01.0′ W". */
    fun position(latitude: Double, longitude: Double): Pair<String, String> {
        /**
         * Minutes are kept in tenths: 40.99999° gives 0.99999 × 600 = 599.994, which rounds to
         * 600, so 60.0′. The carry below turns that into 41°00.0′ so that "60.0′" never shows.
         */
        fun part(v: Double, width: Int, pos: String, neg: String): String {
            val a = abs(v)
            var d = a.toInt()
            var m = roundHalfAway((a - d) * 600.0) / 10.0
            if (m >= 60.0) { d += 1; m -= 60.0 }
            // The hemisphere letter comes from the sign of v, so 0 takes the positive letter.
            return int(d.toLong(), width) + "°" + fixed(m, 1, 4, true) + "′ " + if (v < 0) neg else pos
        }
        /**
         * Width 2 for latitude and 3 for longitude gives degrees such as "40" and "074".
         */
        return part(latitude, 2, "N", "S") to part(longitude, 3, "E", "W")
    }

    /** Where the position comes from (an English key). */
    fun positionNote(port: Port): String =
        if (port.isDetailed) "Harbour position from the World Port Index" else "Approximate position of the town"

    /**
     * Null when the port has no alternate names; the names are joined with the list flag set to
     * false, where countryList passes true.
     */
    fun alsoKnownAs(port: Port, tr: Tr, list: (List<String>, Boolean) -> String): String? =
        port.alternates.takeIf { it.isNotEmpty() }?.let { tr("Also known as %@", listOf(list(it, false))) }

    /** Pilotage compulsory or not, and whether pilots are available, where known. */
    fun pilotageFlags(port: Port, tr: Tr): List<Pair<String, String>> = listOfNotNull(
        port.pilotCompulsory?.let { tr("Pilotage", emptyList()) to tr(if (it) "Compulsory" else "Not compulsory", emptyList()) },
        port.pilotAvailable?.let { tr("Pilots", emptyList()) to tr(if (it) "Available" else "Not available", emptyList()) },
    )

    /**
     * Null when no pilot channels are listed, else the channels joined by commas.
     */
    fun pilotVhf(port: Port): String? = port.pilotChannels.takeIf { it.isNotEmpty() }?.joinToString(", ")

    /**
     * Only an empty note is replaced by the prompt; a note of spaces is kept as it is.
     */
    fun boardingNote(note: String, tr: Tr): String =
        note.ifEmpty { tr("Not published. Add it under My notes when you learn it.", emptyList()) }

    fun boardingName(boarding: PilotBoarding, tr: Tr): String = boarding.name ?: tr("Pilot boarding place", emptyList())

    fun boardingContext(boarding: PilotBoarding): String? = boarding.source

    /** VTS, the port's channels and the user's own VHF note; null when there is none of them. */
    fun radioRows(port: Port, vhfNote: String, tr: Tr): List<Pair<String, String>>? {
        // Rows come in a fixed order: VTS, port VHF, then the user's note, trimmed and skipped
        // when blank.
        val rows = ArrayList<Pair<String, String>>()
        if (port.vts) rows += tr("Traffic system (VTS)", emptyList()) to tr("Yes", emptyList())
        if (port.portChannels.isNotEmpty()) rows += tr("Port VHF", emptyList()) to port.portChannels.joinToString(", ")
        if (vhfNote.isNotBlank()) rows += tr("My VHF note", emptyList()) to vhfNote.trim()
        return rows.ifEmpty { null }
    }

    /** The published limits, or null when none is known. */
    fun limitRows(port: Port, tr: Tr, list: (List<String>, Boolean) -> String): List<Pair<String, String>>? {
        // listOfNotNull drops each limit that is not known, so only known limits appear, in this
        // order.
        val rows = listOfNotNull(
            port.maxDraft?.let { tr("Max draft", emptyList()) to PortFormat.metres(it) },
            port.maxLength?.let { tr("Max length", emptyList()) to PortFormat.metres(it) },
            port.channelDepth?.let { tr("Channel depth", emptyList()) to PortFormat.metres(it) },
            port.anchorageDepth?.let { tr("Anchorage depth", emptyList()) to PortFormat.metres(it) },
            port.cargoPierDepth?.let { tr("Cargo pier depth", emptyList()) to PortFormat.metres(it) },
            port.tideRange?.let { tr("Mean tide range", emptyList()) to PortFormat.metres(it) },
            port.harbour?.let { tr("Harbour type", emptyList()) to tr(it.kind.title, emptyList()) },
        )
        return rows.ifEmpty { null }
    }

    /** The density as a hydrometer graduated in air reads it, its yearly range, and the draft
     *  change from salt water that it gives. */
    fun density(d: WaterDensity, tr: Tr): DensityRow {
        // Each reading is the value less WaterDensity.AIR_READING, shown with three decimals.
        fun read(x: Double) = fixed(x - WaterDensity.AIR_READING, 3)
        // The yearly range shows only when both ends are known.
        val range = if (d.min != null && d.max != null) tr("%@ – %@ over the year", listOf(read(d.min), read(d.max))) else null
        // The draft change from draftChange is scaled by 100 to read as a percent.
        val change = WaterDensity.draftChange(d.mean - WaterDensity.AIR_READING) * 100
        val note = when {
            // Changes under 0.05 % would print as "0.0 %", so they read as sea-water draft
            // instead.
            abs(change) < 0.05 -> tr("Draft as in sea water (1.025)", emptyList())
            // The negative case prints −change, so the figure is always positive and the wording
            // carries the direction.
            change > 0 -> tr("Draft %@ more than in sea water (1.025)", listOf(fixed(change, 1) + " %"))
            else -> tr("Draft %@ less than in sea water (1.025)", listOf(fixed(-change, 1) + " %"))
        }
        return DensityRow(tr("Sea surface", emptyList()), read(d.mean) + " t/m³", range, note)
    }

    /**
     * The user's own hydrometer value is shown without the air-reading offset; when it is null the
     * "Add" label appears.
     */
    fun hydrometer(mine: Double?, tr: Tr): String = mine?.let { fixed(it, 3) + " t/m³" } ?: tr("Add", emptyList())

    fun service(detail: PortServiceDetail): String = detail.name

    fun procedure(detail: PortServiceDetail, tr: Tr): Procedure? {
        // Null when there is no procedure or the cleaned text is empty.
        val text = detail.procedure?.let { PortDisplayText.clean(it) }?.takeIf { it.isNotEmpty() } ?: return null
        val heading = when (detail.kind) {
            "pilot" -> tr("Pilot procedure", emptyList())
            "vts" -> tr("VTS procedure", emptyList())
            else -> tr("Procedure", emptyList())
        }
        return Procedure(heading, detail.name, PortDisplayText.paragraphs(text))
    }

    /**
     * The station falls back to the service name, but only when that differs from the contact's
     * name, so the same name is never shown twice; empty channel lists become null.
     */
    fun contact(contact: PortRadioContact, service: String): Contact = Contact(
        contact.name,
        contact.station ?: service.takeIf { it != contact.name },
        contact.channels.takeIf { it.isNotEmpty() }?.joinToString(", "),
        contact.conditions,
    )

    /** Ports in the book, with full details, with a pilot boarding place. */
    fun aboutCounts(ports: List<Port>): Triple<Int, Int, Int> =
        Triple(ports.size, ports.count { it.isDetailed }, ports.count { it.boarding.isNotEmpty() })
}
