package com.galbenor.bridgecon.core.ports

import com.galbenor.bridgecon.core.eta.Passage

/** A listed port with its great-circle distance (nm) from [here]. */
class PortRow(val port: Port, here: Passage.Position) {
    val distance: Double = Passage.greatCircle(here, Passage.Position(port.latitude, port.longitude)).distance
}

/** The port list: the request it answers, its rows, recents, subtitles and the map's order. */
object PortList {

    data class Request(val query: String, val filter: PortFilter, val order: PortOrder, val here: Passage.Position)

    /** [text] without leading and trailing whitespace (tabs and Unicode spaces). */
    fun trimmed(text: String): String = text.trim { isSwiftWhitespace(it) || it == '\n' }

    /**
     * The rows answering [request]: the filter's ports matching the query in relevance order, or
     * without a query all of them, nearest first or by name in [compare]'s order.
     */
    fun list(book: PortBook, request: Request, compare: Comparator<String>): List<PortRow> {
        val pool = if (request.filter.isEmpty()) book.ports else book.ports.filter(request.filter::admits)
        if (request.query.isNotEmpty()) return book.search(request.query, pool).map { PortRow(it, request.here) }
        val rows = pool.map { PortRow(it, request.here) }
        return when (request.order) {
            PortOrder.nearest -> rows.sortedBy { it.distance }
            PortOrder.byName -> rows.sortedWith { a, b -> compare.compare(a.port.name, b.port.name) }
        }
    }

    /** The recent ports by id, most recent first; ids no longer in the book are skipped. */
    fun recents(book: PortBook, ids: List<String>): List<Port> {
        val byId = book.ports.associateBy { it.id }
        return ids.mapNotNull { byId[it] }
    }

    /** "Country · LOCODE". */
    fun subtitle(port: Port, names: CountryNames): String =
        listOfNotNull(names.name(port.country), port.locode).joinToString(" · ")

    /** Marks' order on the map: larger ports first (a cluster shows its first port), then by name. */
    fun mapOrder(ports: List<Port>): List<Port> =
        ports.sortedWith(compareByDescending<Port> { it.size?.rawValue ?: -1 }.thenBy { it.name })
}
