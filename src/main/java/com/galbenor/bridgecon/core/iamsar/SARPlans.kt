package com.galbenor.bridgecon.core.iamsar

import com.galbenor.bridgecon.core.iamsar.SARScene.Companion.add
import com.galbenor.bridgecon.core.iamsar.SARScene.Companion.bearing
import com.galbenor.bridgecon.core.iamsar.SARScene.Companion.dir
import kotlin.math.ceil
import kotlin.math.hypot
import kotlin.math.max

/** One leg to steer: its [course], [distance] in miles, and when it [starts] and how long it takes, in hours. */
data class SARLeg(
    val n: Int,
    val course: Double,
    val distance: Double,
    val starts: Double,
    val hours: Double,
)

/**
 * The search patterns worked out: the legs for the inputs, and the scene that plays them. The
 * scene is in miles and hours, with the datum or the area's corner at the origin.
 */
object SARPlans {
    /** How long a pattern takes to play, in real seconds. */
    private const val playSeconds = 24.0

    fun plan(pattern: SARPattern, i: SARInput, tr: Tr = English): SARPlan = when (pattern) {
        SARPattern.expandingSquare -> expandingSquare(i, tr)
        SARPattern.sector -> sector(i, tr)
        SARPattern.sectorTwo -> sectorTwo(i, tr)
        SARPattern.parallel -> sweep(i, i.ships, tr)
        SARPattern.creeping -> sweep(i, 1, tr)
        SARPattern.coordinated -> coordinated(i, tr)
        SARPattern.trackLine -> trackLine(i, tr)
        SARPattern.radar -> radar(i, tr)
    }

    /** Legs S, S, 2S, 2S, 3S… from the datum, every turn 90° to starboard. */
    private fun expandingSquare(i: SARInput, tr: Tr): SARPlan {
        val runs = (1..9).map { k -> (i.course + 90.0 * (k - 1)) to ((k + 1) / 2) * i.spacing }
        val track = path(Point.zero, runs)
        val scene = scene(listOf(ship(track, i.speed)), track, i.speed, tr)
        scene.marks = listOf(datumMark(tr))
        return plan(scene, track, i.speed)
    }

    /**
     * Three triangles of side R from the datum, every turn 120° to starboard: the runs back
     * through the datum go straight on for another R, so the seven legs are R, R, 2R, R, 2R, R, R.
     */
    private fun sector(i: SARInput, tr: Tr): SARPlan {
        val track = sectorTrack(i.radius, i.course)
        val scene = scene(listOf(ship(track, i.speed)), track, i.speed, tr)
        scene.marks = listOf(datumMark(tr))
        scene.rings = listOf(SARScene.Ring(Point.zero, i.radius))
        return plan(scene, track, i.speed)
    }

    private fun sectorTrack(r: Double, course: Double): List<Point> =
        path(Point.zero, listOf(1.0, 1.0, 2.0, 1.0, 2.0, 1.0, 1.0).mapIndexed { k, m -> (course + 120.0 * k) to m * r })

    /** The ship and the aircraft each on its own sector round the same datum. */
    private fun sectorTwo(i: SARInput, tr: Tr): SARPlan {
        val track = sectorTrack(i.radius, i.course)
        val flight = sectorTrack(i.aircraftRadius, i.course)
        val scene = scene(listOf(ship(track, i.speed), aircraft(flight, i.aircraftSpeed)), track, i.speed, tr)
        scene.marks = listOf(datumMark(tr))
        scene.rings = listOf(SARScene.Ring(Point.zero, i.radius), SARScene.Ring(Point.zero, i.aircraftRadius))
        val flown = length(flight)
        return plan(scene, track, i.speed,
            tr("Aircraft: %@ round its sector, %@", listOf(SARPatternInputs.miles(flown, tr), hoursText(flown / i.aircraftSpeed))))
    }

    /**
     * Parallel sweep and creeping line: legs on the course, S apart, from a corner of the area
     * half a spacing in from both sides; the pattern works across to starboard. Several ships run
     * line abreast S apart and turn together, each crossing over ships × S.
     */
    private fun sweep(i: SARInput, ships: Int, tr: Tr): SARPlan {
        val s = i.spacing
        val n = max(1, ships)
        val along = max(i.legLength - s, 0.1)
        val passes = max(1, ceil(i.width / (n * s) - 1e-9).toInt())
        val runs = buildList {
            for (j in 0 until passes) {
                if (j > 0) add((i.course + 90.0) to n * s)
                add((i.course + if (j % 2 == 0) 0.0 else 180.0) to along)
            }
        }
        val tracks = (0 until n).map { k ->
            path(add(add(Point.zero, dir(i.course), s / 2), dir(i.course + 90.0), s / 2 + k * s), runs)
        }
        val scene = scene(tracks.map { ship(it, i.speed) }, tracks[0], i.speed, tr)
        val side = dir(i.course)
        val across = dir(i.course + 90.0)
        scene.areas = listOf(listOf(Point.zero, add(Point.zero, side, i.legLength),
            add(add(Point.zero, side, i.legLength), across, i.width), add(Point.zero, across, i.width)))
        scene.marks = listOf(SARScene.Mark(SARScene.Mark.Style.start, tracks[0][0], tr("CSP", emptyList())))
        return plan(scene, tracks[0], i.speed)
    }

