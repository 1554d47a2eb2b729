/*
 * Describes the IALA buoyage marks of each region as plain data. marks builds the full list for a
 * region from the Kind, Livery, Topmark and Shape types declared here plus Light factories.
 * Regions A and B differ only in how the port and starboard paints are swapped. Mark then derives
 * its id, its group and whether a shape carries a topmark. Nothing is cached, so every call to
 * marks builds new Mark objects.
 */
package com.galbenor.bridgecon.core.buoyage

/** The IALA Maritime Buoyage System: the marks of each region, by day and by night. */
object IALA {

    /** A: red to port going in. B: red to starboard going in. */
    enum class Region(val rawValue: String) {
        /**
         * rawValue gives the upper-case letter, while the constant names themselves are lower
         * case.
         */
        a("A"), b("B");

        companion object {
            val DEFAULT = a
        }
    }

    enum class Group { lateral, cardinal, other }

    enum class Quadrant { north, east, south, west }

    enum class Shape { can, cone, sphere, pillar, spar }

    enum class Paint { red, green, black, yellow, white, blue }

    enum class Lamp { white, red, green, yellow, blue }

    /** How the body is painted: horizontal bands, top to bottom, or upright stripes. */
    sealed class Livery {
        data class Bands(val paints: List<Paint>) : Livery()
        data class Stripes(val paints: List<Paint>, val count: Int) : Livery()
    }

    sealed class Topmark {
        data class Can(val paint: Paint) : Topmark()
        data class Cone(val paint: Paint) : Topmark()
        data class Cones(val quadrant: Quadrant) : Topmark()
        data object Spheres : Topmark()
        data class Sphere(val paint: Paint) : Topmark()
        data class Saltire(val paint: Paint) : Topmark()
        data class Cross(val paint: Paint) : Topmark()
    }

    /**
     * key becomes Mark.id. Cardinal kinds take their quadrant's constant name, so their keys are
     * north, east, south and west.
     */
    sealed class Kind(val key: String) {
        data object Port : Kind("port")
        data object Starboard : Kind("starboard")
        /** Preferred channel to starboard: a port hand mark with a band. */
        data object PreferredStarboard : Kind("preferred-starboard")
        /** Preferred channel to port: a starboard hand mark with a band. */
        data object PreferredPort : Kind("preferred-port")
        data class Cardinal(val quadrant: Quadrant) : Kind(quadrant.name)
        data object IsolatedDanger : Kind("isolated-danger")
        data object SafeWater : Kind("safe-water")
        data object Special : Kind("special")
        data object Wreck : Kind("wreck")
    }

    data class Mark(
        val kind: Kind,
        val region: Region,
        val bodyPaint: Paint,
        val livery: Livery,
        val topmark: Topmark,
        val shapes: List<Shape>,
        val lights: List<Light>,
    ) {
        /** The same in both regions, so an open mark stays open when the region changes. */
        val id: String get() = kind.key

        /**
         * The preferred-channel kinds count as lateral, so group files them with port and
         * starboard rather than with the others.
         */
        val isLateral: Boolean
            get() = kind == Kind.Port || kind == Kind.Starboard ||
                kind == Kind.PreferredStarboard || kind == Kind.PreferredPort

        val group: Group
            get() = when {
                isLateral -> Group.lateral
                kind is Kind.Cardinal -> Group.cardinal
                else -> Group.other
            }

        /** Topmarks stand on pillar and spar buoys; a can, cone or sphere is its own sign. */
        fun carriesTopmark(shape: Shape): Boolean = shape == Shape.pillar || shape == Shape.spar
    }

