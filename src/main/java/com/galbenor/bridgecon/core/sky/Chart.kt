package com.galbenor.bridgecon.core.sky

import com.galbenor.bridgecon.core.astro.BodyFactory
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.astro.NavigationalStars
import com.galbenor.bridgecon.core.astro.Observer
import com.galbenor.bridgecon.core.astro.PlanetKind
import com.galbenor.bridgecon.core.format.AngleFormatting
import com.galbenor.bridgecon.core.sight.cFormat
import com.galbenor.bridgecon.core.sight.roundHalfAway

/**
 * Window starts are azimuths in [0, 360), and the window spans [windowWidthDeg] degrees clockwise
 * from the start.
 */
object Chart {
    /** Angular width of the plotted horizon strip, in degrees. */
    const val windowWidthDeg: Double = 90.0
    /** Pan increment of the chart controls, in degrees. */
    const val stepDeg: Double = 10.0

    /** All currently-visible bodies (altitude > 0): Sun, Moon, planets and navigational stars. */
    fun visibleBodies(observer: Observer): List<ChartBody> {
        // The order here is Sun, Moon, planets, then stars. It carries through to the result, so
        // it decides which body wins an altitude tie downstream.
        val ids = buildList {
            add(CelestialBodyID.Sun); add(CelestialBodyID.Moon)
            for (kind in PlanetKind.entries) add(CelestialBodyID.Planet(kind))
            for (i in 0 until NavigationalStars.count) add(CelestialBodyID.Star(i))
        }
        return ids.mapNotNull { id ->
            val c = BodyFactory.body(id).horizontalCoordinates(observer)
            // A body exactly on the horizon (altitude 0) is left out.
            if (c.altitudeDegrees > 0.0) ChartBody(id, id.displayName, id.symbol, c.azimuthDegrees, c.altitudeDegrees)
            else null
        }
    }

    /** (body, 0…1 x-fraction) for every body whose azimuth falls inside the window. */
    fun bodiesInWindow(
        bodies: List<ChartBody>,
        start: Double,
        width: Double = windowWidthDeg,
    ): List<Pair<ChartBody, Double>> = bodies.mapNotNull { b ->
        val offset = ((b.azimuthDeg - start) % 360 + 360) % 360
        // Offset is in [0, 360), so a window that crosses north still matches. For example, start
        // 350 and azimuth 20 give offset 30 and fraction 0.333. A body at exactly start + width is
        // kept with fraction 1.0.
        if (offset > width) null else b to (offset / width)
    }

    /** Start azimuth that centers the window on the highest body, snapped to [stepDeg], or null if none. */
    fun centerOnBrightest(bodies: List<ChartBody>): Double? {
        var best: ChartBody? = null
        for (body in bodies) {
            // The strict comparison keeps the earlier body when altitudes are equal.
            if (best == null || best.altitudeDeg < body.altitudeDeg) best = body
        }
        val b = best ?: return null
        // For example, azimuth 30 gives 30 − 45 = −15, which wraps to 345.
        val start = ((b.azimuthDeg - windowWidthDeg / 2) % 360 + 360) % 360
        // Continuing the example, 345 / 10 = 34.5 rounds away to 35, so the start is 350.
        return (roundHalfAway(start / stepDeg) * stepDeg) % 360
    }

    /** Start azimuth after a drag of dx over a chart w wide; a positive dx moves the start back. */
    fun pan(dragStart: Double, dx: Double, w: Double): Double {
        // This converts the drag from chart widths to degrees. A drag of half the width moves 45°.
        // The result is rounded to whole degrees.
        val deg = dx * windowWidthDeg / w
        return AngleFormatting.normalized(roundHalfAway(dragStart - deg))
    }

    /** The bearing (°) → cardinal label pairs at the tick positions along the top axis. */
    fun azimuthLabels(start: Double): List<Pair<String, String>> = (0..3).map { i ->
        val deg = AngleFormatting.normalized(start + i * (windowWidthDeg / 3))
        // Ticks sit 30° apart, so four labels cover start through start + 90.
        cFormat("%03.0f°", deg) to AngleFormatting.cardinal(deg)
    }

    /** "072° – 162°" style label for the current window. */
    fun windowLabel(start: Double): String =
        "${cFormat("%03.0f", start)}° – ${cFormat("%03.0f", AngleFormatting.normalized(start + windowWidthDeg))}°"

    /** Steps the window start by [direction] steps of [stepDeg]. */
    fun step(start: Double, direction: Int): Double =
        ((start + direction * stepDeg) % 360 + 360) % 360
}
