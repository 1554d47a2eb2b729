package com.galbenor.bridgecon.feature.journal

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/**
 * Returns an action that checks notification permission first, then runs the given callback.
 */
@Composable
fun rememberNotificationAsk(): (then: () -> Unit) -> Unit {
    val ctx = LocalContext.current
    // Holds the action to run once the permission dialog has been answered.
    val pending = remember { arrayOfNulls<() -> Unit>(1) }
    // The callback runs whatever the user answered, so a denial still lets the pending action
    // proceed.
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
            pending[0]?.invoke()
            pending[0] = null
        }
    // POST_NOTIFICATIONS is a runtime permission only from API 33; below that, the action runs at
    // once.
    return remember(ctx) {
        { then: () -> Unit ->
            val granted =
                Build.VERSION.SDK_INT < 33 ||
                    ContextCompat.checkSelfPermission(
                        ctx,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED

            if (granted) {
                then()
            } else {
                // There is only one slot, so asking again before the dialog is answered replaces
                // the earlier action.
                pending[0] = then
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
}
