/*
 * Lists the cabin circuit's exercises with their sets and reps, translated through tr each time
 * the list is read.
 */
package com.galbenor.bridgecon.feature.journal

import com.galbenor.bridgecon.ui.l10n.tr

/** A 20-minute bodyweight circuit that fits a cabin. */
object CabinCircuit {
    class Exercise(val name: String, val reps: String)

    /**
     * A getter, not a stored list, so every read builds the list again in the current language.
     */
    val exercises: List<Exercise>
        get() = listOf(
            Exercise(tr("Squats"), tr("3 × 15")),
            Exercise(tr("Push-ups"), tr("3 × 10")),
            Exercise(tr("Plank"), tr("3 × 30 seconds")),
            Exercise(tr("Glute bridge"), tr("3 × 15")),
            Exercise(tr("Split squats"), tr("3 × 10 each leg")),
        )
}
