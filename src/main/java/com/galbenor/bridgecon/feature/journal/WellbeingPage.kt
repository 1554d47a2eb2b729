/*
 * Composes a tracking screen for water and exercise: three animated progress rings in the hero
 * card, then cards for logging and editing today's drinks, reminder settings and the week's
 * workouts, plus a fixed cabin-circuit list. Every figure is read from `store` on each
 * composition, and every edit goes back through `store.update` or a store property, so the rings
 * and lists follow the store rather than any local copy. Local state only tracks which menu or
 * sheet is open and a one-off entrance value that scales all three rings from 0 to 1.
 * `WorkoutSheet` opens for a new activity when `logSheet` is set, or for an existing one when
 * `editing` holds it.
 */
package com.galbenor.bridgecon.feature.journal

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.core.journal.JournalFigures
import com.galbenor.bridgecon.core.journal.WaterLog
import com.galbenor.bridgecon.core.journal.Workout
import com.galbenor.bridgecon.core.journal.nowSeconds
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.CircleIconButton
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.InfoCard
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.SF
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageMenu
import com.galbenor.bridgecon.ui.sage.SageMenuItem
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageToggle
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.rememberHaptics
import com.galbenor.bridgecon.ui.sage.sagePressable
import com.galbenor.bridgecon.ui.sage.stiffness
import kotlinx.coroutines.delay

/** The drink sizes (ml) offered in the cup menus. */
private val cups = listOf(150, 200, 250, 330, 500)

