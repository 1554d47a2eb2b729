/*
 * Runs the compass error screen, where a single remembered view model owns the form, the draft
 * result and the compass book, and this code only reads its properties and calls its actions. A
 * saved flag swaps the form page for the book, and a nullable field holds which editor sheet is
 * open. Edits flow through EditSheet back into the view model. Each edit that changes the body,
 * time or DR marks the inputs as manual. Logging and the book are gated by the compass purchase
 * and fall back to the paywall.
 */
package com.galbenor.bridgecon.feature.compass

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galbenor.bridgecon.app.LocalObserverStore
import com.galbenor.bridgecon.core.astro.CelestialBodyID
import com.galbenor.bridgecon.core.compass.CompassErrorMath
import com.galbenor.bridgecon.core.compass.CompassErrorWork
import com.galbenor.bridgecon.core.compass.CompassObservation
import com.galbenor.bridgecon.core.compass.CompassSight
import com.galbenor.bridgecon.core.compass.CompassText
import com.galbenor.bridgecon.core.format.AngleFormatting
import com.galbenor.bridgecon.core.store.Tool
import com.galbenor.bridgecon.store.LocalPurchases
import com.galbenor.bridgecon.store.LocalShowPaywall
import com.galbenor.bridgecon.ui.l10n.L10n
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.AboutButton
import com.galbenor.bridgecon.ui.sage.AngleEditSheets
import com.galbenor.bridgecon.ui.sage.BearingEditSheet
import com.galbenor.bridgecon.ui.sage.BodyPickerSheet
import com.galbenor.bridgecon.ui.sage.CardDivider
import com.galbenor.bridgecon.ui.sage.DateEditSheet
import com.galbenor.bridgecon.ui.sage.FitText
import com.galbenor.bridgecon.ui.sage.Glyph
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.KeyValueRow
import com.galbenor.bridgecon.ui.sage.OrigamiTile
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.PillSegmented
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SfIcon
import com.galbenor.bridgecon.ui.sage.TimeEditSheet
import com.galbenor.bridgecon.ui.sage.localizedName
import com.galbenor.bridgecon.ui.sage.sageCard
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.tracking

import java.time.Instant

// Compass error: the true bearing of a body or a transit, read against the gyro
// and compass bearings, gives the gyro error, the compass error and the
// deviation. The inputs can be typed by hand or taken from a sight, and the
// finished observation can be logged in the compass book.

private typealias M = CompassErrorMath

/**
 * Entry point of the screen. It only chooses between the form page and the book, passing
 * model.book to the book and the whole model to the page, so both read and change the same shared
 * state.
 */
@Composable
fun CompassErrorView(onBack: () -> Unit) {
    val context = LocalContext.current
    val store = LocalObserverStore.current
    // The model comes from CompassErrorViewModel.shared and is remembered, so recomposition reuses
    // the same instance instead of calling shared again.
    val model = remember { CompassErrorViewModel.shared(context, store) }
    // rememberSaveable keeps the open book across configuration changes such as rotation. The
    // plain remember used on the page for the editor and about flags does not.
    var showBook by rememberSaveable { mutableStateOf(false) }

    // While the book is open, Back closes it and returns to the form.
    BackHandler(showBook) { showBook = false }

    // The Boolean itself is the animation target, so each flip of showBook runs exactly one of the
    // two transitions below.
    AnimatedContent(
        targetState = showBook,
        transitionSpec = {
            // The book slides in from the right; closing it slides it back out.
            val spec = tween<IntOffset>(350)
            if (targetState) {
                // Opening: the lambda gets the full width. On a 1080 px wide screen the book
                // enters from x = 1080 to 0 while the form drifts only to -360, a third of the
                // way, which gives a parallax push.
                slideInHorizontally(spec) { it } togetherWith slideOutHorizontally(spec) { -it / 3 }
            } else {
                // Closing mirrors opening: the form comes back from -360 while the book leaves to
                // the full width on the right.
                slideInHorizontally(spec) { -it / 3 } togetherWith slideOutHorizontally(spec) { it }
            }
        },
        label = "compassBook",
    ) { book ->
        if (book) {
            // The trailing lambda is the book's close action. It clears the same flag the
            // BackHandler clears, so both ways out give the same transition.
            CompassBookView(model.book) { showBook = false }
        } else {
            CompassErrorPage(model, onBack) { showBook = true }
        }
    }
}

