/*
 * Checks port filtering, the port list, the water-density detail row and the pan and zoom limits
 * of the harbour plan, all against the bundled port data. A fixed lookup with three English
 * country names and no local names feeds the filter summary and the search by country. Filters are
 * tested through PortFilter.admits, and lists through PortList.list with a request of query,
 * filter, order and ship position.
 */
package com.galbenor.bridgecon.core.ports

import com.galbenor.bridgecon.core.eta.Passage
import com.galbenor.bridgecon.core.ports.PortPlanData.Point
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PortRulesTest {
    private val names = object : CountryNames {
        // Only these three codes have names, so a search by country name can match only them.
        override fun english(code: String) = mapOf("NL" to "Netherlands", "DE" to "Germany", "US" to "United States")[code]
        override fun local(code: String): String? = null
    }
    /**
     * PortBook.ports is nullable, and the !! makes every test fail at construction when it is
     * null.
     */
    private val book = PortBook(PortBook.ports!!, names)
    /**
     * Comparing sets of ids ignores order, so these checks test membership only.
     */
    private fun ids(filter: PortFilter) = book.ports.filter(filter::admits).map { it.id }.toSet()

    @Test
    fun filterPartsCombineAndClearOneByOne() {
        val deep = PortFilter(minDraft = 16.0)
        assertEquals(setOf("NLRTM", "BEANR", "GRPIR", "SGSIN"), ids(deep))
        // kindKey turns the river kind into the key the filter stores, and adding it narrows the
        // four deep ports to two.
        val deepRiver = deep.copy(kinds = setOf(PortFilter.kindKey(HarbourType.Kind.river)))
        assertEquals(setOf("NLRTM", "BEANR"), ids(deepRiver))
        // The parts combine with and: country NL or DE, a known boarding point and the channel
        // minimum together leave one port.
        assertEquals(setOf("NLRTM"), ids(PortFilter(countries = setOf("NL", "DE"), boardingKnown = true, minChannel = 20.0)))
        // Pilotage "not compulsory" is not the same as unknown.
        assertEquals(setOf("USHNL", "GRPIR"), ids(PortFilter(pilotCompulsory = false)))
        // count is the number of active parts, here draft and kinds.
        assertEquals(2, deepRiver.count)
        // clear removes one part by its key and keeps the rest, so clearing kinds gives back the
        // draft-only filter.
        assertEquals(deep, PortFilter.clear("kinds", deepRiver))
        assertTrue(PortFilter.clear("draft", deep).isEmpty())
        // summary lists the parts draft before kinds, and each entry's first is the same key that
        // clear accepts.
        assertEquals(listOf("draft", "kinds"), PortFilter.summary(deepRiver, names, English, EnglishList).map { it.first })
    }

    @Test
    fun listIsNearestFirstFromTheShipAndSearchKeepsTheFilter() {
        val offHook = Passage.Position(52.0, 3.5)
        // offHook at 52° N 3.5° E is the position that distances are measured from.
        val near = PortList.list(book, PortList.Request("", PortFilter(), PortOrder.nearest, offHook), naturalOrder())
        assertEquals(listOf("NLRTM", "BEANR", "GBSOU"), near.take(3).map { it.port.id })
        // Each result carries its distance, and in nearest order the distances never decrease.
        assertTrue(near.zipWithNext().all { (a, b) -> a.distance <= b.distance })
        val byName = PortList.list(book, PortList.Request("", PortFilter(), PortOrder.byName, offHook), naturalOrder())
        assertEquals("Antwerp", byName.first().port.name)
        // The query matches the English country name from the lookup above.
        val found = PortList.list(book, PortList.Request("netherlands", PortFilter(), PortOrder.nearest, offHook), naturalOrder())
        assertEquals(listOf("NLRTM"), found.map { it.port.id })
        assertEquals("NLRTM", book.search("NLRTM").first().id)
        // Search and filter apply together: rotterdam matches by name, but the port's country is
        // not DE, so nothing is left.
        assertTrue(PortList.list(book, PortList.Request("rotterdam", PortFilter(countries = setOf("DE")), PortOrder.nearest, offHook), naturalOrder()).isEmpty())
    }

    @Test
    fun densityShowsAsReadAndGivesTheDraftChange() {
        // Hamburg's river water: 1.0010 true, 0.9999 as read; a ship floats about 2.5 % deeper than at 1.025.
        val row = PortDetailText.density(WaterDensity(1.0010, 1.0005, 1.0030), English)
        assertEquals("1.000 t/m³", row.value)
        assertEquals("Draft 2.5 % more than in sea water (1.025)", row.note)
        // draftChange is zero at the sea-water reference and negative in denser water.
        assertEquals(0.0, WaterDensity.draftChange(1.025), 1e-12)
        assertTrue(WaterDensity.draftChange(1.030) < 0)
    }

    @Test
    fun planPinchAndPanStayInsideThePlan() {
        val w = 400.0; val h = 300.0
        // Narrowest view: a tenth of the initial one, however hard the pinch.
        val (_, tight) = PortPlanMath.pinched(Point(6144.0, 6144.0), 800.0, 100.0, Point(200.0, 150.0), w, h)
        assertEquals(PortPlanMath.defaultAcross / 10, tight, 1e-9)
        // Widest: the whole plan across (landscape view).
        assertEquals(PortPlanMath.span, PortPlanMath.clampAcross(1e9, w, h), 1e-9)
        // Pan past the corner: the view's edge stops on the plan's edge.
        val c = PortPlanMath.clampCenter(Point(-500.0, 99999.0), 4000.0, w, h)
        assertEquals(2000.0, c.x, 1e-9)
        assertEquals(PortPlanMath.span - 1500.0, c.y, 1e-9)
        // The point under the fingers stays put while zooming in.
        val center = Point(6000.0, 6000.0)
        val (c2, a2) = PortPlanMath.pinched(center, 4000.0, 2.0, Point(300.0, 150.0), w, h)
        // The finger at 300,150 is 100 px right of the view centre 200,150, which is 100 × across
        // ÷ width in plan units, and that plan point must be the same before and after the zoom.
        assertEquals(center.x + 100 * 4000.0 / w, c2.x + 100 * a2 / w, 1e-9)
    }
}
