package com.galbenor.bridgecon.feature.celestial

/** The observer's fields, each with its own edit sheet ([ObserverEditSheet]). */
enum class ObserverField { date, time, latitude, longitude, height }