/**
 * Builds the form page: a hero card showing either the sight prompt or the result band over the
 * form, then notices, the log button, the workings and the book card. Editor sheets and the about
 * view sit on top.
 */
@Composable
private fun CompassErrorPage(
    viewModel: CompassErrorViewModel,
    onBack: () -> Unit,
    onOpenBook: () -> Unit,
) {
    // Null means no editor is open. Tapping a field stores its Field here, and the sheet clears it
    // again through onDismiss.
    var editing by remember { mutableStateOf<Field?>(null) }
    var showAbout by remember { mutableStateOf(false) }
    val haptics = LocalHapticFeedback.current
    val purchases = LocalPurchases.current
    val showPaywall = LocalShowPaywall.current
    val entries = viewModel.book.entries
    // sight and asks are read once per composition into locals. The null check on sight inside the
    // AnimatedContent below can then smart-cast it without rereading the model.
    val sight = viewModel.availableSight
    val asks = viewModel.asksAboutSight

    // Keyed on Unit, so this runs once each time the page enters composition, including each
    // return from the book, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.refreshTimeIfIdle() }

    SageScreen(
        null,
        tr("Compass error"),
        onBack,
        { AboutButton { showAbout = true } },
        {
            // The target is true only when the model asks about a sight and one exists. If asks is
            // set but there is no sight, the form is shown instead of an empty prompt.
            AnimatedContent(
                targetState = asks && sight != null,
                transitionSpec = {
                    (scaleIn(initialScale = 0.96f) + fadeIn()) togetherWith
                        (scaleOut(targetScale = 0.96f) + fadeOut())
                },
                label = "prompt",
            ) { prompt ->
                if (prompt && sight != null) {
                    // The prompt takes over the whole hero card, so the result band and the form
                    // are hidden until the user chooses to use the sight or enter manually.
                    HeroCard { SightPrompt(viewModel, sight) }
                } else {
                    HeroCard(Modifier, { ResultBand(viewModel) }) {
                        Form(viewModel) { editing = it }
                    }
                }
            }
        },
    ) {
        // While the prompt is up, the notices, log button and workings are left out, and only the
        // book card remains below.
        if (!asks) {
            Column(
                modifier = Modifier.padding(horizontal = Sage.gutter),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Notices(viewModel)
                LogButton(viewModel) {
                    // The entitlement is checked at tap time, not only when the button is drawn.
                    // Without it, logging never runs and the paywall opens instead, so the Confirm
                    // haptic fires only after a real log call.
                    if (!purchases.has(Tool.compass)) {
                        showPaywall(Tool.compass)
                    } else {
                        viewModel.log()
                        haptics.performHapticFeedback(HapticFeedbackType.Confirm)
                    }
                }
            }
            // Workings appear only once the model has a draft observation. A null draft shows
            // nothing here, while the result band shows dashes.
            viewModel.draft?.let { Workings(it, Modifier.padding(horizontal = Sage.gutter)) }
        }
        // The book card is always shown, even locked, so its title and latest line stay visible.
        // The tap opens the book only when the compass tool is owned.
        BookCard(
            entries = entries,
            unlocked = purchases.has(Tool.compass),
            modifier = Modifier.padding(horizontal = Sage.gutter),
            onClick = {
                if (purchases.has(Tool.compass)) onOpenBook() else showPaywall(Tool.compass)
            },
        )
    }

    // The sheet is composed after SageScreen, so it draws above the page. Its onDismiss resets
    // editing, which removes it on the next recomposition.
    editing?.let { EditSheet(it, viewModel) { editing = null } }
    if (showAbout) CompassAboutView { showAbout = false }
}

