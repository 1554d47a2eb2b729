/*
 * Describes each IAMSAR search pattern: its translated title, use, steps and caution, a short
 * code, the input fields its plan needs with starting values, and a hand-off to SARPlans for the
 * plan itself. Each English sentence is sent through a Tr with an empty argument list, and English
 * is the default. A pattern is typically read back with of() from its stored id, shown with its
 * inputs prefilled from defaults, and then planned from the edited SARInput.
 */
package com.galbenor.bridgecon.core.iamsar

/**
 * The IAMSAR search patterns.
 */
enum class SARPattern {
    expandingSquare, sector, sectorTwo, parallel, creeping, coordinated, trackLine, radar;

    /**
     * The id is the constant's own name, so it round-trips through of(); renaming a constant
     * changes any id already stored.
     */
    val id: String get() = name
    /**
     * The English literal is the key handed to tr, with no arguments, so rewording a title also
     * changes what a translation must match.
     */
    fun title(tr: Tr = English): String = tr(
        when (this) {
            expandingSquare -> "Expanding square"
            sector -> "Sector search"
            sectorTwo -> "Sector, ship and aircraft"
            parallel -> "Parallel sweep"
            creeping -> "Creeping line"
            coordinated -> "Ship and aircraft, coordinated"
            trackLine -> "Track line"
            radar -> "Radar search, line abreast"
        },
        emptyList()
    )

    val code: String
        get() = when (this) {
            expandingSquare -> "SS"
            // Both sector variants share "VS", so code cannot tell them apart; use id where a
            // pattern must be identified.
            sector, sectorTwo -> "VS"
            parallel -> "PS"
            creeping -> "CS"
            coordinated -> "CSC"
            trackLine -> "TS"; radar -> "RS"
        }

    fun use(tr: Tr = English): String = tr(
        when (this) {
            expandingSquare ->
                "Position known fairly closely; a small object with little leeway — a person in the water, a small boat."
            sector -> "Datum known accurately and the area small: a person just lost, a fresh sighting."
            sectorTwo ->
                "A ship and an aircraft both search the same datum, each flying or steaming its own sector."
            parallel ->
                "A large area and an uncertain position. The area is split into sub-areas, one per unit."
            creeping -> "A long, narrow area, or the object most likely near a line: it covers the likeliest end first."
            coordinated -> "A ship and an aircraft together, with an OSC on scene."
            trackLine -> "A craft missing on a known route. Quick to start, so often the first search."
            radar -> "Several ships, a doubtful position, a target that shows on radar, and no aircraft."
        },
        emptyList()
    )

    /**
     * Each step is translated on its own by the map below, and the order of the steps is kept.
     */
    fun how(tr: Tr = English): List<String> = when (this) {
        expandingSquare -> listOf(
            "Start at the datum.",
            "First leg usually into the wind: it keeps the navigation errors small.",
            "Legs grow by S every second leg — S, S, 2S, 2S, 3S… All turns 90° the same way."
        )
        sector -> listOf(
            "Drop a marker at the datum — smoke float, light or beacon — and steer by it.",
            "Run out R, turn 120° to starboard, run R, turn 120° and come back through the datum. Three times round.",
            "Second search: turn 30° to starboard at the datum and run it all again."
        )
        sectorTwo -> listOf(
            "The aircraft flies a wider sector, usually 5 to 20 miles; the ship's is 2 to 5.",
            "Both work from the same marker at the datum.",
            "The OSC keeps them apart: the aircraft at its height, the ship on the sea."
        )
        parallel -> listOf(
            "Start in a corner of your sub-area, half a track spacing in from both sides.",
            "Legs run parallel to the long sides, S apart.",
            "Several ships: line abreast S apart, all turning together at the end of each leg."
        )
        creeping -> listOf(
            "Start in a corner, half a track spacing in from both sides.",
            "Legs run parallel to the short sides; the pattern creeps along the long axis."
        )
        coordinated -> listOf(
            "The ship steams along the middle of the area, the creep direction.",
            "The aircraft flies creeping-line legs across the ship's track and passes over the ship on each one: the ship keeps it on line.",
            "Ship's speed = S × aircraft speed ÷ (aircraft leg + S)."
        )
        trackLine -> listOf(
            "Return (TSR): down one side of the route at S/2, back up the other side.",
            "Non-return (TSN): along one side, back along the route itself, then along the other side — and carry on."
        )
        radar -> listOf(
            "Ships in loose line abreast, 1.5 × the expected detection range apart.",
            "Same course and speed for all, as the OSC orders."
        )
    }.map { tr(it, emptyList()) }

