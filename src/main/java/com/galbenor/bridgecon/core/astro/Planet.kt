/*
 * Computes the apparent geocentric right ascension and declination of Venus, Mars, Jupiter or
 * Saturn. Heliocentric VSOP87 positions of Earth and the planet are made rectangular and
 * subtracted, then corrected for light time, aberration and nutation. The result is rotated to
 * equatorial coordinates with the true obliquity, and the horizontal coordinates come from the
 * CelestialBody default.
 */
package com.galbenor.bridgecon.core.astro

class Planet(val kind: PlanetKind) : CelestialBody {

    override fun horizontalCoordinates(observer: Observer): HorizontalCoordinates =
        super.horizontalCoordinates(observer)

    override fun apparentEquatorial(jdUT: Double): EquatorialCoordinates {
        val jde = JulianDate.jde(jdUT)
        val earth = vsopSphericalToRect(VSOP87Body.earth(jde))
        val planet = vsopSphericalToRect(spherical(jde))

        var dx = planet.x - earth.x
        var dy = planet.y - earth.y
        var dz = planet.z - earth.z
        var distanceAu = Math.sqrt(dx * dx + dy * dy + dz * dz)

        // Light-time correction: re-evaluate the planet at the emission time.
        repeat(2) {
            // Light time in days is the distance divided by 173.14 AU per day, so a planet at 5 AU
            // gives about 0.029 days, roughly 42 minutes. Earth stays at jde, and each of the two
            // passes refines the distance used in the next.
            val lightTimeJde = jde - (distanceAu / C_AU_PER_DAY)
            val delayed = vsopSphericalToRect(spherical(lightTimeJde))
            dx = delayed.x - earth.x
            dy = delayed.y - earth.y
            dz = delayed.z - earth.z
            distanceAu = Math.sqrt(dx * dx + dy * dy + dz * dz)
        }

        var lon = AngleMath.normalizeRadians(atan2(dy, dx))
        var lat = atan2(dz, Math.sqrt(dx * dx + dy * dy))

        val (dLon, dLat) = Aberration.annualEclipticCorrection(lon, lat, jde)
        lon += dLon
        lat += dLat

        lon += Nutation.nutationInLongitude(jde)

        val epsilon = Obliquity.trueObliquity(jde)
        val coords = EclipticToEquatorial.convert(lon, lat, epsilon)
        coords.distanceAU = distanceAu
        return coords
    }

    private fun spherical(jde: Double) = when (kind) {
        PlanetKind.VENUS -> VSOP87Body.venus(jde)
        PlanetKind.MARS -> VSOP87Body.mars(jde)
        PlanetKind.JUPITER -> VSOP87Body.jupiter(jde)
        PlanetKind.SATURN -> VSOP87Body.saturn(jde)
    }

    internal companion object {
        const val C_AU_PER_DAY = 173.144632674
    }
}
