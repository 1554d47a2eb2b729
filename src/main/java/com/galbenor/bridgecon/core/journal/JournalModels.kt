package com.galbenor.bridgecon.core.journal

/** Current Unix time in seconds, with millisecond fraction. */
fun nowSeconds(): Double = System.currentTimeMillis() / 1000.0
