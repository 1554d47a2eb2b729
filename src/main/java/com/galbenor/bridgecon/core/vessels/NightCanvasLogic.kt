package com.galbenor.bridgecon.core.vessels

import com.galbenor.bridgecon.core.vessels.ColregLights.Lamp
import com.galbenor.bridgecon.core.vessels.ColregLights.PlacedLight
import java.util.UUID
import kotlin.math.abs
import kotlin.math.hypot

/** The night canvas's editing rules, in canvas units (x and y against a w × h canvas). */
object NightCanvasLogic {

    /** A tap within this distance of a light selects it. */
    const val hitRadius = 15.0
    /** The most lights the canvas takes. */
    const val maxLights = 16

    sealed class Tap {
        /** Select this light, or clear the selection with null. */
        data class Select(val id: String?) : Tap()
        /** Add this light; null adds nothing. */
        data class Add(val light: PlacedLight?) : Tap()
    }

    /** Tapping a light selects it, tapping it again deselects it; tapping the sky adds a light. */
    fun tap(
        lights: List<PlacedLight>, selected: String?, x: Double, y: Double, w: Double, h: Double,
        lamp: Lamp, flashing: Boolean,
    ): Tap {
        val hit = lights.map { it to hypot(it.x * w - x, it.y * h - y) }
            .filter { it.second <= hitRadius }.minByOrNull { it.second }?.first
        if (hit != null) return Tap.Select(if (hit.id == selected) null else hit.id)
        if (lights.size >= maxLights || w <= 0 || h <= 0) return Tap.Add(null)
        return Tap.Add(PlacedLight(UUID.randomUUID().toString(), clamp(x / w), clamp(y / h), lamp, flashing))
    }

    /** Moves a light; the final move snaps it onto a nearby vertical line of other lights. */
    fun move(
        lights: List<PlacedLight>, id: String, x: Double, y: Double, w: Double, h: Double, final: Boolean,
    ): List<PlacedLight> {
        if (w <= 0 || h <= 0) return lights
        var nx = clamp(x / w)
        if (final) {
            ColregLights.verticalLines(lights.filter { it.id != id })
                .map { meanX(it) }.filter { abs(it - nx) <= 0.06 }.minByOrNull { abs(it - nx) }
                ?.let { nx = it }
        }
        return lights.map { if (it.id == id) it.copy(x = nx, y = clamp(y / h)) else it }
    }

    private fun clamp(v: Double) = v.coerceIn(0.03, 0.97)
}
