/*
 * Carries a search plan's scene, legs, total distance and hours, and optional result text.
 */
package com.galbenor.bridgecon.core.iamsar

class SARPlan(
    val scene: SARScene,
    val legs: List<SARLeg>,
    val totalDistance: Double,
    val totalHours: Double,
    val result: String? = null,
)
