package com.galbenor.bridgecon.feature.ports

import android.content.Context
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import com.galbenor.bridgecon.core.ports.Port
import com.galbenor.bridgecon.core.ports.PortPlanData
import com.galbenor.bridgecon.core.ports.PortPlanMath
import com.galbenor.bridgecon.core.ports.WorldLand
import java.io.FileNotFoundException

/** A plan ready to draw: its features as paths per kind, cut into square tiles, with the port and
 *  its pilot boarding places as plan points. */
class PortPlanGeometry(val data: PortPlanData, port: Port) {
    val port: PortPlanData.Point = data.point(port.latitude, port.longitude)
    val pilots: List<PortPlanData.Point> = PortPlanMath.pilots(data, port)

    /** Four by four tiles; each holds every feature (the drawing clips to the tile). */
    val tiles: List<Pair<Rect, Map<PortPlanData.Kind, Path>>> = run {
        val paths = HashMap<PortPlanData.Kind, Path>()
        for ((feature, points) in data.shapes()) {
            if (points.isEmpty()) continue
            val path = paths.getOrPut(feature.kind) { Path() }
            path.moveTo(points[0].x.toFloat(), points[0].y.toFloat())
            for (p in points.drop(1)) path.lineTo(p.x.toFloat(), p.y.toFloat())
            if (feature.closed) path.close()
        }
        val side = (PortPlanMath.span / 4).toFloat()
        (0 until 16).map { i -> Rect((i % 4) * side, (i / 4) * side, (i % 4 + 1) * side, (i / 4 + 1) * side) to paths }
    }
}

/** The bundled port plans (assets/ports/plans/<port id>.json). */
object PortPlans {
    sealed class Failure(message: String) : Exception(message) {
        /** The plan isn't on the phone and would have to be fetched. */
        class Offline(id: String) : Failure("no plan kept for $id")
    }

    fun plan(context: Context, port: Port): PortPlanData = try {
        context.assets.open("ports/plans/${port.id}.json").use { PortPlanData.decode(it.readBytes().decodeToString()) }
    } catch (e: FileNotFoundException) {
        throw Failure.Offline(port.id)
    }
}

/** The world map's land as paths (fill and coast), made once per tile and level. */
class LandPaths {
    private val cache = HashMap<Pair<Int, Int>, Pair<Path, Path>>()

    fun get(land: WorldLand, level: Int, index: Int): Pair<Path, Path> = cache.getOrPut(level to index) {
        val ring = land.levels[level][index].ring
        val path = Path()
        path.moveTo(ring[0].toFloat(), ring[1].toFloat())
        var i = 2
        while (i < ring.size) { path.lineTo(ring[i].toFloat(), ring[i + 1].toFloat()); i += 2 }
        path.close()
        path to path
    }
}
