package com.galbenor.bridgecon.update

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

/** A release on the update server. [file] is its APK's name there; [size] is in bytes. */
@Serializable
data class Release(
    val versionCode: Long,
    val versionName: String,
    val size: Long,
    val file: String,
    val notes: String? = null,
)

/**
 * The app's own update: what the last check found, the download and the install through the
 * package installer. [state] drives Home's UpdateCard.
 */
object AppUpdater {
    sealed interface State {
        data object Idle : State
        data class Available(val release: Release) : State
        data class Downloading(val release: Release, val progress: Float) : State
        data class NeedsPermission(val release: Release) : State
        data class Ready(val release: Release) : State
        data class Failed(val release: Release) : State
    }

    /** The running app's version code; MainActivity reads it at the start. */
    var current: Long = 0

    var state: State by mutableStateOf(State.Idle)

    /** "Later" was tapped on the Available card. */
    var dismissed: Boolean by mutableStateOf(false)

    /** A check has answered since the app started. */
    var checkedThisRun = false

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private fun dir(activity: Activity) = File(activity.cacheDir, "shared/updates").apply { mkdirs() }

    private fun fileFor(activity: Activity, release: Release) = File(dir(activity), "bridgecon-${release.versionCode}.apk")

    /** Deletes downloaded APKs other than [keep]'s. */
    fun cleanUp(activity: Activity, keep: Release?) {
        val kept = keep?.let { fileFor(activity, it).name }
        dir(activity).listFiles()?.filter { it.name != kept }?.forEach { it.delete() }
    }

    /** Update, Try again and Install: downloads the release unless it is downloaded, then installs. */
    fun update(activity: Activity) {
        when (val s = state) {
            is State.Ready -> install(activity)
            is State.Available, is State.Failed -> {
                val release = if (s is State.Available) s.release else (s as State.Failed).release
                state = State.Downloading(release, 0f)
                scope.launch { downloadUpdate(release, fileFor(activity, release), activity) }
            }
            else -> {}
        }
    }

    /** Hands the downloaded APK to the package installer, or asks for "install unknown apps" first. */
    fun install(activity: Activity) {
        val release = when (val s = state) {
            is State.Ready -> s.release
            is State.NeedsPermission -> s.release
            else -> return
        }
        if (!activity.packageManager.canRequestPackageInstalls()) {
            state = State.NeedsPermission(release)
            return
        }
        state = State.Ready(release)
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".share", fileFor(activity, release))
        activity.startActivity(
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
        )
    }

    /** The system's "install unknown apps" screen for this app. */
    fun openPermission(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}")),
        )
    }

    /** Back from the permission screen: the update carries on once it is allowed. */
    fun resume(activity: Activity) {
        if (state is State.NeedsPermission && activity.packageManager.canRequestPackageInstalls()) install(activity)
    }
}
