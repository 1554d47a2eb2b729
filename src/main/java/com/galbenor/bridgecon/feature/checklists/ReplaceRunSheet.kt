/*
 * Renders a modal confirmation sheet with three full-width buttons, each closing the sheet through
 * the sheet-provided dismiss function; the first two first pass the choice to the caller through
 * onStart or onContinue.
 */
package com.galbenor.bridgecon.feature.checklists

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.core.checklists.Checklists
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.LocalDismiss
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageModalSheet
import com.galbenor.bridgecon.ui.sage.SageWeight

/**
 * Checklist replace confirmation. Starting a second run drops the in-progress
 * one, so confirm before swapping: Start <title> (alert) / Continue the one in
 * progress / Cancel.
 */
@Composable
fun ReplaceRunSheet(
    c: Checklists.Checklist,
    onStart: () -> Unit,
    onContinue: () -> Unit,
    onDismiss: () -> Unit,
) {
    SageModalSheet(onDismiss, false) {
        // Read inside the sheet's content so it resolves to this sheet's dismiss function; every
        // button ends by calling it.
        val dismiss = LocalDismiss.current
        // Buttons stack centred with 10dp gaps, and the navigation-bar padding keeps the bottom
        // one clear of system navigation.
        Column(
            modifier = Modifier.fillMaxWidth()
                .padding(start = Sage.gutter, top = 30.dp, end = Sage.gutter, bottom = 16.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                tr("A checklist is in progress"),
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                color = Sage.onDarkMuted,
                textAlign = TextAlign.Center,
                style = SageFont.sage(13, SageWeight.semibold),
            )

            // onStart runs before dismiss, so the caller acts on the choice while the sheet is
            // still open.
            PillButton(
                onClick = { onStart(); dismiss() },
                modifier = Modifier.fillMaxWidth(),
                kind = PillKind.alert,
            ) {
                // Uses the content slot instead of title so the label can be centred; c.title is
                // passed to tr along with the template.
                Text(tr("Start %@ — drop the other", c.title), textAlign = TextAlign.Center)
            }
            // onContinue runs first, then the sheet closes.
            PillButton(
                title = tr("Continue the one in progress"),
                onClick = { onContinue(); dismiss() },
                modifier = Modifier.fillMaxWidth(),
            )
            // Passes dismiss directly, so Cancel calls neither onStart nor onContinue.
            PillButton(
                title = tr("Cancel"),
                onClick = dismiss,
                kind = PillKind.ghost,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