// MARK: - Take the bearing from a sight

// A sight already taken has the body, the time and the DR — everything the form
// asks for bar the bearing.
@Composable
private fun SightPrompt(viewModel: CompassErrorViewModel, sight: CompassSight) {
    // Lays out the sight's body, time and DR for the user to accept. Accepting calls useSight and
    // declining calls enterManually, and the model decides what asksAboutSight becomes afterwards.
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            OrigamiTile(Glyph.sextant, size = 42.dp)
            Text(
                text = tr("You took a sight"),
                color = Sage.ink,
                style = SageFont.sage(20, SageWeight.semibold),
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = CompassText.sightLine(sight.bodyID.localizedName, sight.date, L10n.locale),
                color = Sage.ink,
                style = SageFont.sageNum(15, SageWeight.semibold),
            )
            Text(
                text = CompassText.drLine(sight.latitude, sight.longitude, coreTr),
                color = Sage.inkMuted,
                style = SageFont.sageNum(15),
            )
        }
        Text(
            text = tr("Take the body, time and DR from it for this bearing?"),
            color = Sage.inkMuted,
            style = SageFont.sage(15),
        )
        // Both pills weigh 1f, so they split the row evenly whatever the length of their
        // translated labels.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            PillButton(
                tr("Use the sight"),
                { viewModel.useSight() },
                Modifier.weight(1f),
                PillKind.accent,
            )
            PillButton(
                tr("Enter manually"),
                { viewModel.enterManually() },
                Modifier.weight(1f),
                PillKind.ghost,
            )
        }
    }
}

// MARK: - The form

// The small chevron that marks a field as tappable.
@Composable
private fun Chevron(size: Int = 9, tint: Color) {
    // Sizes are whole dp values, 9 by default; form field labels pass 8 for a slightly smaller
    // mark.
    SfIcon(SF.chevronDown, size.dp, SageWeight.bold, tint)
}

/**
 * The input form. Each tappable value passes its Field to onEdit rather than changing the model
 * directly, so every edit goes through EditSheet.
 */
