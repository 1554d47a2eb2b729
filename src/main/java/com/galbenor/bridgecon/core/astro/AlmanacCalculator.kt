/*
 * Builds almanac quantities for one body and one observer. It looks up the body, turns the
 * observer's date into a Julian day and takes the body's apparent equatorial position. That
 * position is converted to true horizontal coordinates using local apparent sidereal time.
 * Refraction, hour angles and sidereal times are then added. Sidereal times come out in hours, and
 * hour angles in degrees within one turn.
 */
package com.galbenor.bridgecon.core.astro

import kotlin.math.max

object AlmanacCalculator {

    fun compute(bodyID: CelestialBodyID, observer: Observer): AlmanacQuantities {
        val body = BodyFactory.body(bodyID)
        val jde = JulianDate.julianDay(observer.date)
        val equatorial = body.apparentEquatorial(jde)
        val observerLatitudeRad = AngleMath.degToRad(observer.latitude)
        val observerLongitudeRad = AngleMath.degToRad(observer.longitude)
        val gmst = SiderealTime.gmst(jde)
        val gast = SiderealTime.gast(jde)
        val lstRad = SiderealTime.last(jde, observerLongitudeRad)
        val horizontal = HorizontalTransform.horizontal(equatorial, observerLatitudeRad, lstRad)

        val raDeg = AngleMath.radToDeg(equatorial.rightAscension)
        val gastDeg = AngleMath.radToDeg(gast)
        // GHA = GAST minus RA. For example, GAST 100° and RA 250° give -150°, which wraps to 210°.
        // LHA then adds the east-positive longitude.
        val ghaDeg = AngleMath.normalizeDegrees(gastDeg - raDeg)
        val lhaDeg = AngleMath.normalizeDegrees(ghaDeg + observer.longitude)
        val shaDeg = AngleMath.normalizeDegrees(360.0 - raDeg)

        // Refraction is only applied to bodies no more than one degree below the horizon.
        val apparentAltitudeRad = if (horizontal.altitudeRad > AngleMath.degToRad(-1.0)) {
            Refraction.apparentAltitude(horizontal.altitudeRad)
        } else {
            horizontal.altitudeRad
        }
        // Clamped at zero, so a negative difference counts as no refraction. The value is also
        // zero when refraction was skipped.
        val refractionDeg = max(0.0, AngleMath.radToDeg(apparentAltitudeRad - horizontal.altitudeRad))

        return AlmanacQuantities(
            jdUT = jde,
            equatorial = equatorial,
            horizontalTrue = horizontal,
            apparentAltitudeDegrees = AngleMath.radToDeg(apparentAltitudeRad),
            refractionDegrees = refractionDeg,
            gmstHours = AngleMath.radToDeg(gmst) / 15.0,
            gastHours = gastDeg / 15.0,
            lastHours = AngleMath.radToDeg(lstRad) / 15.0,
            ghaDegrees = ghaDeg,
            lhaDegrees = lhaDeg,
            shaDegrees = shaDeg,
        )
    }
}
