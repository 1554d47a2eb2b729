package com.galbenor.bridgecon.ui.sage

import androidx.compose.runtime.Composable

/** A bearing typed to the tenth of a degree, 000.0 to 359.9; clearing it hands back null. */
@Composable
fun BearingEditSheet(
    title: String,
    current: Double?,
    onSet: (Double?) -> Unit,
    onDismiss: () -> Unit,
    hint: String? = null,
) = KeypadSheet(title, current, onSet, onDismiss, hint, "°", wholeDigits = 3, ceiling = 360.0)
