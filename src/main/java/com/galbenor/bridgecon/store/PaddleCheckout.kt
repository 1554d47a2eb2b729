package com.galbenor.bridgecon.store

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.galbenor.bridgecon.ui.l10n.L10n

/** Web checkout: builds the checkout link for an account, opens it in a
 *  Chrome Custom Tab as a bottom sheet and recognises the deep-link return. */
object PaddleCheckout {
    /** The checkout destination, without a trailing slash. */
    val link = "https://shop.example/bridgecon/buy?env=live".trimEnd('/')

    /** True once a checkout destination is configured. */
    val enabled get() = link.isNotBlank()

    /**
     * isReturn checks both scheme and host, so changing either stops the return link being
     * recognised.
     */
    const val returnScheme = "bridgecon"
    const val returnHost = "purchased"

    /** Request code for the checkout tab's activity result. */
    private const val REQUEST_CHECKOUT = 39645

    /** The checkout link for an account. A pay.rev.cat link gets the account
     *  as a path segment and the product as `package_id`; any other link gets
     *  `u` (the account), `p` (the product) and `lang` as query parameters. */
    fun url(appUserID: String, productID: String): Uri {
        val base = Uri.parse(link)
        // The host must match exactly, so a subdomain of pay.rev.cat takes the query-parameter
        // form.
        if (base.host == "pay.rev.cat") {
            // Encoding keeps a slash or space in the account inside one path segment.
            return Uri.parse("$link/${Uri.encode(appUserID)}").buildUpon()
                .appendQueryParameter("package_id", productID).build()
        }
        return base.buildUpon()
            .appendQueryParameter("u", appUserID)
            .appendQueryParameter("p", productID)
            // The app's current UI language.
            .appendQueryParameter("lang", L10n.language.value)
            .build()
    }

    /** Open a checkout in a Custom Tab of fixed height, 90% of the screen and
     *  anchored to the bottom. The result arrives in `onActivityResult` once
     *  the tab closes. */
    fun open(activity: Activity, url: Uri) {
        // The height is 0.9 of the display, e.g. 2400 px gives 2160 px; FIXED stops the user
        // resizing it.
        val tab = CustomTabsIntent.Builder()
            .setInitialActivityHeightPx(
                (activity.resources.displayMetrics.heightPixels * 0.9f).toInt(),
                CustomTabsIntent.ACTIVITY_HEIGHT_FIXED,
            )
            .setToolbarCornerRadiusDp(16)
            .setShowTitle(true)
            .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
            .setBookmarksButtonEnabled(false)
            .setDownloadButtonEnabled(false)
            .build()
        // The URL is set by hand because launchUrl, which sets it itself, cannot return a result.
        tab.intent.data = url
        activity.startActivityForResult(tab.intent, REQUEST_CHECKOUT)
    }

    /** True when `intent` is the checkout's return deep link,
     *  `bridgecon://purchased`. */
    fun isReturn(intent: Intent?): Boolean {
        // An intent that is null or carries no data is never a return.
        val data = intent?.data ?: return false
        return data.scheme == returnScheme && data.host == returnHost
    }
}