@Composable
private fun Form(viewModel: CompassErrorViewModel, onEdit: (Field) -> Unit) {
    Column {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Switching the reference only sets viewModel.reference. TrueBearingBlock and the
            // notices then branch on it during the next recomposition.
            PillSegmented(
                viewModel.reference,
                { viewModel.reference = it },
                listOf(
                    CompassObservation.Reference.body to tr("Body"),
                    CompassObservation.Reference.transit to tr("Transit"),
                ),
                Modifier.width(160.dp),
                true,
            )
            // The weighted spacer pushes the source chip to the right edge, and its 6 dp minimum
            // keeps a gap when the segmented control and the chip crowd the row.
            Spacer(modifier = Modifier.weight(1f).widthIn(min = 6.dp))
            SourceChip(viewModel)
        }

        Box(modifier = Modifier.padding(top = 14.dp)) {
            TrueBearingBlock(viewModel, onEdit)
        }

        // Time and date, each opening its own editor.
        Row(
            modifier = Modifier.padding(top = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier.sagePressable({ onEdit(Field.time) }),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Time and date are two views of the single Instant viewModel.date, both formatted
                // in UTC. Editing either one replaces the whole Instant through handTime.
                Text(
                    text = CompassText.utc(viewModel.date, "HH:mm:ss") + " UT",
                    color = Sage.ink,
                    style = SageFont.sageNum(15, SageWeight.semibold),
                )
                Chevron(tint = Sage.inkMuted)
            }
            Row(
                modifier = Modifier.sagePressable({ onEdit(Field.date) }),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only the date line uses the locale, so weekday and month names follow the app
                // language while the time stays numeric.
                Text(
                    text = CompassText.utc(viewModel.date, "EEE d MMM yyyy", L10n.locale),
                    color = Sage.inkMuted,
                    style = SageFont.sage(15, SageWeight.medium),
                )
                Chevron(tint = Sage.inkMuted)
            }
        }

        CardDivider(Modifier.padding(vertical = 14.dp))

        // The DR position.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            FormField(tr("DR latitude"), AngleFormatting.latitudeCompact(viewModel.latitude)) {
                onEdit(Field.latitude)
            }
            Rule()
            FormField(tr("DR longitude"), AngleFormatting.longitudeCompact(viewModel.longitude)) {
                onEdit(Field.longitude)
            }
        }

        CardDivider(Modifier.padding(vertical = 14.dp))

        // Gyro, compass and ship's head; a missing bearing is highlighted.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The highlight flag is true only while the bearing is null, which tints the gyro and
            // compass labels as still to be filled. Ship's head is never highlighted.
            FormField(
                tr("Gyro"),
                CompassText.bearingOrDash(viewModel.gyroBearing),
                viewModel.gyroBearing == null,
            ) { onEdit(Field.gyro) }
            Rule()
            FormField(
                tr("Compass"),
                CompassText.bearingOrDash(viewModel.compassBearing),
                viewModel.compassBearing == null,
            ) { onEdit(Field.compass) }
            Rule()
            FormField(tr("Ship's head"), CompassText.bearingOrDash(viewModel.shipsHead)) {
                onEdit(Field.head)
            }
        }

        CardDivider(Modifier.padding(vertical = 14.dp))

        // The variation; once a chart figure overrides the model, a pill offers
        // to drop it again.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The label comes from whether a chart figure is set. The value shown is
            // viewModel.variation in both cases, so the model is relied on to return the chart
            // figure when one exists.
            FormField(
                CompassText.variationLabel(viewModel.chartVariation == null, coreTr),
                CompassErrorMath.named(viewModel.variation),
            ) { onEdit(Field.variation) }
            // The pill is visible only while a chart variation is set. Setting chartVariation to
            // null hides it again and returns the label to the model wording.
            AnimatedVisibility(
                visible = viewModel.chartVariation != null,
                enter = scaleIn() + fadeIn(),
                exit = scaleOut() + fadeOut(),
            ) {
                PillButton({ viewModel.chartVariation = null }, Modifier, PillKind.ink, true) {
                    Text(tr("Use model"))
                }
            }
        }
    }
}

// Shows where the inputs came from: a badge when they were taken from a sight,
// otherwise an offer to use a sight that is available.
@Composable
private fun SourceChip(viewModel: CompassErrorViewModel) {
    // Three outcomes: a filled accent badge when the source is the sight, a pill to use a sight
    // when one is available but unused, and nothing at all otherwise.
    if (viewModel.source == CompassErrorWork.Source.sight) {
        CompassLabel(
            tr("From sight"),
            CompassSymbol.clipboard,
            SageFont.sage(12, SageWeight.semibold),
            Sage.onAccent,
            Modifier
                .background(Sage.accent, CircleShape)
                .padding(horizontal = 10.dp, vertical = 6.dp),
        )
    } else if (viewModel.availableSight != null) {
        PillButton({ viewModel.useSight() }, Modifier, PillKind.ink, true) {
            Text(tr("Use the sight"))
        }
    }
}

/**
 * Written as an expression body over the reference enum. The when covers both cases, so adding a
 * reference without a branch here fails to compile.
 */
