/*
 * Checks the compass-error sums, the deviation-curve fit, the magnetic field model and the CSV
 * export of the error book as plain calls, with no UI. One sun observation is shared by the sign
 * test and the export test, so its figures drive both: true 93.0, gyro 92.0, compass 97.0 and
 * variation 5.0 E.
 */
package com.galbenor.bridgecon.compass

import com.galbenor.bridgecon.core.compass.CompassBookExport
import com.galbenor.bridgecon.core.compass.CompassErrorMath
import com.galbenor.bridgecon.core.compass.CompassObservation
import com.galbenor.bridgecon.core.compass.DeviationCurve
import com.galbenor.bridgecon.core.magnetic.MagneticModel
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CompassRulesTest {
    /**
     * The error figures are nullable properties, which the tests unwrap with !!; here true, gyro
     * and compass bearings and variation are all given.
     */
    private val sunObservation = CompassObservation(
        date = Instant.parse("2026-03-10T14:05:09Z"), latitude = 50.0, longitude = -5.0,
        reference = CompassObservation.Reference.body, body = "sun", trueBearing = 93.0,
        gyroBearing = 92.0, compassBearing = 97.0, variation = 5.0, variationFromModel = true,
    )

    @Test fun errorSignsAndDeviation() {
        // Gyro least, error east; compass best, error west; deviation = −4 − (+5) = 9° W.
        assertEquals("1.0° E", CompassErrorMath.named(sunObservation.gyroError!!))
        assertEquals("4.0° W", CompassErrorMath.named(sunObservation.compassError!!))
        assertEquals("9.0° W", CompassErrorMath.named(sunObservation.deviation!!))
        // Across north: true 001, compass 359 is 2° E.
        assertEquals(2.0, CompassErrorMath.error(1.0, 359.0), 1e-9)
    }

    @Test fun deviationCurveFit() {
        // The points are sampled from a known three-term curve, so the fit must recover it
        // exactly; three headings give three unknowns.
        val three = DeviationCurve.Coefficients(1.0, 2.0, -1.0, terms = 3)
        val fit3 = DeviationCurve.fit(listOf(10.0, 100.0, 200.0).map { DeviationCurve.Point(it, three.value(it)) })
        assertEquals(3, fit3.terms)
        assertEquals(2.0, fit3.b, 1e-9)
        val five = DeviationCurve.Coefficients(0.5, 3.0, -2.0, 1.0, -0.5, 5)
        // Eight headings 45° apart, offset by 10°, feed the five-term form, and the fit recovers e
        // = −0.5 to 1e-9.
        val fit5 = DeviationCurve.fit((0 until 8).map { DeviationCurve.Point(it * 45.0 + 10, five.value(it * 45.0 + 10)) })
        assertEquals(5, fit5.terms)
        assertEquals(-0.5, fit5.e, 1e-9)
        // Two headings make no curve.
        assertEquals(0, DeviationCurve.fit(listOf(DeviationCurve.Point(0.0, 1.0), DeviationCurve.Point(90.0, 2.0))).terms)
    }

    @Test fun variationAgainstWmm2025TestValues() {
        // Decimal year, height km, latitude, longitude, declination °, H nT (NOAA WMM2025 test values).
        val cases = listOf(
            doubleArrayOf(2025.0, 28.0, 89.0, -121.0, -99.77, 1504.3),
            doubleArrayOf(2025.0, 65.0, 43.0, 93.0, 0.50, 24300.8),
            doubleArrayOf(2025.0, 51.0, -33.0, 109.0, -5.49, 21838.0),
            doubleArrayOf(2025.5, 6.0, -36.0, -137.0, 20.28, 25353.2),
            doubleArrayOf(2025.5, 8.0, -66.0, 17.0, -33.14, 18154.9),
            doubleArrayOf(2026.0, 83.0, 86.0, -46.0, -30.61, 3000.3),
        )
        for (c in cases) {
            // field takes latitude, longitude, decimal year and height, so the case columns are
            // passed out of their listed order.
            val f = MagneticModel.field(c[2], c[3], c[0], c[1])
            assertEquals(c[4], f.declination, 0.01)
            assertEquals(c[5], f.horizontal, 1.0)
        }
        // At 86° N the horizontal field is only about 3000 nT, and the model flags the compass
        // there.
        assertTrue(MagneticModel.field(86.0, -46.0, 2026.0, 0.0).compassUnreliable)
    }

    @Test fun csvQuotesAFieldWithAComma() {
        // The name lookup gives the body key a label that contains a comma, which makes the CSV
        // writer quote that field; other keys pass through unchanged.
        val named: (String, List<Any>) -> String = { key, _ -> if (key == "Sun") "Sun, upper limb" else key }
        // trimEnd drops the trailing newline, so the header and one data row give exactly two
        // lines.
        val lines = CompassBookExport.csv(listOf(sunObservation), named).trimEnd().lines()
        assertEquals(2, lines.size)
        assertEquals(
            "2026-03-10,14:05:09,50°00.0′N,005°00.0′W,\"Sun, upper limb\",93.0,,92.0,1.0° E,97.0,4.0° W,5.0° E,WMM2025,9.0° W,,Manual",
            lines[1],
        )
    }
}
