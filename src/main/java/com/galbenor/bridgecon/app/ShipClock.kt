package com.galbenor.bridgecon.app

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import com.galbenor.bridgecon.data.AppPrefs
import java.util.TimeZone

/**
 * The ship's clock: minutes ahead of UTC, kept in AppPrefs. Until it is first set it follows the
 * phone's zone, to the half hour.
 */
object ShipClock {
    private const val KEY = "shipClock.offsetMinutes"
    private val state by lazy {
        val phone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60_000
        mutableIntStateOf(AppPrefs.getInt(KEY, Math.round(phone / 30f) * 30))
    }

    val offsetMinutes: State<Int> get() = state

    var offset: Int
        get() = state.intValue
        set(value) {
            state.intValue = value
            AppPrefs.putInt(KEY, value)
        }
}
