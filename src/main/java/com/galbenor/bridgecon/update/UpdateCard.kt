/*
 * Shows an inline card for app updates, driven by the shared AppUpdater state and its dismissed
 * flag, which are read on every composition. Any state other than Idle supplies a release, which
 * feeds a header with the version and download size and an optional notes block. Below that, the
 * card adds a line for the current stage (a progress bar, a permission hint or a failure message)
 * and a row of pill buttons. Those buttons call back into AppUpdater with the current Activity.
 * The "Later" button only sets the dismissed flag.
 */
package com.galbenor.bridgecon.update

import android.app.Activity
import android.text.format.Formatter
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sageCard

/**
 * An inline Sage card for app updates. Reads [AppUpdater.state]; stays hidden at
 * [AppUpdater.State.Idle] or once the user dismissed an [AppUpdater.State.Available] card.
 */
@Composable
fun UpdateCard(modifier: Modifier = Modifier) {
    val state = AppUpdater.state
    // The dismissed flag hides the card only while the state is Available. For example, with
    // dismissed true and state Ready, the check gives true && (false || true), so the card shows
    // again once a download moves forward.
    val visible = state !is AppUpdater.State.Idle &&
        (!AppUpdater.dismissed || state !is AppUpdater.State.Available)

    AnimatedVisibility(visible, modifier) {
        // Each non-Idle state carries its own release, so one branch per state pulls it out. Idle
        // has no release, so that branch draws nothing.
        val release = when (state) {
            is AppUpdater.State.Available -> state.release
            is AppUpdater.State.Downloading -> state.release
            is AppUpdater.State.NeedsPermission -> state.release
            is AppUpdater.State.Ready -> state.release
            is AppUpdater.State.Failed -> state.release
            AppUpdater.State.Idle -> return@AnimatedVisibility
        }
        // The updater's actions need an Activity, not just any Context.
        val activity = LocalContext.current as? Activity ?: return@AnimatedVisibility
        // release.size is passed as a byte count and comes back as a short, locale-aware size
        // string for the version line.
        val size = Formatter.formatShortFileSize(activity, release.size)

        Column(
            modifier = Modifier.fillMaxWidth().sageCard().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Head: icon, title and version line.
            Row(verticalAlignment = Alignment.CenterVertically) {
                SfIcon(
                    SF.arrowDownToLine,
                    size = 18.dp,
                    weight = SageWeight.semibold,
                    tint = Sage.accentText,
                )
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        tr("A new version is ready"),
                        style = SageFont.sage(16, SageWeight.bold),
                        color = Sage.ink,
                    )
                    // The two %@ placeholders are filled in order, first with the version name and
                    // then with the formatted size.
                    Text(
                        tr("Bridge Con %@ · %@", release.versionName, size),
                        style = SageFont.sage(13),
                        color = Sage.inkMuted,
                    )
                }
            }
            // Notes appear only when they are present and not blank, and are cut off after six
            // lines to keep the card compact.
            release.notes?.takeIf { it.isNotBlank() }?.let { notes ->
                Text(
                    notes,
                    style = SageFont.sage(13),
                    color = Sage.ink,
                    maxLines = 6,
                )
            }
            // Available and Ready fall through to the empty branch, so they add no status line
            // here.
            when (state) {
                is AppUpdater.State.Downloading -> Progress(state.progress)

                is AppUpdater.State.NeedsPermission ->
                    Text(
                        tr("Allow Bridge Con to install updates, then come back: the update carries on."),
                        style = SageFont.sage(13),
                        color = Sage.inkMuted,
                    )

                is AppUpdater.State.Failed ->
                    Text(
                        tr("The update didn't download. Check the connection and try again."),
                        style = SageFont.sage(13),
                        color = Sage.alert,
                    )

                else -> {}
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // At most one accent button shows. Downloading matches no branch, so the row stays
                // empty while a download runs. "Update", "Try again" and "Install" all call the
                // same AppUpdater.update, which decides the next step from its own state.
                when {
                    state is AppUpdater.State.Available ->
                        PillButton(tr("Update"), { AppUpdater.update(activity) }, Modifier.weight(1f), kind = PillKind.accent)

                    state is AppUpdater.State.Failed ->
                        PillButton(tr("Try again"), { AppUpdater.update(activity) }, Modifier.weight(1f), kind = PillKind.accent)

                    state is AppUpdater.State.Ready ->
                        PillButton(tr("Install"), { AppUpdater.update(activity) }, Modifier.weight(1f), kind = PillKind.accent)

                    state is AppUpdater.State.NeedsPermission ->
                        PillButton(tr("Open settings"), { AppUpdater.openPermission(activity) }, Modifier.weight(1f), kind = PillKind.accent)
                }
                if (state is AppUpdater.State.Available) {
                    // This only sets the flag and leaves the state at Available, so the visibility
                    // check above hides the card.
                    PillButton(tr("Later"), { AppUpdater.dismissed = true }, Modifier.weight(1f), kind = PillKind.ghost)
                }
            }
        }
    }
}

/**
 * Takes the download progress as a fraction, where 1 fills the bar.
 */
@Composable
private fun Progress(p: Float) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .background(Sage.inkFaint, RoundedCornerShape(3.dp)),
        ) {
            // The width fraction is clamped to 0.02–1, so a sliver is always visible. For example,
            // p = 0.005 draws 2% of the track.
            Box(
                modifier = Modifier
                    .fillMaxWidth(p.coerceIn(0.02f, 1f))
                    .height(6.dp)
                    .background(Sage.accent, RoundedCornerShape(3.dp)),
            )
        }
        // The percentage is truncated, not rounded: p = 0.456 gives 45. The doubled %% stands for
        // a literal percent sign.
        Text(
            tr("Downloading… %lld%%", (p * 100).toLong()),
            style = SageFont.sage(12),
            color = Sage.inkMuted,
        )
    }
}
