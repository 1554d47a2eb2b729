/*
 * Downloads a release into the given file, publishing throttled progress as Downloading state,
 * then marks it Ready and starts installing; any failure is logged and sets the state to Failed.
 */
package com.galbenor.bridgecon.update

import android.app.Activity
import android.util.Log
import java.io.File

suspend fun downloadUpdate(release: Release, file: File, activity: Activity) {
    try {
        UpdateServer.download(release, file) { fraction ->
            // Publish progress only in steps of at least 1%, and always on completion
            val p = (AppUpdater.state as? AppUpdater.State.Downloading)?.progress ?: 0f
            // With 0.25 last published, 0.255 is skipped and 0.262 is published.
            if (fraction - p >= 0.01f || fraction >= 1f) {
                AppUpdater.state = AppUpdater.State.Downloading(release, fraction)
            }
        }
        AppUpdater.state = AppUpdater.State.Ready(release)
        AppUpdater.install(activity)
    } catch (e: Exception) {
        Log.w("AppUpdater", "Update download failed", e)
        AppUpdater.state = AppUpdater.State.Failed(release)
    }
}
