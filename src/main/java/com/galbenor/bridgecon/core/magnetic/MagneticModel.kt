package com.galbenor.bridgecon.core.magnetic

import java.time.Instant
import java.time.ZoneOffset
import kotlin.math.atan2
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** The field at a place in nT: north, east and down components, with the figures a navigator uses. */
data class MagneticField(val north: Double, val east: Double, val down: Double) {
    val horizontal: Double get() = hypot(north, east)
    val total: Double get() = hypot(horizontal, down)
    /** Variation: degrees east positive. */
    val declination: Double get() = Math.toDegrees(atan2(east, north))
    val inclination: Double get() = Math.toDegrees(atan2(down, horizontal))
    /** Near the magnetic poles the horizontal field is too weak for a magnetic compass to trust. */
    val compassUnreliable: Boolean get() = horizontal < 6000.0
}

/** The World Magnetic Model's spherical-harmonic synthesis over [WMMCoefficients]. */
object MagneticModel {
    private const val A = 6378.137 // WGS84 semi-major axis, km
    private const val F = 1.0 / 298.257223563
    private const val RE = 6371.2 // geomagnetic reference radius, km

    /** Year and fraction, as the model counts time. */
    fun decimalYear(date: Instant): Double {
        val d = date.atOffset(ZoneOffset.UTC)
        val start = d.toLocalDate().withDayOfYear(1).atStartOfDay().toInstant(ZoneOffset.UTC)
        val days = d.toLocalDate().lengthOfYear()
        return d.year + (date.epochSecond - start.epochSecond) / (days * 86400.0)
    }

    fun isValid(date: Instant): Boolean =
        decimalYear(date).let { it >= WMMCoefficients.validFrom && it < WMMCoefficients.validTo }

    fun field(latitude: Double, longitude: Double, date: Instant, altitudeKm: Double = 0.0): MagneticField =
        field(latitude, longitude, decimalYear(date), altitudeKm)

    /** The field at a geodetic [latitude], [longitude] (degrees), height above the ellipsoid and decimal year. */
    fun field(latitude: Double, longitude: Double, year: Double, altitudeKm: Double): MagneticField {
        val n = WMMCoefficients.maxDegree
        val dt = year - WMMCoefficients.epoch
        val phi = Math.toRadians(latitude)
        val lambda = Math.toRadians(longitude)

        // Geodetic to geocentric.
        val e2 = F * (2.0 - F)
        val rc = A / sqrt(1.0 - e2 * sin(phi) * sin(phi))
        val p = (rc + altitudeKm) * cos(phi)
        val z = (rc * (1.0 - e2) + altitudeKm) * sin(phi)
        val r = hypot(p, z)
        val phiC = asin(z / r)

        // Gauss-normalised Legendre functions of the colatitude and their derivatives, then
        // Schmidt factors; index n(n+1)/2 + m.
        val cosT = sin(phiC)
        val sinT = cos(phiC)
        val size = (n + 1) * (n + 2) / 2
        val pp = DoubleArray(size)
        val dp = DoubleArray(size)
        val schmidt = DoubleArray(size)
        fun i(nn: Int, m: Int) = nn * (nn + 1) / 2 + m
        pp[0] = 1.0
        schmidt[0] = 1.0
        for (nn in 1..n) {
            for (m in 0..nn) {
                val k = i(nn, m)
                when {
                    m == nn -> {
                        pp[k] = sinT * pp[i(nn - 1, m - 1)]
                        dp[k] = sinT * dp[i(nn - 1, m - 1)] + cosT * pp[i(nn - 1, m - 1)]
                    }
                    nn == 1 -> {
                        pp[k] = cosT * pp[0]
                        dp[k] = cosT * dp[0] - sinT * pp[0]
                    }
                    else -> {
                        val kk = ((nn - 1.0).pow(2) - m * m) / ((2.0 * nn - 1.0) * (2.0 * nn - 3.0))
                        val p2 = if (nn - 2 >= m) pp[i(nn - 2, m)] else 0.0
                        val d2 = if (nn - 2 >= m) dp[i(nn - 2, m)] else 0.0
                        pp[k] = cosT * pp[i(nn - 1, m)] - kk * p2
                        dp[k] = cosT * dp[i(nn - 1, m)] - sinT * pp[i(nn - 1, m)] - kk * d2
                    }
                }
                schmidt[k] = if (m == 0) schmidt[i(nn - 1, 0)] * (2.0 * nn - 1.0) / nn
                else schmidt[k - 1] * sqrt((nn - m + 1.0) * (if (m == 1) 2.0 else 1.0) / (nn + m))
            }
        }

        var x = 0.0
        var y = 0.0
        var zz = 0.0
        val ratio = RE / r
        for (nn in 1..n) {
            val aor = ratio.pow(nn + 2)
            for (m in 0..nn) {
                val k = i(nn, m)
                val g = (WMMCoefficients.g[k] + dt * WMMCoefficients.gDot[k]) * schmidt[k]
                val h = (WMMCoefficients.h[k] + dt * WMMCoefficients.hDot[k]) * schmidt[k]
                val cm = cos(m * lambda)
                val sm = sin(m * lambda)
                val tc = g * cm + h * sm
                // dP/dφ' is −dP/dθ, so the north component takes the θ derivative with a plus.
                x += aor * tc * dp[k]
                if (sinT > 1e-10) y += aor * m * (g * sm - h * cm) * pp[k] / sinT
                zz -= (nn + 1) * aor * tc * pp[k]
            }
        }

        // Back from geocentric to geodetic axes.
        val psi = phiC - phi
        return MagneticField(x * cos(psi) - zz * sin(psi), y, x * sin(psi) + zz * cos(psi))
    }
}