@Composable
private fun TrueBearingBlock(
    viewModel: CompassErrorViewModel,
    onEdit: (Field) -> Unit,
) = when (viewModel.reference) {
    CompassObservation.Reference.body -> {
        // Position and ID are read once into locals and shared by the symbol, the title and the
        // altitude line below.
        val bodyPosition = viewModel.bodyPosition
        val bodyID = viewModel.bodyID
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(
                modifier = Modifier.sagePressable({ onEdit(Field.body) }),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Stars all share one symbol.
                Text(
                    text = if (bodyID is CelestialBodyID.Star) "\u2726" else bodyID.symbol,
                    color = Sage.accentText,
                    style = SageFont.sage(15, SageWeight.medium),
                )
                Text(
                    text = tr("True azimuth \u00b7 %@", bodyID.localizedName),
                    color = Sage.inkMuted,
                    style = SageFont.sage(15, SageWeight.medium),
                )
                Chevron(tint = Sage.inkMuted)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Both lines align on their text baseline, so the 15 sp altitude sits level with
                // the foot of the 44 sp bearing rather than centred on it.
                Text(
                    text = CompassText.bearingOrDash(viewModel.trueBearing),
                    modifier = Modifier.alignByBaseline(),
                    color = Sage.ink,
                    style = SageFont.sageNum(44, SageWeight.light),
                )
                Text(
                    text = CompassText.altitudeLine(bodyPosition.altitude, coreTr),
                    modifier = Modifier.alignByBaseline(),
                    color = Sage.inkMuted,
                    style = SageFont.sageNum(15),
                )
            }
        }
    }
    CompassObservation.Reference.transit -> {
        val transitBearing = viewModel.transitBearing
        // For a transit the whole block, bearing included, opens the editor. For a body only the
        // title row is tappable, because the bearing there comes from the model.
        Column(
            modifier = Modifier.sagePressable({ onEdit(Field.transit) }),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = tr("True bearing of the transit, from the chart"),
                    modifier = Modifier.weight(1f, fill = false),
                    color = Sage.inkMuted,
                    style = SageFont.sage(15, SageWeight.medium),
                )
                Chevron(tint = Sage.inkMuted)
            }
            // Until a transit bearing is entered, the prompt text appears smaller (28 instead of
            // 44) and in the accent colour. Entering a bearing switches both size and colour back
            // to the figure style.
            Text(
                text = transitBearing?.let { CompassErrorMath.bearing(it) } ?: tr("Tap to enter"),
                color = if (transitBearing == null) Sage.accentText else Sage.ink,
                style = SageFont.sageNum(if (transitBearing == null) 28 else 44, SageWeight.light),
            )
        }
    }
}

// A thin vertical rule between fields in a row.
@Composable
private fun Rule() {
    // A 1 by 30 dp box in the faint ink colour, drawn between fields to separate them.
    Box(
        modifier = Modifier
            .width(1.dp)
            .height(30.dp)
            .background(Sage.inkFaint),
    )
}

/**
 * An extension on RowScope so weight(1f) is available. Fields in one row therefore share its width
 * equally, for example a third each for gyro, compass and ship's head.
 */
@Composable
private fun RowScope.FormField(
    label: String,
    value: String,
    highlight: Boolean = false,
    action: () -> Unit,
) {
    Column(
        modifier = Modifier.weight(1f).sagePressable(action),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // The highlight tints only the label and chevron. The value below stays in ink, so a
        // missing bearing still shows its dash in the normal colour.
        val tint = if (highlight) Sage.accentText else Sage.inkMuted
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
            FitText(
                label,
                SageFont.sage(12, SageWeight.medium),
                tint,
                Modifier.weight(1f, fill = false),
                minScale = 0.8f,
            )
            Chevron(8, tint)
        }
        // The value may shrink to 75% before it stops fitting, a little further than the label's
        // 80%.
        FitText(
            value,
            SageFont.sageNum(15, SageWeight.semibold),
            Sage.ink,
            minScale = 0.75f,
        )
    }
}

// Gyro error, compass error and deviation of the observation so far; a figure
// that cannot be worked out yet shows a dash.
@Composable
private fun RowScope.ResultBand(viewModel: CompassErrorViewModel) {
    // One read of draft feeds all three figures. A null draft, or a null error inside it, turns
    // that figure into a dash via namedOrDash.
    val draft = viewModel.draft
    Row(modifier = Modifier.fillMaxWidth()) {
        Stat(tr("GYRO ERROR"), CompassText.namedOrDash(draft?.gyroError))
        Spacer(modifier = Modifier.weight(1f).widthIn(min = 6.dp))
        Stat(tr("COMPASS ERROR"), CompassText.namedOrDash(draft?.compassError))
        Spacer(modifier = Modifier.weight(1f).widthIn(min = 6.dp))
        Stat(tr("DEVIATION"), CompassText.namedOrDash(draft?.deviation))
    }
}

