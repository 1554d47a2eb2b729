/*
 * Lays out the air-draft About sheet as titled cards, each holding rows of a semibold title over a
 * smaller muted detail, all styled from the Sage theme; the section simply hands its title and
 * content on to InfoCard.
 */
package com.galbenor.bridgecon.feature.airdraft

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageWeight

/** A titled card of [AboutRow]s on the air-draft About sheet. */
@Composable
internal fun AboutSection(title: String, content: @Composable ColumnScope.() -> Unit) = InfoCard(title, content = content)

/** A row of an [AboutSection]: a short title over its detail. */
@Composable
internal fun AboutRow(title: String, detail: String) {
    // The 8 dp vertical padding spaces one row from the next, while the 2 dp gap keeps each title
    // close to its detail.
    Column(Modifier.padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(title, color = Sage.ink, style = SageFont.sage(15, SageWeight.semibold))
        Text(detail, color = Sage.inkMuted, style = SageFont.sage(13))
    }
}
