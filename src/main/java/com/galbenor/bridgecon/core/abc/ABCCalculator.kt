package com.galbenor.bridgecon.core.abc

import com.galbenor.bridgecon.core.astro.AngleMath
import com.galbenor.bridgecon.core.sight.cFormat
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/**
 * Norie's ABC method for azimuth, with its naming rules:
 * A = tan L ÷ tan LHA, named opposite to latitude except when LHA is between 90° and 270°;
 * B = tan d ÷ sin LHA, named the same as declination;
 * C = A ± B, same names add and different names subtract, named as the larger;
 * tan Az = 1 ÷ (C · cos L), Az named C, then E if LHA is over 180° else W.
 */
object ABCCalculator {
    enum class Sign(val rawValue: String) { N("N"), S("S") }

    /** A named magnitude; infinite on the meridian. */
    data class Value(val sign: Sign, val magnitude: Double)

    data class Result(
        val a: Value,
        val b: Value,
        val c: Value,
        val azimuthDegrees: Double,
        val east: Boolean,
        val onMeridian: Boolean,
    ) {
        /** The named azimuth, "N 62.3° E". */
        val azimuthLabel: String get() {
            val az = when {
                c.sign == Sign.N -> if (east) azimuthDegrees else 360.0 - azimuthDegrees
                east -> 180.0 - azimuthDegrees
                else -> azimuthDegrees - 180.0
            }
            return "${c.sign.rawValue} ${cFormat("%.1f", az % 360.0)}° ${if (east) "E" else "W"}"
        }
    }

    /** Degrees in; latitude and declination north positive, LHA 0–360. */
    fun compute(latitude: Double, lha: Double, declination: Double): Result {
        val h = AngleMath.normalizeDegrees(lha)
        val l = AngleMath.degToRad(latitude)
        val d = AngleMath.degToRad(declination)
        val t = AngleMath.degToRad(h)
        val east = h > 180.0
        val sinT = abs(sin(t))
        // North positive: A = −tan L · cos LHA ÷ |sin LHA|, B = tan d ÷ |sin LHA|.
        val aSigned = -tan(l) * cos(t) / sinT
        val bSigned = tan(d) / sinT
        val onMeridian = sinT < 1e-9
        if (onMeridian) {
            // Upper transit bears towards the declination's side of the zenith, lower transit
            // towards the elevated pole.
            val north = if (cos(t) > 0) declination > latitude else latitude >= 0.0
            val sign = if (north) Sign.N else Sign.S
            val inf = Double.POSITIVE_INFINITY
            return Result(
                Value(if (cos(t) > 0) oppositeTo(latitude) else nameOf(latitude), inf),
                Value(nameOf(declination), inf), Value(sign, inf),
                if (north) 0.0 else 180.0, east = false, onMeridian = true,
            )
        }
        val cSigned = aSigned + bSigned
        // Az from the pole named C, towards E or W.
        val az = AngleMath.radToDeg(atan(1.0 / (abs(cSigned) * cos(l))))
        val zn = when {
            cSigned >= 0 && east -> az
            cSigned >= 0 -> 360.0 - az
            east -> 180.0 - az
            else -> 180.0 + az
        }
        return Result(
            Value(if (aSigned >= 0) Sign.N else Sign.S, abs(aSigned)),
            Value(nameOf(declination), abs(bSigned)),
            Value(if (cSigned >= 0) Sign.N else Sign.S, abs(cSigned)),
            AngleMath.normalizeDegrees(zn), east, onMeridian = false,
        )
    }

    private fun nameOf(angle: Double) = if (angle >= 0.0) Sign.N else Sign.S

    private fun oppositeTo(angle: Double) = if (angle >= 0.0) Sign.S else Sign.N
}