/** Water and exercise tracking page. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun WellbeingPage(
    store: JournalStore,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // The `haptic` function is called after a drink is logged from the main button; the other
    // edits on this page don't call it.
    val haptic = rememberHaptics()
    val askNotifications = rememberNotificationAsk()
    // Sheet and menu flags. `logSheet` opens an empty workout sheet, `editing` holds the workout
    // being edited, `cupMenu` opens the cup-size menu, and `drinkMenu` holds the uid of the one
    // drink chip whose menu is open, or null when none is.
    var logSheet by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<Workout?>(null) }
    var cupMenu by remember { mutableStateOf(false) }
    var drinkMenu by remember { mutableStateOf<String?>(null) }
    // Entrance progress shared by all three rings. It starts at 0 and springs to 1 once, 150 ms
    // after first composition, because `LaunchedEffect(Unit)` never restarts while the page stays
    // composed.
    val animate = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        delay(150)
        animate.animateTo(
            1f,
            spring(
                dampingRatio = 0.8f,
                stiffness = stiffness(1f),
            ),
        )
    }

    // Figures are computed afresh on every composition.
    val now = nowSeconds()
    // All four figures use the same `now` and `zone`, so water, minutes, strength days and the
    // chip list agree on what "today" and "this week" mean.
    val zone = JournalDates.zone
    val data = store.data
    val water = JournalFigures.todayWater(data.water, now, zone)
    val minutes = JournalFigures.weekMinutes(data.workouts, now, zone)
    val days = JournalFigures.strengthDays(data.workouts, now, zone)
    val drinksToday = JournalFigures.todayDrinks(data.water, now, zone)
    // Read into a local so that the goal label, the ring and both stepper bounds use the same
    // value within one composition.
    val goal = store.waterGoal

    SageScreen(
        badge = null,
        title = tr("Water & exercise"),
        onBack = onBack,
        hero = {
            HeroCard {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(18.dp),
                ) {
                    // The water fraction is today's intake over the goal, scaled by the entrance
                    // value; `maxOf(goal, 1)` keeps a zero goal from dividing by zero. Example:
                    // 1500 ml against a goal of 2000 at full entrance gives 0.75, so three
                    // quarters of the ring is drawn.
                    Ring(
                        animate.value.toDouble() * water / maxOf(goal, 1), Sage.sea,
                        "${JournalFigures.litres(water, 1)} L", tr("of %@ L", JournalFigures.litres(goal, 1)),
                    )
                    // The weekly target of 150 minutes is fixed here rather than read from the
                    // store. For example, 180 minutes gives 1.2, which `Ring` caps at a full
                    // circle while the label still shows 180.
                    Ring(
                        animate.value * minutes / 150.0, Sage.accentText,
                        "$minutes", tr("of 150 min"),
                    )
                    // Strength days are measured against a fixed target of 2, so one day fills
                    // half the ring.
                    Ring(
                        animate.value * days / 2.0, Sage.alert,
                        "$days", tr("of 2 strength days"),
                    )
                }
            }
        },
    ) {
        InfoCard(
            title = tr("Water"),
            modifier = Modifier.padding(horizontal = Sage.gutter),
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Appends a new `WaterLog` sized to the current cup, then reschedules reminders
                // from that log's date using the current reminder switch and waking hours.
                PillButton(
                    onClick = {
                        val log = WaterLog(millilitres = store.cup)
                        store.update { it.copy(water = it.water + log) }
                        haptic()
                        JournalNotifier.scheduleWater(
                            context, log.date, store.waterReminders,
                            store.wakeHour, store.sleepHour,
                        )
                    },
                    modifier = Modifier.weight(1f),
                    kind = PillKind.accent,
                ) {
                    JournalIcon(JournalSymbol.dropFill, 14.dp, Sage.onAccent)
                    Text(tr("+%lld ml", store.cup))
                }
                // The Box anchors the cup menu to the "Cup" label so the dropdown opens there.
                // Picking a size only changes `store.cup`, which sets the amount for the next
                // logged drink and leaves past drinks unchanged.
                Box {
                    JournalLabel(
                        tr("Cup"),
                        JournalSymbol.cupAndSaucer,
                        SageFont.sage(14, SageWeight.semibold),
                        Sage.accentText,
                        Modifier
                            .sagePressable(onClick = { cupMenu = true })
                            .padding(vertical = 8.dp),
                    )
                    SageMenu(
                        expanded = cupMenu,
                        onDismiss = { cupMenu = false },
                        items = cups.map { ml ->
                            SageMenuItem(
                                title = tr("%lld ml", ml),
                                action = { store.cup = ml },
                            )
                        },
                    )
                }
            }

            // Today's drinks as chips; tap one to change or delete it.
            if (drinksToday.isNotEmpty()) {
                // One chip per drink returned by `todayDrinks`, each showing its millilitres and
                // time of day. Tapping a chip stores its uid in `drinkMenu`.
                FlowRow(
                    Modifier.padding(bottom = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    for (drink in drinksToday) {
                        Box {
                            Row(
                                modifier = Modifier
                                    .sagePressable(onClick = { drinkMenu = drink.uid })
                                    .background(
                                        Sage.sea.copy(alpha = 0.14f),
                                        CircleShape,
                                    )
                                    .padding(horizontal = 10.dp, vertical = 6.dp),
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                JournalIcon(JournalSymbol.dropFill, 10.dp, Sage.sea)
                                Text(
                                    "${drink.millilitres} · ${JournalDates.time(drink.date)}",
                                    color = Sage.sea,
                                    style = SageFont.sageNum(12, SageWeight.semibold),
                                )
                            }
                            // Each chip owns its menu, and only the menu whose drink uid equals
                            // `drinkMenu` is expanded, so at most one is open at a time.
                            // Dismissing the menu clears the uid.
                            SageMenu(
                                expanded = drinkMenu == drink.uid,
                                onDismiss = { drinkMenu = null },
                                items = buildList {
                                    // The first item shows the drink's time and has an empty
                                    // action.
                                    add(SageMenuItem(JournalDates.time(drink.date)) {})
                                    add(SageMenuItem(null))
                                    for (ml in cups) {
                                        // Each cup size rewrites only the log with the matching
                                        // uid and keeps its date, so the chip stays in place with
                                        // the new amount.
                                        add(SageMenuItem(
                                            title = tr("%lld ml", ml),
                                            action = {
                                                store.update { data ->
                                                    data.copy(water = data.water.map {
                                                        if (it.uid == drink.uid) it.copy(millilitres = ml) else it
                                                    })
                                                }
                                            },
                                        ))
                                    }
                                    // Removes every log with this uid from the whole water list,
                                    // not only from today's entries.
                                    add(SageMenuItem(tr("Delete")) {
                                        store.update { data ->
                                            data.copy(water = data.water.filter { it.uid != drink.uid })
                                        }
                                    })
                                },
                            )
                        }
                    }
                }
                // The hint appears only when there is at least one chip to tap.
                Text(
                    tr("Tap a drink to change or delete it."),
                    color = Sage.inkMuted,
                    style = SageFont.sage(11),
                    modifier = Modifier.padding(bottom = 6.dp),
                )
            }

            // The daily goal is user-editable.
            Stepper(
                label = tr("Daily goal %@ L", JournalFigures.litres(goal, 2)),
                style = SageFont.sage(15),
                color = Sage.ink,
                onMinus = { store.waterGoal = maxOf(1000, goal - 250) },
                onPlus = { store.waterGoal = minOf(5000, goal + 250) },
            )

            // Drink reminders, rescheduled from the latest logged drink.
            SageToggle(
                isOn = store.waterReminders,
                onChange = {
                    store.waterReminders = it
                    JournalNotifier.scheduleWater(
                        context, JournalFigures.water(store.data.water).firstOrNull()?.date, it,
                        store.wakeHour, store.sleepHour,
                    )
                    if (it) askNotifications {}
                },
                modifier = Modifier.padding(vertical = 6.dp),
            ) {
                // The weighted column fills the row's free width so the toggle control keeps its
                // own width at the end.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(tr("Remind me"), color = Sage.ink, style = SageFont.sage(15))
                    Text(
                        tr("Only after two hours with nothing logged, %lld:00\u2013%lld:00",
                            store.wakeHour, store.sleepHour),
                        color = Sage.inkMuted, style = SageFont.sage(12),
                    )
                }
            }

            // The hour is clamped to 0–23 and read back from the store on each tap. It is not
            // checked against the sleep hour.
            Stepper(
                label = tr("Awake from %lld:00", store.wakeHour),
                style = SageFont.sage(14),
                color = Sage.inkMuted,
                onMinus = { store.wakeHour = maxOf(0, store.wakeHour - 1) },
                onPlus = { store.wakeHour = minOf(23, store.wakeHour + 1) },
            )
            // The same 0–23 clamp, independent of the wake hour.
            Stepper(
                label = tr("Asleep from %lld:00", store.sleepHour),
                style = SageFont.sage(14),
                color = Sage.inkMuted,
                onMinus = { store.sleepHour = maxOf(0, store.sleepHour - 1) },
                onPlus = { store.sleepHour = minOf(23, store.sleepHour + 1) },
            )

            Text(
                tr("In the engine room or the tropics, drink a cup every 15\u201320 minutes while you sweat \u2014 no more than about 1.4 L an hour."),
                color = Sage.inkMuted,
                style = SageFont.sage(12),
                modifier = Modifier.padding(vertical = 8.dp),
            )
        }

        InfoCard(
            title = tr("Exercise this week"),
            modifier = Modifier.padding(horizontal = Sage.gutter),
        ) {
            // Opens `WorkoutSheet` with no workout, so the sheet starts as a new entry.
            PillButton(
                onClick = { logSheet = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                kind = PillKind.accent,
            ) {
                Text(tr("Log an activity"))
            }
            // Shows at most the first eight workouts in the order `JournalFigures.workouts`
            // returns them. The strength-day and minute figures above come from the full list.
            for (workout in JournalFigures.workouts(data.workouts).take(8)) {
                // Tapping a row and choosing Edit both set `editing`, which opens the sheet for
                // that workout. Delete filters it out by uid without opening anything.
                MenuBox(
                    onTap = { editing = workout },
                    items = listOf(
                        SageMenuItem(
                            title = tr("Edit"),
                            action = { editing = workout },
                        ),
                        SageMenuItem(
                            title = tr("Delete"),
                            action = {
                                store.update { data ->
                                    data.copy(
                                        workouts = data.workouts.filter { it.uid != workout.uid },
                                    )
                                }
                            },
                        ),
                    ),
                ) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(Modifier.size(26.dp), contentAlignment = Alignment.Center) {
                            // The fixed 26 dp box gives every row the same icon width, so titles
                            // line up whatever the glyph size.
                            JournalIcon(JournalSymbol.named(workout.kind.icon), 15.dp, Sage.accentText)
                        }
                        Text(
                            tr(workout.kind.titleKey),
                            modifier = Modifier.weight(1f),
                            color = Sage.ink,
                            style = SageFont.sage(15),
                        )
                        Text(
                            tr("%lld min \u00b7 %@", workout.minutes, JournalDates.weekdayTime(workout.date)),
                            color = Sage.inkMuted,
                            style = SageFont.sageNum(13),
                        )
                        JournalIcon(
                            JournalSymbol.pencil, 11.dp, Sage.inkMuted,
                            weight = 2.3f,
                        )
                    }
                }
            }
        }

        InfoCard(
            title = tr("Cabin circuit \u00b7 20 minutes"),
            modifier = Modifier.padding(horizontal = Sage.gutter),
        ) {
            // The lines come straight from `CabinCircuit.exercises`, one per entry, and nothing on
            // them responds to taps.
            for (exercise in CabinCircuit.exercises) {
                Text(
                    "${exercise.name} — ${exercise.reps}",
                    modifier = Modifier.padding(vertical = 2.dp),
                    color = Sage.ink,
                    style = SageFont.sage(15),
                )
            }
        }
    }

    // The two sheets are driven by separate state. Dismissing one clears only its own flag.
    if (logSheet) {
        WorkoutSheet(store = store, workout = null, onDismiss = { logSheet = false })
    }
    editing?.let {
        WorkoutSheet(store = store, workout = it, onDismiss = { editing = null })
    }
}

/** A labelled row with minus and plus buttons. */
@Composable
private fun Stepper(
    label: String,
    style: androidx.compose.ui.text.TextStyle,
    color: Color,
    onMinus: () -> Unit,
    onPlus: () -> Unit,
) {
    // The weighted label takes all space left over, which pushes the two 34 dp buttons to the end
    // of the row.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = color, style = style, modifier = Modifier.weight(1f))
        CircleIconButton(icon = SF.minus, onClick = onMinus, size = 34.dp)
        CircleIconButton(icon = SF.plus, onClick = onPlus, size = 34.dp)
    }
}

