/*
 * Renders the end-of-run summary for a checklist run as one scrolling card and lets the user share
 * a text report of it. RunSummary reads the run's notDone indices, done count and start/finish
 * times, picks an all-done or warning headline from whether notDone is empty, and lists each
 * unfinished item by indexing the checklist's items. Sharing builds the report only when tapped
 * and hands it to shareText, which wraps it in a plain-text send intent behind the system chooser.
 * Run-again and close just forward to the caller's callbacks.
 */
package com.galbenor.bridgecon.feature.checklists

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.checklists.ChecklistRun
import com.galbenor.bridgecon.core.checklists.Checklists
import com.galbenor.bridgecon.core.eta.Passage
import com.galbenor.bridgecon.store.AppReview
import com.galbenor.bridgecon.store.rememberRateAction
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.tracking

/** Finished-run summary: done/total + passage, not-done (or all-done), share, run
 *  again / close. Pure view off the live [ChecklistRun]. */
@Composable
fun RunSummary(
    checklist: Checklists.Checklist,
    run: ChecklistRun,
    onRunAgain: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Obtained once here and used only by the review row, which is shown when every item is done.
    val onRate = rememberRateAction()
    // An empty notDone is the single switch for the layout: it picks the seal or triangle icon and
    // its colour, the title, and whether the warning panel or the review row appears, so the two
    // are never shown together.
    val allDone = run.notDone.isEmpty()
    Column(modifier.verticalScroll(rememberScrollState())) {
        Column(
            Modifier.fillMaxWidth().sageCard().padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Headline: a calm "all done" when nothing is unfinished.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                SfIcon(
                    if (allDone) SF.checkmarkSealFill else SF.exclamationTriangleFill,
                    34.dp,
                    SageWeight.regular,
                    if (allDone) Sage.go else Sage.alert,
                )
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // The count passed in is the number of unfinished indices, so three items left
                    // fill the "%lld not done" text with 3.
                    val title = if (allDone) tr("All done") else tr("%lld not done", run.notDone.size)
                    Text(title, color = Sage.ink, style = SageFont.sage(26, SageWeight.bold))
                    // A run with no finish time uses the current time instead, so the elapsed span
                    // keeps growing while the summary stays open.
                    val end = run.finished ?: ChecklistRun.nowSeconds()
                    // Divided as a Double so fractions survive: started 1000 and end 6400 give
                    // 5400 / 3600.0 = 1.5 hours for Passage.duration.
                    val hours = (end - run.started) / 3600.0
                    Text(
                        tr(
                            "%lld of %lld done · %@",
                            run.doneCount,
                            checklist.items.size,
                            Passage.duration(hours, coreTr),
                        ),
                        color = Sage.inkMuted,
                        style = SageFont.sageNum(14),
                    )
                }
            }
            // Not done — only when something is left unfinished.
            if (!allDone) {
                Column(
                    Modifier.fillMaxWidth().background(Sage.alert.copy(alpha = 0.10f), RoundedCornerShape(Sage.tileRadius)).padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(tr("NOT DONE — DEAL WITH THESE"), color = Sage.alert, style = SageFont.sage(11, SageWeight.bold).tracking(0.8f))
                    // Items are listed in the order notDone holds them, one row each.
                    run.notDone.forEach { i ->
                        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            SfIcon(SF.xmarkCircleFill, 15.dp, SageWeight.regular, Sage.alert)
                            // Each entry in notDone is an index into checklist.items, so every
                            // index must be below items.size or this lookup throws.
                            Text(checklist.items[i].text, color = Sage.ink, style = SageFont.sage(15))
                        }
                    }
                }
            }

            // Share the full report.
            val share: () -> Unit = remember(context, run, checklist) {
                { shareText(context, run.report(checklist, ::abbreviatedDateTime, coreTr)) }
            }
            // The share lambda is remembered per context, run and checklist, and the report is
            // built only when the button is tapped, so the shared text reflects the run at that
            // moment.
            PillButton(share, Modifier.fillMaxWidth(), PillKind.ghost, content = ComposableSingletonsChecklistRunSummary.shareRecordLabel)
            // Offer a review once everything's done.
            if (allDone) {
                // Tapping anywhere on the row calls the rate action; the label's weight of 1f
                // pushes the chevron to the far edge.
                Row(
                    Modifier.fillMaxWidth().sagePressable(onRate, scale = 0.98f)
                        .background(Sage.onDarkFaint, RoundedCornerShape(Sage.tileRadius))
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SfIcon(SF.starBubble, 17.dp, SageWeight.regular, Sage.accentText)
                    Text(AppReview.summaryLabel, modifier = Modifier.weight(1f),
                        color = Sage.ink, style = SageFont.sage(14, SageWeight.semibold))
                    SfIcon(SF.chevronRight, 12.dp, SageWeight.bold, Sage.inkMuted)
                }
            }
            // Both buttons take weight 1f, so they split the row width equally.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                PillButton(onRunAgain, Modifier.weight(1f), PillKind.ghost, content = ComposableSingletonsChecklistRunSummary.runAgainLabel)
                PillButton(onClose, Modifier.weight(1f), PillKind.accent, content = ComposableSingletonsChecklistRunSummary.closeLabel)
            }
        }
    }
}

/** Hand the rendered report to the system share sheet. */
private fun shareText(context: Context, text: String) {
    // The plain-text MIME type limits the offered targets to apps that accept text, with the
    // report carried in EXTRA_TEXT.
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the given context is not an
    // Activity; the null title leaves the chooser with its default heading.
    context.startActivity(
        Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
    )
}
