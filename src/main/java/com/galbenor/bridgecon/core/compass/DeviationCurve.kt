package com.galbenor.bridgecon.core.compass

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

/**
 * The deviation curve: δ = A + B sin θ + C cos θ + D sin 2θ + E cos 2θ over the ship's head θ
 * by compass, fitted by least squares. Five points over four of the eight 45° sectors give all
 * five terms; three points over three sectors give A, B and C; fewer give no curve.
 */
object DeviationCurve {

    data class Point(val heading: Double, val deviation: Double)

    /** The fitted coefficients in degrees; [terms] is 0 (no curve), 3 or 5. */
    data class Coefficients(
        val a: Double = 0.0,
        val b: Double = 0.0,
        val c: Double = 0.0,
        val d: Double = 0.0,
        val e: Double = 0.0,
        val terms: Int = 0,
    ) {
        fun value(heading: Double): Double {
            val t = Math.toRadians(heading)
            return a + b * sin(t) + c * cos(t) + d * sin(2 * t) + e * cos(2 * t)
        }
    }

    private fun sectors(points: List<Point>): Int =
        points.map { floor(((it.heading % 360.0 + 360.0) % 360.0) / 45.0).toInt() % 8 }.toSet().size

    fun fit(points: List<Point>): Coefficients {
        val sectors = sectors(points)
        val terms = when {
            points.size >= 5 && sectors >= 4 -> 5
            points.size >= 3 && sectors >= 3 -> 3
            else -> return Coefficients()
        }
        fun basis(h: Double): DoubleArray {
            val t = Math.toRadians(h)
            return doubleArrayOf(1.0, sin(t), cos(t), sin(2 * t), cos(2 * t)).copyOf(terms)
        }
        // Normal equations MᵀM x = Mᵀδ.
        val m = Array(terms) { DoubleArray(terms + 1) }
        for (p in points) {
            val row = basis(p.heading)
            for (i in 0 until terms) {
                for (j in 0 until terms) m[i][j] += row[i] * row[j]
                m[i][terms] += row[i] * p.deviation
            }
        }
        val x = solve(m) ?: return Coefficients()
        return if (terms == 5) Coefficients(x[0], x[1], x[2], x[3], x[4], 5) else Coefficients(x[0], x[1], x[2], terms = 3)
    }

    /** Gaussian elimination with partial pivoting on an augmented matrix; null when singular. */
    private fun solve(m: Array<DoubleArray>): DoubleArray? {
        val n = m.size
        for (col in 0 until n) {
            val pivot = (col until n).maxBy { abs(m[it][col]) }
            if (abs(m[pivot][col]) < 1e-9) return null
            val tmp = m[col]; m[col] = m[pivot]; m[pivot] = tmp
            for (r in 0 until n) {
                if (r == col) continue
                val f = m[r][col] / m[col][col]
                for (k in col..n) m[r][k] -= f * m[col][k]
            }
        }
        return DoubleArray(n) { m[it][n] / m[it][it] }
    }
}
