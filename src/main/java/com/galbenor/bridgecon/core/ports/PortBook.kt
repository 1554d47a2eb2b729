/*
 * Holds a port list and ranks ports against free-text queries. Each port's name, locode, country
 * names and alternates are split into words once at construction, kept parallel to ports. search
 * scores the query words against them with Fuzzy.score, favours larger size raw values at equal
 * distance, then orders by name. The companion lazily loads the bundled JSON list.
 */
package com.galbenor.bridgecon.core.ports

import com.galbenor.bridgecon.core.tides.Fuzzy
import com.galbenor.bridgecon.core.tides.swiftCompare

class PortBook(val ports: List<Port>, val names: CountryNames) {

    fun search(text: String, pool: List<Port>? = null): List<Port> {
        val probe = Fuzzy.words(text)
        // An empty query returns the pool, or all ports, in their existing order.
        if (probe.isEmpty()) return pool ?: ports
        val ids = pool?.map { it.id }?.toHashSet()
        val codeProbe = probe.joinToString("").uppercase()
        // When the joined, uppercased query counts 5, an exact locode match skips fuzzy scoring
        // and gets distance 0.
        val coded = Fuzzy.count(codeProbe) == 5
        return ports
            .mapIndexedNotNull { i, port ->
                if (ids != null && port.id !in ids) return@mapIndexedNotNull null
                val distance = if (coded && port.locode == codeProbe) 0 else Fuzzy.score(probe, words[i])
                // Lower keys sort first: distance 1 with size 3 gives 7, beating distance 1
                // without size at 11; null distances drop the port.
                distance?.let { Pair(port, it * 10 - (port.size?.rawValue ?: -1)) }
            }
            .sortedWith { x, y ->
                if (x.second != y.second)
                    x.second.compareTo(y.second)
                else swiftCompare(x.first.name, y.first.name)
            }
            .map { it.first }
    }

    /**
     * Built in port order, so words[i] belongs to ports[i]; a missing locode or English name adds
     * an empty string.
     */
    private val words: List<List<String>> = ports.map { p ->
        (listOf(p.name, p.locode ?: "", names.name(p.country), names.english(p.country) ?: "") +
            p.alternates).flatMap { Fuzzy.words(it) }
    }

    companion object {
        /** Bundled port list, or null if the resource is missing or unreadable. */
        val ports: List<Port>? by lazy {
            // Any read or decode exception yields null, and lazy caches that result.
            runCatching {
                PortBook::class.java.getResourceAsStream("/ports/PortInfo.json")?.use { stream ->
                    PortJson.decode(stream.readBytes().decodeToString())
                }
            }.getOrNull()
        }

        fun decode(json: String): List<Port> = PortJson.decode(json)
    }
}
