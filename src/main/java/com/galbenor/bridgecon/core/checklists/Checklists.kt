package com.galbenor.bridgecon.core.checklists

/** The bridge checklists: groups, lists and their items, built through [ChecklistBuilder]. */
object Checklists {

    enum class Group(val key: String) {
        emergency("Emergency"),
        watch("Watchkeeping"),
        port("Port and anchorage"),
        hazard("Hazards and special operations");

        fun title(tr: (String, List<Any>) -> String): String = tr(key, emptyList())

        companion object {
            val allCases: List<Group> get() = entries
        }
    }

    /** One point of a list. [id] is its zero-based place in the whole list; [how] the steps. */
    data class Item(val id: Int, val text: String, val section: String?, val how: List<String>)

    data class Checklist(
        val id: String,
        val title: String,
        val subtitle: String,
        val glyph: String,
        val group: Group,
        val basis: String,
        val items: List<Item>,
    ) {
        /** The emergency lists and taking over the watch are free; the rest need the checklists tool. */
        val isFree: Boolean get() = group == Group.emergency || id == "takeover"
    }

    /** All 35 lists, texts passed through [tr], in the order of their groups. */
    fun all(tr: (String, List<Any>) -> String = ChecklistText.English): List<Checklist> =
        with(ChecklistBuilder(tr)) {
            listOf(
                steeringFailure(), engineFailure(), blackout(), collision(), grounding(), mob(), fire(),
                flooding(), sar(), abandon(), piracy(), cyber(), enclosed(),
                takeover(), bridgeTeam(), departure(), passagePlan(), coastal(), ocean(), ecdis(),
                arrival(), pilotTransfer(), mpx(), anchoring(), anchorWatch(), weighAnchor(), anchorStation(),
                mooring(), fwe(),
                visibility(), weather(), cold(), gnss(), canal(), helicopter(),
            )
        }

    fun checklist(id: String, tr: (String, List<Any>) -> String = ChecklistText.English): Checklist? =
        all(tr).firstOrNull { it.id == id }

    /**
     * Lists whose title, subtitle or any point holds every word of [query], ignoring case; a blank
     * query keeps them all.
     */
    fun filtered(query: String, tr: (String, List<Any>) -> String = ChecklistText.English): List<Checklist> {
        val words = query.trim().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val lists = all(tr)
        if (words.isEmpty()) return lists
        return lists.filter { c ->
            val texts = listOf(c.title, c.subtitle) + c.items.map { it.text }
            words.all { w -> texts.any { it.lowercase().contains(w) } }
        }
    }
}
