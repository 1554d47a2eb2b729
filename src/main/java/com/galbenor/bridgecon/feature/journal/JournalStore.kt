package com.galbenor.bridgecon.feature.journal

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galbenor.bridgecon.core.journal.Contract
import com.galbenor.bridgecon.core.journal.JournalData
import java.io.File
import kotlinx.serialization.json.Json

/** The journal's data, kept as one JSON file in the app's files. [data] is Compose state, so screens
 *  that read it recompose on every [update]. */
class JournalStore private constructor(private val file: File) {
    var data by mutableStateOf(load(file))
        private set

    /** Applies [change] to the current data and saves the result. */
    fun update(change: (JournalData) -> JournalData) {
        synchronized(this) {
            data = change(data)
            save()
        }
    }

    /** The current contract (the first one kept); a blank one until set. */
    var contract: Contract
        get() = data.contracts.firstOrNull() ?: Contract()
        set(value) = update { it.copy(contracts = listOf(value) + it.contracts.drop(1)) }

    /** Millilitres a "+" tap logs. */
    var cup: Int
        get() = data.cup
        set(value) = update { it.copy(cup = value) }

    /** Daily water goal in millilitres. */
    var waterGoal: Int
        get() = data.waterGoal
        set(value) = update { it.copy(waterGoal = value) }

    var waterReminders: Boolean
        get() = data.waterReminders
        set(value) = update { it.copy(waterReminders = value) }

    var wakeHour: Int
        get() = data.wakeHour
        set(value) = update { it.copy(wakeHour = value) }

    var sleepHour: Int
        get() = data.sleepHour
        set(value) = update { it.copy(sleepHour = value) }

    private fun save() {
        // Written beside the file and renamed over it, so a crash mid-write keeps the last good copy.
        val tmp = File(file.path + ".tmp")
        tmp.writeText(json.encodeToString(JournalData.serializer(), data))
        if (!tmp.renameTo(file)) {
            tmp.copyTo(file, overwrite = true)
            tmp.delete()
        }
    }

    companion object {
        private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
        private var instance: JournalStore? = null

        /** The one store for the app's files folder. */
        @Synchronized
        fun get(context: Context): JournalStore {
            val file = File(context.applicationContext.filesDir, "journal.json")
            instance?.let { if (it.file == file) return it }
            return JournalStore(file).also { instance = it }
        }

        private fun load(file: File): JournalData =
            if (!file.exists()) JournalData()
            else runCatching { json.decodeFromString(JournalData.serializer(), file.readText()) }.getOrElse {
                // Keep the unreadable file aside so the next save does not erase its contents.
                runCatching { file.copyTo(File(file.path + ".bad"), overwrite = true) }
                JournalData()
            }
    }
}
