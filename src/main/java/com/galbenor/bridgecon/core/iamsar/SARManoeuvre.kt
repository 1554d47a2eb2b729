/*
 * Builds animated SARScene diagrams for six search-and-rescue manoeuvres and for a drift plot,
 * each made of units with timed fixes, cues, marks and guides. The three man-overboard turns come
 * from one time-stepped simulation in turn. There, rudder drives yaw rate through a lag, speed
 * falls in the turn, and phase switches fire on heading and on range to the casualty. The
 * helicopter, hi-line and ditching scenes use hand-set fixes and cue times instead. All text is
 * passed to the caller's tr function as a key with an empty argument list, and scene picks the
 * builder for each entry while drift is called directly with a SARDrift.
 */
package com.galbenor.bridgecon.core.iamsar

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/// Manoeuvres and procedures, as animated scenes.
enum class SARManoeuvre {
    /**
     * The declared names serve as ids: id returns name and of matches on it, so renaming an entry
     * changes both.
     */
    williamson, anderson, scharnow, helicopter, hiLine, ditching;

    val id: String get() = name

    /**
     * Each entry maps to its English key, which tr turns into display text; the when covers all
     * six entries, so a new entry must be added here.
     */
    fun title(tr: (String, List<Any>) -> String = English): String = when (this) {
        williamson -> tr("Williamson turn", emptyList())
        anderson -> tr("Anderson turn", emptyList())
        scharnow -> tr("Scharnow turn", emptyList())
        helicopter -> tr("Helicopter approach", emptyList())
        hiLine -> tr("Hi-line transfer", emptyList())
        ditching -> tr("Aircraft ditching", emptyList())
    }

    /** The manoeuvre as an animated scene. */
    fun scene(tr: (String, List<Any>) -> String = English): SARScene = when (this) {
        // The three turns share one simulation and differ only by the kind passed in.
        williamson, anderson, scharnow -> turn(this, tr)
        helicopter -> helicopterScene(tr)
        hiLine -> hiLineScene(tr)
        ditching -> ditchingScene(tr)
    }

