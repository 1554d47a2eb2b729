package com.galbenor.bridgecon.core.checklists

import com.galbenor.bridgecon.core.checklists.Checklists.Checklist
import com.galbenor.bridgecon.core.checklists.Checklists.Group
import com.galbenor.bridgecon.core.checklists.Checklists.Item

/**
 * The small language the ChecklistContent files are written in: `list(…)` of sections `S(…)` of
 * points `P(…)`. Every text goes through [t]; points are numbered across the whole list.
 */
class ChecklistBuilder(private val tr: (String, List<Any>) -> String = ChecklistText.English) {

    class Point(val text: String, val how: List<String>)
    class Section(val title: String?, val points: List<Point>)

    private fun t(s: String) = tr(s, emptyList())

    fun P(text: String, vararg how: String) = Point(text, how.toList())

    fun P(text: String, hint: String, note: String? = null, regulation: String? = null) =
        Point(text, listOfNotNull(hint, note, regulation))

    fun S(title: String, vararg points: Point) = Section(title, points.toList())

    fun S(vararg points: Point) = Section(null, points.toList())

    fun list(
        id: String, title: String, subtitle: String, icon: String, group: Group, basis: String,
        sections: List<Section>,
    ): Checklist {
        var n = 0
        val items = sections.flatMap { s ->
            s.points.map { p -> Item(n++, t(p.text), s.title?.let(::t), p.how.map(::t)) }
        }
        return Checklist(id, t(title), t(subtitle), icon, group, basis, items)
    }
}

/** The port lists name the icon and the source line `iconName` and `reg`. */
internal fun ChecklistBuilder.list(
    id: String, title: String, subtitle: String, iconName: String, group: Group, reg: String,
    sections: List<ChecklistBuilder.Section>,
): Checklist = list(id, title, subtitle, icon = iconName, group = group, basis = reg, sections = sections)
