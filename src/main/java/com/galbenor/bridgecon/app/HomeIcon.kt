package com.galbenor.bridgecon.app

import com.galbenor.bridgecon.ui.sage.Glyph

/** One Home tile — glyph, localized title key and an optional alert flag. */
internal class HomeIcon(
    val module: AppModule,
    val glyph: Glyph,
    val titleKey: String,
    val alert: Boolean = false,
)
