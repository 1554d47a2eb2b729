package com.galbenor.bridgecon.core.astro

/**
 * One catalogued star: J2000 mean place in degrees, proper motion in arcseconds a year (the
 * right ascension rate measured along the great circle), parallax in arcseconds.
 */
data class NavigationalStarEntry(
    val name: String,
    val bayer: String,
    val magnitude: Double,
    val raJ2000Deg: Double,
    val decJ2000Deg: Double,
    val pmRAArcsecPerYear: Double,
    val pmDecArcsecPerYear: Double,
    val parallaxArcsec: Double,
)
