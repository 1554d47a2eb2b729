/*
 * Shows the IAMSAR about sheet. AboutSheet supplies the shell with the module glyph, a translated
 * title and subtitle, the dismiss callback and a hero taken from the composable singletons. The
 * content lambda stacks a summary, two titled sections and the shared cards, and that order is the
 * order on screen. Bottom paddings set the rhythm between blocks. There are 18 dp after the
 * summary, 4 dp between each section title and its body, 14 dp between the two sections, and 18 dp
 * before the cards.
 */
package com.galbenor.bridgecon.feature.iamsar

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.R
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.Sage

/** About sheet for the IAMSAR module, built on the shared SAGE about shell. */
@Composable
fun IAMSARAboutView(onDismiss: () -> Unit) {
    // The hero and the cards come from the sheet's singletons. The title and tagline go through
    // tr, while the body text comes from string resources.
    AboutSheet(
        glyph = Glyph.iamsar,
        title = tr("IAMSAR"),
        subtitle = tr("Search and rescue for the ship's bridge"),
        onDismiss = onDismiss,
        hero = ComposableSingletonsIAMSARAboutView.aboutSheetHero,
    ) {
        // Only the summary is centred; the section titles and bodies keep the default start
        // alignment.
        Text(
            stringResource(R.string.iamsar_about_summary),
            color = Sage.ink, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center,
            modifier = Modifier.padding(bottom = 18.dp),
        )
        // The 4 dp gap under each title is kept smaller than the gap under each body so a title
        // reads as belonging to the text below it.
        Text(stringResource(R.string.iamsar_about_principle_title),
            color = Sage.ink, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(bottom = 4.dp))
        Text(stringResource(R.string.iamsar_about_principle_body),
            color = Sage.ink, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(bottom = 14.dp))
        Text(stringResource(R.string.iamsar_about_why_title),
            color = Sage.ink, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(bottom = 4.dp))
        Text(stringResource(R.string.iamsar_about_why_body),
            color = Sage.ink, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(bottom = 18.dp))
        // The content lambda's receiver is passed on, so the cards are emitted into the same
        // layout scope as the texts above them.
        ComposableSingletonsIAMSARAboutView.aboutSheetCards(this)
    }
}
