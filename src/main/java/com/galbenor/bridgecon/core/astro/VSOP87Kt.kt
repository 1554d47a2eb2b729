package com.galbenor.bridgecon.core.astro

/**
 * Converts VSOP87's spherical coordinates (longitude and latitude in radians, radius
 * in AU — see [VSOPSpherical]) into rectangular coordinates.
 */
internal fun vsopSphericalToRect(p: VSOPSpherical): VSOPRect {
    val cosB = cos(p.lat)
    return VSOPRect(
        x = p.r * cosB * cos(p.lon),
        y = p.r * cosB * sin(p.lon),
        z = p.r * sin(p.lat)
    )
}
