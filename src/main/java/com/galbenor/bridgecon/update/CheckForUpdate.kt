/*
 * Asks the update server for the newest release, then records the check time and that a check ran
 * this session. If a newer release exists it sets the shared AppUpdater state to Available,
 * otherwise to Idle, and passes the newer release or null to cleanUp. If the server call fails,
 * the error is only logged.
 */
package com.galbenor.bridgecon.update

import android.app.Activity
import android.util.Log
import com.galbenor.bridgecon.data.AppPrefs

suspend fun checkForUpdate(now: Long, activity: Activity) {
    try {
        val release = UpdateServer.latest(AppUpdater.current)
        AppPrefs.putLong("update.lastCheck", now)
        AppUpdater.checkedThisRun = true
        if (release != null && release.versionCode > AppUpdater.current) {
            // Only announce the release when no download is in progress or ready
            val showable = AppUpdater.state is AppUpdater.State.Idle ||
                    AppUpdater.state is AppUpdater.State.Available ||
                    AppUpdater.state is AppUpdater.State.Failed
            if (showable) AppUpdater.state = AppUpdater.State.Available(release)
        } else {
            // A null release, or one not newer than current, resets the state to Idle even during
            // a download.
            AppUpdater.state = AppUpdater.State.Idle
        }
        AppUpdater.cleanUp(activity, release?.takeIf { it.versionCode > AppUpdater.current })
    } catch (e: Exception) {
        Log.i("AppUpdater", "Update check failed: ${e.message}")
    }
}
