package com.galbenor.bridgecon.feature.rest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutCheck
import com.galbenor.bridgecon.ui.sage.AboutFigure
import com.galbenor.bridgecon.ui.sage.AboutNote
import com.galbenor.bridgecon.ui.sage.AboutStep
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageLabel
import com.galbenor.bridgecon.ui.sage.SageWeight

// The content of the about screen, held as single shared values. None captures a value, so one
// instance serves every composition.

/**
 * The hero: HeroCard filled with the footer row and the figures declared further down. They are
 * read when this body runs, not when the file is initialized, so their later position is fine.
 */
internal val restAboutHero: @Composable ColumnScope.() -> Unit = {
    HeroCard(footer = restAboutHeroFooter, content = restAboutFigures)
}

internal val restAboutFigures: @Composable ColumnScope.() -> Unit = {
    Row {
        // Equal weights of 1 split the row into thirds, one per figure. The figures are literal
        // and untranslated while their captions go through tr. Keep 10 h, 77 h and 14 h in line
        // with the rule steps in restAboutRules. Each \n puts a caption on two lines.
        AboutFigure("10 h", tr("rest in any\n24 hours"), Modifier.weight(1.0f))
        AboutFigure("77 h", tr("rest in any\n7 days"), Modifier.weight(1.0f))
        AboutFigure("14 h", tr("most between\nrest periods"), Modifier.weight(1.0f))
    }
}

/**
 * Content for HeroCard's RowScope slot: an inner icon-and-caption row, then a weighted spacer,
 * then the Offline label.
 */
internal val restAboutHeroFooter: @Composable RowScope.() -> Unit = {
    // A 6 dp gap between the clock icon and the caption.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        // The 13 dp icon size matches the 13 passed to SageFont.sage for the caption.
        RestIcon(RestSymbol.clock, 13.dp, Sage.onAccent)
        // "30 min grid" mirrors rule step 4: windows may start at any half hour.
        Text(tr("Rolling windows · 30 min grid"), color = Sage.onAccent, style = SageFont.sage(13, SageWeight.semibold))
    }
    // This weight comes from the HeroCard row, so the spacer takes the width left by the inner
    // row and the Offline label.
    Spacer(Modifier.weight(1.0f))
    SageLabel(tr("Offline"), SF.wifiSlash, style = SageFont.sage(13, SageWeight.semibold), color = Sage.onAccent)
}

/**
 * Step numbers are passed explicitly, so inserting a step means renumbering the steps after it.
 */
internal val restAboutRules: @Composable ColumnScope.() -> Unit = {
    AboutStep(1, tr("At least **10 hours of rest in any 24 hours** and **77 hours in any 7 days** (MLC 2006 Standard A2.3; STCW A-VIII/1)."))
    AboutStep(2, tr("Rest may be split into **no more than two periods, one of at least 6 hours**."))
    AboutStep(3, tr("No more than **14 hours between** consecutive rest periods."))
    AboutStep(4, tr("**Any** 24 hours means a rolling window — it can start at any half hour, not just at midnight."))
}

/**
 * Bold words name controls such as PDF. Keep them in step with the labels shown on those
 * controls.
 */
internal val restAboutFillingIn: @Composable ColumnScope.() -> Unit = {
    AboutStep(1, tr("**Fill in** opens the month. Pick a day in the strip — you then work on that day only."))
    AboutStep(2, tr("Brushes: **Work**, **Drill** and **Eraser**. Drag down the hours; start on work with the Work brush to clear it."))
    AboutStep(3, tr("**From–to** sets a stretch by the clock, **Copy** and **Paste** repeat a day, **Watch** puts a watch pattern on, **Clear** empties the day, **Remark** notes why. Undo takes any of it back."))
    AboutStep(4, tr("**PDF** prints the month like the ILO/IMO table: a row per day, the hours across, rest in 24 h and 7 days, remarks and signature lines. Add your name, rank and ship in Settings."))
}

/**
 * These notes are text only; nothing here checks a record.
 */
internal val restAboutHowChecked: @Composable ColumnScope.() -> Unit = {
    AboutNote(tr("Every 24-hour and 7-day window in your record is checked, half hour by half hour. Breaks shorter than an hour — meals and the like — don't count as rest. A drill or call-out during rest counts as work."))
    AboutNote(tr("**Start rest by** works out how long you can keep working and how long the next rest must be, so you can act before a breach, not find it afterwards."))
    AboutNote(tr("Times are kept in UTC; the ship's clock only sets how the days are drawn, so clock changes neither lose nor double hours."))
}

internal val restAboutNotCovered: @Composable ColumnScope.() -> Unit = {
    AboutNote(tr("Exceptions under STCW A-VIII/1 para 9 (70 h a week, three rest periods) apply only where the flag permits them and are not used here. Under-18 rules, and flag rules stricter than MLC/STCW, are not included."))
    AboutNote(tr("This is your **personal** record — keep it truthful. It isn't the ship's official record; your master signs that one."))
}

internal val restAboutVerified: @Composable ColumnScope.() -> Unit = {
    AboutCheck(tr("4-on-8-off and 6-on-6-off watches"), tr("compliant"))
    // The divider sits only between the two checks; each extra check row needs its own.
    CardDivider()
    AboutCheck(tr("Long day, split rest, 15 h gap, short week"), tr("caught"))
}

/**
 * The five cards appear in screen order, each filled by a value declared above.
 */
internal val restAboutCards: @Composable ColumnScope.() -> Unit = {
    InfoCard(tr("The rules"), content = restAboutRules)
    InfoCard(tr("Filling it in"), content = restAboutFillingIn)
    InfoCard(tr("How it's checked"), content = restAboutHowChecked)
    InfoCard(tr("Not covered"), content = restAboutNotCovered)
    InfoCard(tr("Verified against"), content = restAboutVerified)
}
