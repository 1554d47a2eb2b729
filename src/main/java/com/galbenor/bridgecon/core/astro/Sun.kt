package com.galbenor.bridgecon.core.astro

/**
 * The Sun as a CelestialBody: its apparent geocentric equatorial position from the
 * VSOP87 Earth series, with light-time, FK5 and nutation corrections.
 */
class Sun : CelestialBody {
    override fun apparentEquatorial(jdUT: Double): EquatorialCoordinates {
        val jde = JulianDate.jde(jdUT)

        // 1. The Sun seen from Earth is opposite Earth seen from the Sun.
        // Light-time correction: look at Earth's position at the retarded time.
        val rEarth = VSOP87Body.earth(jde).r
        val dlt = rEarth / Planet.C_AU_PER_DAY
        val sEarth = VSOP87Body.earth(jde - dlt)
        val lSun = sEarth.lon + Math.PI
        val bSun = -sEarth.lat
        // 2. FK5 frame correction of -0.09033″.
        val trueLambda = lSun - AngleMath.degToRad(2.5091666666666666E-5)

        // 3. Nutation in longitude.
        val dPsi = Nutation.nutationInLongitude(jde)
        val appLon = trueLambda + dPsi
        val eps = Obliquity.trueObliquity(jde)
        // 4. Rotate to equatorial coordinates using the true obliquity.
        return EclipticToEquatorial.convert(appLon, bSun, eps).apply { distanceAU = sEarth.r }
    }
}
