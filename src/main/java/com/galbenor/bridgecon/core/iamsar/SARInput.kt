package com.galbenor.bridgecon.core.iamsar

/**
 * What a search pattern's plan is worked from. Distances in miles, speeds in knots, the course in
 * degrees; each pattern uses only the [SARPattern.inputs] it names.
 */
data class SARInput(
    val spacing: Double = 1.0,
    val radius: Double = 2.0,
    val speed: Double = 10.0,
    val course: Double = 0.0,
    val width: Double = 8.0,
    val ships: Int = 1,
    val aircraftRadius: Double = 6.0,
    val aircraftSpeed: Double = 90.0,
    val range: Double = 6.0,
    val aircraftLeg: Double = 10.0,
    val legLength: Double = 12.0,
    val trackLength: Double = 16.0,
) {
    enum class Field {
        spacing, radius, speed, course, width, ships, aircraftRadius, aircraftSpeed, range, aircraftLeg, legLength, trackLength
    }
}
