/*
 * Content for the wellbeing page: the label of a log-workout button and the body of a card listing
 * a bodyweight routine. Each is a lambda built once and read through its internal property.
 */
package com.galbenor.bridgecon.feature.journal

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.AboutStep
import com.galbenor.bridgecon.ui.sage.Sage

internal val logWorkoutLabel: @Composable RowScope.() -> Unit
    get() = _logWorkoutLabel

/**
 * The plus icon and the text sit side by side in the caller's Row. The icon is tinted
 * Sage.onAccent, and the text is left to the ambient style.
 */
private var _logWorkoutLabel: @Composable RowScope.() -> Unit = {
        JournalIcon(
            symbol = JournalSymbol.plus, size = 13.dp, tint = Sage.onAccent
        )
        Text(text = tr("Log a workout"))
    }
internal val workoutStepsCard: @Composable ColumnScope.() -> Unit
    get() = _workoutStepsCard

/**
 * Step numbers are passed by hand as index 1 to 5, so inserting a step means renumbering every
 * step after it. The closing AboutNote has no index and always follows the last step. Every string
 * goes to a parameter named markdown, so keep the ** pairs balanced in each one.
 */
private var _workoutStepsCard: @Composable ColumnScope.() -> Unit = {
        AboutStep(number = 1, text = tr(
            "**Squats** — 3 × 15. Feet shoulder-width, sit back."
        )
        )
        AboutStep(number = 2, text = tr(
            "**Push-ups** against the bunk or on the deck — 3 × 10."
        )
        )
        AboutStep(number = 3, text = tr(
            "**Plank** — 3 × 30 seconds."
        )
        )
        AboutStep(number = 4, text = tr(
            "**Glute bridge** — 3 × 15, lying on your back."
        )
        )
        AboutStep(number = 5, text = tr(
            "**Split squats** — 3 × 10 each leg, a hand on a rail."
        )
        )
        AboutNote(text = tr(
            "In heavy weather keep to the floor and seated moves, no free weights or treadmill, and a hand near something solid. WHO: 150 minutes of moderate activity a week, and strength work twice."
        )
        )
    }