    /**
     * The ship steams along the creep at S × aircraft speed ÷ (aircraft leg + S), so it advances S
     * while the aircraft flies a leg and a crossover, and the aircraft passes over it in the middle
     * of every leg. The legs are the aircraft's.
     */
    private fun coordinated(i: SARInput, tr: Tr): SARPlan {
        val s = i.spacing
        val leg = i.aircraftLeg
        val shipSpeed = s * i.aircraftSpeed / (leg + s)
        val runs = buildList {
            for (j in 0 until 8) {
                if (j > 0) add(i.course to s)
                add((i.course + if (j % 2 == 0) 90.0 else -90.0) to leg)
            }
        }
        val start = add(add(Point.zero, dir(i.course), shipSpeed * leg / (2 * i.aircraftSpeed)), dir(i.course - 90.0), leg / 2)
        val flight = path(start, runs)
        val hours = length(flight) / i.aircraftSpeed
        val track = listOf(Point.zero, add(Point.zero, dir(i.course), shipSpeed * hours))
        val scene = scene(listOf(ship(track, shipSpeed), aircraft(flight, i.aircraftSpeed)), flight, i.aircraftSpeed, tr)
        return plan(scene, flight, i.aircraftSpeed, tr("Ship's speed %@", listOf(SARCalc.kn(shipSpeed, 0, tr))))
    }

    /** Return track line: down one side of the route S/2 off it, across, and back up the other side. */
    private fun trackLine(i: SARInput, tr: Tr): SARPlan {
        val s = i.spacing
        val start = add(Point.zero, dir(i.course - 90.0), s / 2)
        val track = path(start, listOf(i.course to i.trackLength, (i.course + 90.0) to s, (i.course + 180.0) to i.trackLength))
        val scene = scene(listOf(ship(track, i.speed)), track, i.speed, tr)
        scene.guides = listOf(listOf(Point.zero, add(Point.zero, dir(i.course), i.trackLength)))
        scene.marks = listOf(SARScene.Mark(SARScene.Mark.Style.start, start, tr("CSP", emptyList())))
        return plan(scene, track, i.speed)
    }

    /** Ships line abreast, 1.5 × the detection range apart, all on one course and speed. */
    private fun radar(i: SARInput, tr: Tr): SARPlan {
        val apart = 1.5 * i.range
        val n = max(1, i.ships)
        val tracks = (0 until n).map { k ->
            val p = add(Point.zero, dir(i.course + 90.0), (k - (n - 1) / 2.0) * apart)
            listOf(p, add(p, dir(i.course), i.trackLength))
        }
        val units = tracks.map { ship(it, i.speed).copy(range = i.range) }
        val scene = scene(units, tracks[0], i.speed, tr)
        return plan(scene, tracks[0], i.speed, tr("Ships %@ apart", listOf(SARPatternInputs.miles(apart, tr))))
    }

    // MARK: Pieces

    /** The points reached by running each (course, distance) in turn from [start]. */
    private fun path(start: Point, runs: List<Pair<Double, Double>>): List<Point> =
        runs.runningFold(start) { p, (course, d) -> add(p, dir(course), d) }

    private fun length(track: List<Point>): Double =
        track.zipWithNext { a, b -> hypot(b.x - a.x, b.y - a.y) }.sum()

    private fun legs(track: List<Point>, speed: Double): List<SARLeg> {
        var starts = 0.0
        return track.zipWithNext().mapIndexed { k, (a, b) ->
            val d = hypot(b.x - a.x, b.y - a.y)
            SARLeg(k + 1, bearing(a, b), d, starts, d / speed).also { starts += d / speed }
        }
    }

    private fun ship(track: List<Point>, speed: Double) =
        SARScene.Unit(body = SARScene.Body.ship, fixes = SARScene.run(track, speed))

    private fun aircraft(track: List<Point>, speed: Double) = SARScene.Unit(
        body = SARScene.Body.aircraft, fixes = SARScene.run(track, speed).map { it.copy(height = 1.0) },
        tint = SARScene.Tint.second)

    private fun datumMark(tr: Tr) = SARScene.Mark(SARScene.Mark.Style.datum, Point.zero, tr("Datum", emptyList()))

    /** The scene for [units], cued at the start of each leg of the [lead] track. */
    private fun scene(units: List<SARScene.Unit>, lead: List<Point>, speed: Double, tr: Tr): SARScene {
        val duration = units.maxOf { it.fixes.lastOrNull()?.t ?: 0.0 }
        val scene = SARScene(units = units, duration = max(duration, 1e-6), secondsPerUnit = 3600.0, playSeconds = playSeconds)
        scene.measure = SARScene.Measure.mile
        scene.cues = legs(lead, speed).map { leg ->
            SARScene.Cue(leg.starts, tr("Leg %@: %@ for %@",
                listOf(leg.n.toString(), sarDegrees(leg.course), SARPatternInputs.miles(leg.distance, tr))))
        }
        return scene
    }

    private fun plan(scene: SARScene, track: List<Point>, speed: Double, result: String? = null): SARPlan {
        val distance = length(track)
        return SARPlan(scene, legs(track, speed), distance, distance / speed, result)
    }
}
