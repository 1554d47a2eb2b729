/*
 * Holds one shared lambda that forwards an AppSection to SectionDestination.
 */
package com.galbenor.bridgecon.app

import androidx.compose.runtime.Composable

internal val sectionDestination: @Composable (AppSection) -> Unit = {
  SectionDestination(it)
}
