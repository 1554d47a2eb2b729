package com.galbenor.bridgecon.core.ports

import com.galbenor.bridgecon.core.tides.Fuzzy

/** The list's filter: every set part must hold for a port to be admitted. */
data class PortFilter(
    val countries: Set<String> = emptySet(),
    val minDraft: Double = 0.0,
    val kinds: Set<String> = emptySet(),
    val minChannel: Double = 0.0,
    val pilotCompulsory: Boolean? = null,
    val boardingKnown: Boolean = false,
    val vts: Boolean = false,
    val detailedOnly: Boolean = false,
) {
    fun isEmpty(): Boolean = count == 0

    /** How many parts are set. */
    val count: Int
        get() = listOf(
            countries.isNotEmpty(), minDraft > 0, kinds.isNotEmpty(), minChannel > 0,
            pilotCompulsory != null, boardingKnown, vts, detailedOnly,
        ).count { it }

    fun admits(port: Port): Boolean =
        (countries.isEmpty() || port.country in countries) &&
            (minDraft <= 0 || (port.maxDraft ?: 0.0) >= minDraft) &&
            (kinds.isEmpty() || port.harbour?.let { kindKey(it.kind) in kinds } == true) &&
            (minChannel <= 0 || (port.channelDepth ?: 0.0) >= minChannel) &&
            (pilotCompulsory == null || port.pilotCompulsory == pilotCompulsory) &&
            (!boardingKnown || port.boarding.isNotEmpty()) &&
            (!vts || port.vts) &&
            (!detailedOnly || port.isDetailed)

    companion object {
        /** Draft choices, metres. */
        val drafts: List<Double> = listOf(6.0, 8.0, 10.0, 12.0, 14.0, 16.0)

        /** Channel depth choices, metres. */
        val depths: List<Double> = listOf(6.0, 9.0, 12.0, 15.0, 18.0)

        fun kindKey(kind: HarbourType.Kind): String = kind.name

        /** The chosen countries' names, "A, B and C" by [list]. */
        fun countryList(countries: Set<String>, names: CountryNames, list: (List<String>, Boolean) -> String): String =
            list(countries.map { names.name(it) }.sorted(), true)

        /** The (code, name, count) rows whose name or code matches [query] (all when blank). */
        fun countryMatches(query: String, all: List<Triple<String, String, Int>>): List<Triple<String, String, Int>> {
            val probe = Fuzzy.words(query)
            if (probe.isEmpty()) return all
            return all.filter { Fuzzy.score(probe, Fuzzy.words(it.second) + Fuzzy.words(it.first)) != null }
        }

        /** One (code, name, port count) row per country of [ports], by name in [compare]'s order. */
        fun countries(ports: List<Port>, names: CountryNames, compare: Comparator<String>): List<Triple<String, String, Int>> =
            ports.groupingBy { it.country }.eachCount()
                .map { (code, n) -> Triple(code, names.name(code), n) }
                .sortedWith { a, b -> compare.compare(a.second, b.second) }

        /** One (key, label) chip per set part. */
        fun summary(
            filter: PortFilter, names: CountryNames, tr: Tr, list: (List<String>, Boolean) -> String,
        ): List<Pair<String, String>> {
            val out = ArrayList<Pair<String, String>>()
            if (filter.countries.isNotEmpty()) out += "countries" to countryList(filter.countries, names, list)
            if (filter.minDraft > 0) out += "draft" to tr("Draft ≥ %@", listOf(PortFormat.metres(filter.minDraft)))
            if (filter.kinds.isNotEmpty()) out += "kinds" to list(
                HarbourType.Kind.entries.filter { kindKey(it) in filter.kinds }.map { tr(it.title, emptyList()) }, false,
            )
            if (filter.minChannel > 0) out += "channel" to tr("Channel ≥ %@", listOf(PortFormat.metres(filter.minChannel)))
            filter.pilotCompulsory?.let { out += "pilot" to tr(if (it) "Pilot compulsory" else "Pilot not compulsory", emptyList()) }
            if (filter.boardingKnown) out += "boarding" to tr("Boarding known", emptyList())
            if (filter.vts) out += "vts" to tr("VTS", emptyList())
            if (filter.detailedOnly) out += "detailed" to tr("Detailed", emptyList())
            return out
        }

        /** [filter] without the part named [key]. */
        fun clear(key: String, filter: PortFilter): PortFilter = when (key) {
            "countries" -> filter.copy(countries = emptySet())
            "draft" -> filter.copy(minDraft = 0.0)
            "kinds" -> filter.copy(kinds = emptySet())
            "channel" -> filter.copy(minChannel = 0.0)
            "pilot" -> filter.copy(pilotCompulsory = null)
            "boarding" -> filter.copy(boardingKnown = false)
            "vts" -> filter.copy(vts = false)
            "detailed" -> filter.copy(detailedOnly = false)
            else -> filter
        }
    }
}

/** The list's order when no query is typed. */
enum class PortOrder { nearest, byName }