/** One progress ring with a big figure inside and a caption below. */
@Composable
private fun RowScope.Ring(fraction: Double, colour: Color, big: String, small: String) {
    // Springs towards the capped fraction whenever it changes, so logging a drink or editing a
    // workout animates the ring rather than jumping. Values above 1 are cut to a full ring here.
    val animated = animateFloatAsState(
        targetValue = minOf(1.0, fraction).toFloat(),
        animationSpec = spring(
            dampingRatio = 0.75f,
            stiffness = stiffness(0.7f),
        ),
        label = "ring",
    )
    // The full-circle track is drawn in this colour under the progress arc, so an empty ring still
    // shows its outline.
    val track = Sage.well
    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(76.dp), contentAlignment = Alignment.Center) {
            Canvas(Modifier.fillMaxSize()) {
                val stroke = 9.dp.toPx()
                // Offsetting by half the stroke keeps the stroke's outer edge inside the canvas. A
                // stroke is centred on its path, so without the offset half of it would be
                // clipped.
                val inset = stroke / 2
                // The oval takes the full canvas width minus one stroke. The canvas is square, so
                // the ring stays round however wide the cell is.
                val arc = Size(size.width - stroke, size.height - stroke)
                // The background track is a closed 360° ring with a butt cap, drawn before the
                // progress arc so the arc paints over it.
                drawArc(track, 0f, 360f, false, Offset(inset, inset), arc, style = Stroke(stroke))
                // A zero sweep is skipped, so an empty ring shows only the track and no
                // round-capped mark at the top.
                if (animated.value > 0f) {
                    // Starting at -90° puts the start at twelve o'clock, and the sweep runs
                    // clockwise by the animated share of 360°. Example: 0.75 sweeps 270°, ending
                    // at nine o'clock.
                    drawArc(
                        colour, -90f, 360f * animated.value, false,
                        Offset(inset, inset), arc, style = Stroke(stroke, cap = StrokeCap.Round),
                    )
                }
            }
            // The large figure is centred inside the 76 dp ring by the Box alignment.
            Text(big, color = Sage.ink, style = SageFont.sageNum(15, SageWeight.semibold))
        }
        // Captions are centred so that wrapped lines stay under their ring in the equal-width
        // cells.
        Text(small, color = Sage.inkMuted, style = SageFont.sage(11), textAlign = TextAlign.Center)
    }
}
