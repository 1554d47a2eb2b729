/*
 * Gives every star row the same null content type after reading that row.
 */
package com.galbenor.bridgecon.feature.celestial.sky

import com.galbenor.bridgecon.core.sky.BodyAzimuthRow

private class starRowsContentType(private val items: List<BodyAzimuthRow>) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    items[index]
        return null
  }
}