    /** Every mark of the region: lateral first, then cardinal, then the others. */
    fun marks(region: Region): List<Mark> {
        // Region A paints port red; region B paints it green.
        val port = if (region == Region.a) Paint.red else Paint.green
        // The two lateral paints are always red and green in opposite order, so a mark's kind, not
        // its colour, says which side it is.
        val starboard = if (region == Region.a) Paint.green else Paint.red
        // lamp is only ever given the port or starboard paint. Red maps to a red lamp and every
        // other paint to green.
        fun lamp(p: Paint) = if (p == Paint.red) Lamp.red else Lamp.green
        // Puts the other lateral colour between two bands of p. Region A port (red) gives red,
        // green, red; region B port (green) gives green, red, green.
        fun band(p: Paint) = Livery.Bands(listOf(p, if (p == Paint.red) Paint.green else Paint.red, p))
        val canShapes = listOf(Shape.can, Shape.pillar, Shape.spar)
        val coneShapes = listOf(Shape.cone, Shape.pillar, Shape.spar)
        val pillarSpar = listOf(Shape.pillar, Shape.spar)
        val w = Lamp.white
        // The list order is fixed: port, starboard, the two preferred-channel marks, the cardinals
        // north, east, south and west, then isolated danger, safe water, special and wreck. Each
        // preferred-channel mark reuses the paint, can or cone shapes and topmark of the side
        // whose colour it carries. Among the cardinals, east, south and west pass 3, 6 and 9 to
        // Light.quick while north passes no number, and only south sets long = true.
        return listOf(
            Mark(Kind.Port, region, port, Livery.Bands(listOf(port)), Topmark.Can(port), canShapes,
                listOf(Light.fl(lamp(port), 4.0), Light.quick(lamp(port), veryQuick = false))),
            Mark(Kind.Starboard, region, starboard, Livery.Bands(listOf(starboard)), Topmark.Cone(starboard), coneShapes,
                listOf(Light.fl(lamp(starboard), 4.0), Light.quick(lamp(starboard), veryQuick = false))),
            Mark(Kind.PreferredStarboard, region, port, band(port), Topmark.Can(port), canShapes,
                listOf(Light.fl21(lamp(port), 10.0))),
            Mark(Kind.PreferredPort, region, starboard, band(starboard), Topmark.Cone(starboard), coneShapes,
                listOf(Light.fl21(lamp(starboard), 10.0))),
            Mark(Kind.Cardinal(Quadrant.north), region, Paint.black, Livery.Bands(listOf(Paint.black, Paint.yellow)),
                Topmark.Cones(Quadrant.north), pillarSpar,
                listOf(Light.quick(w, veryQuick = false), Light.quick(w, veryQuick = true))),
            Mark(Kind.Cardinal(Quadrant.east), region, Paint.black, Livery.Bands(listOf(Paint.black, Paint.yellow, Paint.black)),
                Topmark.Cones(Quadrant.east), pillarSpar,
                listOf(Light.quick(w, false, 3, 10.0), Light.quick(w, true, 3, 5.0))),
            Mark(Kind.Cardinal(Quadrant.south), region, Paint.yellow, Livery.Bands(listOf(Paint.yellow, Paint.black)),
                Topmark.Cones(Quadrant.south), pillarSpar,
                listOf(Light.quick(w, false, 6, 15.0, long = true), Light.quick(w, true, 6, 10.0, long = true))),
            Mark(Kind.Cardinal(Quadrant.west), region, Paint.yellow, Livery.Bands(listOf(Paint.yellow, Paint.black, Paint.yellow)),
                Topmark.Cones(Quadrant.west), pillarSpar,
                listOf(Light.quick(w, false, 9, 15.0), Light.quick(w, true, 9, 10.0))),
            Mark(Kind.IsolatedDanger, region, Paint.black, Livery.Bands(listOf(Paint.black, Paint.red, Paint.black)),
                Topmark.Spheres, pillarSpar, listOf(Light.fl(w, 5.0, count = 2))),
            Mark(Kind.SafeWater, region, Paint.red, Livery.Stripes(listOf(Paint.red, Paint.white), 6),
                Topmark.Sphere(Paint.red), listOf(Shape.sphere, Shape.pillar, Shape.spar),
                listOf(Light.iso(w, 4.0), Light.oc(w, 4.0), Light.lfl(w, 10.0), Light.morseA(w, 6.0))),
            Mark(Kind.Special, region, Paint.yellow, Livery.Bands(listOf(Paint.yellow)), Topmark.Saltire(Paint.yellow),
                listOf(Shape.pillar, Shape.spar, Shape.can, Shape.cone), listOf(Light.fl(Lamp.yellow, 5.0))),
            Mark(Kind.Wreck, region, Paint.blue, Livery.Stripes(listOf(Paint.blue, Paint.yellow), 6), Topmark.Cross(Paint.yellow),
                pillarSpar, listOf(Light.alternating(Lamp.blue, Lamp.yellow, 3.0))),
        )
    }
}