    companion object {
        /**
         * Exact, case-sensitive match on name; a null or unknown string yields null.
         */
        fun of(rawValue: String?): SARManoeuvre? = entries.firstOrNull { it.name == rawValue }

        /**
         * Shorthand for calling a translator with a plain key and no format arguments.
         */
        private fun ((String, List<Any>) -> String).s(key: String): String = this(key, emptyList())

        private fun turn(kind: SARManoeuvre, tr: (String, List<Any>) -> String): SARScene {
            // Geometry in shiplengths; the scene is drawn to scale.
            val casualty = if (kind == scharnow) Point(0.0, -7.0) else Point(0.12, -0.05)

            var pos = Point(0.0, 0.0)
            var heading = 0.0
            var rate = 0.0 // deg/s
            var speed = 1.0
            var t = 0.0
            var step = 0
            var phase = 0 // 0 first turn, 1 counter-turn, 2 steadying, 3 steady or stopped
            // Once set, stopped never clears; it zeroes the speed target and lets the loop end
            // when speed falls below 0.04.
            var stopped = false

            // Closed-loop model rather than scripted waypoints: the rudder
            // drives a first-order yaw rate, and the stop check reads the
            // range to the person in the water.
            var rudder = 1.0
            // Fixed Euler step of 0.02 s; with the 70 s cap the loop runs at most 3500 steps.
            val dt = 0.02
            val maxRate = 45.83662361046586 // deg/s
            // Williamson counter-turns back through zero, so its reciprocal is reached at -180,
            // while Scharnow keeps turning positive to +180.
            val target = if (kind == williamson) -180.0 else 180.0
            // Seeds the track at the origin on course 0 with rudder 1 at time 0.
            val fixes = mutableListOf(SARScene.Fix(0.0, Point.zero, 0.0, 1.0))
            val cues = mutableListOf<SARScene.Cue>()
            cues += SARScene.Cue(0.0, when (kind) {
                scharnow -> tr.s("Reported late: rudder hard over")
                else -> tr.s("Rudder hard over to the person's side")
            })
            // Each guard also tests phase, so each switch fires once and at most one fires per
            // step.
            while (t < 70) {
                step++
                when {
                    kind == williamson && phase == 0 && heading >= 60 -> {
                        phase = 1; rudder = -1.0
                        cues += SARScene.Cue(t, tr.s("60° off course: hard over the other way"))
                    }
                    kind == williamson && phase == 1 && heading <= -160 -> {
                        phase = 2
                        cues += SARScene.Cue(t, tr.s("20° short of the reciprocal: midships, steady"))
                    }
                    kind == scharnow && phase == 0 && heading >= 240 -> {
                        phase = 1; rudder = -1.0
                        cues += SARScene.Cue(t, tr.s("240° off course: hard over the other way"))
                    }
                    kind == scharnow && phase == 1 && heading <= 200 -> {
                        phase = 2
                        cues += SARScene.Cue(t, tr.s("20° short of the reciprocal: midships, steady"))
                    }
                    // Anderson skips phases 1 and 2: it stops at 250° with rudder midships, coasts
                    // on its remaining rate, and is excluded from the heading hold below.
                    kind == anderson && phase == 0 && heading >= 250 -> {
                        phase = 3; rudder = 0.0; stopped = true
                        cues += SARScene.Cue(t, tr.s("250° round: midships and stop the engine"))
                    }
                    else -> {}
                }
                // Closed loop: P-control on heading error.
                if (phase == 2) {
                    val err = target - heading
                    // Proportional gain of 1/15, clamped to full rudder: 10° off target gives
                    // ±0.667, and 15° or more gives ±1.
                    rudder = max(-1.0, min(1.0, err / 15.0))
                    // Needs both a small error and a near-zero rate, so the ship is steady rather
                    // than swinging through the target.
                    if (abs(err) < 2.0 && abs(rate) < 1.0) {
                        if (!stopped) cues += SARScene.Cue(t, when (kind) {
                            scharnow -> tr.s("Back in the wake: run down it")
                            else -> tr.s("On the reciprocal, back along the track")
                        })
                        phase = 3
                    }
                }
                // Stop the engine as the person nears the propeller.
                if (phase >= 2 && !stopped) {
                    // Range is taken along y only; on the reciprocal the ship heads near 180°, so
                    // y falls toward the casualty's y.
                    val range = pos.y
                    // Fires while the ship is still short of the casualty, with a margin that
                    // grows with speed. For Scharnow at speed 0.8 the margin is 3.4, so the stop
                    // comes once y drops below -3.6.
                    if (range > casualty.y && range - casualty.y < speed * 3.0 + 1.0) {
                        stopped = true
                        cues += SARScene.Cue(t, tr.s("Slow down; stop the engine before they reach the propeller"))
                    }
                }
                // Anderson is left at rudder 0 after its stop.
                if (phase == 3 && kind != anderson) {
                    // Steady on the reciprocal: hold via rate → 0.
                    rudder = max(-1.0, min(1.0, (target - heading) / 15.0))
                }
                // Rate follows rudder with a 0.9 s lag; speed is lost in the
                // turn and decays to zero after the stop.
                rate += (rudder * maxRate * speed - rate) / 0.9 * dt
                // The speed target is 1 ahead, 0.65 at full rate and 0 once stopped, approached
                // with a 3 s time constant.
                speed += ((if (stopped) 0.0 else 1.0 - abs(rate) * 0.35 / maxRate) - speed) / 3.0 * dt
                heading += rate * dt
                // Heading 0 points along +y and 90 along +x, so x uses sin and y uses cos.
                val rad = PI * heading / 180.0
                pos = Point(pos.x + sin(rad) * speed * dt, pos.y + cos(rad) * speed * dt)
                t += dt
                // Record every tenth step.
                if (step % 10 == 0) {
                    // Ten steps are 0.2 s of scene time; from phase 2 on the rudder is recorded as
                    // 0.
                    fixes += SARScene.Fix(t, pos, heading, if (phase >= 2) 0.0 else rudder)
                }
                // Ends the run once the stopped ship has nearly lost way; otherwise the loop goes
                // on to 70 s.
                if (stopped && speed < 0.04) break
            }

            if (kind == anderson) {
                // Timed at 92% of the simulated run and appended after the loop's cues.
                cues += SARScene.Cue(t * 0.92, tr.s("Come up slowly with them on the lee side"))
            }
            val person = SARScene.Unit(
                body = SARScene.Body.person,
                fixes = listOf(SARScene.Fix(0.0, casualty, 0.0)),
                tint = SARScene.Tint.person,
                showGroup = false
            )
            // The scene lasts as long as the simulation ran, up to the 70 s cap.
            val scene = SARScene(units = listOf(SARScene.Unit(
                body = SARScene.Body.ship, fixes = fixes), person),
                duration = t,
                secondsPerUnit = 26.0,
                playSeconds = 22.0
            )
            scene.toScale = true
            scene.cues = cues
            // The casualty's y is included so the guide spans it even where the track does not
            // reach it.
            val ys = fixes.map { it.p.y } + casualty.y
            // The guide runs along x = 0 from 1 above the highest y to 0.6 below the lowest,
            // tracing the original course; Anderson gets none.
            scene.guides = if (kind == anderson) emptyList() else
                listOf(listOf(Point(0.0, (ys.maxOrNull() ?: 0.0) + 1.0),
                              Point(0.0, (ys.minOrNull() ?: 0.0) - 0.6)))
            scene.measure = SARScene.Measure.shipLength
            return scene
        }

        private fun helicopterScene(tr: (String, List<Any>) -> String): SARScene {
            // Ship at the origin on course 0, relative wind from 330°.
            val pickup = Point(-0.03, -0.36)
            // Every helicopter position below is derived from pickup, so moving pickup shifts the
            // whole path.
            val hover = SARScene.add(pickup, SARScene.dir(240.0), 0.3)
            // Approach from downwind of the hover.
            val start = SARScene.add(hover, SARScene.dir(510.0), 3.2)
            val approach = SARScene.add(hover, SARScene.dir(510.0), 0.9)
            val away = SARScene.add(hover, SARScene.dir(250.0), 3.4)

            // The hover holds at one point from 7 s to 15 s. Heading 330 matches windFrom, so the
            // helicopter faces the relative wind until it turns away toward 250.
            val fixes = listOf(
                SARScene.Fix(0.0, start, 330.0, 0.0, 1.0),    // coming in
                SARScene.Fix(4.0, approach, 330.0, 0.0, 0.6), // slowing
                SARScene.Fix(7.0, hover, 330.0, 0.0, 0.35),   // hovering
                SARScene.Fix(15.0, hover, 330.0, 0.0, 0.35),  // lift
                SARScene.Fix(16.5, SARScene.add(hover, SARScene.dir(250.0), 0.5), 310.0, 0.0, 0.6), // moving off
                SARScene.Fix(20.0, away, 250.0, 0.0, 1.0)     // away
            )
            // The ship has a single fix at the origin on course 0, so only the helicopter moves.
            val scene = SARScene(style = SARScene.Style.shipFrame, units = listOf(
                SARScene.Unit(body = SARScene.Body.ship,
                              fixes = listOf(SARScene.Fix(0.0, Point.zero, 0.0)),
                              showGroup = false),
                SARScene.Unit(body = SARScene.Body.helicopter, fixes = fixes,
                              tint = SARScene.Tint.second, showGroup = false)
            ), duration = 20.0, secondsPerUnit = 30.0, playSeconds = 22.0)
            scene.toScale = true
            scene.clock = false
            scene.windFrom = 330.0
            scene.marks = listOf(SARScene.Mark(SARScene.Mark.Style.pickup, pickup))
            // Cue times line up with the fixes: 7.0 is the start of the hover and 15.0 is the
            // lift.
            scene.cues = listOf(
                SARScene.Cue(0.0, tr.s("Steady course and speed; relative wind 30° on the port bow")),
                SARScene.Cue(2.5, tr.s("It comes in from astern, into the relative wind")),
                SARScene.Cue(7.0, tr.s("Holds off the port quarter, the pilot's side to the ship")),
                SARScene.Cue(8.5, tr.s("Hook down: let it touch the deck first. Never make it fast")),
                SARScene.Cue(12.5, tr.s("Ready: thumbs up to the winch operator")),
                SARScene.Cue(15.0, tr.s("Lift: tend the guide line so the load doesn't swing"))
            )
            return scene
        }

        private fun hiLineScene(tr: (String, List<Any>) -> String): SARScene {
            // Drawn on deck; the scene time runs from 0 to 1.
            val scene = SARScene(
                style = SARScene.Style.hiLine, units = emptyList(),
                duration = 1.0, secondsPerUnit = 300.0, playSeconds = 30.0)
            scene.clock = false
            // Cue times come from HiLine and ascend in list order, even though hookIn is declared
            // last there.
            scene.cues = listOf(
                SARScene.Cue(0.0, tr.s("A weighted line comes down on a weak link. Let it touch the deck")),
                SARScene.Cue(HiLine.lowered, tr.s("One crew member takes it. Never make it fast")),
                SARScene.Cue(HiLine.taken, tr.s("The helicopter moves aside and down; haul in the slack only when told")),
                SARScene.Cue(HiLine.aside, tr.s("A second hand coils the spare line clear, in a box or bin")),
                SARScene.Cue(HiLine.hookIn, tr.s("Pull the hook in to the deck — it can be heavy work")),
                SARScene.Cue(HiLine.signal, tr.s("Load hooked on: signal the helicopter")),
                SARScene.Cue(HiLine.lifted, tr.s("It climbs and winches in: pay out with a steady pull to stop the swing"))
            )
            return scene
        }

        private fun ditchingScene(tr: (String, List<Any>) -> String): SARScene {
            // The ship's side lies along y = -1.4, parallel to the lane on y = 0 and 1.4 away from
            // it.
            val ladder = listOf(Point(-1.5, -1.4), Point(1.4, -1.4))
            val hull = SARScene.run(ladder, 0.19)
            // The aircraft comes in along the lane and touches down.
            val fixes = listOf(
                SARScene.Fix(0.0, Point(-7.0, 0.0), 90.0, 0.0, 1.0),
                SARScene.Fix(3.2, Point(-3.0, 0.0), 90.0, 0.0, 0.4),
                SARScene.Fix(6.6, Point(0.9, 0.0), 90.0, 0.0, 0.0),
                SARScene.Fix(8.0, Point(2.2, 0.0), 92.0, 0.0, 0.0),
                SARScene.Fix(15.0, Point(2.25, -0.05), 94.0, 0.0, 0.0)
            )
            // The person appears at 8.4 s and the raft at 9.0 s, both after touchdown, to match
            // the cue "People in the water first, rafts last".
            val raft = SARScene.Unit(body = SARScene.Body.raft, fixes = listOf(
                SARScene.Fix(9.0, Point(2.0, 0.5), 0.0), SARScene.Fix(15.0, Point(1.7, 0.8), 0.0)),
                tint = SARScene.Tint.person, showGroup = false, persists = true)
            val person = SARScene.Unit(body = SARScene.Body.person, fixes = listOf(
                // Away from the aircraft after touchdown.
                SARScene.Fix(8.4, Point(2.3, -0.45), 0.0), SARScene.Fix(15.0, Point(2.0, -0.75), 0.0)),
                tint = SARScene.Tint.person, showGroup = false, persists = true)
            // The aircraft flies on heading 90 along +x down the lane and touches down near x 0.9
            // at 6.6 s. It then slews slightly to 94° beside the ship.
            val scene = SARScene(units = listOf(SARScene.Unit(
                body = SARScene.Body.ship, fixes = hull), SARScene.Unit(
                body = SARScene.Body.aircraft, fixes = fixes,
                tint = SARScene.Tint.second
            ), raft, person), duration = 15.0, secondsPerUnit = 20.0, playSeconds = 18.0)
            scene.clock = false
            scene.windFrom = 60.0; scene.swellFrom = 180.0
            // The guide marks the lane along y = 0 from x -7 to 3.5.
            scene.guides = listOf(listOf(Point(-7.0, 0.0), Point(3.5, 0.0)))
            // Five lights at x -6, -4.5, -3, -1.5 and 0, each 0.35 off the lane's centreline.
            scene.marks = (0..4).map { SARScene.Mark(SARScene.Mark.Style.light, Point(-6.0 + it * 1.5, 0.35)) }
            scene.cues = listOf(
                SARScene.Cue(0.0, tr.s("Steer parallel to the ditching heading, beside the lane")),
                SARScene.Cue(2.0, tr.s("Lane marked: floating lights by night, foam by day")),
                SARScene.Cue(5.0, tr.s("Touchdown along the swell crests, alongside and a little ahead")),
                SARScene.Cue(8.2, tr.s("People in the water first, rafts last"))
            )
            return scene
        }

        /** Drift from the LKP over `d.hours`: leeway downwind plus the
         *  surface current. */
        fun drift(d: SARDrift, tr: (String, List<Any>) -> String = English): SARScene {
            // Leeway downwind of the wind direction; current along its set.
            val leewayEnd = SARScene.add(Point.zero, SARScene.dir(d.windFrom + 180), d.leeway)
            val currentEnd = SARScene.add(Point.zero, SARScene.dir(d.set), d.rate)
            val total = SARScene.add(leewayEnd, currentEnd)
            // The datum uses d.hours with the summed vector, while the arrows below draw leewayEnd
            // and total without d.hours.
            val end = SARScene.add(Point.zero, total, d.hours)

            val drifter = SARScene.Unit(
                body = if (d.obj == SARDrift.Object.person) SARScene.Body.person else SARScene.Body.raft,
                fixes = listOf(
                    SARScene.Fix(0.0, Point.zero, 0.0),
                    SARScene.Fix(d.hours, end, 0.0)
                ),
                tint = SARScene.Tint.person
            )
            val scene = SARScene(units = listOf(drifter),
            duration = Math.max(d.hours, 0.1), secondsPerUnit = 3600.0, playSeconds = 12.0)
            scene.arrows = listOf(
                SARScene.Arrow(SARScene.Arrow.Style.leeway, Point.zero, leewayEnd,
                    if (d.leeway > 0.05) tr.s("Leeway") else null),
                // The current is drawn from the leeway tip so the resultant
                // joins them: LKP → datum.
                SARScene.Arrow(SARScene.Arrow.Style.current, leewayEnd, total,
                    tr.s("Current")),
                SARScene.Arrow(SARScene.Arrow.Style.drift, Point.zero, total)
            )
            scene.guides = listOf(listOf(Point.zero, end))
            // "LKP" is passed untranslated; only the datum label goes through tr.
            scene.marks = listOf(SARScene.Mark(SARScene.Mark.Style.lkp, Point.zero, "LKP"),
                                 SARScene.Mark(SARScene.Mark.Style.datum, end, tr.s("Datum")))
            scene.windFrom = d.windFrom
            scene.measure = SARScene.Measure.mile
            scene.cues = listOf(SARScene.Cue(0.0, tr.s("Leeway downwind plus current: the drift")))
            return scene
        }
    }

    /**
     * Cue times for the hi-line scene as fractions of its 0 to 1 duration; in time, hookIn falls
     * between aside and signal.
     */
    object HiLine {
        const val lowered = 0.14 // line down, awaiting the crew
        const val taken = 0.24
        const val aside = 0.50 // clear of the space, slack in hand
        const val signal = 0.74 // load hooked on → helo told
        const val lifted = 0.94
        const val hookIn = 0.64 // the hook hauled in against the pull
    }
}
