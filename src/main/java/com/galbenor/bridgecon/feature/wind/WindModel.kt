package com.galbenor.bridgecon.feature.wind

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.galbenor.bridgecon.core.wind.TrueWindViewModel

/** The reading whose edit sheet is open. */
enum class WindField { direction, windSpeed, heading, course, seaBearing, speed }

/** The true-wind screen's state: one [TrueWindViewModel], redrawn after every [edit]. */
class WindModel private constructor() {
    companion object {
        val shared: WindModel by lazy { WindModel() }
    }

    private val inner = TrueWindViewModel()
    private var version by mutableIntStateOf(0)

    /** Reading it subscribes the caller to every edit. */
    val vm: TrueWindViewModel
        get() {
            version
            return inner
        }

    /** Runs [block] at once, then redraws. */
    fun edit(block: TrueWindViewModel.() -> Unit) {
        inner.block()
        version++
    }
}
