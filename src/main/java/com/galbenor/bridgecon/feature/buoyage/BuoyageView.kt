/*
 * Shows the IALA buoyage section for a region read from a stored preference, switching between a
 * list of marks and the detail of one mark. The open mark is held as a saveable id, and the two
 * screens slide horizontally when it changes. A reminder screen slides up over both, and an about
 * view appears on top when requested. Back presses close the reminder first, then the open detail.
 */
package com.galbenor.bridgecon.feature.buoyage

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import com.galbenor.bridgecon.core.buoyage.IALA
import com.galbenor.bridgecon.data.rememberPref

/** Экран режимов IALA: страница знаков, детали знака, напоминание и «О разделе». */
@Composable
fun BuoyageView(onBack: () -> Unit) {
    // The region is stored by its raw value under the key "buoyage.region", and a stored value
    // that matches no region falls back to DEFAULT on the next line.
    var regionRaw by rememberPref("buoyage.region", IALA.Region.DEFAULT.rawValue)
    val region = IALA.Region.entries.firstOrNull { it.rawValue == regionRaw } ?: IALA.Region.DEFAULT
    // The mark list is rebuilt only when the resolved region changes.
    val marks = remember(region) { IALA.marks(region) }

    // Holds the id of the open mark, and null means the list page is showing.
    var path by rememberSaveable { mutableStateOf<String?>(null) }
    var showAbout by rememberSaveable { mutableStateOf(false) }
    var showReminder by rememberSaveable { mutableStateOf(false) }

    // While the reminder is visible only the second handler is enabled, so back dismisses the
    // reminder and leaves any open detail in place.
    BackHandler(enabled = path != null && !showReminder) { path = null }
    BackHandler(enabled = showReminder) { showReminder = false }

    Box(Modifier.fillMaxSize()) {
        AnimatedContent(
            targetState = path,
            transitionSpec = {
                val spec = tween<IntOffset>(350)
                if (targetState != null) {
                    slideInHorizontally(spec) { it } togetherWith slideOutHorizontally(spec) { -it / 3 }
                } else {
                    slideInHorizontally(spec) { -it / 3 } togetherWith slideOutHorizontally(spec) { it }
                }
            },
            label = "buoyage",
        ) { target ->
            val mark = target?.let { id -> marks.firstOrNull { it.id == id } }
            // An id that matches no mark in the current region, for example after the region
            // changes, shows the page instead.
            if (mark != null) {
                BuoyDetailView(
                    mark = mark,
                    onBack = { path = null },
                )
            } else {
                BuoyagePage(
                    region = region,
                    marks = marks,
                    onRegion = { regionRaw = it.rawValue },
                    onBack = onBack,
                    onOpen = { path = it },
                    onAbout = { showAbout = true },
                    onReminder = { showReminder = true },
                )
            }
        }

        // Плавающий экран поверх страницы модуля.
        AnimatedVisibility(
            visible = showReminder,
            enter = slideInVertically(tween(350)) { it },
            exit = slideOutVertically(tween(300)) { it },
        ) {
            BuoyageReminderScreen(
                initialRegion = region,
                onDismiss = { showReminder = false },
            )
        }
    }

    // This view is composed outside the Box and has no enter or exit animation.
    if (showAbout) BuoyageAboutView(onDismiss = { showAbout = false })
}
