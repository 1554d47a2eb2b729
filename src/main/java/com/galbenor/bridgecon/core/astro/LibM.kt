/*
 * Routes the package's trig and power calls through StrictMath, so results are bit-for-bit
 * reproducible across JVMs.
 */
package com.galbenor.bridgecon.core.astro

/** Scalar trig via `StrictMath`. */
internal fun sin(x: Double): Double = StrictMath.sin(x)
internal fun cos(x: Double): Double = StrictMath.cos(x)
internal fun tan(x: Double): Double = StrictMath.tan(x)
internal fun asin(x: Double): Double = StrictMath.asin(x)
internal fun atan2(y: Double, x: Double): Double = StrictMath.atan2(y, x)

/** Scalar pow via `StrictMath`. */
internal fun pow(x: Double, y: Double): Double = StrictMath.pow(x, y)
/**
 * The Int overload lets deltaT write pow(u, 3) with integer exponents.
 */
internal fun pow(x: Double, n: Int): Double = StrictMath.pow(x, n.toDouble())
