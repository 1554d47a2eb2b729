/*
 * Shows a full-screen IALA buoyage reminder with a header row (region pill, share button, close
 * button) above a scrolling BuoyageReminder. A second copy of the reminder is laid out at a fixed
 * width and drawn only into a graphics layer. The share button reads that layer as a bitmap,
 * writes it as a PNG into the app cache off the main thread, then passes the file to
 * ShareFile.share. Both copies read the same region state, so the exported picture follows the
 * region chosen in the pill.
 */
package com.galbenor.bridgecon.feature.buoyage

import android.graphics.Bitmap

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.buoyage.IALA
import com.galbenor.bridgecon.core.buoyage.name
import com.galbenor.bridgecon.data.ShareFile
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageScheme
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sageDisc
import com.galbenor.bridgecon.ui.sage.sagePaper
import com.galbenor.bridgecon.ui.sage.sagePressable

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Full-screen buoyage reminder.
 * Region switch + share; the picture card is recorded into a graphics layer off-screen
 * so it can be exported as a PNG.
 */
@Composable
fun BuoyageReminderScreen(initialRegion: IALA.Region, onDismiss: () -> Unit) {
    // Plain remember with no keys: initialRegion is read only on first composition, and the choice
    // is not kept across configuration changes.
    val region = remember { mutableStateOf(initialRegion) }
    val context = LocalContext.current
    // The scope is cancelled when the screen leaves composition, which also cancels an export
    // still in progress.
    val scope = rememberCoroutineScope()
    // The picture source: a graphics layer the hidden card is recorded into for export.
    val picture = rememberGraphicsLayer()

    Box(Modifier.fillMaxSize().sagePaper()) {
        // Zero-size host: the card is laid out at a fixed width and recorded, never shown.
        Box(Modifier.size(0.dp)) {
            // An unbounded wrapContentSize lets the card measure at 424dp despite its 0dp parent.
            // drawContent runs only inside record, so the card is captured into the layer rather
            // than painted on screen.
            Box(
                Modifier.wrapContentSize(Alignment.TopStart, unbounded = true).width(424.dp)
                    .drawWithContent { picture.record { this@drawWithContent.drawContent() } }
            ) {
                // Only the exported copy is wrapped in SageScheme(false); the visible copy uses
                // whatever scheme surrounds the screen.
                SageScheme(false) {
                    // The third argument is set only here; the 12dp padding becomes the image's
                    // margin inside the 424dp width.
                    BuoyageReminder(region.value, Modifier.fillMaxWidth().sagePaper().padding(12.dp), true)
                }
            }
        }

        // This column is declared after the hidden host, so it draws above it and fills the screen
        // with its own sagePaper background.
        Column(Modifier.fillMaxSize().sagePaper().statusBarsPadding()) {
            // The legend tracks the region — the same pill doubles as the chooser.
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                PillSegmented(
                    selection = region.value,
                    onSelect = { region.value = it },
                    options = IALA.Region.entries.map { it to it.name(coreTr) },
                    modifier = Modifier.widthIn(max = 220.dp)
                )
                // The weighted spacer takes the leftover width and pushes the share and close
                // buttons to the row's end.
                Spacer(Modifier.weight(1f))
                Box(
                    Modifier.size(40.dp).sagePressable(
                        {
                            scope.launch {
                                // The layer holds what was last recorded, i.e. the card for the
                                // current region. Copying to ARGB_8888 gives compress a bitmap in
                                // a known config whatever the layer produced.
                                val bitmap = picture.toImageBitmap().asAndroidBitmap()
                                    .copy(Bitmap.Config.ARGB_8888, false)
                                val file = withContext(Dispatchers.IO) {
                                    // The mkdirs result is ignored; if it fails, opening the
                                    // stream below throws instead.
                                    val dir = File(context.cacheDir, "shared").apply { mkdirs() }
                                    // The file name is fixed, so each share overwrites the
                                    // previous export.
                                    val out = File(dir, "IALA buoyage.png")
                                    FileOutputStream(out).use {
                                        // PNG is lossless, so Android ignores the quality value of
                                        // 100 for this format.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                                    }
                                    out
                                }
                                // After withContext returns, execution is back on the scope's main
                                // dispatcher, which the share call runs on.
                                ShareFile.share(context, file, "image/png", tr("IALA buoyage"))
                            }
                        },
                        label = tr("Share as a picture")
                    ).sageDisc(), Alignment.Center
                ) {
                    SfIcon(SF.squareAndArrowUp, size = 16.dp, weight = SageWeight.semibold, tint = Sage.onDark)
                }
                // Closing only calls onDismiss; the chosen region is not passed back to the
                // caller.
                CircleIconButton(SF.xmark, size = 40.dp, contentDescription = tr("Close"), onClick = onDismiss)
            }

            Column(
                Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
                    .padding(start = 10.dp, end = 10.dp, bottom = 12.dp).navigationBarsPadding()
            ) {
                // This is the on-screen copy; it uses the default arguments and scrolls
                // vertically, padded clear of the navigation bar.
                BuoyageReminder(region.value)
            }
        }
    }
}
