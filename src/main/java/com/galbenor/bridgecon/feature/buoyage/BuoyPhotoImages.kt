package com.galbenor.bridgecon.feature.buoyage

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.galbenor.bridgecon.core.buoyage.BuoyPhoto
import kotlin.math.max

/**
 * Process-wide cache of buoy photos decoded from assets, downsampled to a
 * requested maximum side and keyed by asset name and that side.
 */
object BuoyPhotoImages {
    private val cache = HashMap<Pair<String, Int>, ImageBitmap>()

    fun size(context: Context, photo: BuoyPhoto): Pair<Int, Int>? = runCatching {
        // Bounds-only decode reads just the header into opts; no pixel memory is allocated.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.assets.open("buoys/${photo.asset}.jpg").use {
            BitmapFactory.decodeStream(it, null, opts)
        }
        opts.outWidth to opts.outHeight
    }.getOrNull()

    /**
     * One lock covers lookup and decode, so concurrent callers for one key decode once.
     */
    fun load(context: Context, photo: BuoyPhoto, maxSide: Int): ImageBitmap? = synchronized(cache) {
        val key = photo.asset to maxSide
        cache[key]?.let { return it }
        val (w, h) = size(context, photo) ?: return null
        // Largest power-of-two sample size that keeps the longer side at least maxSide.
        var sample = 1
        // E.g. 4000x3000 with maxSide 1000 gives sample 4, decoding to 1000x750.
        while (max(w, h) / (sample * 2) >= maxSide) sample *= 2
        val bitmap = runCatching {
            context.assets.open("buoys/${photo.asset}.jpg").use {
                BitmapFactory.decodeStream(
                    it,
                    null,
                    BitmapFactory.Options().apply { inSampleSize = sample }
                )
            }
        }.getOrNull() ?: return null
        // Only successful decodes are cached; a failure returns null and retries next call.
        bitmap.asImageBitmap().also { cache[key] = it }
    }
}
