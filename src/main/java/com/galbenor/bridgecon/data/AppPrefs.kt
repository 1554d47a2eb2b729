package com.galbenor.bridgecon.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.LaunchedEffect
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/** The app's settings and small saved state, in one SharedPreferences file. */
object AppPrefs {
    private var prefs: SharedPreferences? = null
    private val json = Json { ignoreUnknownKeys = true }

    /** Called once by MainActivity with any context; the application context is kept. */
    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("bridgecon", Context.MODE_PRIVATE)
    }

    private val p: SharedPreferences
        get() = prefs ?: error("AppPrefs.init was not called")

    fun getString(key: String): String? = p.getString(key, null)

    /** A null value removes the key. */
    fun putString(key: String, value: String?) {
        p.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
    }

    fun getInt(key: String, default: Int = 0): Int = p.getInt(key, default)
    fun putInt(key: String, value: Int) = p.edit().putInt(key, value).apply()
    fun getLong(key: String, default: Long = 0L): Long = p.getLong(key, default)
    fun putLong(key: String, value: Long) = p.edit().putLong(key, value).apply()
    fun getBool(key: String, default: Boolean = false): Boolean = p.getBoolean(key, default)
    fun putBool(key: String, value: Boolean) = p.edit().putBoolean(key, value).apply()

    /** The value stored as JSON under [key], or null when missing or unreadable. An unreadable
     *  value is kept aside under "[key].bad", so the next save does not erase it. */
    fun <T> getJson(key: String, serializer: KSerializer<T>): T? =
        getString(key)?.let { text ->
            runCatching { json.decodeFromString(serializer, text) }.getOrElse { putString("$key.bad", text); null }
        }

    fun <T> putJson(key: String, serializer: KSerializer<T>, value: T) =
        putString(key, json.encodeToString(serializer, value))
}

/** A string setting as Compose state: read once, written back on every change. */
@Composable
fun rememberPref(key: String, default: String): MutableState<String> {
    val state = remember(key) { mutableStateOf(AppPrefs.getString(key) ?: default) }
    LaunchedEffect(key) {
        snapshotFlow { state.value }.collect { AppPrefs.putString(key, it) }
    }
    return state
}
