/*
 * Wraps AngleEditSheet for five kinds of angle, each fixing a whole-degree limit, a digit count
 * and either a hemisphere letter pair or none, so callers supply only the value, the callbacks
 * and, for two of them, a title.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.runtime.Composable
import com.galbenor.bridgecon.ui.l10n.tr

/** Edit sheets for the navigator's angle inputs: latitude, longitude,
 * local hour angle, variation and a sight's altitude. */
object AngleEditSheets {

    /**
     * Passes a whole-degree limit of 89 with two digits and N/S letters; the title defaults to the
     * translated "Latitude", but a caller may pass another one.
     */
    @Composable
    fun latitude(
        value: Double,
        onValue: (Double) -> Unit,
        onDismiss: () -> Unit,
        title: String = tr("Latitude"),
    ) = AngleEditSheet(
        title = title,
        maxWhole = 89,
        wholeDigits = 2,
        hemispheres = Hemispheres("N", "S"),
        value = value,
        onValue = onValue,
        onDismiss = onDismiss,
    )

    /**
     * Takes three whole-degree digits because the limit here is 179, with E/W letters.
     */
    @Composable
    fun longitude(value: Double, onValue: (Double) -> Unit, onDismiss: () -> Unit) =
        AngleEditSheet(
            title = tr("Longitude"),
            maxWhole = 179,
            wholeDigits = 3,
            hemispheres = Hemispheres("E", "W"),
            value = value,
            onValue = onValue,
            onDismiss = onDismiss,
        )

    /**
     * Has no hemisphere letters and a limit of 359, one below a full circle.
     */
    @Composable
    fun hourAngle(value: Double, onValue: (Double) -> Unit, onDismiss: () -> Unit) =
        AngleEditSheet(
            title = tr("Local Hour Angle"),
            maxWhole = 359,
            wholeDigits = 3,
            hemispheres = null,
            value = value,
            onValue = onValue,
            onDismiss = onDismiss,
        )

    /**
     * Same limit and digit count as latitude, but with E/W letters instead of N/S.
     */
    @Composable
    fun variation(value: Double, onValue: (Double) -> Unit, onDismiss: () -> Unit) =
        AngleEditSheet(
            title = tr("Variation from the chart"),
            maxWhole = 89,
            wholeDigits = 2,
            hemispheres = Hemispheres("E", "W"),
            value = value,
            onValue = onValue,
            onDismiss = onDismiss,
        )

    /**
     * Has the same limits as latitude but no hemisphere letters, and the title has no default.
     */
    @Composable
    fun altitude(
        title: String,
        value: Double,
        onValue: (Double) -> Unit,
        onDismiss: () -> Unit,
    ) = AngleEditSheet(
        title = title,
        maxWhole = 89,
        wholeDigits = 2,
        hemispheres = null,
        value = value,
        onValue = onValue,
        onDismiss = onDismiss,
    )
}
