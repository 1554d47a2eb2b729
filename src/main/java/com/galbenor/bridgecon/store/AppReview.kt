package com.galbenor.bridgecon.store

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/** The rating action for Compose screens: remembers the rate sheet's open
 *  state and returns the action, which opens the sheet when the app rates in
 *  app and the store otherwise. */
@Composable
fun rememberRateAction(): () -> Unit {
    val context = LocalContext.current
    val sheet = remember { mutableStateOf(false) }
    // The sheet is composed only while open; onDone closes it by clearing the same state.
    if (sheet.value) {
        RateSheet(
            onDismiss = remember { { sheet.value = false } },
        )
    }
    // Keyed on context, so a new context gives a new action and the store opens from the current
    // one.
    return remember(context) {
        {
            if (AppReview.ratesInApp) sheet.value = true else AppReview.openStore(context)
        }
    }
}