/**
 * Label and value in the on-accent colour, the label at 75% opacity, for placement on the accent
 * hero band.
 */
@Composable
private fun Stat(label: String, value: String) {
    Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
        // Both lines shrink to fit rather than clip.
        FitText(
            label,
            SageFont.sage(10, SageWeight.bold).tracking(0.5f),
            Sage.onAccent.copy(alpha = 0.75f),
            minScale = 0.8f,
        )
        FitText(
            value,
            SageFont.sageNum(19, SageWeight.semibold),
            Sage.onAccent,
            minScale = 0.7f,
        )
    }
}

// MARK: - Notices

@Composable
private fun Notices(viewModel: CompassErrorViewModel) {
    // Collects the warnings for the current inputs from CompassText.notices and draws each one as
    // an alert-coloured label with its icon.
    val isBody = viewModel.reference == CompassObservation.Reference.body
    val magneticField = viewModel.magneticField
    // For a transit there is no body, so a fixed 0.0 is passed as the altitude. The body name is
    // still passed from whatever body is selected.
    val notices = CompassText.notices(
        isBody,
        if (isBody) viewModel.bodyPosition.altitude else 0.0,
        viewModel.bodyID.localizedName,
        viewModel.chartVariation != null,
        viewModel.modelIsValid,
        magneticField.compassUnreliable,
        coreTr,
    )
    // Notices are drawn in the order CompassText returns them. An empty list draws nothing and
    // adds no extra space to the column.
    for (notice in notices) {
        val symbol = when (notice.icon) {
            CompassText.NoticeIcon.belowHorizon -> CompassSymbol.moonZzz
            CompassText.NoticeIcon.warning -> CompassSymbol.exclamationTriangle
            CompassText.NoticeIcon.calendar -> CompassSymbol.calendarBadgeExclamation
        }
        CompassLabel(
            notice.text,
            symbol,
            SageFont.sage(13, SageWeight.medium),
            Sage.alert,
            Modifier,
            Alignment.Top,
        )
    }
}

// MARK: - Log button

@Composable
private fun LogButton(viewModel: CompassErrorViewModel, onLog: () -> Unit) {
    // The purchase state here only picks the icon, lock or pencil. The paywall decision itself
    // stays in the onLog handler passed in by the page.
    val unlocked = LocalPurchases.current.has(Tool.compass)

    // Keyed on isLogged, so after a successful log the button cross-fades into the confirmation
    // row, and newObservation is expected to clear it back to the button.
    AnimatedContent(
        targetState = viewModel.isLogged,
        transitionSpec = {
            (scaleIn(initialScale = 0.95f) + fadeIn()) togetherWith
                (scaleOut(targetScale = 0.95f) + fadeOut())
        },
        label = "logged",
    ) { logged ->
        if (logged) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                    SfIcon(SF.checkmarkCircleFill, 15.dp, SageWeight.semibold, Sage.accentText)
                    Text(
                        text = tr("Logged in the book"),
                        color = Sage.accentText,
                        style = SageFont.sage(15, SageWeight.semibold),
                    )
                }
                Spacer(modifier = Modifier.weight(1f).widthIn(min = 8.dp))
                // Starting a new observation is left entirely to the model. This view only shows
                // the result of isLogged changing.
                PillButton({ viewModel.newObservation() }, Modifier, PillKind.ghost, true) {
                    Text(tr("New observation"))
                }
            }
        } else {
            // Disabled until the work is complete, with a line saying what is missing.
            val canLog = viewModel.canLog
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // canLog is passed both as the button's enabled flag and as its alpha, so an
                // unusable button is drawn at 45% opacity.
                PillButton(
                    onLog,
                    Modifier.fillMaxWidth().alpha(if (canLog) 1f else 0.45f),
                    PillKind.accent,
                    false,
                    canLog,
                ) {
                    if (unlocked) {
                        CompassIcon(CompassSymbol.squareAndPencil, 15.dp, Sage.onAccent, Modifier, 2.3f)
                    } else {
                        SfIcon(SF.lockFill, 15.dp, SageWeight.semibold, Sage.onAccent)
                    }
                    Text(tr("Log observation"))
                }
                // The hint is shown only while logging is blocked. It is told whether a true
                // bearing exists so it can name what is missing.
                if (!canLog) {
                    Text(
                        text = CompassText.logHint(viewModel.trueBearing != null, coreTr),
                        color = Sage.onDarkMuted,
                        style = SageFont.sage(13),
                    )
                }
            }
        }
    }
}

