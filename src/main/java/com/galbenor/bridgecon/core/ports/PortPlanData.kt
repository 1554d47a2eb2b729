package com.galbenor.bridgecon.core.ports

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.tan

/**
 * A port plan: features drawn in a square of [PortPlanMath.span] units centred on the port, one
 * unit a Web Mercator pixel at [zoom] (256 a tile). Features come as latitude/longitude rings.
 */
@Serializable
class PortPlanData(
    val zoom: Int,
    val latitude: Double,
    val longitude: Double,
    val features: List<Feature>,
) {
    data class Point(val x: Double, val y: Double)

    enum class Kind { industrial, water, river, ferry, pierArea, pierLine }

    /** A line or (when [closed]) an area; [points] are [latitude, longitude] pairs. */
    @Serializable
    class Feature(val kind: Kind, val closed: Boolean = false, val points: List<List<Double>>)

    @Transient private val world = 256.0 * (1 shl zoom)
    @Transient private val originX = worldX(longitude) - PortPlanMath.span / 2
    @Transient private val originY = worldY(latitude) - PortPlanMath.span / 2

    private fun worldX(lon: Double) = (lon + 180.0) / 360.0 * world
    private fun worldY(lat: Double): Double {
        val phi = Math.toRadians(lat.coerceIn(-85.05, 85.05))
        return (1.0 - ln(tan(PI / 4 + phi / 2)) / PI) / 2.0 * world
    }

    fun x(longitude: Double): Double = worldX(longitude) - originX
    fun y(latitude: Double): Double = worldY(latitude) - originY
    fun point(latitude: Double, longitude: Double): Point = Point(x(longitude), y(latitude))

    fun longitude(x: Double): Double = (x + originX) / world * 360.0 - 180.0
    fun latitude(y: Double): Double {
        val n = PI * (1.0 - 2.0 * (y + originY) / world)
        return Math.toDegrees(atan(0.5 * (exp(n) - exp(-n))))
    }

    /** Metres on the ground per plan unit at [latitude]. */
    fun metresPerUnit(latitude: Double): Double = 40075016.686 * cos(Math.toRadians(latitude)) / world

    /** Each feature's points in plan units. */
    fun shapes(): List<Pair<Feature, List<Point>>> = features.map { f -> f to f.points.map { point(it[0], it[1]) } }

    companion object {
        private val json = Json { ignoreUnknownKeys = true }
        fun decode(text: String): PortPlanData = json.decodeFromString(text)
    }
}
