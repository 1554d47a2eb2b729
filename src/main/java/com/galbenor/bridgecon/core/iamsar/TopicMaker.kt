/*
 * Builds IAMSAR topics and content blocks, passing each display string through the injected tr
 * callback via t before storing it; ids, group, glyph and link ids are kept unchanged.
 */
package com.galbenor.bridgecon.core.iamsar

class TopicMaker(val tr: (String, List<Any>) -> String) {
    /**
     * Always passes an empty argument list, so strings that need format arguments cannot be filled
     * in here.
     */
    private fun t(s: String): String = tr(s, emptyList())

    fun topic(
        id: String,
        group: IAMSAR.Group,
        title: String,
        subtitle: String,
        glyph: String,
        blocks: List<IAMSAR.Block>
    ): IAMSAR.Topic = IAMSAR.Topic(
        id,
        group,
        t(title),
        t(subtitle),
        glyph,
        blocks
    )

    fun steps(title: String, items: List<String>): IAMSAR.Block =
        IAMSAR.Block.Steps(t(title), items.map { t(it) })

    fun points(title: String, items: List<String>): IAMSAR.Block =
        IAMSAR.Block.Points(t(title), items.map { t(it) })

    fun never(items: List<String>): IAMSAR.Block =
        IAMSAR.Block.Never(items.map { t(it) })

    fun lead(s: String): IAMSAR.Block =
        IAMSAR.Block.Lead(t(s))

    fun note(s: String): IAMSAR.Block =
        IAMSAR.Block.Note(t(s))

    fun links(ids: List<String>): IAMSAR.Block =
        IAMSAR.Block.Links(ids)
}
