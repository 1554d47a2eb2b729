package com.galbenor.bridgecon.feature.airdraft

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.galbenor.bridgecon.core.airdraft.AirDraftStore
import com.galbenor.bridgecon.data.AppPrefs

/** The ship's dimension whose edit sheet is open. */
enum class ShipField { loa, height, fromAft }

/**
 * The air-draft screen's state: one [AirDraftStore], redrawn after every [edit]; the ship's data
 * is kept in AppPrefs until changed.
 */
class AirDraftModel private constructor() {
    companion object {
        private const val KEY = "airdraft.ship"
        val shared: AirDraftModel by lazy { AirDraftModel() }
    }

    private val inner = AirDraftStore(AppPrefs.getJson(KEY, AirDraftStore.Ship.serializer()) ?: AirDraftStore.Ship())
    private var version by mutableIntStateOf(0)

    val store: AirDraftStore
        get() {
            version
            return inner
        }

    fun edit(block: AirDraftStore.() -> Unit) {
        val before = inner.ship
        inner.block()
        if (inner.ship != before) AppPrefs.putJson(KEY, AirDraftStore.Ship.serializer(), inner.ship)
        version++
    }
}
