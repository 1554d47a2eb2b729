package com.galbenor.bridgecon.feature.buoyage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import com.galbenor.bridgecon.core.buoyage.BuoyPhoto

/** Buoy photograph downsampled for its on-screen size, remembered per photo id and size. */
@Composable
fun rememberBuoyPhoto(photo: BuoyPhoto, maxSide: Int): ImageBitmap? {
    val context = LocalContext.current
    // Decodes during composition whenever id or size changes; equal asset and size reuse the
    // shared cache.
    return remember(photo.id, maxSide) { BuoyPhotoImages.load(context, photo, maxSide) }
}
