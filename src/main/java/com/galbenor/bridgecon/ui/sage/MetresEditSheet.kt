package com.galbenor.bridgecon.ui.sage

import androidx.compose.runtime.Composable

/** A length in metres typed to the centimetre, below [max]. */
@Composable
fun MetresEditSheet(
    title: String,
    current: Double?,
    onSet: (Double?) -> Unit,
    onDismiss: () -> Unit,
    hint: String? = null,
    max: Double = 100.0,
) = KeypadSheet(title, current, onSet, onDismiss, hint, "m", wholeDigits = 3, ceiling = max, decimals = 2)
