package com.galbenor.bridgecon.core.astro

/** A body whose apparent place can be computed for a UT julian day. */
interface CelestialBody {
    fun apparentEquatorial(jdUT: Double): EquatorialCoordinates

    /** Geocentric azimuth and true altitude (no refraction) for the observer. */
    fun horizontalCoordinates(observer: Observer): HorizontalCoordinates {
        val jd = JulianDate.julianDay(observer.date)
        val lst = SiderealTime.last(jd, AngleMath.degToRad(observer.longitude))
        return HorizontalTransform.horizontal(apparentEquatorial(jd), AngleMath.degToRad(observer.latitude), lst)
    }
}
