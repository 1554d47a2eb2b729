/*
 * Holds the catalogue of buoy photos with their credits. A private factory function builds each
 * entry with its asset equal to its id and a search-based source. list keeps the entries in a
 * fixed order, and all indexes the same objects by id.
 */
package com.galbenor.bridgecon.core.buoyage

/**
 * A photo of a real mark, read from the asset buoys/<asset>.jpg, with its credit.
 * The shipped images are plain placeholders (see the README) until real photos are added.
 */
data class BuoyPhoto(
    val id: String,
    val asset: String,
    private val subject: String,
    val author: String,
    private val licence: String,
    val source: String,
) {
    /**
     * Subject and licence are private, so callers reach them only through tr, called with an empty
     * argument list and English by default.
     */
    fun shows(tr: Tr = English): String = tr(subject, emptyList())

    fun license(tr: Tr = English): String = tr(licence, emptyList())

    companion object {
        private fun placeholder(id: String, subject: String, search: String) = BuoyPhoto(
            id, id, subject, "Placeholder", "Public domain",
            "https://commons.wikimedia.org/w/index.php?search=" + search.replace(' ', '+'),
        )

        val list: List<BuoyPhoto> = listOf(
            placeholder("port-red", "A red port hand buoy", "red port lateral buoy"),
            placeholder("port-green", "A green port hand buoy", "green port lateral buoy"),
            placeholder("starboard-green", "A green starboard hand buoy", "green starboard lateral buoy"),
            placeholder("starboard-red", "A red starboard hand buoy", "red starboard lateral buoy"),
            placeholder("north", "A north cardinal buoy", "north cardinal buoy"),
            placeholder("east", "An east cardinal buoy", "east cardinal buoy"),
            placeholder("south", "A south cardinal buoy", "south cardinal buoy"),
            placeholder("west", "A west cardinal buoy", "west cardinal buoy"),
            placeholder("isolated-danger", "An isolated danger buoy", "isolated danger buoy"),
            placeholder("safe-water", "A safe water buoy", "safe water buoy"),
            placeholder("special", "A special mark", "special mark buoy yellow"),
        )

        // associateBy keeps the last entry when an id repeats. The ids in list are all distinct,
        // so every entry can be looked up.
        val all: Map<String, BuoyPhoto> = list.associateBy { it.id }
    }
}
