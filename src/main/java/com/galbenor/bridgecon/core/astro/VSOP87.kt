/*
 * Reads the bundled VSOP87D resource once, on first access, into a map from series name to its
 * term array. Lookups through series fail with an error for an unknown name, and names reports
 * series in file order.
 */
package com.galbenor.bridgecon.core.astro

/**
 * Loads the VSOP87D series data from the bundled `vsop87d.txt` resource.
 *
 * The file's format: one `# <series-name> <termcount>` header line followed by
 * exactly `<termcount>` data lines (`A<tab>B<tab>C`) per series.
 */
internal object VSOP87 {
    private val series: Map<String, Array<VSOPTerm>> by lazy { load() }

    fun series(name: String): Array<VSOPTerm> =
        checkNotNull(series[name]) { "no VSOP87 series $name" }

    val names: List<String>
        get() = series.keys.toList()

    private fun load(): Map<String, Array<VSOPTerm>> {
        val stream = VSOP87::class.java.getResourceAsStream("/astro/vsop87d.txt")
            ?: error("astro/vsop87d.txt missing from :core resources")
        // LinkedHashMap keeps insertion order, so names lists series as they appear in the file.
        val out = LinkedHashMap<String, Array<VSOPTerm>>()
        stream.bufferedReader().use { reader ->
            var header = reader.readLine()
            while (header != null) {
                require(header.startsWith("# ")) { "vsop87d.txt: unexpected line $header" }
                val parts = header.substring(2).split(' ')
                val name = parts[0]
                val termCount = parts[1].toInt()
                // The initializer reads exactly termCount lines, leaving the reader on the next
                // header; a duplicate name replaces the earlier series.
                out[name] = Array(termCount) {
                    val next = reader.readLine()
                    val fields = next.split('\t')
                    VSOPTerm(fields[0].toDouble(), fields[1].toDouble(), fields[2].toDouble())
                }
                header = reader.readLine()
            }
        }
        return out
    }
}