    /** A firm, important rule rather than teaching. Null where the pattern has none. */
    fun caution(tr: Tr = English): String? = when (this) {
        expandingSquare, sector ->
            "One ship per pattern. Two ships on the same small area would be in each other's way."
        sectorTwo -> "Never two ships, or two aircraft at the same height, on one datum."
        parallel, radar ->
            "Everyone at the same speed — normally the best speed of the slowest ship. Keep the spacing."
        // These two return null, so the ?.let skips translation and the caller gets null, as the
        // doc comment allows.
        creeping, trackLine -> null
        coordinated -> "Only with an OSC giving directions and a working ship–aircraft radio link."
    }?.let { tr(it, emptyList()) }

    /**
     * Every pattern returns the same glyph name.
     */
    val glyph: String get() = "search"

    /** What the plan needs. */
    val inputs: List<SARInput.Field>
        get() = when (this) {
            // Course is listed for every pattern, but defaults sets it for only some of them; the
            // rest keep SARInput's own course.
            expandingSquare ->
                listOf(SARInput.Field.spacing, SARInput.Field.speed, SARInput.Field.course)
            sector -> listOf(SARInput.Field.radius, SARInput.Field.speed, SARInput.Field.course)
            sectorTwo ->
                listOf(SARInput.Field.radius, SARInput.Field.speed, SARInput.Field.aircraftRadius, SARInput.Field.aircraftSpeed, SARInput.Field.course)
            parallel -> listOf(SARInput.Field.spacing, SARInput.Field.speed, SARInput.Field.legLength, SARInput.Field.width, SARInput.Field.ships, SARInput.Field.course)
            creeping -> listOf(SARInput.Field.spacing, SARInput.Field.speed, SARInput.Field.legLength, SARInput.Field.width, SARInput.Field.course)
            coordinated ->
                listOf(SARInput.Field.spacing, SARInput.Field.aircraftSpeed, SARInput.Field.aircraftLeg, SARInput.Field.course)
            trackLine -> listOf(SARInput.Field.spacing, SARInput.Field.speed, SARInput.Field.trackLength, SARInput.Field.course)
            radar -> listOf(SARInput.Field.range, SARInput.Field.speed, SARInput.Field.ships, SARInput.Field.trackLength, SARInput.Field.course)
        }

    /** Starting values for the pattern's inputs. */
    val defaults: SARInput
        get() {
            // The getter builds a new SARInput on each read. Each branch overrides only its own
            // pattern's fields, so any field it leaves out keeps the SARInput constructor's value.
            val base = SARInput()
            return when (this) {
                expandingSquare -> base.copy(spacing = 1.0, speed = 10.0)
                sector -> base.copy(radius = 2.0, speed = 10.0)
                sectorTwo -> base.copy(radius = 2.0, aircraftRadius = 6.0, aircraftSpeed = 90.0, speed = 10.0)
                // With spacing 2, the steps for this pattern put the start 1 mile in from both
                // sides of the 12 by 8 sub-area.
                parallel -> base.copy(spacing = 2.0, speed = 12.0, course = 0.0, legLength = 12.0, width = 8.0, ships = 1)
                creeping -> base.copy(spacing = 2.0, speed = 12.0, course = 90.0, legLength = 6.0, width = 14.0)
                // This pattern has no ship speed input. The formula in its steps gives S 2,
                // aircraft 90 knots and leg 10 as 2 × 90 ÷ (10 + 2) = 15 knots for the ship.
                coordinated -> base.copy(spacing = 2.0, course = 0.0, aircraftSpeed = 90.0, aircraftLeg = 10.0)
                trackLine -> base.copy(spacing = 2.0, speed = 12.0, course = 60.0, trackLength = 16.0)
                // Radar takes no spacing input; by its own steps, a range of 6 gives ships 1.5 × 6
                // = 9 miles apart.
                radar -> base.copy(speed = 12.0, course = 0.0, range = 6.0, ships = 3, trackLength = 30.0)
            }
        }

    /**
     * Compute this pattern's plan through [SARPlans].
     */
    fun plan(i: SARInput, tr: Tr = English): SARPlan = SARPlans.plan(this, i, tr)

    companion object {
        // The match is exact and case-sensitive against id, so null or any unknown string returns
        // null instead of throwing.
        fun of(rawValue: String?): SARPattern? = entries.find { it.id == rawValue }
    }
}