// MARK: - Workings

@Composable
private fun Workings(observation: CompassObservation, modifier: Modifier) {
    // Shows the figures of a draft observation. Sections appear only for the bearings that have
    // been worked through, and the closing mnemonic is always shown.
    InfoCard(tr("Workings"), modifier) {
        KeyValueRow(
            when (observation.reference) {
                CompassObservation.Reference.body -> tr("True azimuth (Zn)")
                CompassObservation.Reference.transit -> tr("True bearing (chart)")
            },
            CompassErrorMath.bearing(observation.trueBearing),
        )
        // Each error is preceded by the bearing it came from.
        observation.gyroBearing?.let { gyro ->
            observation.gyroError?.let { error ->
                CardDivider()
                KeyValueRow(tr("Gyro bearing"), CompassErrorMath.bearing(gyro))
                KeyValueRow(tr("Gyro error"), CompassErrorMath.named(error), valueTint = Sage.accentText)
            }
        }
        // The compass section needs the compass bearing, its error and the deviation all non-null.
        // With any one missing the whole block is skipped rather than shown in part.
        observation.compassBearing?.let { compass ->
            observation.compassError?.let { error ->
                observation.deviation?.let { deviation ->
                    CardDivider()
                    KeyValueRow(tr("Compass bearing"), CompassErrorMath.bearing(compass))
                    KeyValueRow(tr("Compass error"), CompassErrorMath.named(error), valueTint = Sage.accentText)
                    KeyValueRow(
                        CompassText.variationLabel(observation.variationFromModel, coreTr),
                        CompassErrorMath.named(observation.variation),
                    )
                    KeyValueRow(
                        tr("Deviation = error \u2212 variation"),
                        CompassErrorMath.named(deviation),
                        valueTint = Sage.accentText,
                    )
                }
            }
        }
        CardDivider()
        // Worked case: true 100°, compass 97°. The compass reads least, so the error is 3° E. With
        // variation 2° W the deviation is 3 E − 2 W = 5° E, by the line above.
        Text(
            text = tr("Compass least, error east \u00b7 compass best, error west"),
            modifier = Modifier.padding(vertical = 10.dp),
            color = Sage.inkMuted,
            style = SageFont.sage(13, SageWeight.medium).copy(
                fontWeight = FontWeight.Normal,
                fontStyle = FontStyle.Italic,
                fontFamily = FontFamily.Serif,
                letterSpacing = 0.sp,
            ),
        )
    }
}

// MARK: - The book card

@Composable
private fun BookCard(
    entries: List<CompassObservation>,
    unlocked: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The whole card is one pressable surface with an accessibility label. Its press scale of 0.98
    // gives feedback even when the tap only opens the paywall.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .sagePressable(onClick, 0.98f, label = tr("Opens every logged observation and the deviation curve"))
            .sageCard()
            .padding(18.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OrigamiTile(Glyph.journal, size = 46.dp)
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            // The title is built from the number of entries, so an empty book still gets a title,
            // with the count 0.
            Text(
                text = CompassText.bookTitle(entries.size, coreTr),
                color = Sage.ink,
                style = SageFont.sage(17, SageWeight.semibold),
            )
            // lastOrNull passes null for an empty book, and the latest line then has to word that
            // case itself. It may wrap to two lines before it is cut.
            Text(
                text = CompassText.latestLine(entries.lastOrNull(), coreTr, L10n.locale),
                color = Sage.inkMuted,
                maxLines = 2,
                style = SageFont.sageNum(13),
            )
        }
        // The trailing mark tells the user whether a tap opens the book (chevron) or the paywall
        // (lock).
        if (unlocked) {
            SfIcon(SF.chevronRight, 14.dp, SageWeight.semibold, Sage.inkMuted)
        } else {
            SfIcon(SF.lockFill, 14.dp, SageWeight.semibold, Sage.accentText)
        }
    }
}

