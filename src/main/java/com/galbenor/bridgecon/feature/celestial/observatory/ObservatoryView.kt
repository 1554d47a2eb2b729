/*
 * Fetches live sight data for the observer from an online service and shows it. ObservatoryModel
 * keeps the last state in a process-wide object, so that state outlives the screen.
 * ObservatoryView reads it, works out the service URL and starts fetch from its button. fetch sets
 * isFetching, runs the request on the IO dispatcher and replaces the state with the answer or the
 * failure, and the view redraws from that state.
 */
package com.galbenor.bridgecon.feature.celestial.observatory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galbenor.bridgecon.R
import com.galbenor.bridgecon.app.LocalObserverStore
import com.galbenor.bridgecon.core.astro.Observer
import com.galbenor.bridgecon.core.observatory.ObservatoryClient
import com.galbenor.bridgecon.core.observatory.ObservatoryState
import com.galbenor.bridgecon.core.observatory.ObservatoryText
import com.galbenor.bridgecon.data.AppPrefs
import com.galbenor.bridgecon.ui.l10n.coreTr
import com.galbenor.bridgecon.ui.l10n.tr
import com.galbenor.bridgecon.ui.sage.HeroCard
import com.galbenor.bridgecon.ui.sage.PillButton
import com.galbenor.bridgecon.ui.sage.PillKind
import com.galbenor.bridgecon.ui.sage.Sage
import com.galbenor.bridgecon.ui.sage.SageCard
import com.galbenor.bridgecon.ui.sage.SageFont
import com.galbenor.bridgecon.ui.sage.SageScreen
import com.galbenor.bridgecon.ui.sage.SageWeight
import com.galbenor.bridgecon.ui.sage.SectionHeader
import com.galbenor.bridgecon.ui.sage.UtcFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The observatory's last answer, kept while the app runs. */
object ObservatoryModel {
    /**
     * Snapshot state, so any composable reading it recomposes when fetch replaces it.
     */
    var state by mutableStateOf(ObservatoryState())

    /** Asks the service for [observer]; on failure the last answer stays, marked failed. */
    fun fetch(scope: CoroutineScope, baseUrl: String, observer: Observer) {
        // Only one request runs at a time: a call while one is running does nothing.
        if (state.isFetching) return
        // Clears any earlier failure so the status shows the new attempt.
        state = state.copy(isFetching = true, failed = false)
        // If the coroutine ends without storing a result, for instance when it is cancelled
        // because the screen's scope leaves composition, the completion handler clears isFetching
        // so the guard above doesn't block every later fetch.
        scope.launch {
            // runCatching turns any exception from the request into a failed result instead of
            // letting it escape the coroutine.
            val entries = withContext(Dispatchers.IO) { runCatching { ObservatoryClient.fetch(baseUrl, observer) } }
            // Success replaces the whole state with the entries and the observer they were asked
            // for; failure keeps the previous entries.
            state = entries.fold(
                { ObservatoryState(it, observer) },
                { state.copy(isFetching = false, failed = true) },
            )
        }.invokeOnCompletion { if (state.isFetching) state = state.copy(isFetching = false) }
    }
}

/**
 * Live sight data for the observer from the Observatory's online service: Zn, Hc, GHA, Dec and
 * the altitude corrections of every body above the horizon.
 */
@Composable
fun ObservatoryView() {
    val observer = LocalObserverStore.current.observer
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val state = ObservatoryModel.state
    // A URL saved in the app preferences wins; otherwise the one from the string resources is
    // used.
    val url = AppPrefs.getString("observatory.url") ?: context.getString(R.string.observatory_url)

    SageScreen(
        title = tr("Observatory"),
        hero = {
            HeroCard(
                Modifier.padding(horizontal = Sage.gutter),
                footer = {
                    Text(
                        ObservatoryText.status(state, observer, coreTr),
                        Modifier.weight(1f),
                        color = Sage.onAccent,
                        style = SageFont.sage(13, SageWeight.semibold),
                    )
                },
            ) {
                Text(UtcFormat.utc(observer.date, "d MMM yyyy · HH:mm:ss") + " UT", color = Sage.inkMuted, style = SageFont.sage(15, SageWeight.medium))
                Text(ObservatoryText.position(observer), color = Sage.ink, style = SageFont.sageNum(20, SageWeight.semibold))
                Spacer(Modifier.padding(top = 8.dp))
                // Sends the observer as it is at the moment of the tap, and is disabled while a
                // request runs, matching fetch's own guard.
                PillButton(
                    ObservatoryText.buttonTitle(state, coreTr),
                    { ObservatoryModel.fetch(scope, url, observer) },
                    kind = PillKind.accent,
                    enabled = !state.isFetching,
                )
            }
        },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            SectionHeader(ObservatoryText.badge(state), tr("Above your horizon"))
            // One card per entry of the last successful answer, which can be for an earlier
            // observer than the one shown above.
            for (entry in state.entries) {
                // ObservatoryText turns the entry into display strings once per card.
                val card = ObservatoryText.card(entry, coreTr)
                SageCard(Modifier.padding(horizontal = Sage.gutter)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(card.glyph, color = Sage.accentText, style = SageFont.sage(20))
                        Text(tr(entry.bodyID.displayName), color = Sage.ink, style = SageFont.sage(17, SageWeight.semibold))
                        // The Bayer name and the corrections line are optional and are drawn only
                        // when present.
                        card.bayer?.let { Text(it, color = Sage.inkMuted, style = SageFont.sage(12)) }
                        Spacer(Modifier.weight(1f))
                        Column(horizontalAlignment = Alignment.End) {
                            Text("Zn ${card.zn}", color = Sage.ink, style = SageFont.sageNum(15, SageWeight.medium))
                            Text("${card.cardinal} · Hc ${card.hc}", color = Sage.inkMuted, style = SageFont.sageNum(12))
                        }
                    }
                    Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                        Text("GHA ${card.gha}", color = Sage.inkMuted, style = SageFont.sageNum(12))
                        Text("Dec ${card.dec}", color = Sage.inkMuted, style = SageFont.sageNum(12))
                    }
                    card.corrections?.let { Text(it, Modifier.padding(top = 6.dp), color = Sage.inkMuted, style = SageFont.sage(12)) }
                }
            }
        }
    }
}
