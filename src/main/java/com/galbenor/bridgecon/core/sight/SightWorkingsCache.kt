package com.galbenor.bridgecon.core.sight

import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.sight.SightReduction.Lookup
import com.galbenor.bridgecon.core.sight.SightReduction.Sight
import com.galbenor.bridgecon.core.sight.SightReduction.Workings
import java.time.Instant

/**
 * Caches the last [Lookup] computed so consumers that re-ask for the
 * same [Sight] don't pay for a fresh lookup on every read.
 *
 * The cache key is `(body, dateFlooredToHour)`.
 *
 * Thread-safe via simple synchronized access.
 */
class SightWorkingsCache {

    /**
     * Single entry. A sight for another body or hour replaces it, so alternating between bodies
     * runs a fresh lookup on every call.
     */
    private var cached: Triple<CelestialBodyID, Instant, Lookup>? = null

    /**
     * Resolve the [Workings] for the given [sight]. Reuses the cached
     * lookup when the cache key matches; otherwise runs a fresh
     * [SightReduction.lookup] and caches the result.
     */
    @Synchronized
    fun workings(sight: Sight): Workings {
        // Sights within the same hour share one lookup, e.g. 10:05 and 10:55 both key on 10:00.
        val flooredHour = SightReduction.floorToHour(sight.date)
        val key = cached
        if (key != null &&
            key.first == sight.body &&
            key.second == flooredHour
        ) {
            // Only the lookup is reused. Work still runs on every call with the exact sight.
            return SightReduction.work(sight, key.third)
        }
        val lookup = SightReduction.lookup(sight)
        cached = Triple(sight.body, flooredHour, lookup)
        return SightReduction.work(sight, lookup)
    }
}
