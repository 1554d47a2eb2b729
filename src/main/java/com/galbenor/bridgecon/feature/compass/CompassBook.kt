/*
 * Holds the compass book as Compose state mirrored to AppPrefs. The list is read once when the
 * book is made, and every change goes through one private write that replaces the list and saves
 * it whole. The deviation figures are worked out afresh from the current list on each read.
 */
package com.galbenor.bridgecon.feature.compass

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galbenor.bridgecon.core.compass.CompassBookMath
import com.galbenor.bridgecon.core.compass.CompassObservation
import com.galbenor.bridgecon.core.compass.DeviationCurve
import com.galbenor.bridgecon.data.AppPrefs
import kotlinx.serialization.builtins.ListSerializer

/** The compass book: every logged observation, oldest first, kept in AppPrefs. */
class CompassBook {
    private val serializer = ListSerializer(CompassObservation.serializer())

    /**
     * Starts empty when AppPrefs returns null for the key. A new list assigned here redraws
     * whoever read it.
     */
    var entries: List<CompassObservation> by mutableStateOf(AppPrefs.getJson(KEY, serializer) ?: emptyList())
        private set

    private fun store(list: List<CompassObservation>) {
        entries = list
        AppPrefs.putJson(KEY, serializer, list)
    }

    fun log(entry: CompassObservation) = store(entries + entry)

    /**
     * Matches by id, so every entry with that id goes. An unknown id leaves the list as it was,
     * but the list is still rewritten.
     */
    fun delete(id: String) = store(entries.filterNot { it.id == id })

    fun update(entry: CompassObservation) = store(entries.map { if (it.id == entry.id) entry else it })

    val deviationPoints: List<DeviationCurve.Point> get() = CompassBookMath.points(entries)

    val deviationsWithoutHead: Int get() = CompassBookMath.withoutHead(entries)

    private companion object {
        const val KEY = "compass.book"
    }
}
