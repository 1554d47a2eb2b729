/*
 * Holds the buoyage About screen's card contents as composable lambdas stored in an object, so
 * each value is built once and can be handed as a slot to a row or column. Each lambda is an
 * extension on RowScope or ColumnScope, so it can run only inside that layout and may use its
 * scope, as the hero labels do with weight. All visible text passes through tr before it reaches a
 * Sage component.
 */
package com.galbenor.bridgecon.feature.buoyage

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutCheck
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.AboutStep
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageWeight

/**
 * The About content for the IALA buoyage pages: the hero card's source and offline labels,
 * how to use the pages, what was checked against the source, and the chart-first note.
 */
object ComposableSingletonsBuoyageAboutView {

    /** Source label on the left, offline label pushed to the right. */
    val heroCardLabels: @Composable RowScope.() -> Unit = {
        val labelStyle = SageFont.sage(13, SageWeight.semibold)
        SageLabel(tr("IALA MBS"), SF.bookClosed, style = labelStyle, color = Sage.onAccent)
        Spacer(Modifier.weight(1f))
        SageLabel(tr("Offline"), SF.wifiSlash, style = labelStyle, color = Sage.onAccent)
    }

    /**
     * Step numbers are literals passed to AboutStep and do not come from position, so inserting a
     * step means renumbering every step after it.
     */
    val howToUseSteps: @Composable ColumnScope.() -> Unit = {
        AboutStep(1, tr("Pick **your region**: A, red to port going in, or B, red to starboard. Only the lateral marks change."))
        AboutStep(2, tr("Open a mark for its **shapes, what to do**, its light at night and a photo of a real one."))
        AboutStep(3, tr("**Every mark on one page** is the reminder: share it as a picture to keep or print."))
    }

    /**
     * CardDivider sits only between the two AboutCheck rows, with none after the last. The
     * AboutNote that follows names the source and says that periods IALA leaves open are filled
     * with a usual charted value.
     */
    val sourceChecks: @Composable ColumnScope.() -> Unit = {
        AboutCheck(tr("Colours, shapes and topmarks"), tr("IALA MBS"))
        CardDivider()
        AboutCheck(tr("Light rhythms and periods"), tr("IALA MBS"))
        AboutNote(tr("As published by the UK Hydrographic Office in NP735, IALA Maritime Buoyage System, 8th edition (2018). Where IALA leaves the period open, a usual charted one is shown, e.g. Fl(2) 5s for an isolated danger. Drawings and text are the app's own."))
    }

    /**
     * Holds a single AboutNote. It takes the ColumnScope receiver without using it, so it fits the
     * same column slot as the other lambdas.
     */
    val chartFirstNote: @Composable ColumnScope.() -> Unit = {
        AboutNote(tr("Some waters keep their own marks or older systems, and some buoys carry no topmark or have the same shape on both sides of a channel. **The chart, Notices to Mariners and Sailing Directions come first.**"))
    }
}
