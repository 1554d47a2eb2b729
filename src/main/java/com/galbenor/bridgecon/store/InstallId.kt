package com.galbenor.bridgecon.store

import com.galbenor.bridgecon.data.AppPrefs
import java.util.UUID

/** The install's stable id, minted on first use and kept in AppPrefs. */
object InstallId {
    /**
     * Renaming this key mints a new id on every install that already has one.
     */
    private const val KEY = "rating.install"

    /** The id, creating and persisting it on first call. */
    val value: String
        get() = AppPrefs.getString(KEY) ?: UUID.randomUUID().toString().replace("-", "")
            .also { AppPrefs.putString(KEY, it) }
}
