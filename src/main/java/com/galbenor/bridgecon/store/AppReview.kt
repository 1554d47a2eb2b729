package com.galbenor.bridgecon.store

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.galbenor.bridgecon.ui.l10n.tr

/** The rating action for Compose screens: remembers the rate sheet's open
 *  state and returns the action, which opens the sheet when the app rates in
 *  app and the store otherwise. */
@Composable
fun rememberRateAction(): () -> Unit {
    val context = LocalContext.current
    val sheet = remember { mutableStateOf(false) }
    // The sheet is composed only while open; onDone closes it by clearing the same state.
    if (sheet.value) {
        RateSheet(
            onDismiss = remember { { sheet.value = false } },
        )
    }
    // Keyed on context, so a new context gives a new action and the store opens from the current
    // one.
    return remember(context) {
        {
            if (AppReview.ratesInApp) sheet.value = true else AppReview.openStore(context)
        }
    }
}

/** Rating the app: in the app's own sheet, or on the store page when the app came from Play. */
object AppReview {
    private const val PLAY = "com.android.vending"

    /** The package that installed the app; MainActivity reads it at the start. */
    var installer: String? = null

    /** Installed from anywhere but Play, there is no store page to rate on. */
    val ratesInApp: Boolean get() = installer != PLAY

    /** The line of the rate row under a finished checklist. */
    val summaryLabel: String get() = tr("All done. Rate the app?")

    /** The app's store page, in the store app or else the browser. */
    fun openStore(context: Context) {
        val id = context.packageName
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
