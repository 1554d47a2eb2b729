package com.galbenor.bridgecon.feature.rest

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.galbenor.bridgecon.app.ShipClock
import com.galbenor.bridgecon.core.rest.RestHoursStore
import com.galbenor.bridgecon.core.rest.reminders
import com.galbenor.bridgecon.data.AppPrefs
import com.galbenor.bridgecon.ui.l10n.coreTr

/**
 * The rest-hours record for the screens: one shared store on the ship's clock, saved in AppPrefs
 * after every change, with the rest-due reminders rescheduled to match.
 */
class RestHoursModel private constructor(context: Context) {
    private val app = context.applicationContext
    private val raw = RestHoursStore(
        AppPrefs.getJson(KEY, RestHoursStore.Saved.serializer()) ?: RestHoursStore.Saved(),
        { ShipClock.offset },
    )

    /** Bumped by every edit, so what was drawn from the store is drawn again. */
    var tick by mutableIntStateOf(0)
        private set

    /** Reading the store reads [tick], so a composition that reads it follows every edit. */
    val store: RestHoursStore get() = raw.also { tick }

    /** Runs [block] on the store (as receiver and argument), then saves and reschedules if the record changed. */
    fun edit(block: RestHoursStore.(RestHoursStore) -> Unit) {
        val before = raw.saved
        raw.block(raw)
        if (raw.saved != before) {
            AppPrefs.putJson(KEY, RestHoursStore.Saved.serializer(), raw.saved)
            RestReminders.schedule(app, raw.reminders(tr = coreTr))
        }
        tick++
    }

    companion object {
        private const val KEY = "rest.record"
        private var instance: RestHoursModel? = null

        /** The application's model; a new application (a new process, or a test's) gets its own. */
        fun shared(context: Context): RestHoursModel =
            instance?.takeIf { it.app === context.applicationContext } ?: RestHoursModel(context).also { instance = it }
    }
}
