package com.galbenor.bridgecon.ui.sage

import androidx.compose.runtime.mutableStateOf
import com.galbenor.bridgecon.data.AppPrefs
import com.galbenor.bridgecon.ui.l10n.tr

/** Light, dark, or following the phone; kept in AppPrefs and followed by [SageAppearance]. */
enum class AppAppearance(val rawValue: String) {
    system("system"), light("light"), dark("dark");

    /** The label on the appearance picker. */
    val name_: String
        get() = when (this) {
            system -> tr("Automatic")
            light -> tr("Light")
            dark -> tr("Dark")
        }

    companion object {
        private const val KEY = "app.appearance"
        val allCases: List<AppAppearance> = entries.toList()

        /** The appearance in force; read from AppPrefs on first use. */
        val current = mutableStateOf(system)

        fun load() {
            current.value = entries.firstOrNull { it.rawValue == AppPrefs.getString(KEY) } ?: system
        }

        fun choose(appearance: AppAppearance) {
            AppPrefs.putString(KEY, appearance.rawValue)
            current.value = appearance
        }
    }
}
