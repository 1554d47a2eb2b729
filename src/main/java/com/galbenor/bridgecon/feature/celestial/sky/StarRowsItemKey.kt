/*
 * Wraps a key function that takes an index and a row as a key lookup that takes only an index.
 */
package com.galbenor.bridgecon.feature.celestial.sky

import com.galbenor.bridgecon.core.sky.BodyAzimuthRow

private class starRowsItemKey(
    private val key: (Int, BodyAzimuthRow) -> Any,
    private val items: List<BodyAzimuthRow>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
