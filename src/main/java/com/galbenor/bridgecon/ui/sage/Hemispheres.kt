/*
 * Holds a pair of strings, one named positive and one named negative.
 */
package com.galbenor.bridgecon.ui.sage

class Hemispheres(val positive: String, val negative: String)
