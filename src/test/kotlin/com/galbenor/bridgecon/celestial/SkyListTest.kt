/*
 * Unit tests of StarList's filtering and sorting on four hand-made rows. The rows' altitudes are
 * positive, zero and negative, so the horizon filter can be checked at its edge. A last test
 * checks that BodiesList and Chart agree on which bodies are above the horizon for one observer.
 */
package com.galbenor.bridgecon.celestial

import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.astro.Observer
import com.galbenor.bridgecon.core.sky.BodiesList
import com.galbenor.bridgecon.core.sky.BodyAzimuthRow
import com.galbenor.bridgecon.core.sky.Chart
import com.galbenor.bridgecon.core.sky.StarList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Instant

class SkyListTest {
    private fun row(name: String, az: Double, alt: Double, index: Int) =
        BodyAzimuthRow("star.$index", CelestialBodyID.Star(index), name, "NAV STAR", az, alt)

    /**
     * Al Na'ir sits at exactly 0° and Acrux below it, to test where the horizon cut falls.
     */
    private val rows = listOf(
        row("Vega", 300.0, 40.0, 55), row("Acrux", 180.0, -5.0, 2),
        row("Sirius", 120.0, 25.0, 52), row("Al Na'ir", 10.0, 0.0, 7),
    )

    private fun names(sort: StarList.Sort, hide: Boolean, query: String = "") =
        StarList.visibleRows(rows, query, hide, sort, { it.displayName }, StarList.standardCompare).map { it.displayName }

    @Test fun sortsByNameHeightAndBearing() {
        // In name order, "Acrux" comes before "Al Na'ir" because 'c' sorts before 'l'.
        assertEquals(listOf("Acrux", "Al Na'ir", "Sirius", "Vega"), names(StarList.Sort.byName, false))
        // In altitude order the rows run highest first: 40, 25, 0, −5.
        assertEquals(listOf("Vega", "Sirius", "Al Na'ir", "Acrux"), names(StarList.Sort.altitude, false))
        // In bearing order the azimuths rise: 10, 120, 180, 300.
        assertEquals(listOf("Al Na'ir", "Sirius", "Acrux", "Vega"), names(StarList.Sort.bearing, false))
    }

    @Test fun belowHorizonFilterHidesZeroAndNegativeAltitudes() {
        // Al Na'ir, at 0.0, is hidden as well, so only altitudes strictly above zero are kept.
        assertEquals(listOf("Sirius", "Vega"), names(StarList.Sort.byName, true))
        // A query with a leading space still finds Sirius.
        assertEquals(listOf("Sirius"), names(StarList.Sort.byName, true, " sir"))
    }

    @Test fun bodiesAboveTheHorizonMatchTheChart() {
        val observer = Observer(Instant.parse("2026-06-21T22:00:00Z"), 50.0, -5.0, 10.0)
        val above = BodiesList.rows(observer, hideBelowHorizon = true)
        val chart = Chart.visibleBodies(observer)
        // The two sets of body IDs are compared as sets, so their order does not matter.
        assertEquals(above.map { it.bodyID }.toSet(), chart.map { it.bodyID }.toSet())
        assertTrue(above.all { it.altitudeDegrees > 0.0 })
        // Vega stands high in the east-southeast on a June evening from 50°N.
        val vega = above.single { it.displayName == "Vega" }
        assertTrue(vega.altitudeDegrees > 50.0 && vega.azimuthDegrees in 60.0..120.0)
    }
}
