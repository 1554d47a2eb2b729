package com.galbenor.bridgecon.ui.l10n

import com.galbenor.bridgecon.data.AppPrefs

/** The language the user picked in Settings; [system] follows the phone. */
enum class AppLanguage(val rawValue: String) {
    system("system"), en("en"), ru("ru"), uk("uk");

    /** The name shown in the picker: each language in its own words. */
    val title: String
        get() = when (this) {
            system -> tr("System")
            en -> "English"
            ru -> "Русский"
            uk -> "Українська"
        }

    companion object {
        private const val KEY = "app.language"
        val allCases: List<AppLanguage> = entries.toList()

        /** The stored choice; unknown or missing values mean [system]. */
        val chosen: AppLanguage
            get() = entries.firstOrNull { it.rawValue == AppPrefs.getString(KEY) } ?: system

        /** Keeps the choice and switches the UI's language at once. */
        fun choose(language: AppLanguage) {
            AppPrefs.putString(KEY, language.rawValue)
            L10n.language.value = L10n.resolve(language)
        }
    }
}
