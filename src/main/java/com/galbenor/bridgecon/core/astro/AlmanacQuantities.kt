package com.galbenor.bridgecon.core.astro

/** Everything [AlmanacCalculator] derives for one body, observer and instant. */
data class AlmanacQuantities(
    val jdUT: Double,
    val equatorial: EquatorialCoordinates,
    val horizontalTrue: HorizontalCoordinates,
    val apparentAltitudeDegrees: Double,
    val refractionDegrees: Double,
    val gmstHours: Double,
    val gastHours: Double,
    val lastHours: Double,
    val ghaDegrees: Double,
    val lhaDegrees: Double,
    val shaDegrees: Double,
)
