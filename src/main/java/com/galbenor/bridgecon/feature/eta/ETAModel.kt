package com.galbenor.bridgecon.feature.eta

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.galbenor.bridgecon.core.eta.ETAStore
import com.galbenor.bridgecon.data.AppPrefs

/** The field whose edit sheet is open. */
internal enum class Field { distance, speed, departure, target, fromLat, fromLon, toLat, toLon }

/**
 * The ETA screen's state: one [ETAStore], redrawn after every [edit] and [save]; what the user
 * set is kept in AppPrefs until changed.
 */
class ETAModel private constructor() {
    companion object {
        private const val KEY = "eta.saved"
        val shared: ETAModel by lazy { ETAModel() }
    }

    private val inner = ETAStore(AppPrefs.getJson(KEY, ETAStore.Saved.serializer()) ?: ETAStore.Saved())
    private var version by mutableIntStateOf(0)

    /** Reading it subscribes the caller to every edit. */
    val store: ETAStore
        get() {
            version
            return inner
        }

    fun edit(block: ETAStore.() -> Unit) {
        val before = inner.saved
        inner.block()
        if (inner.saved != before) AppPrefs.putJson(KEY, ETAStore.Saved.serializer(), inner.saved)
        version++
    }

    fun save(change: (ETAStore.Saved) -> ETAStore.Saved) = edit { saved = change(saved) }
}
