package com.galbenor.bridgecon.store

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.galbenor.bridgecon.ui.l10n.tr

/**
 * Rating by hand (issue 3, job 9), written ahead by the checklists module, whose run summary
 * offers it: the label of the offer, and the store page the app is rated on.
 */
object AppReview {
    /** The app asks for stars in its own sheet rather than sending the user to the store page. */
    const val ratesInApp: Boolean = true

    val summaryLabel: String get() = tr("Rate the app")

    /** The app's store page: the store app when there is one, else its web page. */
    fun openStore(context: Context) {
        val id = context.packageName
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(market)
        } catch (_: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
