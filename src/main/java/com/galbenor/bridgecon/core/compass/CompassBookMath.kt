package com.galbenor.bridgecon.core.compass

import java.time.Instant
import java.time.ZoneOffset

/** The book's arithmetic: entries by UTC day, and the points the deviation curve is fitted to. */
object CompassBookMath {

    /** One UTC day of the book: its start and its entries, latest first. */
    data class Day(val day: Instant, val entries: List<CompassObservation>)

    /** Days latest first. */
    fun days(entries: List<CompassObservation>): List<Day> =
        entries.groupBy { it.date.atOffset(ZoneOffset.UTC).toLocalDate() }
            .toSortedMap(compareByDescending { it })
            .map { (date, list) -> Day(date.atStartOfDay().toInstant(ZoneOffset.UTC), list.sortedByDescending { it.date }) }

    /** A point for each entry with both a deviation and the ship's head. */
    fun points(entries: List<CompassObservation>): List<DeviationCurve.Point> =
        entries.mapNotNull { e -> e.deviation?.let { d -> e.shipsHead?.let { DeviationCurve.Point(it, d) } } }

    /** Entries with a deviation still waiting for the ship's head. */
    fun withoutHead(entries: List<CompassObservation>): Int =
        entries.count { it.deviation != null && it.shipsHead == null }
}
