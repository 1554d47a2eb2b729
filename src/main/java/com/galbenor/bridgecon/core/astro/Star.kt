package com.galbenor.bridgecon.core.astro

/**
 * A navigational star from [NavigationalStars]. Its catalogued coordinates are mean
 * places at J2000; the apparent place is obtained by applying proper motion since then,
 * precessing to the date, and correcting for nutation and annual aberration.
 */
class Star(val catalogIndex: Int) : CelestialBody {
    override fun apparentEquatorial(jdUT: Double): EquatorialCoordinates {
        val jde = JulianDate.jde(jdUT)
        val entry = NavigationalStars.all[catalogIndex]

        // 1. Proper motion since J2000, per year. The RA rate is divided by cos(dec) to
        //    turn arcseconds of great circle into arcseconds of right ascension.
        val yearsSince2000 = (jde - JulianDate.j2000) / 365.25
        val raRad = AngleMath.degToRad(entry.raJ2000Deg) +
            AngleMath.degToRad(entry.pmRAArcsecPerYear / 3600.0) /
                cos(AngleMath.degToRad(entry.decJ2000Deg)) *
                yearsSince2000
        val decRad = AngleMath.degToRad(entry.decJ2000Deg) +
            AngleMath.degToRad(entry.pmDecArcsecPerYear / 3600.0) * yearsSince2000

        // 2. Precess from J2000 to the date.
        val (raOfDate, decOfDate) = Precession.precessJ2000ToDate(raRad, decRad, jde)

        // 3. Nutation, then annual aberration.
        val (dPsi, dEps) = Nutation.nutation(jde)
        val meanEps = Obliquity.meanObliquity(jde)
        val cosEps = cos(meanEps)
        val sinEps = sin(meanEps)
        val sinAlpha = sin(raOfDate)
        val cosAlpha = cos(raOfDate)
        val tanDelta = tan(decOfDate)

        // The RA correction includes a -cos(α)·tan(δ)·Δε term, which grows at high
        // declination.
        val trueRaOfDate = (cosEps + sinEps * sinAlpha * tanDelta) * dPsi + raOfDate -
            cosAlpha * tanDelta * dEps
        val trueDecOfDate = decOfDate + sinEps * cosAlpha * dPsi + sinAlpha * dEps

        val (dAlpha, dDelta) = Aberration.annualAberration(trueRaOfDate, trueDecOfDate, jde)

        return EquatorialCoordinates(
            rightAscension = AngleMath.normalizeRadians(trueRaOfDate + dAlpha),
            declination = trueDecOfDate + dDelta
        )
    }
}
