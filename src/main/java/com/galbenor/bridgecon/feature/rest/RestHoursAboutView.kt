package com.galbenor.bridgecon.feature.rest

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.galbenor.bridgecon.R
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutSheet
import com.galbenor.bridgecon.ui.sage.CockpitAssessment
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.theme.BcColor
import com.galbenor.bridgecon.ui.theme.Type

/**
 * About sheet for Rest hours: the user's own record, checked against
 * MLC 2006 and STCW.
 */
@Composable
fun RestHoursAboutView(onDismiss: () -> Unit) {
    // The hero holds the figures; the content slot holds the five cards, then the red, yellow and
    // green assessment texts, then one further note in body style and the secondary label colour,
    // placed after the assessment.
    AboutSheet(
        glyph = Glyph.rest,
        title = tr("Rest hours"),
        subtitle = tr("Your own record, checked against MLC 2006 and STCW"),
        onDismiss = onDismiss,
        hero = restAboutHero,
        content = {
            restAboutCards()
            CockpitAssessment(
                red = stringResource(R.string.about_rest_red),
                yellow = stringResource(R.string.about_rest_yellow),
                green = stringResource(R.string.about_rest_green),
            )
            Text(
                text = stringResource(R.string.about_rest_not_hor),
                style = Type.body,
                color = BcColor.LabelSecondary,
            )
        },
    )
}
