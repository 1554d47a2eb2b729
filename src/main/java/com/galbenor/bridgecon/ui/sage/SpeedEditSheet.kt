package com.galbenor.bridgecon.ui.sage

import androidx.compose.runtime.Composable

/** A speed typed to the tenth, in [unitName] (knots unless told). */
@Composable
fun SpeedEditSheet(
    title: String,
    current: Double?,
    onSet: (Double?) -> Unit,
    onDismiss: () -> Unit,
    hint: String? = null,
    unitName: String = "kn",
) = KeypadSheet(title, current, onSet, onDismiss, hint, unitName, wholeDigits = 3, ceiling = 200.0)