// MARK: - The editor sheets, routed

@Composable
private fun EditSheet(
    field: Field,
    viewModel: CompassErrorViewModel,
    onDismiss: () -> Unit,
) {
    // A changed value means the inputs no longer come from the sight.
    fun <T> manual(old: T, new: T, apply: (T) -> Unit) {
        // Comparing against the old value means that confirming a sheet without a change keeps the
        // sight as the source. Only a real change turns it manual.
        if (new != old) viewModel.source = CompassErrorWork.Source.manual
        apply(new)
    }

    // Shared by the date and time sheets. A real change also sets timeSetByHand, and the same
    // Instant leaves both flags alone.
    fun handTime(instant: Instant) {
        if (instant != viewModel.date) {
            viewModel.source = CompassErrorWork.Source.manual
            viewModel.timeSetByHand = true
        }
        viewModel.date = instant
    }

    // Read once and passed to the gyro and compass sheets, whose reference lines differ for a body
    // and a transit.
    val isBody = viewModel.reference == CompassObservation.Reference.body
    when (field) {
        Field.body -> BodyPickerSheet(
            viewModel.bodyID,
            { manual(viewModel.bodyID, it) { v -> viewModel.bodyID = v } },
            onDismiss,
        )
        Field.date -> DateEditSheet(
            viewModel.date,
            ::handTime,
            onDismiss,
        )
        Field.time -> TimeEditSheet(
            viewModel.date,
            ::handTime,
            onDismiss,
        )
        Field.latitude -> AngleEditSheets.latitude(
            viewModel.latitude,
            { manual(viewModel.latitude, it) { v -> viewModel.latitude = v } },
            onDismiss,
            tr("DR latitude"),
        )
        Field.longitude -> AngleEditSheets.longitude(
            viewModel.longitude,
            { manual(viewModel.longitude, it) { v -> viewModel.longitude = v } },
            onDismiss,
        )
        // Transit, gyro, compass, head and variation are written straight to the model without
        // manual, so editing them keeps a sight-based source as it is.
        Field.transit -> BearingEditSheet(
            tr("True bearing of the transit"),
            viewModel.transitBearing,
            { viewModel.transitBearing = it },
            onDismiss,
            tr("As laid off the chart"),
        )
        Field.gyro -> BearingEditSheet(
            tr("Gyro bearing"),
            viewModel.gyroBearing,
            { viewModel.gyroBearing = it },
            onDismiss,
            CompassText.trueReference(isBody, viewModel.trueBearing, coreTr),
        )
        Field.compass -> BearingEditSheet(
            tr("Compass bearing"),
            viewModel.compassBearing,
            { viewModel.compassBearing = it },
            onDismiss,
            CompassText.compassReference(isBody, viewModel.trueBearing, viewModel.variation, coreTr),
        )
        Field.head -> BearingEditSheet(
            tr("Ship's head by compass"),
            viewModel.shipsHead,
            { viewModel.shipsHead = it },
            onDismiss,
        )
        // The sheet opens on the chart figure if one is set, otherwise on the model value. Saving
        // always stores a chart variation, even the unchanged model value, which makes the Use
        // model pill appear.
        Field.variation -> AngleEditSheets.variation(
            viewModel.chartVariation ?: viewModel.variation,
            { viewModel.chartVariation = it },
            onDismiss,
        )
    }
}
