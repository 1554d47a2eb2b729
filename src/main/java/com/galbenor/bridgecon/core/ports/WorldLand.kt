package com.galbenor.bridgecon.core.ports

import kotlinx.serialization.json.Json
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.tan

/**
 * The world map's land: coarse outlines in map units (x 0…1 west to east from 180°W, y 0…1 north
 * to south, Web Mercator), at two levels of detail, one tile per outline.
 */
class WorldLand(val levels: List<List<Tile>>) {

    /** One outline ([ring]: x, y, x, y…) and its bounds. */
    class Tile(val ring: DoubleArray) {
        val minX = ring.filterIndexed { i, _ -> i % 2 == 0 }.min()
        val maxX = ring.filterIndexed { i, _ -> i % 2 == 0 }.max()
        val minY = ring.filterIndexed { i, _ -> i % 2 == 1 }.min()
        val maxY = ring.filterIndexed { i, _ -> i % 2 == 1 }.max()

        fun intersects(x: Double, y: Double, w: Double, h: Double): Boolean =
            minX < x + w && maxX > x && minY < y + h && maxY > y
    }

    companion object {
        fun x(longitude: Double): Double = (longitude + 180.0) / 360.0

        fun y(latitude: Double): Double {
            val phi = Math.toRadians(latitude.coerceIn(-85.05, 85.05))
            return (1.0 - ln(tan(PI / 4 + phi / 2)) / PI) / 2.0
        }

        fun latitude(y: Double): Double {
            val n = PI * (1.0 - 2.0 * y)
            return Math.toDegrees(atan(0.5 * (exp(n) - exp(-n))))
        }

        /** The level for a scale in view points per degree: the simplified outlines when zoomed out. */
        fun level(pointsPerDegree: Double): Int = if (pointsPerDegree < 6.0) 0 else 1

        /** Outlines from [json]: an array of rings, each an array of [longitude, latitude]. */
        fun decode(json: String): WorldLand {
            val rings = Json.decodeFromString<List<List<List<Double>>>>(json).map { ring ->
                DoubleArray(ring.size * 2) { i -> if (i % 2 == 0) x(ring[i / 2][0]) else y(ring[i / 2][1]) }
            }
            // Every other point dropped, for the zoomed-out map.
            val coarse = rings.map { r -> DoubleArray(((r.size / 2 + 1) / 2) * 2) { i -> r[(i / 2) * 4 + i % 2] } }
            return WorldLand(listOf(coarse.map { Tile(it) }, rings.map { Tile(it) }))
        }

        /** The bundled land (/ports/WorldLand.json), or null when missing or unreadable. */
        val shared: WorldLand? by lazy {
            runCatching {
                WorldLand::class.java.getResourceAsStream("/ports/WorldLand.json")?.use { decode(it.readBytes().decodeToString()) }
            }.getOrNull()
        }
    }
}
