package com.galbenor.bridgecon.ui.sage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A hairline between list rows, starting [indent] dp in from the leading edge. */
@Composable
fun SageDivider(indent: Int = 0) {
    Box(Modifier.padding(start = indent.dp).fillMaxWidth().height(1.dp).background(Sage.inkFaint))
}
